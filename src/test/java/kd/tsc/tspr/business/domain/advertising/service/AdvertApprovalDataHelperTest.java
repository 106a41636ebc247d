/*
 * Verifies that deleting an advert's newest approval bill rolls the advert back to the bill
 * created just before it. Deleting the remaining bills then clears the advert's approval link. The
 * bill helper generates three bills with staggered create times and points the advert at each in
 * turn, so the advert ends up referencing the newest one. Status queries on those bills are probed
 * before any delete.
 */
package kd.tsc.tspr.business.domain.advertising.service;

import static kd.tsc.tspr.business.domain.advertising.service.AdvertTestData.AUDIT_CHANNEL;
import static kd.tsc.tspr.business.domain.advertising.service.AdvertTestData.DAY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Store;

/**
 * 删除广告申请单，广告回退到上一张申请单
 */
class AdvertApprovalDataHelperTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    /**
     * Generates a bill from the advert's current state and saves it, then copies the bill's id,
     * number and status onto the advert and saves the advert; the id is read only after the bill
     * is saved.
     */
    static DynamicObject bill(DynamicObject advert, String billStatus, long createTime) {
        DynamicObject bill = AdvBillTplDataHelper.getInstance().genAdvBillByAdvertEdit(advert);
        bill.set("billstatus", billStatus);
        bill.set("createtime", new Date(createTime));
        AdvBillTplDataHelper.getInstance().saveAdvertBill(bill);
        advert.set("approvalid", bill.getPkValue());
        advert.set("advbillno", bill.getString("billno"));
        advert.set("approvestatus", billStatus);
        Store.save(advert);
        return bill;
    }

    @Test
    void deleteBillRollsAdvertBackToItsPreviousBill() {
        DynamicObject position = AdvertTestData.position("C");
        DynamicObject advert = AdvertTestData.advert(position, AdvertTestData.channel(AUDIT_CHANNEL, "前程无忧"), "S",
                AdvertTestData.today());
        long now = System.currentTimeMillis();
        // Create times are three, two and one day back, so third is the newest bill and the one
        // the advert references afterward.
        DynamicObject first = bill(advert, "C", now - 3 * DAY);
        DynamicObject second = bill(advert, "E", now - 2 * DAY);
        DynamicObject third = bill(advert, "B", now - DAY);
        AdvertApprovalDataHelper helper = AdvertApprovalDataHelper.getInstance();
        // A bill in status "B" blocks editing, while one in status "E" allows publishing.
        assertFalse(helper.canEditByAdvertId(helper.getApprovalStatusById(third.getLong("id"))));
        assertTrue(helper.canPubByAdvertId(helper.getApprovalStatusById(second.getLong("id"))));
        // Exactly one of the three bills on this advert is reported as not yet ended.
        assertEquals(1, helper.getNoEndApproval(advert.getLong("id")).length);
        // The latest channel list for the position holds only the audit channel the advert uses.
        assertEquals(Collections.singletonList(AUDIT_CHANNEL), helper.getLatestChannelIdList(position.getLong("id")));
        assertEquals(Collections.singletonList(position.getLong("id")),
                helper.getPosIdsByBillId(Collections.singletonList(first.getLong("id"))));

        // Only the newest bill (third) is removed, and the advert's approvalid, advbillno and
        // approvestatus are restored from second, the next newest.
        helper.deleteApprovalAndUpdateAdvertByAdvertId(advert.getLong("id"));

        assertNull(Store.get("tssrm_advertbill", third.getPkValue()));
        DynamicObject rolledBack = Store.get("tspr_advertdetailex", advert.getPkValue());
        assertEquals(second.getLong("id"), rolledBack.getLong("approvalid"));
        assertEquals(second.getString("billno"), rolledBack.getString("advbillno"));
        assertEquals("E", rolledBack.getString("approvestatus"));

        // With no bill left to fall back to, approvalid becomes 0 and approvestatus becomes an
        // empty string.
        helper.deleteApprovalAndUpdateAdvertByAdvertApprovalIds(
                Arrays.asList(second.getLong("id"), first.getLong("id")));
        DynamicObject cleared = Store.get("tspr_advertdetailex", advert.getPkValue());
        assertEquals(0L, cleared.getLong("approvalid"));
        assertEquals("", cleared.getString("approvestatus"));
        assertTrue(Store.query("tspr_advertbilltpl").isEmpty());
    }
}
