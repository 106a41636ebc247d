/*
 * Service helper bound to the tspr_rrecord_detail entity and reached through a single lazily
 * created instance. It reads recommend-record detail rows under the current user's data
 * permissions and builds filters and list parameters from them. getDefaultDataQFilterArr assembles
 * the permission filter, which getAllRpDetailOrg and getAllRecByName pass to their queries. The
 * two filterContainerInit methods turn the distinct references returned by getAllRecByName into
 * filter combo items. goToRewardOrPoint opens the reward or point detail list filtered by
 * getQFilterByRecommendId, and queryByStageStatus loads detail rows by application file, reward
 * rule, stage and status.
 */
package kd.tsc.tspr.business.domain.intreco.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.advertising.service.AdvertTplExDataHelper;
import kd.tsc.tsrbd.business.application.external.auth.TSCBizDataPermService;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 推荐记录分录辅助类
 *
 */
public class RRecordDetailHelper extends HRBaseServiceHelper {
   /**
    * Resource key prefix, used for the localized recruitment status label.
    */
   private static final String MODULE = RRecordDetailHelper.class.getName();



    /**
     * Binds every inherited query and load method to the tspr_rrecord_detail entity.
     */
    private RRecordDetailHelper() {
        super("tspr_rrecord_detail");
    }

    /**
     * 静态内部类的方式实现懒汉式单例
     */
    private static class RRecordDetailHelperHolder {
        /**
         * Created once, when getInstance first touches this holder class, not when the outer class
         * loads.
         */
        private static final RRecordDetailHelper RECORD_DETAIL_HELPER = new RRecordDetailHelper();
    }

    public static RRecordDetailHelper getInstance() {
        return RRecordDetailHelper.RRecordDetailHelperHolder.RECORD_DETAIL_HELPER;
    }

    /**
     * 获得推荐记录分录关联的推荐记录的所有组织
     *
     * @param filterKey 对应组织字段的属性key
     * @return QFilter
     * @see com.google.common.collect.Sets#newHashSetWithExpectedSize(int)
     */
    public QFilter getAllRpDetailOrg(String filterKey) {
        // 因为是查询所有，cap写多少需要依据真实情况写，这里暂时先写16
        Set<Long> memo = Sets.newHashSetWithExpectedSize(16);
        // Reads every detail row the user may see, limited by the same permission filter as the
        // other queries here.
        DataSet dataSet = queryDataSet("RRecordDetail.queryAll",
                "id,recommendrecprd.rporg.id,recommendrecprd.rporg.name",
                getDefaultDataQFilterArr());
        // The try-with-resources statement closes the DataSet after iteration, including when a
        // row read fails.
        try (dataSet) {
            for (Row row : dataSet) {
                Long orgId = row.getLong("recommendrecprd.rporg.id");
                // Rows whose recommend record has no organization are skipped, and the set drops
                // repeats, so each org id appears once.
                if (HRObjectUtils.isEmpty(orgId)) {
                    continue;
                }
                memo.add(orgId);
            }
        }
        // If no rows or organizations are found, the set is empty and the filter is an "in" over
        // an empty collection.
        return new QFilter(filterKey, "in", memo);
    }

    /**
     * 获取所有用到的记录
     *
     * @param fieldName 分录中字段名
     * @return 分录中的数据
     * @see com.google.common.collect.Sets#newHashSetWithExpectedSize(int)
     * @see com.google.common.collect.Lists#newArrayListWithExpectedSize(int)
     */
    public DynamicObject[] getAllRecByName(String fieldName) {
        // Loads id plus the named reference field for all permitted detail rows.
        DynamicObject[] recordDetails = query("id," + fieldName, getDefaultDataQFilterArr());
        if (ArrayUtils.isEmpty(recordDetails)) {
            // No permitted rows gives an empty array, not null.
            return new DynamicObject[0];
        }
        // Duplicates are removed by the referenced object's id, keeping the first occurrence and
        // its order: references with ids 7, 9, 7 give 7 and 9.
        Set<Long> memo = Sets.newHashSetWithExpectedSize(16);
        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(10);
        for (DynamicObject recordDetail : recordDetails) {
            DynamicObject dynamicObject = recordDetail.getDynamicObject(fieldName);
            if (HRObjectUtils.isEmpty(dynamicObject) || memo.contains(dynamicObject.getLong("id"))) {
                continue;
            }
            result.add(dynamicObject);
            memo.add(dynamicObject.getLong("id"));
        }
        return result.toArray(new DynamicObject[result.size()]);
    }

    /**
     * 获得默认的数据权限过滤
     *
     * @return 用于推荐记录分录的数据权限过滤
     */
    public QFilter[] getDefaultDataQFilterArr() {
        // 推荐记录的数据权限与招聘方案的兼职职位保持一致
        QFilter userAdminOrgFilter = TSCBizDataPermService.getUserAdminOrgsQFilter(
                                                                                  TSCRequestContext.getUserId(),
                                                                                  "tssrm",
                                                                                  "tssrm_position_add",
                                                                                  "47150e89000000ac",
                                                                                  "adminorg",
                                                                                  Collections.emptyMap(),
                                                                                  "position.adminorgs.fbasedataid.id");

        // 获取当前用户的运营职能 true 超级管理员或者有定制运营职能的人
        // false 需要过滤仅自己能看到的数据
        boolean isSuperMan = AdvertTplExDataHelper.getAdvertOrgPerm();
        // Users without the operating role are further limited to positions created by
        // organizations they hold permission for on tssrm_position_add.
        if (!isSuperMan) {
            List<Long> allPermOrgIds = RecommendRecordHelper
                    .getAllPermOrgIds("tssrm_position_add");
            QFilter busUnitQFilter = new QFilter("position.createorg.id",
                                                 "in", allPermOrgIds);
            // If the admin-org service gave no filter, the creating-org filter is used alone;
            // otherwise the two are joined with AND.
            if (userAdminOrgFilter == null) {
                userAdminOrgFilter = busUnitQFilter;
            } else {
                userAdminOrgFilter = userAdminOrgFilter.and(busUnitQFilter);
            }
        }
        // An empty array adds no condition when passed to a query.
        return userAdminOrgFilter == null ? new QFilter[] {} : userAdminOrgFilter.toArray();
    }

    /**
     * 打开悬赏或积分明细列表
     *
     * @param primaryKeyValue 推荐记录的主键
     * @param fieldName       分录中字段名
     * @return ShowParameter
     * @see kd.bos.form.ShowType#Modal
     */
    public FormShowParameter goToRewardOrPoint(Object primaryKeyValue,
                                               String fieldName) {

        ListShowParameter parameter = new ListShowParameter();
        parameter.setCustomParam("id", primaryKeyValue);
        // Defaults to the reward detail list; only "totalpoint" switches to the point detail list.
        String formId = "tspr_rreward_detail";
        if (HRStringUtils.equals(fieldName, "totalpoint")) {
            formId = "tspr_rpoint_detail";
        }
        parameter.setBillFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // 必须，不然不显示
        parameter.setFormId("bos_listf7");
        // 设置打开的页面样式
        StyleCss css = new StyleCss();
        css.setWidth("960px");// 设置宽度
        css.setHeight("580px");// 设置高度
        // The list opens as a 960 by 580 pixel modal dialog.
        parameter.getOpenStyle().setInlineStyleCss(css);
        // 设置标题是否显示
        parameter.setShowTitle(true);
        // 设计初衷，列表使用不能打开单据，适用于单据新增、查看、修改时的F7选择
        parameter.setLookUp(true);
        // 单选
        parameter.setMultiSelect(false);
        // Restricts the list to details of the given recommend record, using the same field name
        // to choose the reward type.
        parameter.getListFilterParameter().setFilter(getQFilterByRecommendId(primaryKeyValue, fieldName));
        return parameter;
    }

    /**
     * 获取关联推荐记录的过滤
     * @param recommendId 推荐记录ID或推荐记录的分录ID
     * @param fieldName 悬赏或者积分对应的字段的名字
     * @return 过滤
     */
    public static QFilter getQFilterByRecommendId(Object recommendId,String fieldName){
        // pagestatus为opentab的时候，recommendId是分录ID；
        // pagesatus为open的时候，recommendId才是推荐记录ID
        QFilter recommendQ = new QFilter("recommendrecprd", "=", recommendId);
        // fieldName must not be null, since equals is called on it. "totalcost" selects reward
        // type "A" and "totalpoint" selects "B"; other names add no reward type condition.
        if (fieldName.equals("totalcost")) {
            recommendQ.and(new QFilter("rewardtype", "=", "A"));
        } else if (fieldName.equals("totalpoint")) {
            recommendQ.and(new QFilter("rewardtype", "=", "B"));
        }
        return recommendQ;
    }

    /**
     * 绑定招聘环节的过滤初始化
     *
     * @param filterContainerInitArgs FilterContainerInitArgs
     * @param fieldName               字段名
     */
    public void filterContainerInitRecrustgAll(FilterContainerInitArgs filterContainerInitArgs,
                                               String fieldName) {
        // The stage values come from the fixed "recrustg" field, while fieldName only names the
        // filter field that receives the combo items.
        DynamicObject[] allUsedRecrustg = getAllRecByName("recrustg");
        List<Map<String, String>> nameAndVals = RecommendRecordHelper.getNameValues(allUsedRecrustg);
        // 过滤框(精确查找)
        RecommendRecordHelper.setComboItems(filterContainerInitArgs, nameAndVals, fieldName,
                                            ResManager.loadKDString("招聘环节", "RecommendRecordHelper_3", "tsc-tspr-business"), 3, null, false,
                                            true);
    }

    /**
     * 绑定招聘状态的过滤初始化
     *
     * @param filterContainerInitArgs FilterContainerInitArgs
     * @param fieldName               字段名
     */
    public void filterContainerInitRecrustatAll(FilterContainerInitArgs filterContainerInitArgs,
                                                String fieldName) {
        // The same approach as the stage filter, applied to the "recrustat" status field, with its
        // label loaded under MODULE + "_0".
        DynamicObject[] allUsedRecrustat = getAllRecByName("recrustat");
        List<Map<String, String>> nameAndVals = RecommendRecordHelper.getNameValues(allUsedRecrustat);
        // 过滤框(精确查找)
        RecommendRecordHelper.setComboItems(filterContainerInitArgs, nameAndVals, fieldName,
                                            ResManager.loadKDString("招聘状态", MODULE + "_0", "tsc-tspr-business"), 4, null, false,
                                            true);
    }

    /**
     * 通过简历ID（相关申请档案ID）和阶段状态查询
     *
     * @param appFiles             申请档案
     * @param appFileMappingRecommend        申请档案和推荐记录的映射关系
     * @param stageId              招聘环节ID
     * @param statusId             招聘状态ID
     * @return 符合条件的推荐记录分录
     */
    public DynamicObject[] queryByStageStatus(List<DynamicObject> appFiles, Map<Long, DynamicObject> appFileMappingRecommend, long stageId, long statusId) {

        // 从应聘档案对应的推荐记录中获取悬赏规则
        int size = appFiles.size();
        // Every application file must have an entry in appFileMappingRecommend, and that record's
        // manageinfo must be set, or the lookups below throw NullPointerException.
        List<Long> appFileIds = Lists.newArrayListWithExpectedSize(size);
        List<Long> ruleId = Lists.newArrayListWithExpectedSize(size);
        for (DynamicObject appFile : appFiles) {
            appFileIds.add(appFile.getLong("id"));
            DynamicObject recommendRecord = appFileMappingRecommend.get(appFile.getLong("id"));
            // Collects one reward rule id per application file, so the rule list can repeat ids,
            // which the "in" filter tolerates.
            long rewardRuleId = recommendRecord.getDynamicObject("manageinfo").getLong("rewardrule.id");
            ruleId.add(rewardRuleId);
        }

        // Rows must match all four conditions: an application file from the list, one of the
        // collected reward rules, the given stage and the given status.
        QFilter qFilter1 = new QFilter("recommendrecprd.canappfile.id", "in", appFileIds);
        QFilter qFilter2 = new QFilter("rewardrule", "in", ruleId);
        QFilter qFilter3 = new QFilter("recrustg", "=", stageId);
        QFilter qFilter4 = new QFilter("recrustat", "=", statusId);
        return loadDynamicObjectArray(new QFilter[]{qFilter1, qFilter2, qFilter3, qFilter4});
    }
}
