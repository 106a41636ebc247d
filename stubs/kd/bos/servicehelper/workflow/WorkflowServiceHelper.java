package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.store.Store;
import kd.bos.workflow.engine.dynprocess.freeflow.WFAuditTask;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowNode;
import kd.bos.workflow.engine.dynprocess.freeflow.WFParticipantEntity;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;

/**
 * Stand-in for the platform's workflow service: process definitions, process instances and tasks are
 * store rows.
 * <ul>
 * <li>{@code wf_processdefinition} (table T_WF_PROCDEF): entrabill (entity number), enable ("enable"),
 * name, auditor (user id who handles its one audit task).</li>
 * <li>{@code wf_processinstance}: businesskey, entitynumber, billno, billname, procdefid (0 for a free
 * flow), operation, starter, status ("running", "completed", "abandoned"), createtime, endtime.</li>
 * <li>{@code wf_task} (alias wf_hitaskinst): processinstanceid, businesskey, entitynumber, name,
 * participants (",id1,id2,"), formkey, status ("completed", "active", "waiting", "abandoned"), nextnodes
 * (",taskId,"), handler, decision, comment, createtime, endtime.</li>
 * </ul>
 * Starting a free flow writes one task row per node (the user task done by the starter, the nodes after
 * it active, the rest waiting); completing a task activates its next nodes and ends the instance when
 * none is left; an instance started from a process definition audits its bill when it ends.
 */
public class WorkflowServiceHelper {

    public static final String PROCDEF = "wf_processdefinition";
    public static final String PROCINST = "wf_processinstance";
    public static final String TASK = "wf_task";

    private WorkflowServiceHelper() {
    }

    /**
     * 启动自由流程
     */
    public static void createProcessAndStart(String businessKey, String operation, String entityNumber,
                                             Map<String, Object> variables, WFProcess process) {
        // The variables map is never read, so nothing reaches the flow as process variables as it
        // would on the platform; this stub only writes one instance row and one task row per node.
        DynamicObject instance = newInstance(businessKey, operation, entityNumber, 0L);
        instance.set("billno", process.getEntraBill());
        instance.set("billname", process.getEntraBillName());
        long instanceId = (Long) Store.save(instance).getPkValue();
        List<WFFlowNode> nodes = new ArrayList<>();
        collect(process, nodes);
        List<WFFlowNode> reached = new ArrayList<>(process.getNextNodes());
        nodes.stream().filter(node -> !(node instanceof WFAuditTask)).forEach(node -> reached.addAll(node.getNextNodes()));
        for (WFFlowNode node : nodes) {
            DynamicObject task = newTask(Long.parseLong(node.getId()), instanceId, businessKey, entityNumber);
            task.set("name", node.getName() == null ? null : node.getName().getLocaleValue());
            task.set("participants", "," + node.getParticipant().stream().map(WFParticipantEntity::getValue)
                    .collect(Collectors.joining(",")) + ",");
            task.set("nextnodes", "," + node.getNextNodes().stream().map(WFFlowNode::getId)
                    .collect(Collectors.joining(",")) + ",");
            if (node instanceof WFAuditTask) {
                task.set("formkey", ((WFAuditTask) node).getFormKey());
                task.set("status", reached.contains(node) ? "active" : "waiting");
            } else {
                task.set("status", "completed");
                task.set("handler", RequestContext.get().getCurrUserId());
                task.set("endtime", new Date());
            }
            Store.save(task);
        }
        finishIfDone(instanceId);
    }

    /**
     * 提交单据时按流程定义启动流程（实体有启用的流程定义时）
     */
    public static void startByProcessDefinition(String entityNumber, Object billId, String billNo) {
        List<DynamicObject> defs = Store.query(PROCDEF, new QFilter("entrabill", "=", entityNumber),
                new QFilter("enable", "=", "enable"));
        if (defs.isEmpty()) {
            return;
        }
        DynamicObject def = defs.get(0);
        String businessKey = String.valueOf(billId);
        DynamicObject instance = newInstance(businessKey, "submit", entityNumber, (Long) def.getPkValue());
        instance.set("billno", billNo);
        long instanceId = (Long) Store.save(instance).getPkValue();
        DynamicObject task = newTask(ID.genLongId(), instanceId, businessKey, entityNumber);
        task.set("name", def.getString("name"));
        task.set("participants", "," + def.getLong("auditor") + ",");
        task.set("nextnodes", ",");
        task.set("status", "active");
        Store.save(task);
    }

    public static Long getTaskIdByBusinessKeyAndUserId(String businessKey, Long userId) {
        for (DynamicObject task : Store.query(TASK, new QFilter("businesskey", "=", businessKey),
                new QFilter("status", "=", "active"))) {
            if (task.getString("participants").contains("," + userId + ",")) {
                return (Long) task.getPkValue();
            }
        }
        return null;
    }

    /**
     * 处理任务
     */
    public static void completeTask(Long taskId, long userId, String decisionNumber, String comment) {
        DynamicObject task = taskId == null ? null : Store.get(TASK, taskId);
        if (task == null || !"active".equals(task.getString("status"))) {
            throw new KDBizException("task " + taskId + " is not active.");
        }
        task.set("status", "completed");
        task.set("handler", userId);
        task.set("decision", decisionNumber);
        task.set("comment", comment);
        task.set("endtime", new Date());
        Store.save(task);
        // The decision never steers routing here: whatever decisionNumber is, a rejection
        // included, the task's next nodes are activated and the instance may complete. In the
        // platform's approval engine, a rejection does not pass the flow on.
        List<String> next = new ArrayList<>();
        for (String id : task.getString("nextnodes").split(",")) {
            if (!id.isEmpty()) {
                next.add(id);
            }
        }
        activate(next);
        finishIfDone(task.getLong("processinstanceid"));
    }

    /**
     * 废弃业务单据的流程 (sic)
     */
    public static void abandonByBusienssKey(String businessKey) {
        for (DynamicObject instance : Store.query(PROCINST, new QFilter("businesskey", "=", businessKey),
                new QFilter("status", "=", "running"))) {
            instance.set("status", "abandoned");
            instance.set("endtime", new Date());
            Store.save(instance);
            for (DynamicObject task : Store.query(TASK, new QFilter("processinstanceid", "=", instance.getPkValue()),
                    new QFilter("status", "in", new String[]{"active", "waiting"}))) {
                task.set("status", "abandoned");
                Store.save(task);
            }
        }
    }

    private static DynamicObject newInstance(String businessKey, String operation, String entityNumber, long procDefId) {
        DynamicObject instance = new DynamicObject(PROCINST);
        instance.set("businesskey", businessKey);
        instance.set("entitynumber", entityNumber);
        instance.set("procdefid", procDefId);
        instance.set("operation", operation);
        instance.set("starter", RequestContext.get().getCurrUserId());
        instance.set("status", "running");
        instance.set("createtime", new Date());
        return instance;
    }

    private static DynamicObject newTask(long id, long instanceId, String businessKey, String entityNumber) {
        DynamicObject task = new DynamicObject(TASK);
        task.set("id", id);
        task.set("processinstanceid", instanceId);
        task.set("businesskey", businessKey);
        task.set("entitynumber", entityNumber);
        task.set("createtime", new Date());
        return task;
    }

    private static void collect(WFFlowNode node, List<WFFlowNode> nodes) {
        for (WFFlowNode next : node.getNextNodes()) {
            if (!nodes.contains(next)) {
                nodes.add(next);
                collect(next, nodes);
            }
        }
    }

    private static void activate(List<String> taskIds) {
        for (String id : taskIds) {
            DynamicObject task = Store.get(TASK, Long.parseLong(id));
            if (task != null && "waiting".equals(task.getString("status"))) {
                task.set("status", "active");
                Store.save(task);
            }
        }
    }

    private static void finishIfDone(long instanceId) {
        if (!Store.query(TASK, new QFilter("processinstanceid", "=", instanceId),
                new QFilter("status", "in", new String[]{"active", "waiting"})).isEmpty()) {
            return;
        }
        DynamicObject instance = Store.get(PROCINST, instanceId);
        instance.set("status", "completed");
        instance.set("endtime", new Date());
        Store.save(instance);
        if (instance.getLong("procdefid") != 0L) {
            new OperationServiceImpl().localInvokeOperation("audit", instance.getString("entitynumber"),
                    new Object[]{Long.valueOf(instance.getString("businesskey"))}, OperateOption.create());
        }
    }
}
