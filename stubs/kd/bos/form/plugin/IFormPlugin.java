package kd.bos.form.plugin;

import kd.bos.form.IFormView;

/** Stand-in for the platform's form plug-in: code bound to one form view. */
public interface IFormPlugin {

    void setView(IFormView view);
}
