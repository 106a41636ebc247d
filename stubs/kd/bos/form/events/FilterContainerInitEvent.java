package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.filter.FilterColumn;

/** Stand-in for the platform's filter-container init event: the common and scheme filter columns of a list. */
public class FilterContainerInitEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient List<FilterColumn> commonFilterColumns = new ArrayList<>();
    private final transient List<FilterColumn> schemeFilterColumns = new ArrayList<>();

    public FilterContainerInitEvent(Object source) {
        super(source);
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }

    public List<FilterColumn> getSchemeFilterColumns() {
        return schemeFilterColumns;
    }
}
