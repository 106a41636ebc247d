package kd.tsc.tsrbd.business.domain.perm;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/** Stand-in for the recruitment base data's permission check: the current user's grant of the item on the form. */
public class PermissionHelper {

    private PermissionHelper() {
    }

    public static boolean hasOpPerm(String formId, String permItemId, Long pkValue) {
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), null, formId, permItemId);
    }
}
