package kd.tsc.tsrbd.common.enums;

/** Stand-in for tsrbd's time ranges of list filters: code and number of days back (0 = no limit). */
public enum DatePeriodEnum {

    ALL("0", 0),
    WEEK("1", 7),
    MONTH("2", 30),
    QUARTER("3", 90),
    HALF_YEAR("4", 180),
    YEAR("5", 365);

    private final String code;

    private final int days;

    DatePeriodEnum(String code, int days) {
        this.code = code;
        this.days = days;
    }

    public int getDays() {
        return days;
    }

    public static DatePeriodEnum getByCode(String code) {
        for (DatePeriodEnum period : values()) {
            if (period.code.equals(code)) {
                return period;
            }
        }
        return null;
    }
}
