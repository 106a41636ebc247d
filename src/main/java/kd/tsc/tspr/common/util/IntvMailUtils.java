/*
 * Builds links into the platform UI for interview mails. Each link is the domain context URL plus
 * /index.html?formId=..., list links add &type=list, and each map entry is then appended as
 * &key=value.
 */
package kd.tsc.tspr.common.util;

import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.url.UrlService;

/**
 * 面试邮件中的表单、列表链接
 */
public class IntvMailUtils {

    public static String getFormDetailUrl(String formId, Map<String, String> params) {
        return UrlService.getDomainContextUrl() + "/index.html?formId=" + formId + toQuery(params);
    }

    public static String getListUrl(String listId, Map<String, String> params) {
        return UrlService.getDomainContextUrl() + "/index.html?formId=" + listId + "&type=list" + toQuery(params);
    }

    private static String toQuery(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        // Entries are appended as they are, with no URL encoding, in the map's iteration order; a
        // null or empty map adds nothing.
        return params.entrySet().stream().map(entry -> "&" + entry.getKey() + "=" + entry.getValue()).collect(Collectors.joining());
    }
}
