package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

/** Stand-in for the platform's before-F7-select event: the field editor opening its list, and the filters it adds. */
public class BeforeF7SelectEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private List<QFilter> customQFilters = new ArrayList<>();

    public BeforeF7SelectEvent(Object source) {
        super(source);
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public void setCustomQFilters(List<QFilter> customQFilters) {
        this.customQFilters = customQFilters;
    }
}
