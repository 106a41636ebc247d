/*
 * Checks whether the current request's user holds a fixed salary-setting permission on the given
 * form, and returns a pass flag paired with a localized denial message, or an empty message on
 * success.
 */
package kd.tsc.tspr.business.domain.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

import org.apache.commons.lang3.tuple.Pair;

public class SalaryPermissionUtils {
  private static final String SALARY_PERMID = "2W+L22GU4FRY";
  private static final String TSO_SOMK_OFFERBASE = "tso_somk_offerbase";

  public static Pair<Boolean, String> isHasPermission(String formId) {
    Long userId = RequestContext.get().getCurrUserId();
    boolean hasPerm = PermissionServiceHelper.checkPermission(userId, "tsrsc", formId, SALARY_PERMID);
    if (hasPerm) {
      return Pair.of(Boolean.TRUE, "");
    }
    String message;
    // Only the offer base form gets the "Offer management" wording; any other form id, including
    // null, gets the "Offer application" wording.
    if (TSO_SOMK_OFFERBASE.equals(formId)) {
      message = ResManager.loadKDString("您没有“Offer管理”的“定薪”操作的功能权限。", "SalaryPermissionUtils_0", "tsc-tspr-business", new Object[0]);
    } else {
      message = ResManager.loadKDString("您没有“Offer申请”的“定薪”操作的功能权限。", "SalaryPermissionUtils_1", "tsc-tspr-business", new Object[0]);
    }
    return Pair.of(Boolean.FALSE, message);
  }
}
