/*
 * Tests the internal referral helpers: the scrolling job board, opening the referral list and
 * advert detail pages, the advert title area, counting accepted offers and ranking referrers,
 * stamping status-change dates, and recommending a new candidate. Store and MQ are cleared before
 * each test. The advert and referral builders save rows that the helpers then read back through
 * Store queries, shown forms, view controls and MQ acknowledgements.
 */
package kd.tsc.tspr.business.domain.intreco.service;

import static kd.tsc.tspr.business.domain.HostTestData.id;
import static kd.tsc.tspr.business.domain.HostTestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.mq.MQFactory;
import kd.bos.mvc.form.FormView;
import kd.bos.store.Store;
import kd.tsc.tspr.business.domain.intreco.service.title.AdvDetailTitleBillInterface;
import kd.tsc.tsrbd.common.constants.ChannelConstants;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;

/**
 * 内推职位榜、内推页面、成功推荐计数与排行、阶段变更时间、推荐候选人
 */
class IntrecoBusinessHelperTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        MQFactory.get().clear();
    }

    /**
     * Saves a referral advert whose only work city is Shenzhen; istop and isurgent are always
     * opposite, refreshtime is the epoch, and the reward is 500 with the sign "¥".
     * RecommendRecordHelperTest uses it as well.
     */
    static DynamicObject advert(String name, boolean top, Object channel, String status) {
        DynamicObject city = row("bd_admindivision", "name", "深圳");
        DynamicObject workAddr = row("tsrbd_workaddr", "name", "科技园", "city", city);
        DynamicObject advert = new DynamicObject("tspr_advertdetailex");
        advert.set("fullname", new OrmLocaleValue(name));
        advert.set("istop", top);
        advert.set("isurgent", !top);
        advert.set("status", status);
        advert.set("channel", channel);
        advert.set("refreshtime", new Date(0));
        advert.set("reqorg", new OrmLocaleValue("研发中心"));
        advert.set("isreward", true);
        advert.set("reward", 500);
        advert.set("rewardcurrency", row("bd_currency", "sign", "¥"));
        // Two entries point to the same work address, and the board expects a single "深圳", so a
        // repeated city is shown once.
        advert.getDynamicObjectCollection("workaddr").addNew().set("fbasedataid", workAddr);
        advert.getDynamicObjectCollection("workaddr").addNew().set("fbasedataid", workAddr);
        return Store.save(advert);
    }

    @Test
    void jobBoardListsPublishedReferralAdvertsTopFirst() {
        long plain = id(advert("Java开发", false, ChannelConstants.INTRECO_CHANNEL_ID, "S"));
        long top = id(advert("架构师", true, ChannelConstants.INTRECO_CHANNEL_ID, "S"));
        // A draft with status "A" and an advert on channel 99 are both left off the board.
        advert("草稿", true, ChannelConstants.INTRECO_CHANNEL_ID, "A");
        advert("校招", true, 99L, "S");

        List<Map<String, Object>> board = IntrecoBusinessHelper.fetchForScrollList(10);

        // Board ids are strings, and the top advert comes before the plain one even though both
        // share the same refresh time.
        assertEquals(Arrays.asList(String.valueOf(top), String.valueOf(plain)),
                board.stream().map(m -> m.get("id")).collect(Collectors.toList()));
        Map<String, Object> first = board.get(0);
        assertEquals("架构师", first.get("name"));
        assertEquals("置顶", first.get("toptext"));
        assertEquals("深圳", first.get("workaddr"));
        // The reward text joins a fixed prefix, the currency sign and the amount: "悬赏" + "¥" +
        // 500.
        assertEquals("悬赏¥500", first.get("rewardtext"));
        assertEquals(false, first.get("isrewardpoint"));
        // The creation time comes from the epoch refresh time, so only the date part is compared.
        assertEquals("1970-01-01", first.get("createtime").toString().substring(0, 10));
        assertEquals("急聘", board.get(1).get("urgenttext"));
    }

    @Test
    void referralPagesOpenedAndAdvertTitleShown() {
        long advertId = id(advert("架构师", true, ChannelConstants.INTRECO_CHANNEL_ID, "S"));
        FormShowParameter recordPage = new FormShowParameter();
        recordPage.setFormId("tsirp_intreco_record");
        recordPage.setCustomParam("advertId", advertId);
        FormView view = new FormView(recordPage, new DynamicObject("tsirp_intreco_record"));
        // The title init writes reward text into this label, so the control must exist on the view
        // first.
        view.addControl(new Label(AdvDetailTitleBillInterface.TITLE_REWARD));

        IntrecoBusinessHelper.gotoIntrecoList(view, Collections.singletonMap("from", "home"));
        // An empty anonymous implementation is enough to run the interface's own init.
        new AdvDetailTitleBillInterface() { }.init(view);
        FormShowParameter detail = IntrecoBusinessHelper.openIntrecoDetail(advertId, "home" + advertId);

        ListShowParameter list = (ListShowParameter) view.getShownForms().get(0);
        assertEquals("tsirp_intrecoadvlistex", list.getBillFormId());
        assertEquals("home", list.getCustomParam("from"));
        assertEquals("深圳", view.getModel().getValue(AdvDetailTitleBillInterface.WORKADDR_CITY));
        assertEquals("研发中心", view.getModel().getValue(AdvDetailTitleBillInterface.REQORG_VALUE));
        // The advert sets no recruit number, so 0 is shown.
        assertEquals(0, view.getModel().getValue(AdvDetailTitleBillInterface.RECRUITNUM_VALUE));
        assertEquals("悬赏¥500", ((Label) view.getControl(AdvDetailTitleBillInterface.TITLE_REWARD)).getText());
        assertFalse(view.isVisible(AdvDetailTitleBillInterface.TITLE_REWARD_POINT));
        assertFalse(view.isVisible(AdvDetailTitleBillInterface.HOLDOFFTYP_TITLE));
        assertTrue(view.isVisible("title_istop"));
        assertEquals("tsirp_intrecoadvdetail", detail.getFormId());
        assertEquals(String.valueOf(advertId), detail.getCustomParam("id"));
        assertEquals("架构师", detail.getCustomParam("name"));
        // The second argument becomes the detail page id.
        assertEquals("home" + advertId, ((BillShowParameter) detail).getPageId());
    }

    /**
     * Saves an app file and a referral record that links it to the given creator, and returns the
     * app file id.
     */
    private static long referral(DynamicObject creator) {
        long appFile = id(row("tspr_appfile", "name", "张三"));
        row("tspr_intreco_record", "creator", creator, "canappfile", appFile);
        return appFile;
    }

    @Test
    void acceptedOfferCountsTheReferralOnceAndRanksReferrers() {
        DynamicObject alice = row("bos_user", "name", "Alice");
        DynamicObject bob = row("bos_user", "name", "Bob");
        long a1 = referral(alice);
        long a2 = referral(alice);
        long b1 = referral(bob);

        // Alice's two files and Bob's one each get offerStatus 1020030. Bob's file also gets a
        // second entry with 1020020, which must not add another count for him.
        MQFactory.get().createSimplePublisher("tsc", "kd.tsc.tspr.offerstatus_update_queue").publish(
                "[{\"appFileId\":" + a1 + ",\"offerStatus\":\"1020030\"},{\"appFileId\":" + a2 + ",\"offerStatus\":\"1020030\"},"
                        + "{\"appFileId\":" + b1 + ",\"offerStatus\":\"1020030\"},{\"appFileId\":" + b1 + ",\"offerStatus\":\"1020020\"}]");

        // The consumer acknowledges the message once it has handled it.
        assertTrue(MQFactory.get().getAcks().get(0).startsWith("ack:"));
        DynamicObject[] top = IntrecoBusinessHelper.rangeTopRecommend(1);
        assertEquals(1, top.length);
        assertEquals("Alice", top[0].getString("bizstaffname"));
        // Alice leads with 2 successful referrals, so asking for the top 1 returns only her.
        assertEquals(2, top[0].getInt("count"));
        // One bizcount row per referrer: Alice and Bob.
        assertEquals(2, Store.query("tspr_bizcount").size());
    }

    @Test
    void stageChangeAndNewRecommendStampTheReferralRecord() {
        long appFile = referral(row("bos_user", "name", "Alice"));
        Date now = new Date();
        FormView view = new FormView(new FormShowParameter(), new DynamicObject("tsirp_intreco_record"));

        // Stamps the given date on the referral records of that app file.
        IntrecoBusinessHelper.updateRecommendStatusDate(appFile, now);
        // Saves the view's new record with a status-change date set.
        IntrecoBusinessHelper.createNewRecommend(view);

        assertEquals(now, Store.query("tsirp_intreco_record").get(0).getDate("modifystatusdate"));
        assertNotNull(Store.get("tsirp_intreco_record", view.getModel().getDataEntity().getPkValue()).getDate("modifystatusdate"));
    }

    @Test
    void recommendingACandidateCreatesTheRecordAndCountsThePosition() {
        DynamicObject position = row("tspr_position", "name", "架构师");
        // This existing app file on the position is why the candidate count ends at 2.
        row("tspr_appfile", "position", position);
        DynamicObject stage = row("tsrbd_recrustgnew", "name", "筛选");
        DynamicObject status = row("tsrbd_recrustatnew", "name", "待筛选");
        // The process's first stage and its status become the new app file's starting stage.
        DynamicObject process = new DynamicObject("tsrbd_rqmtproc");
        DynamicObject first = process.getDynamicObjectCollection("entryentity").addNew();
        first.set("rqmtstg", stage);
        first.getDynamicObjectCollection("subentryentity").addNew().set("jobstatus", status);
        DynamicObject manage = row("tspr_positionmanage", "position", position, "recruproc", Store.save(process));
        DynamicObject record = new DynamicObject("tsirp_intreco_record");
        record.set("position", position);
        record.set("manageinfo", manage);
        record.set("name", new OrmLocaleValue("李四"));
        record.set("canphone", "13800000000");
        FormShowParameter page = new FormShowParameter();
        page.setFormId("tsirp_intreco_record");
        FormView view = new FormView(page, record);

        // Creates the candidate and its resume from the record's fields, returning the resume id
        // among other things.
        SaveCandidateResult result = IntrecoBusinessHelper.beforeDeliveryOperation(view, IntrecoPageHelper.CACHE_RECOMMEND_ID);
        // Links the new app file to the record, runs "save" on the view, returns true and closes
        // the form.
        IntrecoBusinessHelper.recommendAfterAddAppfile(view, result);

        DynamicObject saved = Store.query("tsirp_intreco_record").get(0);
        DynamicObject appFile = saved.getDynamicObject("canappfile");
        assertEquals("李四", appFile.getString("name"));
        assertEquals(stage.getPkValue(), appFile.getLong("recrustg.id"));
        assertEquals("13800000000", saved.getString("rsm.phone"));
        assertEquals(result.getRsmId(), IntrecoBusinessHelper.getRsmByAppFileId(appFile).getPkValue());
        // 1 existing app file plus the new one gives 2.
        assertEquals(2L, Store.get("tspr_position", position.getPkValue()).getLong("candidatornum"));
        assertEquals(Collections.singletonList("save"), view.getInvokedOperations());
        assertEquals(true, view.getReturnData());
        assertTrue(view.isClosed());
    }
}
