package kd.bos.bill;

/** Stand-in for the platform's status of a bill page: new, edited, viewed, submitted or audited. */
public enum BillOperationStatus {
    ADDNEW,
    EDIT,
    VIEW,
    SUBMIT,
    AUDIT
}
