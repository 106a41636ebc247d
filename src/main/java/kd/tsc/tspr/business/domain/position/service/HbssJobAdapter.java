/*
 * Reads job level and grade information from the HR job-management services. A job record is
 * loaded with its low and high level and grade fields, while the level or grade range for a
 * position comes from one dispatched business-service call. That call's response is unpacked into
 * a list of ids.
 */
package kd.tsc.tspr.business.domain.position.service;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 调用hbss中职位基础信息服务，返回层级、职级信息
 */
public class HbssJobAdapter {
    /**
     * Entity identifiers; only JOB_ENTITY is queried directly, the other two only select a branch
     * in getRangeIdsBySeq.
     */
    private static String JOB_ENTITY = "hbjm_jobhr";
    private static String JOB_LEVEL_ENTITY = "hbjm_joblevelhr";
    private static String JOB_GRADE_ENTITY = "hbjm_jobgradehr";
    /**
     * Keys of the per-position map in the service response.
     */
    private static String JOB_LEVEL = "joblevel";
    private static String JOB_GRADE = "jobgrade";

    /**
     * 根据职位id读取职位动态对象
     */
    public static DynamicObject queryJobDymById(long id) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(JOB_ENTITY);
        String selectFields = "lowjoblevel,highjoblevel,lowjobgrade,highjobgrade";
        return hrBaseServiceHelper.queryOriginalOne(selectFields,id);
    }
    /**
     * 根据职位id读取层级基础信息id
     * @return 层级基础信息id集合
     */
    public static List<Long> getJobLevelRangeByLevelId(Long positionId) {
        // Passing JOB_LEVEL_ENTITY makes getRangeIdsBySeq read the joblevel list.
        return getRangeIdsBySeq(positionId, JOB_LEVEL_ENTITY);
    }
    /**
     * 根据职位id读取职级基础信息id
     * @return 职级基础信息id集合
     */
    public static List<Long> getJobGradeRangeByGradeId(Long positionId) {
        return getRangeIdsBySeq(positionId, JOB_GRADE_ENTITY);
    }
    public static List<Long> getRangeIdsBySeq(Long positionId, String entityId) {
        // Calls the remote level/grade range service with a one-element list containing
        // positionId.
        Map resultMap = (Map)DispatchServiceHelper.invokeBizService("hrmp", "hbjm", "IHBJMJobLevelGradeService", "getJobLevelGradeRangeInfo", new Object[]{ImmutableList.of(positionId)});
        List<Long> resultList =new ArrayList<>(8);
        int code = (int)resultMap.get("code");
        // Any status code other than 200 leaves the result as an empty list rather than throwing.
        if(200==code){
            Map dataMap = (Map)resultMap.get("data");
            // The data map is keyed by the position id as a string, e.g. "1001".
            Map positionMap = (Map)dataMap.get(positionId.toString());
            if(ObjectUtils.isNotEmpty(positionMap)){
                // Any entityId other than JOB_LEVEL_ENTITY falls to the grade branch.
                if(JOB_LEVEL_ENTITY.equals(entityId)){
                    List<DynamicObject> joblevelList = (List<DynamicObject>)positionMap.get(JOB_LEVEL);
                    resultList = joblevelList.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
                }else{
                    List<DynamicObject> jobgradeList = (List<DynamicObject>)positionMap.get(JOB_GRADE);
                    resultList = jobgradeList.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
                }

            }
        }
        return resultList;
    }
}
