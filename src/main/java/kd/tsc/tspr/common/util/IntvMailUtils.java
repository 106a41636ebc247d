package kd.tsc.tspr.common.util;

import java.util.Map;
import java.util.stream.Collectors;

/**
 * 面试邮件中的表单、列表链接
 */
public class IntvMailUtils {

    /** 站点地址，由设置 domain.contextUrl 给出 */
    private static final String CONTEXT_URL = System.getProperty("domain.contextUrl", "http://localhost:8080/ierp");

    public static String getFormDetailUrl(String formId, Map<String, String> params) {
        return CONTEXT_URL + "/index.html?formId=" + formId + toQuery(params);
    }

    public static String getListUrl(String listId, Map<String, String> params) {
        return CONTEXT_URL + "/index.html?formId=" + listId + "&type=list" + toQuery(params);
    }

    private static String toQuery(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        return params.entrySet().stream().map(entry -> "&" + entry.getKey() + "=" + entry.getValue()).collect(Collectors.joining());
    }
}
