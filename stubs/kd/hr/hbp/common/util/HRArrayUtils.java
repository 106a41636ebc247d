package kd.hr.hbp.common.util;

/** Stand-in for the HR platform's array utilities. */
public class HRArrayUtils {

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }
}
