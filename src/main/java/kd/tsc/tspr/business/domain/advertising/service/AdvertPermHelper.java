/*
 * Maps form operation codes to function permission item ids and checks them for the current user
 * in the "tssrm" application. It also builds localized denial messages. verifyHasAdvertPerm and
 * verifyHasAdvBillPerm fix the entity, take the org from the request context and call
 * verifyHasPerm. The getVerifyTip methods combine an entity name with AdvertPermEnum's description
 * of the operation.
 */
package kd.tsc.tspr.business.domain.advertising.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.common.enums.intv.AdvertPermEnum;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public final class AdvertPermHelper {

    private static class AdvertPermHelperHolder {
        private static final AdvertPermHelper ADVERT_PERM_HELPER = new AdvertPermHelper();
    }

    public static AdvertPermHelper getInstance() {
        return AdvertPermHelper.AdvertPermHelperHolder.ADVERT_PERM_HELPER;
    }


    /**
     * Filled once by the static block below, which must stay after this declaration: if the block
     * came first, the map would still be null and class initialization would fail. Several codes
     * share one item, such as "top", "istop" and "untop".
     */
    private static Map<String, String> PERM_MAP = new HashMap<>();

    // 修改
    public static final String MODIFY_PERM = "4715a0df000000ac";
    // 立即发布
    public static final String PUBLISH_PERM = "1CAAHEJOTG0U";

    // 手动停用
    public static final String DISABLE_PERM = "2DVE/GVD6PEF";

    // 手动发布
    public static final String ENABLE_PERM = "4730fc5d000000ac";

    // 编辑
    public static final String EDIT_PERM = "0AQ3YJ2LET+U";

    // 置顶
    public static final String TOP_PERM = "2//4E5KLBIP2";
    // 加急
    public static final String URGENT_PERM = "2//4FU09PRTP";

    // 查看
    public static final String QUERY_PERM = "47150e89000000ac";

    // 提交审核
    public static final String SUBMIT_PERM = "804f6478000000ac";

    // 撤回审核
    public static final String UNSUBMIT_PERM = "80513207000000ac";

    // 删除
    public static final String DELETE_PERM = "4715e1f1000000ac";

    // 刷新广告
    public static final String REFRESH_PERM = "2//6J40DHL5E";

    // 申请编辑
    public static final String APPLY_MODIFY_PERM = "29AQ5CSZ63T3";


    static {
        PERM_MAP.put("modify", MODIFY_PERM);
        PERM_MAP.put("publish", PUBLISH_PERM);
        PERM_MAP.put("stopadvert", DISABLE_PERM);
        PERM_MAP.put("startadvert", ENABLE_PERM);
        // "edit" maps to the apply-for-edit item APPLY_MODIFY_PERM, not to EDIT_PERM.
        PERM_MAP.put("edit", APPLY_MODIFY_PERM);
        PERM_MAP.put("top", TOP_PERM);
        PERM_MAP.put("istop", TOP_PERM);
        PERM_MAP.put("untop", TOP_PERM);
        PERM_MAP.put("urgent", URGENT_PERM);
        PERM_MAP.put("isurgent", URGENT_PERM);
        PERM_MAP.put("unurgent", URGENT_PERM);
        PERM_MAP.put("submit", SUBMIT_PERM);
        PERM_MAP.put("unsubmit", UNSUBMIT_PERM);
        PERM_MAP.put("advertdelete", DELETE_PERM);
        PERM_MAP.put("advertlistdelete", DELETE_PERM);
        PERM_MAP.put("refreashadvert", REFRESH_PERM);
        PERM_MAP.put("save", MODIFY_PERM);
        PERM_MAP.put("waitpubmodify", MODIFY_PERM);
        PERM_MAP.put("savewithnoaudit", PUBLISH_PERM);
    }


    private AdvertPermHelper() {
    }

    /**
     * An operation code with no mapped item is allowed without any check, so a new operation is
     * guarded only once it has a PERM_MAP entry. Only a result of exactly 1 from
     * checkFunctionPermission counts as granted.
     */
    public boolean verifyHasPerm(String entityId, String operateCode, long useOrgId) {
        String permCode = PERM_MAP.get(operateCode);
        if (HRStringUtils.isEmpty(permCode)) {
            return true;
        }
        // 获取appId
        String appId = AppMetadataCache.getAppInfo("tssrm").getId();
        return PermissionServiceHelper.checkFunctionPermission(TSCRequestContext.getUserId(), useOrgId, appId, entityId,
                permCode) == 1;

    }

    public boolean verifyHasAdvertPerm(String operateCode) {
        return verifyHasPerm("tssrm_advertpublish", operateCode, TSCRequestContext.getOrgId());
    }

    public boolean verifyHasAdvBillPerm(String operateCode) {
        return verifyHasPerm("tssrm_advertbill", operateCode, TSCRequestContext.getOrgId());
    }

    /**
     * The localized pattern has two %s slots, filled in order with the entity name and the
     * operation description.
     */
    public String getVerifyTip(String entityName, String operateCode) {
        return String.format(ResManager.loadKDString("无“%s”的“%s”操作的功能权限。",
                "AdvertPermHelper_0","tsc-tspr-business"),entityName,AdvertPermEnum.getDesc(operateCode));
    }

    public String getVerifyTipAdvert(String operateCode) {
        return getVerifyTip(ResManager.loadKDString("招聘广告", "AdvertPermHelper_1","tsc-tspr-business"),
                operateCode);
    }

    public String getVerifyTipAdvertApproval(String operateCode) {
        return getVerifyTip(ResManager.loadKDString("招聘广告申请单", "AdvertPermHelper_2","tsc-tspr-business"),operateCode);
    }

}
