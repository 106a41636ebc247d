/*
 * Tests the referral record list: filling filter panels with used stages, permitted stages and
 * security levels, filtering adverts by category and city, building the parameters for hyperlink
 * clicks and the reward or points list, and deleting a record. The filterArgs and column helpers
 * build filter container events, and captions reads back the combo items a helper has filled in.
 * Assertions then check column field names, captions, shown form parameters and Store contents.
 */
package kd.tsc.tspr.business.domain.intreco.service;

import static kd.tsc.tspr.business.domain.HostTestData.id;
import static kd.tsc.tspr.business.domain.HostTestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerInitEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;
import kd.tsc.tspr.common.constants.position.PositionManageConstants;
import kd.tsc.tsrbd.common.constants.ChannelConstants;

/**
 * 推荐记录列表的过滤项、跳转与删除
 */
class RecommendRecordHelperTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    /**
     * The same columns go into both the common and the scheme lists, so each helper can be checked
     * on either one.
     */
    private static FilterContainerInitArgs filterArgs(FilterColumn... columns) {
        FilterContainerInitArgs args = new FilterContainerInitArgs(new FilterContainerInitEvent("list"));
        args.getCommonFilterColumns().addAll(Arrays.asList(columns));
        args.getSchemeFilterColumns().addAll(Arrays.asList(columns));
        return args;
    }

    /**
     * Reads each combo item's caption as a plain string for comparison.
     */
    private static List<String> captions(FilterColumn column) {
        return ((CommonFilterColumn) column).getComboItems().stream().map(item -> item.getCaption().toString())
                .collect(Collectors.toList());
    }

    private static FilterColumn column(String fieldName) {
        CommonFilterColumn column = new CommonFilterColumn();
        column.setFieldName(fieldName);
        return column;
    }

    @Test
    void filterPanelsFromUsedStagesPermittedRecordsAndSecurityLevels() {
        DynamicObject mine = row("tsrbd_recrustgnew", "name", "筛选");
        DynamicObject others = row("tsrbd_recrustgnew", "name", "面试");
        // Two records from creators 1 and 2 at orgs 501 and 502 use different stages. The grant
        // below covers only org 501 for user 1.
        row("tsirp_intreco_record", "creator", 1L, "canappfile", row("tspr_appfile", "recrustg", mine),
                "posorgid", 501L, "posbizid", 501L);
        row("tsirp_intreco_record", "creator", 2L, "canappfile", row("tspr_appfile", "recrustg", others),
                "posorgid", 502L, "posbizid", 502L);
        row("perm_grant", "userid", 1L, "app", "tssrm", "entity", "tssrm_position_add", "permitem", "47150e89000000ac", "orgid", 501L);
        // Enabling the security-level configuration turns the seclevel filter on; it is removed
        // later to test the off case.
        row("tsrbd_secconf", "page", PositionManageConstants.SECLEVEL_NUMBER, "enable", "1");
        row("tsrbd_seclevel", "codelevel", "公开", "enable", "1");
        row("tsrbd_seclevel", "codelevel", "机密", "enable", "1");
        FilterContainerInitArgs own = filterArgs();
        FilterContainerInitArgs all = filterArgs(column("a"), column("b"), column("c"));
        FilterContainerInitArgs sec = filterArgs(column("seclevel.id"), column("a"), column("b"));

        // The empty panel gets a new stage column offering only "筛选", the stage of the first
        // record.
        RecommendRecordHelper.filterContainerInitRecrustg(own);
        // The stage column is appended after "a", "b" and "c", so it ends up at index 3.
        RecommendRecordHelper.filterContainerInitRecrustgAll(all, "canappfile.recrustg.name");
        // The seclevel column is rebuilt at index 2 with the enabled levels in the order they were
        // saved.
        RecommendRecordHelper.filterContainerInitSecLevel(sec, "seclevel.id");

        assertEquals("canappfile.recrustg.name", own.getCommonFilterColumns().get(0).getFieldName());
        assertEquals(Collections.singletonList("筛选"), captions(own.getCommonFilterColumns().get(0)));
        assertEquals(Collections.singletonList("筛选"), captions(all.getCommonFilterColumns().get(3)));
        assertEquals("seclevel.id", sec.getCommonFilterColumns().get(2).getFieldName());
        assertEquals(Arrays.asList("公开", "机密"), captions(sec.getCommonFilterColumns().get(2)));

        // With no security-level configuration, the seclevel column is dropped from the scheme
        // filters, leaving only "a".
        Store.query("tsrbd_secconf").forEach(conf -> Store.delete("tsrbd_secconf", conf.getPkValue()));
        FilterContainerInitArgs off = filterArgs(column("seclevel.id"), column("a"));
        RecommendRecordHelper.filterContainerInitSecLevel(off, "seclevel.id");
        assertEquals(Collections.singletonList("a"), off.getSchemeFilterColumns().stream()
                .map(FilterColumn::getFieldName).collect(Collectors.toList()));
    }

    @Test
    void advertFiltersByCategoryAndCity() {
        DynamicObject shenzhen = IntrecoBusinessHelperTest.advert("架构师", true, ChannelConstants.INTRECO_CHANNEL_ID, "S");
        // Only the Shenzhen advert has a category, so the category filter offers just "技术".
        shenzhen.set("poscategory", row("tsrbd_poscategory", "name", "技术"));
        Store.save(shenzhen);
        DynamicObject beijing = IntrecoBusinessHelperTest.advert("产品经理", false, ChannelConstants.INTRECO_CHANNEL_ID, "S");
        DynamicObject city = row("bd_admindivision", "name", "北京");
        // Only the first work address moves to Beijing, so this advert lists both Beijing and
        // Shenzhen.
        beijing.getDynamicObjectCollection("workaddr").get(0).set("fbasedataid", row("tsrbd_workaddr", "city", city));
        Store.save(beijing);
        FilterContainerInitArgs args = filterArgs();
        List<QFilter> filters = new ArrayList<>(Arrays.asList(new QFilter("workcity", "in",
                Collections.singletonList(city.getPkValue())), new QFilter("status", "=", "S")));

        IntrecoBusinessHelper.filterContainerInitPoscategory(args);
        // Rewrites the "workcity" filter in the list so that the advert query matches on
        // work-address city, after which only the Beijing advert matches.
        IntrecoPageHelper.getFilterByArea(filters, "workcity", "city");

        assertEquals(Collections.singletonList("技术"), captions(args.getCommonFilterColumns().get(0)));
        assertEquals(Collections.singletonList(beijing.getPkValue()), Store.query("tspr_advertdetailex",
                filters.toArray(new QFilter[0])).stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
    }

    @Test
    void recordLinksRewardDetailsAndDelete() {
        long advert = id(IntrecoBusinessHelperTest.advert("架构师", true, ChannelConstants.INTRECO_CHANNEL_ID, "S"));
        long record = id(row("tsirp_intreco_record", "name", new OrmLocaleValue("李四"), "advertid", advert));
        row("tspr_rrecord_detail", "recommendrecprd", record, "rewardtype", "A");
        // Two detail rows of types "A" and "B"; the points list should show only the "B" row.
        long points = id(row("tspr_rrecord_detail", "recommendrecprd", record, "rewardtype", "B"));
        BillList list = new BillList("billlistap");
        list.getSelectedRows().add(new ListSelectedRow(record));
        HyperLinkClickArgs click = new HyperLinkClickArgs(new HyperLinkClickEvent(list));
        FormShowParameter listPage = new FormShowParameter();
        listPage.setPageId("rrlist");
        FormView view = new FormView(listPage, new DynamicObject("tsirp_intreco_record"));

        // Clicking "name" opens the candidate record itself, and clicking "advertid_fullname"
        // opens the advert detail.
        BaseShowParameter candidate = (BaseShowParameter) RecommendRecordHelper.getParamForHyperLinkClick("name", click, view);
        FormShowParameter detail = RecommendRecordHelper.getParamForHyperLinkClick("advertid_fullname", click, view);
        // The "totalpoint" field opens the points list, whose filter selects the record's type "B"
        // detail rows.
        ListShowParameter pointList = (ListShowParameter) RRecordDetailHelper.getInstance().goToRewardOrPoint(record, "totalpoint");
        // Deleting runs after every parameter is built, and it removes the record from the Store.
        RecommendRecordHelper.deleteRecommendById(record);

        assertEquals("tsirp_intreco_record", candidate.getFormId());
        assertEquals(record, candidate.getPkId());
        // The caption joins a prefix and the candidate name: "候选人-" + "李四".
        assertEquals("候选人-李四", candidate.getCaption());
        assertEquals(advert, candidate.getCustomParam("advertId"));
        assertEquals("tsirp_intrecoadvdetail", detail.getFormId());
        assertEquals("intreco_rr_list", detail.getCustomParam("from"));
        assertEquals("tspr_rpoint_detail", pointList.getBillFormId());
        assertEquals(Collections.singletonList(points), Store.query("tspr_rrecord_detail",
                pointList.getListFilterParameter().getFilter()).stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        assertNull(Store.get("tsirp_intreco_record", record));
    }
}
