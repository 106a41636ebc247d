package kd.bos.util;

/** Stand-in for the platform's string utilities. */
public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
