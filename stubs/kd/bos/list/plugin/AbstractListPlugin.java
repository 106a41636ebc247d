package kd.bos.list.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

/** Stand-in for the platform's base list plug-in: a form plug-in bound to a list view. */
public class AbstractListPlugin extends AbstractFormPlugin {
}
