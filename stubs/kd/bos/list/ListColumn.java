package kd.bos.list;

import kd.bos.form.control.Control;

/** Stand-in for the platform's list column control: keeps the visibility flags set on it. */
public class ListColumn extends Control implements IListColumn {

    private final String listFieldKey;
    private int visible;

    public ListColumn(String key, String listFieldKey) {
        super(key);
        this.listFieldKey = listFieldKey;
    }

    @Override
    public String getListFieldKey() {
        return listFieldKey;
    }

    @Override
    public void setVisible(int visible) {
        this.visible = visible;
    }

    public int getVisible() {
        return visible;
    }
}
