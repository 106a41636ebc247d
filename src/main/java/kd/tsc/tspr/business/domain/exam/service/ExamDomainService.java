/*
 * Keeps each application file's latest exam data in step with the tssrm_examination rows, and
 * answers whether exams exist or are marked deleted. The save and delete entry points reduce their
 * input to application-file ids. saveSync then picks, for each file, the newest undeleted exam of
 * the given type and hands the id-to-row map to AppFileDomainService, with null for files that
 * have none. Delete sync first maps exam ids back to their files through a query that ignores the
 * deleted flag, so it still works after deleteExam has marked the rows. All methods are static and
 * share no state; each builds its own query helper.
 */
package kd.tsc.tspr.business.domain.exam.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileDomainService;
import kd.tsc.tspr.common.enums.exam.ExamTypeEnum;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * description: 测评
 */
public class ExamDomainService {

    /**
     * 同步
     *
     * @param dataEntities
     */
    public static void saveSync(DynamicObject[] dataEntities, ExamTypeEnum examTypeEnum) {
        // Entities without an appfile reference are skipped, so the list can be shorter than the
        // array; duplicates are kept when several entities share a file.
        List<Long> appFileIds = Lists.newArrayListWithExpectedSize(dataEntities.length);
        for (DynamicObject dataEntity : dataEntities) {
            DynamicObject appFile = dataEntity.getDynamicObject("appfile");
            if (appFile != null) {
                Long appFileId = appFile.getLong("id");
                appFileIds.add(appFileId);
            }
        }
        saveSync(appFileIds, examTypeEnum);
    }

    /**
     * 同步
     *
     * @param appFileIds
     */
    public static void saveSync(List<Long> appFileIds, ExamTypeEnum examTypeEnum) {
        // Only the two handled exam types trigger a sync, and any other type makes this a no-op.
        // Each type writes to the application file through its own update method.
        if (examTypeEnum == ExamTypeEnum.DIC_EXAMTYPE_EXAMINATION) {
            Map<Long, DynamicObject> dynamicExamMap = getLatestDynamicExam(appFileIds, ExamTypeEnum.DIC_EXAMTYPE_EXAMINATION.getCode());
            AppFileDomainService.updateAppFileExam(dynamicExamMap);
        } else if (examTypeEnum == ExamTypeEnum.DIC_EXAMTYPE_WRITTEN) {
            Map<Long, DynamicObject> dynamicExamMap = getLatestDynamicExam(appFileIds, ExamTypeEnum.DIC_EXAMTYPE_WRITTEN.getCode());
            AppFileDomainService.updateAppFileExamWritten(dynamicExamMap);
        }
    }

    /**
     * 同步
     *
     * @param dataEntities
     */
    public static void deleteSync(DynamicObject[] dataEntities, ExamTypeEnum examTypeEnum) {
        List<Long> examIds = Lists.newArrayListWithExpectedSize(dataEntities.length);
        for (DynamicObject dataEntity : dataEntities) {
            Long examId = dataEntity.getLong("id");
            examIds.add(examId);
        }
        deleteSync(examIds, examTypeEnum);
    }

    /**
     * 同步
     *
     * @param examIds
     */
    public static void deleteSync(List<Long> examIds, ExamTypeEnum examTypeEnum) {
        // The file ids are resolved before resyncing because the exams themselves may no longer
        // qualify. If deleteExam has already stored the flag, the latest-exam lookup skips those
        // exams, and each file falls back to its next-newest exam or to null.
        List<Long> appFileIdList = getAppFileIdsByExamIds(examIds);
        saveSync(appFileIdList, examTypeEnum);
    }

    /**
     * 获取最近一次测评
     *
     * @param appFileIds 应聘档案id
     * @param examCode   测评类型 code
     * @return java.util.Map<java.lang.Long, kd.bos.dataentity.entity.DynamicObject>
     */
    public static Map<Long, DynamicObject> getLatestDynamicExam(List<Long> appFileIds, String examCode) {
        // A null id list returns null rather than an empty map.
        if (appFileIds != null) {
            Map<Long, DynamicObject> appFileIdAndExamDynamic = Maps.newHashMapWithExpectedSize(appFileIds.size());

            // The array holds at most one non-null row per file, the newest one, with null gaps
            // where older rows were dropped.
            DynamicObject[] examDynamicDB = getLatestExamDynamicByAppFileIds(appFileIds, examCode);

            if (examDynamicDB != null) {
                for (DynamicObject examDynamic : examDynamicDB) {
                    if (examDynamic != null) {
                        Long appFileId = examDynamic.getLong("appfile.id");

                        if (examDynamic != null) {
                            appFileIdAndExamDynamic.put(appFileId, examDynamic);
                        }
                        // Matched ids are removed from the caller's list, so the list must be
                        // mutable and ends up holding only the ids that had no exam.
                        appFileIds.remove(appFileId);
                    }
                }

            }
            // add 数据库中不存在的id
            if (appFileIds != null) {
                // Unmatched files map to null so the updater receives an entry for every requested
                // file. Example: ids [1,2,3] with exams only for 1 and 3 give {1: row1, 3: row3,
                // 2: null}.
                for (Long appFileid : appFileIds) {
                    appFileIdAndExamDynamic.putIfAbsent(appFileid, null);
                }
            }

            return appFileIdAndExamDynamic;
        }
        return null;
    }

    /**
     * 获取最近一次测评
     *
     * @param appFileIds 应聘档案id
     * @param examCode   测评类型 code
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    public static DynamicObject[] getLatestExamDynamicByAppFileIds(List<Long> appFileIds, String examCode) {
        QFilter qFilter = new QFilter("examtype", "=", examCode);
        // Null ids return null, which getLatestDynamicExam treats as no rows found.
        if (appFileIds == null) {
            return null;
        }
        Set<String> selectColumn = Sets.newHashSetWithExpectedSize(5);
        selectColumn.add("id");
        selectColumn.add("examtime");
        selectColumn.add("name");
        selectColumn.add("score");
        selectColumn.add("result");
        selectColumn.add("appfile");
        String queryColumn = String.join(",", selectColumn);
        // Sorting by file, then exam time, then creation time, all descending, puts each file's
        // newest exam first in its group; ties on exam time go to the later-created row.
        String orderBy = "appfile DESC,examtime DESC,createtime DESC";
        QFilter appFileFilter = new QFilter("appfile", "in", appFileIds);
        appFileFilter.and(new QFilter("isdeleted", "=", Boolean.FALSE));
        appFileFilter.and(qFilter);
        HRBaseServiceHelper dbServiceExam = new HRBaseServiceHelper("tssrm_examination");
        DynamicObject[] examDynamic = dbServiceExam.query(queryColumn, appFileFilter.toArray(), orderBy);

        Long lastAppFileId = 0L;

        if (examDynamic != null) {
            for (int i = 0; i < examDynamic.length; i++) {

                Long currentAppFileId = examDynamic[i].getLong("appfile.id");
                // Every row after the first in a group has the same file id as the previous row
                // and is nulled in place. lastAppFileId is updated even for nulled rows, so a
                // group of any size collapses to its first row. Example: rows (file 5, time 2),
                // (file 5, time 1), (file 4, time 3) become [row, null, row].
                if (currentAppFileId.equals(lastAppFileId)) {
                    examDynamic[i] = null;
                }
                lastAppFileId = currentAppFileId;
            }
        }

        return examDynamic;
    }

    /**
     * 获取 应聘档案的 ids
     *
     * @param examIdList
     * @return java.util.List<java.lang.Long>
     */
    public static List<Long> getAppFileIdsByExamIds(List<Long> examIdList) {
        // Null input yields null. Exams with no file reference are skipped, and a file id appears
        // once per exam that points to it, so duplicates are possible.
        List<Long> appFileIdList = null;
        if (examIdList != null) {
            appFileIdList = Lists.newArrayListWithCapacity(examIdList.size());

            // 获取 应聘档案的 ids
            Set<String> selectColumn = Sets.newHashSetWithExpectedSize(5);
            selectColumn.add("id");
            selectColumn.add("appfile");
            String queryColumn = String.join(",", selectColumn);
            // There is no deleted-flag filter here, so soft-deleted exams still report their file.
            QFilter examQFilter = new QFilter("id", "in", examIdList);
            HRBaseServiceHelper dbServiceExam = new HRBaseServiceHelper("tssrm_examination");
            DynamicObject[] examListDynamic = dbServiceExam.query(queryColumn, examQFilter.toArray());
            if (examListDynamic != null) {
                for (int i = 0; i < examListDynamic.length; i++) {
                    DynamicObject appFile = examListDynamic[i].getDynamicObject("appfile");
                    if (appFile != null) {
                        appFileIdList.add(appFile.getLong("id"));
                    }
                }
            }
        }
        return appFileIdList;
    }

    /**
     * 将 测评 设置为删除
     *
     * @param examIdList
     */
    public static void deleteExam(List<Long> examIdList) {
        // 将 测评 设置为删除
        HRBaseServiceHelper dbServiceExam = new HRBaseServiceHelper("tssrm_examination");
        // Only the flag is changed and saved; the rows stay in the table and are later excluded by
        // the isdeleted filters in the lookups.
        DynamicObject[] dobjs = dbServiceExam.loadDynamicObjectArray(examIdList.toArray());
        for (DynamicObject dobj : dobjs) {
            dobj.set("isdeleted", Boolean.TRUE);
        }
        dbServiceExam.updateDatas(dobjs);
    }

    /**
     * 根据应聘档案id，判断是否已存在测试数据
     * 存在测试评测数据，返回true
     *
     * @param appFileId 应聘档案id
     * @return boolean
     */
    public static boolean existExaminationDataByAppFileId(Long appFileId) {
        return existDataByAppFileId(appFileId, ExamTypeEnum.DIC_EXAMTYPE_EXAMINATION);
    }

    /**
     * 根据应聘档案id，判断是否已存在电子笔试数据
     * 存在笔试评测数据，返回true
     *
     * @param appFileId 应聘档案id
     * @return boolean
     */
    public static boolean existWrittenDataByAppFileId(Long appFileId) {
        return existDataByAppFileId(appFileId, ExamTypeEnum.DIC_EXAMTYPE_WRITTEN);
    }

    /**
     * 根据应聘档案id和测评类型，判断是否已存在测试数据
     * 符合条件的测评数据不为null，即true 存在
     *
     * @param appFileId    应聘档案id
     * @param examTypeEnum 测评类型
     * @return boolean
     */
    public static boolean existDataByAppFileId(Long appFileId, ExamTypeEnum examTypeEnum) {
        // 查询测评数据：应聘档案id=？，测评类型=？，数据状态=未删除
        QFilter appFileFilter = new QFilter("appfile", "=", appFileId);
        QFilter examTypeFilter = new QFilter("examtype", "=", examTypeEnum.getCode());
        QFilter deleteFilter = new QFilter("isdeleted", "=", Boolean.FALSE);
        // Queries tspr_examresult through the shared cached helper, not the tssrm_examination
        // entity used elsewhere in this class. Any one undeleted row of that type for the file
        // makes the result true.
        DynamicObject dynamicObject = ServiceHelperCache
                .getHrBaseServiceHelper("tspr_examresult")
                .queryOne("id", new QFilter[]{appFileFilter, examTypeFilter, deleteFilter});
        // 符合条件的测评数据不为null，即true 存在
        return dynamicObject != null;
    }

    /**
     * Reports the stored deleted flag for each exam id. Ids with no row are absent from the map,
     * and null input returns null.
     */
    public static Map<Long, Boolean> getExaminationMapByIds(List<Long> ids) {
        if (ids != null) {
            Map<Long, Boolean> pkIdsAndIsDelete = Maps.newHashMapWithExpectedSize(ids.size());
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tssrm_examination");
            DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray("id,isdeleted", new QFilter("id", "in", ids).toArray());
            for (DynamicObject dynamicObject : dynamicObjects) {
                Long id = dynamicObject.getLong("id");
                Boolean isDelete = dynamicObject.getBoolean("isdeleted");
                pkIdsAndIsDelete.put(id, isDelete);
            }
            return pkIdsAndIsDelete;
        }
        return null;
    }
}
