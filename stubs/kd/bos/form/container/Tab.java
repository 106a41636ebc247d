package kd.bos.form.container;

import kd.bos.form.control.Control;

/** Stand-in for the platform's tab container: keeps the active tab page. */
public class Tab extends Control {

    private String activeTab;

    public Tab(String key) {
        super(key);
    }

    public void activeTab(String tabKey) {
        this.activeTab = tabKey;
    }

    public String getActiveTab() {
        return activeTab;
    }
}
