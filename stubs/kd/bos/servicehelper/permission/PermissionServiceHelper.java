package kd.bos.servicehelper.permission;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.store.Store;

/**
 * Stand-in for the platform's permission service helper. Grants are store rows, so a test can grant or
 * refuse:
 * <ul>
 * <li>{@code perm_grant}: userid, app, entity, permitem, orgid; an empty app / entity / permitem grants
 * every one, orgid 0 grants in all orgs.</li>
 * <li>{@code perm_superuser}: userid; a super user holds every permission in all orgs.</li>
 * </ul>
 */
public class PermissionServiceHelper {

    public static final String GRANT = "perm_grant";
    public static final String SUPER_USER = "perm_superuser";

    private PermissionServiceHelper() {
    }

    public static boolean isSuperUser(long userId) {
        return !Store.query(SUPER_USER, new QFilter("userid", "=", userId)).isEmpty();
    }

    public static boolean checkPermission(long userId, String appId, String entityNumber, String permItemId) {
        return isSuperUser(userId) || !grants(userId, appId, entityNumber, permItemId).isEmpty();
    }

    public static int checkFunctionPermission(long userId, long orgId, String appId, String entityNumber, String permItemId) {
        return isSuperUser(userId) || grants(userId, appId, entityNumber, permItemId).stream()
                .anyMatch(grant -> grant.getLong("orgid") == 0L || grant.getLong("orgid") == orgId) ? 1 : 0;
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNumber, String permItemId) {
        return toResult(userId, grants(userId, appId, entityNumber, permItemId));
    }

    /**
     * orgViewType is ignored in this stub, so every view gives the same orgs from the same grants,
     * unlike the platform, which gives the permitted orgs within the asked org view.
     */
    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNumber, String permItemId) {
        return getAllPermOrgs(userId, appId, entityNumber, permItemId);
    }

    public static HasPermOrgResult getUserHasPermOrgs(long userId) {
        return toResult(userId, grants(userId, null, null, null));
    }

    /**
     * includeSub is ignored in this stub, so the result is the same either way, unlike the
     * platform, where it decides whether the sub-orgs of the granted orgs count too.
     */
    public static HasPermOrgResult getUserHasPermOrgs(long userId, boolean includeSub) {
        return getUserHasPermOrgs(userId);
    }

    private static List<DynamicObject> grants(long userId, String appId, String entityNumber, String permItemId) {
        return Store.query(GRANT, new QFilter("userid", "=", userId)).stream()
                .filter(grant -> matches(grant.getString("app"), appId)
                        && matches(grant.getString("entity"), entityNumber)
                        && matches(grant.getString("permitem"), permItemId))
                .collect(Collectors.toList());
    }

    private static boolean matches(String granted, String asked) {
        return granted == null || granted.isEmpty() || asked == null || granted.equals(asked);
    }

    private static HasPermOrgResult toResult(long userId, List<DynamicObject> grants) {
        if (isSuperUser(userId) || grants.stream().anyMatch(grant -> grant.getLong("orgid") == 0L)) {
            return new HasPermOrgResult(true, OrgUnitServiceHelper.getAllOrg(null));
        }
        return new HasPermOrgResult(false, grants.stream().map(grant -> grant.getLong("orgid"))
                .distinct().collect(Collectors.toList()));
    }
}
