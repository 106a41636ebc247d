package kd.bos.lang;

/** Stand-in for the platform's languages. */
public enum Lang {
    zh_CN, zh_TW, en_US;

    public static Lang get() {
        return zh_CN;
    }
}
