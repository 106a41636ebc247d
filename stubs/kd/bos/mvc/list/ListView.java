package kd.bos.mvc.list;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

/**
 * Stand-in for the platform's list view: a {@link FormView} over the listed bill form. A test opens it as
 * {@code new ListView(listShowParameter)} and adds the list control "billlistap" ({@link BillList}) whose
 * selected rows the view reports; "refresh" is recorded among the invoked operations.
 */
public class ListView extends FormView implements IListView {

    public ListView(ListShowParameter listShowParameter) {
        super(listShowParameter, new DynamicObject(listShowParameter.getBillFormId() != null
                ? listShowParameter.getBillFormId() : listShowParameter.getFormId()));
    }

    @Override
    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        BillList billList = getControl("billlistap");
        return billList.getSelectedRows();
    }

    public void refresh() {
        invokeOperation("refresh");
    }
}
