package kd.bos.bill;

/** Stand-in for the platform's status a form opens in, with the platform's numeric values. */
public enum OperationStatus {
    ADDNEW(0),
    EDIT(1),
    VIEW(2);

    private final int value;

    OperationStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
