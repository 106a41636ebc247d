/*
 * Handles the Hdm scene by resolving the employee for a message record. Only when the trial
 * record's regstatus is "1040" does it set laborreltime to the actual regularization date and
 * update the application file without marking it employed. It then publishes to the "offer" and
 * "tstpm" message ids. A null pair, an empty employee map or a non-matching trial map ends the
 * call with nothing written.
 */
package kd.tsc.tspr.business.domain.tsrsc.impl;

import java.util.Date;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tspr.business.domain.mq.producer.ProducerExecution;
import kd.tsc.tspr.business.domain.tsrsc.AppFileAndCandidateHelper;
import kd.tsc.tspr.business.domain.tsrsc.IBizHandleService;
import kd.tsc.tspr.common.dto.response.OnbrdRespVal;
import kd.tsc.tspr.common.dto.response.ResponseDTO;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Hdm业务处理场景实现类
 */
public class HdmHandleServiceImpl implements IBizHandleService {

    @Override
    public void handle(DynamicObject dynamicObject) {

        //拿到recordId
        Long recordId = this.getRecordIdHandle(dynamicObject);
        log.info("HdmHandleServiceImpl.handle.recordId -> {}", recordId);
        //远程调用
        Pair<Long, Long> employeePair = hrService.getEmployeePair(recordId);
        // The pair holds a bill id on the left and the employee id on the right, and every hrmp
        // call below uses the right one.
        if (Objects.isNull(employeePair)) {
            return;
        }
        log.info("HdmHandleServiceImpl.handle.employeePair billId -> {}, employeeId -> {}", employeePair.getLeft(),employeePair.getRight());
        Map<String, Object> employeeMap = hrmpService.getEmployeeMap(employeePair.getRight());
        if (MapUtils.isEmpty(employeeMap)) {
            return;
        }
        log.info("HdmHandleServiceImpl.handle.candidateId -> {}, laborRelStatusId -> {}", employeeMap.get("candidate_id"), employeeMap.get("laborrelstatus_id"));
        Map<String,Object> trialMap = hrmpService.getTrialMap(employeePair.getRight());

        // The emptiness check comes first, so regstatus is never read from an empty map.
        if(!MapUtils.isEmpty(trialMap) && "1040".equals(trialMap.get("regstatus"))){
            log.info("HdmHandleServiceImpl.handle.regStatus -> {}", trialMap.get("regstatus"));
            Map<String,Object> map = this.employeeMapHandle(employeeMap);
            // This must follow employeeMapHandle, because it replaces the startdate value with
            // realregulardate. For example, a start on 1 March and regularization on 1 June gives
            // 1 June.
            this.hdmMapHandle(trialMap, map);
            //更新附件简历信息
            AppFileAndCandidateHelper.appFileHandle(map,Boolean.FALSE);
            // This runs after appFileHandle, which puts into the map the "application" id that the
            // payload reads.
            this.tscMqHandle(map);
        }

    }

    /**
     * mq推送给tsc
     * @param map
     */
    private void tscMqHandle(Map<String, Object> map) {
        log.info("HdmHandleServiceImpl.tscMqHandle.map");
        ResponseDTO<OnbrdRespVal> dto = new ResponseDTO<>();
        OnbrdRespVal val = new OnbrdRespVal();
        // These casts are unchecked, so application must be a Long and laborreltime a Date.
        val.setAppFileId((Long)map.get("application"));
        val.setEnrollDate((Date)map.get("laborreltime"));
        dto.setOnboardType("D");
        dto.setResult(val);
        dto.setSuccess(Boolean.TRUE);
        //发送MQ messageId -> "offer"
        ProducerExecution.handleExecution("offer", dto);
        //发送MQ messageId -> "tstpm"
        ProducerExecution.handleExecution("tstpm", map);
    }

    /**
     * hdm的员工参数
     * @param trialMap
     * @param map
     */
    private void hdmMapHandle(Map<String, Object> trialMap, Map<String, Object> map) {
        //实际转正日期(trialMap中的realregulardate) -》laborreltime
        map.put("laborreltime",trialMap.get("realregulardate"));

    }
}
