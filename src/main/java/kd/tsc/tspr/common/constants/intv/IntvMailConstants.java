package kd.tsc.tspr.common.constants.intv;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 面试邮件常量
 */
public class IntvMailConstants {

    /** 邮件变量：变量名 -> 显示名 "{...}"，由 IntvMailHelper 填充 */
    public static final Map<String, String> VARIABLE_INFO_NAME = new LinkedHashMap<>(32);
}
