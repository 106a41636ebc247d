/*
 * Checks offer creation from application files and the offer helper's rules against an in-memory
 * Store. Before each test the Store is cleared and the current user is set to 1. The first test
 * passes offerInit two files, one without an offer and one that already has a valid offer, and
 * expects exactly one new offer, for the first. The second test checks offer-stage detection by
 * stage group and the add-offer right, which depends on a perm_grant row for user 1 and a given
 * org.
 */
package kd.tsc.tspr.business.domain.appfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Store;
import kd.tsc.tspr.business.domain.appfile.service.AppFileOfferHelper;
import kd.tsc.tspr.common.constants.appfile.AppFileConstants;
import kd.tsc.tsrbd.common.enums.TSRBDPreDataEnum;

/**
 * 创建offer与offer校验
 */
class AppFileOfferTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        // User 1 must be current because the perm_grant row in offerStageAndRight is inserted for
        // userid 1.
        RequestContext.get().setCurrUserId(1L);
    }

    @Test
    void offerInitCreatesOffersOnlyForInvalidOffers() {
        DynamicObject org = AppFileTestData.row("bos_org", "name", "HQ");
        DynamicObject first = AppFileTestData.appFile(600L, AppFileConstants.APP_FILE_STATUS_IN);
        first.set("createorg", org);
        first.set("phone", "13800000000");
        Store.save(first);
        DynamicObject second = AppFileTestData.appFile(601L, AppFileConstants.APP_FILE_STATUS_IN);
        // The second file already has an offer with isinvalid false, so offerInit is expected to
        // skip it.
        AppFileTestData.row("tso_offerbase", "appfile", second.getLong("id"), "isinvalid", false);

        // The second file is passed as its stored copy from queryOne, while the first is passed as
        // the object that was just saved.
        List<Map<String, Object>> offers = AppFileDataHelper.offerInit(new DynamicObject[]{first, AppFileHelper.queryOne(second.getLong("id"))});

        assertEquals(1, offers.size());
        DynamicObject offer = Store.get("tso_offerbase", offers.get(0).get("offerId"));
        assertEquals(first.getLong("id"), offer.getLong("appfile.id"));
        assertEquals("13800000000", offer.getString("phone"));
        // The new offer's status is expected to be written back onto the stored file.
        assertEquals(offer.getLong("offerstatus"), AppFileHelper.queryOne(first.getLong("id")).getLong("offerstatus"));
        // Once a valid offer exists, validateOfferStatus on the same file is expected to return
        // false.
        assertFalse(AppFileOfferHelper.validateOfferStatus(first));
    }

    @Test
    void offerStageAndRight() {
        // Only a stage whose group is the offer stage type counts as in the offer stage; group 1
        // does not.
        DynamicObject offerStage = AppFileTestData.row("tsrbd_recrustgnew", "group", TSRBDPreDataEnum.RECSTGTYPE_OFFER.getId());
        DynamicObject otherStage = AppFileTestData.row("tsrbd_recrustgnew", "group", 1L);
        assertTrue(AppFileOfferHelper.validateInOfferStage(offerStage.getLong("id")));
        assertFalse(AppFileOfferHelper.validateInOfferStage(otherStage.getLong("id")));

        // Without a grant the right is false; a grant for org 10 makes it true for org 10 only,
        // not for org 11.
        assertFalse(AppFileOfferHelper.hasAddOfferRight(10L));
        AppFileTestData.row("perm_grant", "userid", 1L, "app", "tso", "permitem", "btn_new_offer", "orgid", 10L);
        assertTrue(AppFileOfferHelper.hasAddOfferRight(10L));
        assertFalse(AppFileOfferHelper.hasAddOfferRight(11L));
    }
}
