package kd.tsc.tsrbd.common.enums;

/** Stand-in for the recruitment cloud's third-party systems: the code kept in "tpsys". */
public enum ThirdPartSystemEnum {

    MK("MK");

    private final String tpSys;

    ThirdPartSystemEnum(String tpSys) {
        this.tpSys = tpSys;
    }

    public String getTpSys() {
        return tpSys;
    }
}
