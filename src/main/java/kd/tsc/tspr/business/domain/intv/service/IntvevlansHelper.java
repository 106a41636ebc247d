/*
 * Reads, counts, deletes and prepares interview evaluation answer rows of the "tspr_intvevlans"
 * entity through one static HRBaseServiceHelper. The class is a singleton reached through
 * getInstance, and the static findIntevVlans also goes through that instance. bacthSaveIntvevlans
 * first removes every answer row already linked to an evaluation, then builds one new object per
 * answer map through setValue and returns them. It does not save them itself.
 */
package kd.tsc.tspr.business.domain.intv.service;

import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 功能：评价结果
 */
public class IntvevlansHelper {

    /**
     * The private constructor keeps the static field below as the only instance.
     */
    private IntvevlansHelper() {
    }

    private static IntvevlansHelper intvevlansHelper = new IntvevlansHelper();

    public static IntvevlansHelper getInstance() {
        return intvevlansHelper;
    }

    private static HRBaseServiceHelper intvevlansServiceHelper = new HRBaseServiceHelper("tspr_intvevlans");

    public HRBaseServiceHelper getIntvevlansServiceHelper() {
        return intvevlansServiceHelper;
    }

    /**
     * 功能描述：查询评价结果
     *
     * @param selectProperties
     * @param qFilters
     * @return DynamicObject[]
     */
    public DynamicObject[] query(final String selectProperties, final QFilter[] qFilters) {
        return intvevlansServiceHelper.query(selectProperties, qFilters);
    }

    /**
     * 功能描述：数量
     *
     * @param qFilters
     * @return int
     */
    public int count(final QFilter[] qFilters) {
        // The entity name is passed again here because count takes it explicitly, unlike query and
        // deleteByFilter.
        return intvevlansServiceHelper.count("tspr_intvevlans", qFilters);
    }

    /**
     * 功能描述：删除
     *
     * @param qFilters
     * @return int
     */
    public int delete(final QFilter[] qFilters) {
        return intvevlansServiceHelper.deleteByFilter(qFilters);
    }

    /**
     * 功能描述：批量保存面试评价结果
     *
     * @param intvDynamicObject
     * @param status
     * @param evlResList
     * @return DynamicObject[]
     */
    public DynamicObject[] bacthSaveIntvevlans(final DynamicObject intvDynamicObject, final String status, final List<LinkedTreeMap<String, String>> evlResList) {

        // The same filter on the parent evaluation id drives both the count and the delete, so
        // only rows of this evaluation are removed.
        QFilter qFilter = new QFilter("intvevl", "=", intvDynamicObject.getLong("id"));
        int queryIntvevlans = count(qFilter.toArray());
        // Counting first means deleteByFilter runs only when at least one old row exists.
        if (queryIntvevlans > 0) {
            delete(qFilter.toArray());
        }
        // Generates all ids in one call, one per answer map; for three maps, element i receives
        // longIDs[i], and an empty list yields an empty array with no rows built.
        long[] longIDs = ID.genLongIds(evlResList.size());
        DynamicObject[] dynamicObjects = new DynamicObject[evlResList.size()];
        for (int i = 0; i < evlResList.size(); i++) {
            DynamicObject intvRslt = intvevlansServiceHelper.generateEmptyDynamicObject();
            intvRslt.set("id", longIDs[i]);
            setValue(intvRslt, intvDynamicObject, evlResList.get(i));
            // Status is set after setValue and is the same value for every row in the batch.
            intvRslt.set("status", status);
            dynamicObjects[i] = intvRslt;
        }
        return dynamicObjects;
    }

    /**
     * 功能描述：赋值
     *
     * @param intvevlansdynamicObject
     * @param intvevldynamicObject
     * @param linkedTreeMap
     * @return void
     */
    public void setValue(final DynamicObject intvevlansdynamicObject, final DynamicObject intvevldynamicObject, final LinkedTreeMap<String, String> linkedTreeMap) {
        // Copies the camel-case keys of the answer map onto entity fields; inspectDimid and
        // inspectQuid go through Long.valueOf, so a missing or non-numeric value throws
        // NumberFormatException, while suboptionId is stored as the raw string.
        intvevlansdynamicObject.set("subanswer", linkedTreeMap.get("subAnswer"));
        intvevlansdynamicObject.set("comment", linkedTreeMap.get("comment"));
        // The questionnaire reference comes from the evaluation object's intvevlqunrID property,
        // not from the answer map.
        intvevlansdynamicObject.set("intvevlqunr", intvevldynamicObject.getLong("intvevlqunrID"));
        intvevlansdynamicObject.set("intvevl", intvevldynamicObject.getLong("id"));
        intvevlansdynamicObject.set("inspectdim", Long.valueOf(linkedTreeMap.get("inspectDimid")));
        intvevlansdynamicObject.set("inspectqu", Long.valueOf(linkedTreeMap.get("inspectQuid")));
        intvevlansdynamicObject.set("suboption", linkedTreeMap.get("suboptionId"));
    }

    /**
     * 功能描述：查询面试评价结果
     *
     * @param intvEvlId
     * @param evlFormId
     * @return DynamicObject[]
     */
    public static DynamicObject[] findIntevVlans(final String intvEvlId, final String evlFormId) {
        // Both ids arrive as strings and are parsed with Long.valueOf, so a non-numeric id throws
        // NumberFormatException before any query runs.
        QFilter qFilter = new QFilter("intvevlqunr", "=", Long.valueOf(evlFormId))
                .and("intvevl", "=", Long.valueOf(intvEvlId));
        return intvevlansHelper.query(String.join(",", "subanswer", "comment", "inspectdim", "inspectqu", "suboption"), new QFilter[]{qFilter});
    }
}
