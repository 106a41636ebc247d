package kd.tsc.tsrbd.common.enums;

/** Stand-in for the recruitment base data's label object types: the preset type ids of labelled objects. */
public enum LabelTagObjTypeEnum {

    APPFILE(1010L),
    OUT_RESUME(1020L);

    private final Long id;

    LabelTagObjTypeEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
