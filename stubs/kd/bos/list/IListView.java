package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

/** Stand-in for the platform's list view: a form view listing the rows of a bill form. */
public interface IListView extends IFormView {

    ListSelectedRowCollection getSelectedRows();

    String getBillFormId();
}
