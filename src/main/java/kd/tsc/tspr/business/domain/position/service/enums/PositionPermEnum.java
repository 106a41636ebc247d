/*
 * Four permission kinds, each tied to a one-letter item code that PositionPermService uses as the
 * key for its filter handlers.
 */
package kd.tsc.tspr.business.domain.position.service.enums;

/**
 * 职位枚举
 */
public enum PositionPermEnum {

    ADMIN_ORG("A"),
    ORG("B"),
    SEV_LEVEL("C"),
    DELIVERY("D");

    private String permItem;



    public String getPermItem() {
        return permItem;
    }

    PositionPermEnum(String permItem) {

        this.permItem = permItem;

    }
}
