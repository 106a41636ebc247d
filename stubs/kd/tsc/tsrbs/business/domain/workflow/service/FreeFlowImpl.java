package kd.tsc.tsrbs.business.domain.workflow.service;

import java.util.Map;

import kd.bos.id.ID;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.dynprocess.freeflow.WFAuditTask;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;
import kd.bos.workflow.engine.dynprocess.freeflow.WFUserTask;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFAuditInfo;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFProcessInfo;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFUserInfo;

/**
 * Stand-in for tsrbs' free-flow service: builds the platform's free-flow nodes (each with a fresh id) and
 * starts / completes them through WorkflowServiceHelper.
 */
public class FreeFlowImpl implements FreeFlowInterface {

    public static final FreeFlowInterface freeFlowImpl = new FreeFlowImpl();

    @Override
    public WFProcess initProcess(WFProcessInfo processInfo) {
        WFProcess process = new WFProcess(String.valueOf(ID.genLongId()));
        process.setEntraBill(processInfo.getEntraBill());
        process.setEntraBillId(processInfo.getEntraBillId());
        process.setEntraBillName(processInfo.getEntraBillName());
        return process;
    }

    @Override
    public WFUserTask initWFUserTask(WFProcess process, WFUserInfo userInfo) {
        WFUserTask userTask = new WFUserTask(String.valueOf(ID.genLongId()));
        userTask.setName(userInfo.getName());
        userTask.setParticipant(userInfo.getParticipant());
        return userTask;
    }

    @Override
    public WFAuditTask initWFAuditTask(WFProcess process, WFAuditInfo auditInfo) {
        WFAuditTask auditTask = new WFAuditTask(String.valueOf(ID.genLongId()));
        auditTask.setName(auditInfo.getName());
        auditTask.setParticipant(auditInfo.getParticipant());
        auditTask.setFormKey(auditInfo.getFormKey());
        auditTask.setExtProps(auditInfo.getExtProps());
        auditTask.setDecisionOptions(auditInfo.getDecisionOptions());
        return auditTask;
    }

    @Override
    public void startFreeFlow(String entityNumber, String billId, WFProcess process, String operation, Map<String, Object> variables) {
        WorkflowServiceHelper.createProcessAndStart(billId, operation, entityNumber, variables, process);
    }

    @Override
    public void completeTask(String billId, String taskId, long userId, String decision, String opinion, boolean isAgent) {
        WorkflowServiceHelper.completeTask(Long.valueOf(taskId), userId, decision, opinion);
    }
}
