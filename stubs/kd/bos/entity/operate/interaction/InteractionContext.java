package kd.bos.entity.operate.interaction;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for the platform's interaction context: the form an operation asks the user to confirm in, and its parameters. */
public class InteractionContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private String custShowFormId;
    private Map<String, String> custShowParameter = new HashMap<>();

    public String getCustShowFormId() {
        return custShowFormId;
    }

    public void setCustShowFormId(String custShowFormId) {
        this.custShowFormId = custShowFormId;
    }

    public Map<String, String> getCustShowParameter() {
        return custShowParameter;
    }

    public void setCustShowParameter(Map<String, String> custShowParameter) {
        this.custShowParameter = custShowParameter;
    }
}
