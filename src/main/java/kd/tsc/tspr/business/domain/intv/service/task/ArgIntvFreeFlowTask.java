/*
 * Manages the workflow side of interview tasks. buildFreeFlowTask creates a free-flow process for
 * each interview task of an arranged interview that has no workflow task for its interviewer yet.
 * Each process has a node for the arranger followed by an audit node for the interviewer, which
 * offers two decision options. completeTask later finishes the interviewer's workflow task with
 * the "evaluate" or "agentEvaluate" option depending on status, and the abandon overloads discard
 * processes by business key. The business key throughout is the interview task's id as a string.
 * Workflow failures in completion, abandonment and per-task building are logged and do not reach
 * the caller.
 */
package kd.tsc.tspr.business.domain.intv.service.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.dynprocess.freeflow.WFAuditTask;
import kd.bos.workflow.engine.dynprocess.freeflow.WFDecisionOption;
import kd.bos.workflow.engine.dynprocess.freeflow.WFParticipantEntity;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;
import kd.bos.workflow.engine.dynprocess.freeflow.WFUserTask;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tspr.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tspr.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFAuditInfo;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFProcessInfo;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFUserInfo;
import kd.tsc.tsrbs.business.domain.workflow.service.FreeFlowImpl;

public class ArgIntvFreeFlowTask {
    private static final Log logger = LogFactory.getLog(ArgIntvFreeFlowTask.class);
    /**
     * These decision numbers must match the option numbers set in initWFDecisionOptions, or
     * completion would name an option the audit node lacks.
     */
    private static final String AGENTEVALUATE = "agentEvaluate";
    private static final String EVALUATE = "evaluate";

    public static void completeTask(String businessKey, Long interviewerId, String evlContent, String status) {
        // Only statuses "B" and "C" go on; any other value, including null, is logged and ignored.
        if (!"B".equals(status) && !"C".equals(status)) {
            logger.info("intv complete task failed because of intvstatus  error;  businessKey {}", businessKey);
            return;
        }

        DynamicObject intvTask = TsrbsHelper.selectById(Long.valueOf(businessKey), "tspr_intvtask");
        if (HRObjectUtils.isEmpty(intvTask)) {
            return;
        }

        // A task whose taskstatus is "A" is left untouched and no workflow call is made.
        if ("A".equals(intvTask.getString("taskstatus"))) {
            return;
        }

        // The workflow task is found by business key and interviewer, but it is completed in the
        // name of the current user, who may be someone else.
        Long taskId = WorkflowServiceHelper.getTaskIdByBusinessKeyAndUserId(businessKey, interviewerId);

        // "B" maps to "evaluate"; "C", the only other value allowed past the first check, maps to
        // "agentEvaluate".
        String decOptionNumber = "B".equals(status) ? EVALUATE : AGENTEVALUATE;
        long currentUserId = UserServiceHelper.getCurrentUserId();
        try {
            WorkflowServiceHelper.completeTask(taskId, currentUserId, decOptionNumber, evlContent);
        } catch (Exception e) {
            logger.error("intv complete task failed businessKey {}", businessKey, e);
        }
    }

    public static void abandon(DynamicObject[] tasks) {
        if (HRArrayUtils.isEmpty(tasks)) {
            return;
        }
        for (DynamicObject task : tasks) {
            abandon(task.getString("id"));
        }
    }

    public static void abandon(DynamicObjectCollection tasks) {
        // Each element's "id" is used as the business key of the process to abandon.
        if (tasks.size() == 0) {
            return;
        }
        for (DynamicObject task : tasks) {
            abandon(task.getString("id"));
        }
    }

    public static void abandon(String businessKey) {
        // A failure for one key is logged and swallowed, so the loops in the overloads go on with
        // the remaining tasks.
        try {
            WorkflowServiceHelper.abandonByBusienssKey(businessKey);
        } catch (Exception e) {
            logger.error("intv  task abandon failed businessKey {}", businessKey, e);
        }
    }

    public static void buildFreeFlowTask(DynamicObject arrangerIntv) {
        Long argIntvId = arrangerIntv.getLong("id");
        DynamicObject[] tasks = ArgIntvHelper.findIntvTaskByArgIntvId(argIntvId);
        if (HRArrayUtils.isEmpty(tasks)) {
            logger.info("data exception because of  argintv object is null");
            return;
        }
        for (DynamicObject task : tasks) {
            try {
                // Only tasks with no existing workflow task for their interviewer get a new
                // process, so calling this again does not start a second process for tasks already
                // built. Per-task exceptions are caught so one failure does not stop the rest.
                if (WorkflowServiceHelper.getTaskIdByBusinessKeyAndUserId(task.getString("id"), task.getLong("interviewer.id")) == null) {
                    doBuildFreeFlowTask(task, arrangerIntv);
                }
            } catch (Exception ex) {
                logger.error("build free flow exception argIntvId: {}, taskId: {}", argIntvId, task.getString("id"), ex);
            }
        }
    }

    public static void doBuildFreeFlowTask(DynamicObject task, DynamicObject arrangerIntv) {
        DynamicObject interviewer = task.getDynamicObject("interviewer");
        // The arranger comes from the arranged interview, not the task, and becomes the
        // participant of the first node.
        DynamicObject arrgIntvUser = arrangerIntv.getDynamicObject("interviewarranger");
        doBuildFreeFlowOneTask(task, interviewer, arrgIntvUser);
    }

    public static void doBuildFreeFlowOneTask(DynamicObject task, DynamicObject interviewer, DynamicObject arrgIntvUser) {
        WFProcess wfProcess = createWFProcess(task.getString("number"),
                task.getString("id"), task.getString("name"));
        // The node name is the arranger's name joined to a fixed phrase, passed to loadKDString as
        // the default text for the resource key.
        String userTaskInfo = ResManager.loadKDString(arrgIntvUser.getString("name") + "安排了一个面试任务", "argIntvTaskInfo_0", "tsc-tspr-business");
        WFUserTask wfUserTask = createWFUserTask(wfProcess, new LocaleString(userTaskInfo), arrgIntvUser.getString("id"), "tssrm_interveranswer");
        String auditTaskInfo = ResManager.loadKDString(interviewer.getString("name") + "的面试任务待评价", "argIntvTaskInfo_1", "tsc-tspr-business");
        createWFAuditTask(wfProcess, wfUserTask, new LocaleString(auditTaskInfo), interviewer.getString("id"), "tssrm_interveranswer");
        // Both nodes are attached before the process starts. It starts on entity "tspr_intvtask"
        // with the "submit" operation and no variables, keyed by the task's primary key.
        WorkflowServiceHelper.createProcessAndStart(String.valueOf(task.getPkValue()), "submit", "tspr_intvtask", new HashMap<>(), wfProcess);
    }

    private static WFProcess createWFProcess(String number, String billId, String name) {
        WFProcessInfo wfProcessInfo = WFProcessInfo.init()
                .setEntraBill(number)
                .setEntraBillId(billId)
                .setEntraBillName(name);
        return FreeFlowImpl.freeFlowImpl.initProcess(wfProcessInfo);
    }

    /**
     * Builds a node with a single person participant and a processingPage extra property naming
     * the page to open. The node is appended directly after the process start.
     */
    private static WFUserTask createWFUserTask(WFProcess wfProcess, LocaleString nodeName, String argIntverId, String jumpPageKey) {
        WFUserInfo wfUserInfo = WFUserInfo.init().setName(nodeName)
                .setParticipant(getParticipant(argIntverId));
        WFUserTask wfUserTask = FreeFlowImpl.freeFlowImpl.initWFUserTask(wfProcess, wfUserInfo);
        Map<String, Object> map = new HashMap<>();
        map.put("processingPage", jumpPageKey);
        wfUserTask.setExtProps(map);
        wfProcess.addNextNode(wfUserTask);
        return wfUserTask;
    }

    /**
     * The audit node is chained after the user node, so the interviewer's step follows the
     * arranger's. Its options are the two returned by initWFDecisionOptions.
     */
    private static void createWFAuditTask(WFProcess wfProcess, WFUserTask wfUserTask, LocaleString nodeName, String interviewerId, String jumpPageKey) {
        WFAuditInfo wfAuditInfo = WFAuditInfo.init().setName(nodeName)
                .setParticipant(getParticipant(interviewerId))
                .setDecisionOptions(initWFDecisionOptions());
        WFAuditTask wfAuditTask = FreeFlowImpl.freeFlowImpl.initWFAuditTask(wfProcess, wfAuditInfo);
        Map<String, Object> map = new HashMap<>();
        map.put("processingPage", jumpPageKey);
        wfAuditTask.setExtProps(map);
        wfUserTask.addNextNode(wfAuditTask);
    }

    /**
     * Wraps the given user id as the single participant of a node.
     */
    private static List<WFParticipantEntity> getParticipant(String pkValue) {
        List<WFParticipantEntity> wfParticipantEntities = new ArrayList<>();
        wfParticipantEntities.add(doGetPersonParticipant(pkValue));
        return wfParticipantEntities;
    }

    private static WFParticipantEntity doGetPersonParticipant(String pkValue) {
        WFParticipantEntity participantEntity = new WFParticipantEntity();
        participantEntity.setType("person");
        participantEntity.setValue(pkValue);
        return participantEntity;
    }

    /**
     * Both options are approve type and both are flagged as default. Their numbers are the ones
     * completeTask passes when finishing a task.
     */
    private static List<WFDecisionOption> initWFDecisionOptions() {
        List<WFDecisionOption> decisionOptions = new ArrayList<>();
        WFDecisionOption evlDecisionOption = new WFDecisionOption();
        evlDecisionOption.setAuditType("approve");
        evlDecisionOption.setDefaultDecision(true);
        evlDecisionOption.setNumber("evaluate");
        String evl = ResManager.loadKDString("评价", "evaluationType_0", "tsc-tspr-business");
        evlDecisionOption.setName(new LocaleString(evl));
        decisionOptions.add(evlDecisionOption);
        WFDecisionOption agentEvlDecisionOption = new WFDecisionOption();
        agentEvlDecisionOption.setAuditType("approve");
        agentEvlDecisionOption.setDefaultDecision(true);
        agentEvlDecisionOption.setNumber("agentEvaluate");
        String agentEvl = ResManager.loadKDString("代评价", "evaluationType_1", "tsc-tspr-business");
        agentEvlDecisionOption.setName(new LocaleString(agentEvl));
        decisionOptions.add(agentEvlDecisionOption);
        return decisionOptions;
    }
}
