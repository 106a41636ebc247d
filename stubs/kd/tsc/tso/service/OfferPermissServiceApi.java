package kd.tsc.tso.service;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Stand-in for the offer app's permission service (tso offerPermissServiceApi): the current user holds the
 * offer permission item in the org (grants of the tso app on tso_offerbase).
 */
public class OfferPermissServiceApi {

    public Boolean hasOfferPermiss(String permItem, Long orgId) {
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "tso", "tso_offerbase", permItem);
        return result.hasAllOrgPerm() || result.getHasPermOrgs().contains(orgId);
    }
}
