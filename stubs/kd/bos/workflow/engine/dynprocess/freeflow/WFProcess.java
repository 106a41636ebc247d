package kd.bos.workflow.engine.dynprocess.freeflow;

/**
 * Stand-in for the platform's free-flow process: the bill it is entered for (number, id, name) and its
 * first nodes. Started through WorkflowServiceHelper.createProcessAndStart.
 */
public class WFProcess extends WFFlowNode {

    private String entraBill;
    private String entraBillId;
    private String entraBillName;

    public WFProcess(String id) {
        super(id);
    }

    public String getEntraBill() {
        return entraBill;
    }

    public void setEntraBill(String entraBill) {
        this.entraBill = entraBill;
    }

    public String getEntraBillId() {
        return entraBillId;
    }

    public void setEntraBillId(String entraBillId) {
        this.entraBillId = entraBillId;
    }

    public String getEntraBillName() {
        return entraBillName;
    }

    public void setEntraBillName(String entraBillName) {
        this.entraBillName = entraBillName;
    }
}
