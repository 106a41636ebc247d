package kd.bos.list;

import kd.bos.form.FormShowParameter;

/** Stand-in for the platform's show parameter of a list: the bill form listed, lookup and multi-select, filters. */
public class ListShowParameter extends FormShowParameter {

    private String billFormId;
    private boolean lookUp;
    private boolean multiSelect = true;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }
}
