package kd.bos.entity.validate;

/** Stand-in for the platform's operation validator: checks the bills of one named operation. */
public abstract class AbstractValidator {

    private String operationName;

    public abstract void validate();

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }
}
