/*
 * Checks AdvertPermHelper against grants saved as PermissionServiceHelper.GRANT records for user 1
 * in app tssrm. Operations that need a permission item fail until a matching grant exists, and a
 * grant applies only in its own org.
 */
package kd.tsc.tspr.business.domain.advertising.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.store.Store;

/**
 * 广告及广告申请单的操作权限，有授权与无授权
 */
class AdvertPermHelperTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void operationPermissionByPermItem() {
        AdvertPermHelper helper = AdvertPermHelper.getInstance();
        // "istop" needs a grant, while "close" passes with none saved.
        assertFalse(helper.verifyHasAdvertPerm("istop"));
        assertTrue(helper.verifyHasAdvertPerm("close"));

        // One TOP_PERM grant at org 0 covers both istop and untop on adverts, but not urgent, and
        // not "top" on advert bills.
        AdvertTestData.grant("tssrm_advertpublish", AdvertPermHelper.TOP_PERM, 0L);
        assertTrue(helper.verifyHasAdvertPerm("istop"));
        assertTrue(helper.verifyHasAdvertPerm("untop"));
        assertFalse(helper.verifyHasAdvertPerm("isurgent"));
        assertFalse(helper.verifyHasAdvBillPerm("top"));

        // 授权只在其组织内有效
        AdvertTestData.grant("tssrm_advertpublish", AdvertPermHelper.URGENT_PERM, 100L);
        // The urgent grant at org 100 is not honoured for org 200.
        assertTrue(helper.verifyHasPerm("tssrm_advertpublish", "isurgent", 100L));
        assertFalse(helper.verifyHasPerm("tssrm_advertpublish", "isurgent", 200L));

        // The untop tip names the top operation, matching the shared permission item.
        assertEquals("无“招聘广告”的“置顶”操作的功能权限。", helper.getVerifyTipAdvert("untop"));
        assertEquals("无“招聘广告申请单”的“撤回审核”操作的功能权限。", helper.getVerifyTipAdvertApproval("unsubmit"));
    }
}
