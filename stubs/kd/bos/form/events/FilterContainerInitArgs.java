package kd.bos.form.events;

import java.util.List;

import kd.bos.filter.FilterColumn;

/** Stand-in for the platform's filter-container init arguments: the event's filter columns, found also by field name. */
public class FilterContainerInitArgs {

    private final FilterContainerInitEvent filterContainerInitEvent;

    public FilterContainerInitArgs(FilterContainerInitEvent filterContainerInitEvent) {
        this.filterContainerInitEvent = filterContainerInitEvent;
    }

    public FilterContainerInitEvent getFilterContainerInitEvent() {
        return filterContainerInitEvent;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return filterContainerInitEvent.getCommonFilterColumns();
    }

    public List<FilterColumn> getSchemeFilterColumns() {
        return filterContainerInitEvent.getSchemeFilterColumns();
    }

    public FilterColumn getFilterColumn(String fieldName) {
        for (FilterColumn column : getCommonFilterColumns()) {
            if (fieldName.equals(column.getFieldName())) {
                return column;
            }
        }
        return null;
    }
}
