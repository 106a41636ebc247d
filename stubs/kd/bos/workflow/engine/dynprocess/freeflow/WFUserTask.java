package kd.bos.workflow.engine.dynprocess.freeflow;

/**
 * Stand-in for the platform's free-flow user task: the starting node of a free flow, done by starting it.
 */
public class WFUserTask extends WFFlowNode {

    public WFUserTask(String id) {
        super(id);
    }
}
