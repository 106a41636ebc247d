package kd.bos.form.container;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

/** Stand-in for the platform's tab page: keeps its title. */
public class TabPage extends Control {

    private LocaleString text;

    public TabPage(String key) {
        super(key);
    }

    public void setText(LocaleString text) {
        this.text = text;
    }

    public LocaleString getText() {
        return text;
    }
}
