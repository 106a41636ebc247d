package kd.bos.form.fieldtip;

import java.util.List;

/** Stand-in for the platform's rule of when a field tip goes away: on which action of which fields. */
public class DeleteRule {

    private String action;
    private List<String> fields;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public List<String> getFields() {
        return fields;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }
}
