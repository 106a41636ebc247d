package kd.bos.workflow.engine.dynprocess.freeflow;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's free-flow audit task: a node that waits for its participants' decision.
 * Its id is the id of the task row it becomes when the flow starts.
 */
public class WFAuditTask extends WFFlowNode {

    private String formKey;
    private List<WFDecisionOption> decisionOptions = new ArrayList<>();

    public WFAuditTask(String id) {
        super(id);
    }

    public String getFormKey() {
        return formKey;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public void setDecisionOptions(List<WFDecisionOption> decisionOptions) {
        this.decisionOptions = decisionOptions == null ? new ArrayList<>() : decisionOptions;
    }
}
