package kd.bos.workflow.engine.dynprocess.freeflow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Stand-in for the platform's free-flow node: a node of a free flow (process, user task or audit task)
 * with its name, participants, extension properties and next nodes.
 */
public abstract class WFFlowNode {

    private final String id;
    private LocaleString name;
    private List<WFParticipantEntity> participant = new ArrayList<>();
    private Map<String, Object> extProps;
    private final List<WFFlowNode> nextNodes = new ArrayList<>();

    protected WFFlowNode(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public List<WFParticipantEntity> getParticipant() {
        return participant;
    }

    public void setParticipant(List<WFParticipantEntity> participant) {
        this.participant = participant == null ? new ArrayList<>() : participant;
    }

    public void setExtProps(Map<String, Object> extProps) {
        this.extProps = extProps;
    }

    public void addNextNode(WFFlowNode node) {
        nextNodes.add(node);
    }

    public List<WFFlowNode> getNextNodes() {
        return nextNodes;
    }
}
