package kd.tsc.tsrbs.common.utils;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;

/** Stand-in for the recruitment cloud's list utilities: primary keys of the rows selected on the list view. */
public class ListViewUtils {

    private ListViewUtils() {
    }

    public static List<Long> getSelectPkIds(AbstractListPlugin plugin) {
        return ((IListView) plugin.getView()).getSelectedRows().stream()
                .map(row -> Long.valueOf(row.getPrimaryKeyValue().toString())).collect(Collectors.toList());
    }

    /** The given keys in the order the rows are selected on the list. */
    public static List<Long> getSelectedPkList(AbstractListPlugin plugin, List<Long> pkList) {
        return getSelectPkIds(plugin).stream().filter(pkList::contains).collect(Collectors.toList());
    }
}
