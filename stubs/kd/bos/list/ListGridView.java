package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

/** Stand-in for the platform's list grid: the control holding a list's columns. */
public class ListGridView extends Control {

    private final List<Control> items = new ArrayList<>();

    public ListGridView(String key) {
        super(key);
    }

    public List<Control> getItems() {
        return items;
    }
}
