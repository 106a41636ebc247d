package kd.tsc.tsrbd.common.utils;

import kd.bos.orm.query.QFilter;

/** Stand-in for tsrbd's filter utilities. */
public class TSCQFilterUtils {

    /** A filter no row passes (ids are never 0). */
    public static QFilter cFalse() {
        return new QFilter("id", "=", 0L);
    }
}
