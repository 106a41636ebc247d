package kd.bos.form.field;

import kd.bos.form.control.Control;

/** Stand-in for the platform's field editor: keeps whether input is required. */
public class FieldEdit extends Control {

    private boolean mustInput;

    public FieldEdit(String key) {
        super(key);
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public boolean isMustInput() {
        return mustInput;
    }
}
