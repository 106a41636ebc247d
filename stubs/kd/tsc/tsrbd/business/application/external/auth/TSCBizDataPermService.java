package kd.tsc.tsrbd.business.application.external.auth;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Stand-in for the recruitment base data-permission service: the filter that keeps the rows whose admin org
 * field is one of the orgs the user holds the permission item in; null when the user holds it in all orgs.
 */
public class TSCBizDataPermService {

    public static QFilter getUserAdminOrgsQFilter(Long userId, String appId, String entityNumber, String permItem,
                                                  String orgType, Map<String, Object> params, String adminOrgField) {
        HasPermOrgResult permOrgs = PermissionServiceHelper.getAllPermOrgs(userId, appId, entityNumber, permItem);
        if (permOrgs.hasAllOrgPerm()) {
            return null;
        }
        return new QFilter(adminOrgField, "in", permOrgs.getHasPermOrgs());
    }
}
