/*
 * Soft-deletes electronic written-exam records in tspr_examwritten and reports their stored
 * deleted flags. Neither method writes to the database.
 */
package kd.tsc.tspr.business.domain.exam.service;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * description: 电子笔试 business
 */
public class ExamWrittenOpService {
    /**
     * 改为假删除
     *
     * @param examWrittenDynIds 电子笔试动态实体id
     */
    public static DynamicObject[] changeToDelete(List<Long> examWrittenDynIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tspr_examwritten");
        // Rows are only flagged in memory and returned. Unlike ExamDomainService.deleteExam,
        // nothing is saved here, so the caller must persist the array for the deletion to take
        // effect.
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(examWrittenDynIds.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("isdeleted", Boolean.TRUE);
        }
        return dynamicObjects;
    }

    public static Map<Long, Boolean> verifyIsDeleteData(List<Long> examWrittenDynIds) {
        // Null or empty input gives an empty map, not null. Ids with no stored row are absent, so
        // a missing key means the record was not found.
        if (examWrittenDynIds != null && !examWrittenDynIds.isEmpty()) {
            Map<Long, Boolean> pkIdsAndIsDelete = Maps.newHashMapWithExpectedSize(examWrittenDynIds.size());
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tspr_examwritten");
            DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray("id,isdeleted", new QFilter("id", "in", examWrittenDynIds).toArray());
            for (DynamicObject dynamicObject : dynamicObjects) {
                Long id = dynamicObject.getLong("id");
                Boolean isDelete = dynamicObject.getBoolean("isdeleted");
                pkIdsAndIsDelete.put(id, isDelete);
            }
            return pkIdsAndIsDelete;
        }
        return Collections.emptyMap();
    }
}
