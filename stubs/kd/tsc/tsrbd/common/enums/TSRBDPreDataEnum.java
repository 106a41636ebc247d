package kd.tsc.tsrbd.common.enums;

/** Stand-in for the recruitment base data's preset data: the ids of the preset rows the module refers to. */
public enum TSRBDPreDataEnum {

    OFFER_STATUS_ACCEPTED(1020030L),
    RECSTGTYPE_OFFER(1040L),
    RECRUSTGNEW_ONBOARD(1050L);

    private final Long id;

    TSRBDPreDataEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
