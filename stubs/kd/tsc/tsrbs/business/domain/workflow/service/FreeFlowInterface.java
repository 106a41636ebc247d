package kd.tsc.tsrbs.business.domain.workflow.service;

import java.util.Map;

import kd.bos.workflow.engine.dynprocess.freeflow.WFAuditTask;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;
import kd.bos.workflow.engine.dynprocess.freeflow.WFUserTask;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFAuditInfo;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFProcessInfo;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFUserInfo;

/**
 * Stand-in for tsrbs' free-flow service interface: build, start and complete free flows.
 */
public interface FreeFlowInterface {

    WFProcess initProcess(WFProcessInfo processInfo);

    WFUserTask initWFUserTask(WFProcess process, WFUserInfo userInfo);

    WFAuditTask initWFAuditTask(WFProcess process, WFAuditInfo auditInfo);

    void startFreeFlow(String entityNumber, String billId, WFProcess process, String operation, Map<String, Object> variables);

    void completeTask(String billId, String taskId, long userId, String decision, String opinion, boolean isAgent);
}
