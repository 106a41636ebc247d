/*
 * Handles the departure scene by resolving the employee for a message record and continuing only
 * when the labour relation status class is in labRelStatusClsIdList. It loads the quit bill, sets
 * laborreltime to the employee's end date and updates the application file through the
 * extension-aware helper path. It then publishes onboard type "E" with the quit reason to "offer",
 * and the map to "tstpm". A null or empty result from any of the first five lookups returns before
 * anything is written.
 */
package kd.tsc.tspr.business.domain.tsrsc.impl;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tspr.business.domain.mq.producer.ProducerExecution;
import kd.tsc.tspr.business.domain.tsrsc.AppFileAndCandidateHelper;
import kd.tsc.tspr.business.domain.tsrsc.IBizHandleService;
import kd.tsc.tspr.common.constants.rpc.HrmpConstants;
import kd.tsc.tspr.common.dto.response.OnbrdRespVal;
import kd.tsc.tspr.common.dto.response.ResponseDTO;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 入离停-离职停用场景实现类
 */
public class HtmHandleServiceImpl implements IBizHandleService {

    /**
     * Declared here so this class logs under its own name instead of through the interface's log
     * field.
     */
    private static final Log log = LogFactory.getLog(HtmHandleServiceImpl.class);

    /**
     * Static set that the constructor fills with the three accepted status class ids; all
     * instances share it.
     */
    private static final Set<Long> labRelStatusClsIdList = new HashSet<>();

    public HtmHandleServiceImpl() {
        labRelStatusClsIdList.add(HrmpConstants.HAVE_LEFT_NUMBER);
        labRelStatusClsIdList.add(HrmpConstants.RETIRE_NUMBER);
        labRelStatusClsIdList.add(HrmpConstants.HAVE_LEFT_DIE_NUMBER);
    }

    @Override
    public void handle(DynamicObject dynamicObject) {
        //拿到recordId
        Long recordId = this.getRecordIdHandle(dynamicObject);
        log.info("HtmHandleServiceImpl.handle.recordId -> {}", recordId);
        //远程调用
        Pair<Long, Long> employeePair = hrService.getEmployeePair(recordId);
        if (Objects.isNull(employeePair)) {
            return;
        }
        log.info("HtmHandleServiceImpl.handle.employeePair billId -> {}, employeeId -> {}", employeePair.getLeft(),
                employeePair.getRight());
        Map<String, Object> employeeMap = hrmpService.getEmployeeMap(employeePair.getRight());
        if (MapUtils.isEmpty(employeeMap)) {
            return;
        }
        log.info("HtmHandleServiceImpl.handle.candidateId -> {}, laborRelStatusId -> {}",
                employeeMap.get("candidate_id"), employeeMap.get("laborrelstatus_id"));
        DynamicObject laborRelStatus = hrmpService.getEmployeeLaborRelStatus(employeePair.getRight());
        if (Objects.isNull(laborRelStatus)) {
            return;
        }
        Long labRelStatusClsId = laborRelStatus.getLong("labrelstatuscls.id");
        log.info("HtmHandleServiceImpl.handle.labRelStatusClsId -> {}", labRelStatusClsId);
        // Only employees whose status class is in that set continue; all others stop before the
        // quit bill lookup.
        if (!labRelStatusClsIdList.contains(labRelStatusClsId)) {
            return;
        }
        // The quit bill is fetched by the pair's left bill id, while the hrmp calls used the right
        // employee id. An empty bill stops the call before the file is touched.
        Map<String, Object> htmQuitBillMap = hrService.getHtmQuitBill(employeePair.getLeft());
        if (MapUtils.isEmpty(htmQuitBillMap)) {
            return;
        }
        log.info("HtmHandleServiceImpl.handle.endDate -> {}", htmQuitBillMap.get("contractenddate"));
        // Order matters here: employeeMapHandle sets laborreltime from startdate, then
        // htmMapHandle replaces it with enddate.
        Map<String, Object> map = this.employeeMapHandle(employeeMap);
        //离职实际日期-> laborreltime
        this.htmMapHandle(employeeMap, map);
        //更新对应人员信息
        AppFileAndCandidateHelper.extAppFileHandle(map, htmQuitBillMap);
        //获取离职原因
        Object depReasonId = htmQuitBillMap.get("quitreason");
        //日志
        log.info("HtmHandleServiceImpl.handle depReasonId : {}", depReasonId);
        // This follows extAppFileHandle, whose "application" entry becomes the payload's file id.
        // If that call found no file, the id is null.
        this.tscMqHandle(map, depReasonId);
    }

    /**
     * mq推送给tsc
     * @param map
     * @param depReasonId
     */
    private void tscMqHandle(Map<String, Object> map, Object depReasonId) {

        ResponseDTO<OnbrdRespVal> dto = new ResponseDTO<>();
        OnbrdRespVal onbrdRespVal = new OnbrdRespVal();
        onbrdRespVal.setAppFileId((Long)map.get("application"));
        onbrdRespVal.setEnrollDate((Date)map.get("laborreltime"));

        // quitreason may be a Long or a String, and toString followed by parseLong accepts both.
        // For example, "1001" becomes 1001L, while a non-numeric value throws
        // NumberFormatException.
        if (depReasonId != null) {
            onbrdRespVal.setDepReasonId(Long.parseLong(depReasonId.toString()));
        }
        dto.setOnboardType("E");
        dto.setResult(onbrdRespVal);
        dto.setSuccess(Boolean.TRUE);
        //发送MQ messageId -> "offer"
        ProducerExecution.handleExecution("offer", dto);
        //发送MQ messageId -> "tstpm"
        ProducerExecution.handleExecution("tstpm", map);
    }

    /**
     * htm的员工参数
     * @param employeeMap
     * @param map
     */
    private void htmMapHandle(Map<String, Object> employeeMap, Map<String, Object> map) {
        //离职-实际离职日期（employeeMap中的enddate） -> laborreltime
        map.put("laborreltime",employeeMap.get("enddate"));
    }
}
