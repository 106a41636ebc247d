/*
 * Maps operation codes from position forms to permission item ids and checks whether the current
 * request's user holds that permission in any organization. Both verifyPositionPerm overloads look
 * the item up in POSITION_PERM_MAP, ask PermissionServiceHelper for the user's permitted orgs
 * under app "tsrbs", and let AppFileDataHelper.verifyPermOrgResult turn that result into a
 * boolean. The one-argument form fixes the entity to tssrm_position_add, while the two-argument
 * form takes it from the caller.
 */
package kd.tsc.tspr.business.domain.position.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class PositionPermHelper {

    /**
     * Filled once by the static block and keyed by operation code; several codes can share one
     * item, as the three add-candidate codes all map to POSITION_ADD_CANDIDATE.
     */
    public static final Map<String, String> POSITION_PERM_MAP = new HashMap<String, String>(16);

    public static final String POSITION_START = "1AQKC2+XFW35";

    public static final String POSITION_CLOSE = "1AQKE6T3RFRF";

    public static final String POSITION_STOP = "1AQKD3=G8Y8C";

    public static final String POSITION_SAVE = "0A3CBG6XWQC5";

    public static final String POSITION_NEW = "47156aff000000ac";

    public static final String POSITION_EDIT = "0AQ3YJ2LET+U";

    public static final String POSITION_QUERY = "47150e89000000ac";

    public static final String POSITION_ADD_CANDIDATE = "1EJX2FH+7MLV";

    private PositionPermHelper() {
        throw new IllegalStateException("Utility class");
    }

    static {
        POSITION_PERM_MAP.put("stop_donothing", POSITION_STOP);
        POSITION_PERM_MAP.put("posstart_donothing", POSITION_START);
        POSITION_PERM_MAP.put("posclose_donothing", POSITION_CLOSE);
        POSITION_PERM_MAP.put("saveandcommit", POSITION_SAVE);
        POSITION_PERM_MAP.put("copy_donothing", POSITION_NEW);
        POSITION_PERM_MAP.put("edit_donothing", POSITION_EDIT);
        POSITION_PERM_MAP.put("query_donothing", POSITION_QUERY);
        POSITION_PERM_MAP.put("add_candidate", POSITION_ADD_CANDIDATE);
        POSITION_PERM_MAP.put("analysisresadd", POSITION_ADD_CANDIDATE);
        POSITION_PERM_MAP.put("openfillresadd", POSITION_ADD_CANDIDATE);
    }

    /**
     * An operateCode missing from the map makes get return null, and that null is passed on as the
     * permission item.
     */
    public static boolean verifyPositionPerm(String operateCode) {
        long userId = TSCRequestContext.getUserId();
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(userId, "tsrbs", "tssrm_position_add",
                POSITION_PERM_MAP.get(operateCode));
        return AppFileDataHelper.verifyPermOrgResult(result);
    }

    public static boolean verifyPositionPerm(String operateCode, String entityNum) {
        long userId = TSCRequestContext.getUserId();
        // An empty entity number denies access outright, before any permission lookup is made.
        if (HRStringUtils.isEmpty(entityNum)) {
            return false;
        }
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(userId, "tsrbs", entityNum,
                POSITION_PERM_MAP.get(operateCode));
        return AppFileDataHelper.verifyPermOrgResult(result);
    }

}
