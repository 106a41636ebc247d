package kd.bos.base;

import kd.bos.bill.BillOperationStatus;
import kd.bos.form.FormShowParameter;

/** Stand-in for the platform's show parameter of a base-data or bill form: a form parameter with the row to open and its bill status. */
public class BaseShowParameter extends FormShowParameter {

    private Object pkId;
    private BillOperationStatus billStatus;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public BillOperationStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }
}
