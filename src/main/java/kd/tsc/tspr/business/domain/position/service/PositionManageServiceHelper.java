/*
 * Reads and writes nothing itself; it queries the tspr_positionmailrelation rows that link
 * positions to delivery-channel (mail info) records and groups them into id maps in either
 * direction, or into a plain list of positions in status A or C. It also loads tspr_positionmanage
 * records for one or several positions. For a form's data model, it builds a map from field name
 * to QFilter for the recruproc and cfgresurule fields. Each filter is derived from the same two
 * form values, reccategory and createorg, and falls back to two preset category ids when no
 * category is chosen.
 */
package kd.tsc.tspr.business.domain.position.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PositionManageServiceHelper {

    /**
     * Preset category id; together with RECRUTYP_HIG it forms the fallback set that both filter
     * builders use when the form has no reccategory.
     */
    private static final Long RECRUTYP_NOR = 1020L;

    private static final Long RECRUTYP_HIG = 1030L;

    // 根据岗位BO获取岗位与投递渠道参数的集合
    public static Map<Long,List<Long>> getMailInfoIdByPositionBo(List<Long> positionBoList){
        // Each call creates its own helper for the relation entity and loads all matching rows
        // into an array at once.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tspr_positionmailrelation");
        QFilter qFilter = new QFilter("position","in",positionBoList);
        DynamicObject[] dys = serviceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
        // Keys are only positions that have at least one relation row, so a position without
        // channels is absent from the map rather than mapped to an empty list; callers test for
        // null.
        HashMap<Long,List<Long>> result = Maps.newHashMapWithExpectedSize(positionBoList.size());
        Arrays.stream(dys).forEach(dyn->{
            // The position reference is read as an id through HistoryEntityUtils, while the mail
            // info id is read through the dotted path; both give Long ids.
            Long positionBo = HistoryEntityUtils.getDynamicObjectFieldId(dyn, "position");
            Long mailInfoID = dyn.getLong("mailinfo.id");
            // Get-or-create then put, grouping by position: rows (P1,M1),(P1,M2),(P2,M1) give
            // {P1:[M1,M2], P2:[M1]}; a repeated row adds the same id twice.
            List<Long> list = result.get(positionBo);
            if(list == null){
                list = Lists.newArrayListWithExpectedSize(dys.length);
            }
            list.add(mailInfoID);
            result.put(positionBo, list);
        });
        return result;
    }

    // 根据投递渠道参数获取岗位与投递渠道参数的集合
    public static Map<Long,List<Long>> getPositionBoByMailInfoId(List<Long> mailInfoIdList){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tspr_positionmailrelation");
        QFilter qFilter = new QFilter("mailinfo","in",mailInfoIdList);
        DynamicObject[] dys = serviceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
        // Mirror of getMailInfoIdByPositionBo, keyed by mail info: rows (P1,M1),(P2,M1) give
        // {M1:[P1,P2]}.
        HashMap<Long,List<Long>> result = Maps.newHashMapWithExpectedSize(mailInfoIdList.size());
        Arrays.stream(dys).forEach(dyn->{
            Long mailInfoID = dyn.getLong("mailinfo.id");
            Long positionBo = HistoryEntityUtils.getDynamicObjectFieldId(dyn, "position");
            List<Long> list = result.get(mailInfoID);
            if(list == null){
                list = Lists.newArrayListWithExpectedSize(dys.length);
            }
            list.add(positionBo);
            result.put(mailInfoID, list);
        });
        return result;
    }

    // 根据投递渠道获取岗位状态为A、C的岗位
    public static List<Long> getPositionBoByMailId(List<Long> mailInfoIdList){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tspr_positionmailrelation");
        QFilter qFilter = new QFilter("mailinfo","in",mailInfoIdList);
        // The two filters are combined with AND, so only rows whose linked position has status A
        // or C remain; a position linked to several of the given channels appears once per row, so
        // the list can contain duplicates.
        QFilter qFilter1 = new QFilter("position.positionstatus","in",new String[]{"A","C"});
        DynamicObject[] dys = serviceHelper.loadDynamicObjectArray(new QFilter[]{qFilter,qFilter1});
        List<Long> list = new ArrayList<>();
        Arrays.stream(dys).forEach(dyn->{
            Long positionBo = HistoryEntityUtils.getDynamicObjectFieldId(dyn, "position");
            list.add(positionBo);
        });
        return list;
    }

    // 获取单个岗位下的自定义要求信息
    public static DynamicObject getManageInfoByPositionBo(Long position){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tspr_positionmanage");
        QFilter boFilter = new QFilter("position","=",position);
        DynamicObject manageInfo = serviceHelper.loadDynamicObject(new QFilter[]{boFilter});
        return manageInfo;
    }

    // 获取多个岗位下的自定义要求信息
    public static DynamicObject[] getManageInfoByPositionIds(List<Long> position){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tspr_positionmanage");
        QFilter boFilter = new QFilter("position","in",position);
        // afterPositionEffect indexes these records by position with Collectors.toMap, which
        // throws if two records share a position.
        DynamicObject[] manageInfos = serviceHelper.loadDynamicObjectArray(new QFilter[]{boFilter});
        return manageInfos;
    }

    /**
     * Each put helper reads reccategory and createorg from the current data entity, so both
     * filters follow the same selection rules but apply them to different field names.
     */
    public static HashMap<String, QFilter> generateQFilterMap(IDataModel dataModel) {
        DynamicObject dataEntity = dataModel.getDataEntity();
        HashMap<String, QFilter> qFilterPropertyMap = new HashMap<>(16);
        // 招聘流程
        putRecProcFilter(dataEntity, qFilterPropertyMap);

        // 简历规则
        putResumeRuleFilter(dataEntity, qFilterPropertyMap);

        return qFilterPropertyMap;
    }

    /**
     * Builds enable=1 AND applicableapp=1010 AND group AND optional createorg; for example,
     * category 5 and org 9 give group=5 and createorg=9.
     */
    private static void putRecProcFilter(DynamicObject dataEntity, HashMap<String, QFilter> qFilterPropertyMap) {

        DynamicObject recruitCategory = dataEntity.getDynamicObject("reccategory");

        //启用 && 适用应用 && 招聘类别 && 创建组织
        QFilter qFilter = new QFilter("enable", "=", "1");
        qFilter.and("applicableapp", "=", Long.valueOf(1010));

        // With no category, the filter still restricts group to the two preset ids instead of
        // leaving group open.
        if (recruitCategory != null) {
            qFilter.and("group", "=", Long.valueOf(recruitCategory.getLong("id")));
        } else {
            //未选招聘类别时取预置的招聘类别
            qFilter.and("group", "in", new Long[]{RECRUTYP_HIG, RECRUTYP_NOR});
        }

        DynamicObject createOrg = dataEntity.getDynamicObject("createorg");
        //可以不选创建组织
        if (createOrg != null) {
            qFilter.and("createorg", "=", Long.valueOf(createOrg.getLong("id")));
        }

        qFilterPropertyMap.put("recruproc", qFilter);
    }

    /**
     * Same shape as putRecProcFilter, but the category goes to reccategory, the organization to
     * dependorg, and there is no applicableapp condition.
     */
    private static void putResumeRuleFilter(DynamicObject dataEntity, HashMap<String, QFilter> qFilterPropertyMap) {
        DynamicObject recruitCategory = dataEntity.getDynamicObject("reccategory");

        QFilter qFilter = new QFilter("enable", "=", "1");
        if (recruitCategory != null) {
            qFilter.and("reccategory", "=", Long.valueOf(recruitCategory.getLong("id")));
        } else {
            //未选招聘类别时取预置的招聘类别
            qFilter.and("reccategory", "in", new Long[]{RECRUTYP_HIG, RECRUTYP_NOR});
        }

        DynamicObject createOrg = dataEntity.getDynamicObject("createorg");
        //可以不选创建组织
        if (createOrg != null) {
            qFilter.and("dependorg", "=", Long.valueOf(createOrg.getLong("id")));
        }

        qFilterPropertyMap.put("cfgresurule", qFilter);

    }
}
