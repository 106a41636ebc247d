package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;

/**
 * Stand-in for the platform's bill list control: its selected rows (the first is the focused one) and its
 * child controls (the grid with its columns).
 */
public class BillList extends Control {

    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final List<Control> items = new ArrayList<>();

    public BillList(String key) {
        super(key);
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return selectedRows.isEmpty() ? null : selectedRows.get(0);
    }

    public Object getFocusRowPkId() {
        ListSelectedRow row = getCurrentSelectedRowInfo();
        return row == null ? null : row.getPrimaryKeyValue();
    }

    public List<Control> getItems() {
        return items;
    }
}
