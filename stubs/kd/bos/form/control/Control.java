package kd.bos.form.control;

import kd.bos.form.IFormView;

/** Stand-in for the platform's control: a keyed element of a form view. */
public class Control {

    private final String key;
    private IFormView view;

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }
}
