package kd.bos.form;

import kd.bos.form.fieldtip.DeleteRule;

/** Stand-in for the platform's tip shown beside a field: level, kind, field, text, and when it goes away. */
public class FieldTip {

    public enum FieldTipsLevel {
        Info,
        Warning,
        Error
    }

    public enum FieldTipsTypes {
        others,
        backCard
    }

    private FieldTipsLevel level;
    private FieldTipsTypes type;
    private String fieldKey;
    private String tip;
    private boolean success;
    private DeleteRule deleteRule;

    public FieldTip() {
    }

    public FieldTip(FieldTipsLevel level, FieldTipsTypes type, String fieldKey, String tip) {
        this.level = level;
        this.type = type;
        this.fieldKey = fieldKey;
        this.tip = tip;
    }

    public FieldTipsLevel getLevel() {
        return level;
    }

    public void setLevel(FieldTipsLevel level) {
        this.level = level;
    }

    public FieldTipsTypes getType() {
        return type;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public DeleteRule getDeleteRule() {
        return deleteRule;
    }

    public void setDeleteRule(DeleteRule deleteRule) {
        this.deleteRule = deleteRule;
    }
}
