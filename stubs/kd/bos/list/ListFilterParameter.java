package kd.bos.list;

import kd.bos.orm.query.QFilter;

/** Stand-in for the platform's list filter parameter: the filter a shown list is opened with. */
public class ListFilterParameter {

    private QFilter filter;

    public QFilter getFilter() {
        return filter;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }
}
