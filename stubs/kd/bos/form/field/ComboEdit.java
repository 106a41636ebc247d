package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the platform's combo field editor: keeps the items offered. */
public class ComboEdit extends FieldEdit {

    private List<ComboItem> comboItems = new ArrayList<>();

    public ComboEdit(String key) {
        super(key);
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }
}
