package kd.bos.entity.operate.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;

/**
 * Stand-in for the platform's operation result: whether an operation succeeded, the bills it handled
 * and the errors of the operation and of its validators.
 */
public class OperationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private String message;
    private boolean showMessage = true;
    private int billCount;
    private List<Object> successPkIds = new ArrayList<>();
    private Map<Object, String> billNos = new HashMap<>();
    private List<OperateErrorInfo> allErrorInfo = new ArrayList<>();
    private ValidateResultCollection validateResult = new ValidateResultCollection();
    private InteractionContext interactionContext;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public int getBillCount() {
        return billCount;
    }

    public void setBillCount(int billCount) {
        this.billCount = billCount;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void setSuccessPkIds(List<Object> successPkIds) {
        this.successPkIds = successPkIds;
    }

    public Map<Object, String> getBillNos() {
        return billNos;
    }

    public void setBillNos(Map<Object, String> billNos) {
        this.billNos = billNos;
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    public void setAllErrorInfo(List<OperateErrorInfo> allErrorInfo) {
        this.allErrorInfo = allErrorInfo;
    }

    public void addErrorInfo(OperateErrorInfo errorInfo) {
        allErrorInfo.add(errorInfo);
    }

    /** The operation's own errors followed by its validators' errors. */
    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        List<IOperateInfo> infos = new ArrayList<>(allErrorInfo);
        for (ValidateResult validateError : validateResult.getValidateErrors()) {
            infos.addAll(validateError.getAllErrorInfo());
        }
        return infos;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    public InteractionContext getInteractionContext() {
        return interactionContext;
    }

    public void setInteractionContext(InteractionContext interactionContext) {
        this.interactionContext = interactionContext;
    }
}
