package kd.bos.permission.cache.util;

import kd.bos.entity.MainEntityType;

/**
 * Stand-in for the platform's permission utility: the org view scheme that permissions on an org field
 * are given in. Grants here are given per org whatever the view, so every org field is in the
 * administrative org view ("01").
 */
public class PermCommonUtil {

    private static final String ADMIN_ORG_VIEW = "01";

    private PermCommonUtil() {
    }

    public static String getPermOrgViewSchemeByOrgField(MainEntityType entityType, String orgField) {
        return ADMIN_ORG_VIEW;
    }
}
