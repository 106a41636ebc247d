/*
 * Handles the onboarding-confirmation scene by resolving the employee for a message record and
 * continuing only for the in-trial or formal status classes. It copies probation length and unit
 * from trial data when present, marks the application file employed, and publishes to "offer" and
 * "tstpm". The status class also picks the payload's onboard type, and a static table translates
 * the probation unit code.
 */
package kd.tsc.tspr.business.domain.tsrsc.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.tsc.tspr.business.domain.mq.producer.ProducerExecution;
import kd.tsc.tspr.business.domain.tsrsc.AppFileAndCandidateHelper;
import kd.tsc.tspr.business.domain.tsrsc.IBizHandleService;
import kd.tsc.tspr.common.constants.rpc.HrmpConstants;
import kd.tsc.tspr.common.dto.response.OnbrdRespVal;
import kd.tsc.tspr.common.dto.response.ResponseDTO;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 入离停-入职确认场景实现类
 */
public class HomHandleServiceImpl implements IBizHandleService {

    /**
     * Maps probation unit codes from the trial map ("1" months, "2" weeks, "3" days) to a letter
     * code and a localized display name, and maps "4" to dashes. Any other code, or null, leaves
     * both unit fields unset in the payload.
     */
    private static final Map<String, Pair<String, String>> probationUnitMap = new HashMap<>();

    /**
     * Filled by the constructor rather than a static block, so it holds the two ids only once an
     * instance exists. Because it is a static set, building more instances adds nothing new.
     */
    private static final Set<Long> labRelStatusClsIdList = new HashSet<>();

    static {
        probationUnitMap.put("1", Pair.of("M", ResManager.loadKDString("个月",
                "HOMRespBillService_0", "tsc-tspr-common")));
        probationUnitMap.put("2", Pair.of("W", ResManager.loadKDString("周",
                "HOMRespBillService_1", "tsc-tspr-common")));
        probationUnitMap.put("3", Pair.of("D", ResManager.loadKDString("天",
                "HOMRespBillService_2", "tsc-tspr-common")));
        probationUnitMap.put("4", Pair.of("-", "-"));
    }

    public HomHandleServiceImpl() {
        labRelStatusClsIdList.add(HrmpConstants.IN_TRIAL_NUMBER);
        labRelStatusClsIdList.add(HrmpConstants.FORMAL_NUMBER);
    }

    @Override
    public void handle(DynamicObject dynamicObject) {
        //拿到recordId
        Long recordId = this.getRecordIdHandle(dynamicObject);
        log.info("HomHandleServiceImpl.handle.recordId -> {}", recordId);


        //远程调用
        Pair<Long, Long> employeePair = hrService.getEmployeePair(recordId);
        // The pair holds a bill id on the left and the employee id on the right, and the hrmp
        // calls below use the right one.
        if (Objects.isNull(employeePair)) {
            return;
        }
        log.info("HomHandleServiceImpl.handle.employeePair billId -> {}, employeeId -> {}", employeePair.getLeft(),
                employeePair.getRight());
        Map<String, Object> employeeMap = hrmpService.getEmployeeMap(employeePair.getRight());
        if (MapUtils.isEmpty(employeeMap)) {
            return;
        }
        log.info("HomHandleServiceImpl.handle.candidateId -> {}, laborRelStatusId -> {}, startDate -> {}",
                employeeMap.get("candidate_id"), employeeMap.get("laborrelstatus_id"), employeeMap.get("startdate"));

        DynamicObject laborRelStatus = hrmpService.getEmployeeLaborRelStatus(employeePair.getRight());
        if (Objects.isNull(laborRelStatus)) {
            return;
        }
        // The status class id, not the status id, decides both whether to continue and, later, the
        // onboard type.
        Long labRelStatusClsId = laborRelStatus.getLong("labrelstatuscls.id");
        log.info("HomHandleServiceImpl.handle.labRelStatusClsId -> {}", labRelStatusClsId);
        if (!labRelStatusClsIdList.contains(labRelStatusClsId)) {
            return;
        }
        Map<String, Object> map = this.employeeMapHandle(employeeMap);
        //获取试用期信息probation,probationunit
        Map<String, Object> trialMap = hrmpService.getTrialMap(employeePair.getRight());
        // Without trial data the map gets no probation keys. The file is still updated, and the
        // payload just leaves the probation fields unset.
        if (MapUtils.isNotEmpty(trialMap)) {
            log.info("HomHandleServiceImpl.handle.probation -> {} probationUnit -> {},", trialMap.get("probation"), trialMap.get("probationunit"));
            //补充hom的附加参数
            this.homMapHandle(trialMap, map);
        }
        //更新附件简历信息
        AppFileAndCandidateHelper.appFileHandle(map, Boolean.TRUE);
        // appFileHandle must come first, because it puts into the map the "application" id that
        // tscMqHandle reads. The class id is passed on so tscMqHandle can choose the onboard type.
        this.tscMqHandle(map, labRelStatusClsId);
    }

    /**
     * mq推送给tsc
     *
     * @param map
     */
    private void tscMqHandle(Map<String, Object> map, Long labRelStatusClsId) {
        log.info("HomHandleServiceImpl.tscMqHandle.map");
        ResponseDTO<OnbrdRespVal> respHomDTO = new ResponseDTO<>();
        // Each field is set only when its map value is non-null. When present, probation must be
        // an Integer and laborreltime a Date, or the casts throw.
        OnbrdRespVal onbrdRespVal = new OnbrdRespVal();
        //附件简历
        Optional.ofNullable(map.get("application"))
                .ifPresent(applicationId -> onbrdRespVal.setAppFileId((Long) applicationId));
        //试用期时长
        Optional.ofNullable(map.get("probation"))
                .ifPresent(probation -> onbrdRespVal.setProbationTime((Integer) probation));
        //入职日期
        Optional.ofNullable(map.get("laborreltime"))
                .ifPresent(entryDate -> onbrdRespVal.setEnrollDate((Date) entryDate));
        //试用期时长单位
        String probationUnit = (String) map.get("probationunit");
        //日志
        log.info("HomHandleServiceImpl.tscMqHandle.probationUnit -> {}", probationUnit);
        // The unit code is cast to String before the lookup. A null or unknown code finds no pair
        // and leaves the unit fields unset; for example, "2" gives code "W" with the localized
        // weeks name.
        Optional.ofNullable(probationUnitMap.get(probationUnit)).ifPresent(probationUnitPair ->
        {
            onbrdRespVal.setProbationTimeUnit(probationUnitPair.getLeft());
            onbrdRespVal.setProbationTimeUnitName(probationUnitPair.getRight());
        });
        log.info("HomHandleServiceImpl.tscMqHandle.val");
        // The in-trial class gives onboard type "B", and the other accepted class gives "F".
        // Calling equals on the constant avoids unboxing a null id.
        respHomDTO.setOnboardType(HrmpConstants.IN_TRIAL_NUMBER.equals(labRelStatusClsId) ? "B" : "F");
        respHomDTO.setResult(onbrdRespVal);
        respHomDTO.setSuccess(Boolean.TRUE);
        //发送MQ messageId -> "offer"
        ProducerExecution.handleExecution("offer", respHomDTO);
        //发送MQ messageId -> "tstpm"
        ProducerExecution.handleExecution("tstpm", map);
    }

    /**
     * hom的员工参数
     *
     * @param trialMap
     * @param map
     */
    private void homMapHandle(Map<String, Object> trialMap, Map<String, Object> map) {
        //入职确认-试用期时长（trialMap中的probation）
        map.put("probation", trialMap.get("probation"));
        //入职确认-试用期时长的单位（trialMap中的probationunit，1：个月、2：周、3：天）
        map.put("probationunit", trialMap.get("probationunit"));
    }
}
