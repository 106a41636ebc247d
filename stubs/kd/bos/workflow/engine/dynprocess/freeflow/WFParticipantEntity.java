package kd.bos.workflow.engine.dynprocess.freeflow;

/**
 * Stand-in for the platform's free-flow participant: a type ("person") and a value (the user id).
 */
public class WFParticipantEntity {

    private String type;
    private String value;

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
