package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;

/** Stand-in for the platform's common filter column: caption, type, default value and items of a list filter. */
public class CommonFilterColumn extends FilterColumn {

    private LocaleString caption;
    private String type;
    private String defaultValue;
    private boolean mustInput;
    private boolean entityField;
    private boolean multi;
    private List<ComboItem> comboItems = new ArrayList<>();

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public boolean isEntityField() {
        return entityField;
    }

    public void setEntityField(boolean entityField) {
        this.entityField = entityField;
    }

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }
}
