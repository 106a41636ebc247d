package kd.tsc.tsrbs.common.utils;

/** Stand-in for tsrbs's number-to-Chinese conversion: 1 -> 一, 12 -> 十二, 25 -> 二十五 (0-99). */
public class Num2ChUtils {

    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    public static String toCH(int number) {
        if (number < 10) {
            return DIGITS[number];
        }
        int tens = number / 10;
        int units = number % 10;
        return (tens == 1 ? "" : DIGITS[tens]) + "十" + (units == 0 ? "" : DIGITS[units]);
    }
}
