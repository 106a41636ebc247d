package kd.tsc.tsrbd.common.enums;

/** Stand-in for tsrbd's pages under security levels: page number and its security function id. */
public enum SecConfPageEnum {

    POSITION_MANAGE("tssrm_positionmanage", 1010L);

    private final String name;

    private final Long pkId;

    SecConfPageEnum(String name, Long pkId) {
        this.name = name;
        this.pkId = pkId;
    }

    public static Long getPkIdByName(String name) {
        for (SecConfPageEnum page : values()) {
            if (page.name.equals(name)) {
                return page.pkId;
            }
        }
        return null;
    }
}
