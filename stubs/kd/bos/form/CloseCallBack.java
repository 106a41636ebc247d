package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

/** Stand-in for the platform's close callback: the plug-in told, under an action id, when a shown form closes. */
public class CloseCallBack {

    private final IFormPlugin plugin;
    private final String actionId;

    public CloseCallBack(IFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public IFormPlugin getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
