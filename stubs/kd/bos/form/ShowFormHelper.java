package kd.bos.form;

import kd.bos.list.ListShowParameter;

/** Stand-in for the platform's show-form helper: builds the parameter of a lookup (F7) list of a bill form. */
public class ShowFormHelper {

    private ShowFormHelper() {
    }

    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect, int f7Style, boolean isShowApproved) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(formId);
        parameter.setLookUp(true);
        parameter.setMultiSelect(isMultiSelect);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }
}
