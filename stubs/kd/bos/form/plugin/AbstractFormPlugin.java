package kd.bos.form.plugin;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;

/**
 * Stand-in for the platform's base form plug-in: reaches the view it is bound to, its page cache and controls.
 * Bind it with {@code setView(view)}.
 */
public class AbstractFormPlugin implements IFormPlugin {

    private IFormView view;

    @Override
    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    /** Nothing is clicked here: the listened controls are only named. */
    public void addClickListeners(String... keys) {
    }
}
