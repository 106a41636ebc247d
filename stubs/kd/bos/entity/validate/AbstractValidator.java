package kd.bos.entity.validate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

/**
 * Stand-in for the platform's operation validator: checks the bills of one named operation, with the
 * operation's option, and records an error for each bill it refuses.
 */
public abstract class AbstractValidator {

    private String operationName;
    private ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private OperateOption option;
    private final ValidateResult validateResult = new ValidateResult();

    public abstract void validate();

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        OperateErrorInfo errorInfo = new OperateErrorInfo();
        errorInfo.setPkValue(dataEntity.getDataEntity().getPkValue());
        errorInfo.setMessage(message);
        validateResult.addErrorInfo(errorInfo);
    }
}
