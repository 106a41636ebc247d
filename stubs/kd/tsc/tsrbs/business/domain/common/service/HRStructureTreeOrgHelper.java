package kd.tsc.tsrbs.business.domain.common.service;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.entity.AppMetadataCache;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Stand-in for the tsrbs HR org-structure helper: the orgs in which the current user holds a permission item of an
 * app's entity (left: whether in all orgs; right: the org ids), from the permission service.
 */
public class HRStructureTreeOrgHelper {

    public static Pair<Boolean, List<Long>> getIntHROrgStrucViewAndUserPermOrg(String appNumber, String entityNumber,
            String permItemId) {
        HasPermOrgResult permOrgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),
                AppMetadataCache.getAppInfo(appNumber).getId(), entityNumber, permItemId);
        return Pair.of(permOrgs.hasAllOrgPerm(), permOrgs.getHasPermOrgs());
    }
}
