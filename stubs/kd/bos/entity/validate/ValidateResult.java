package kd.bos.entity.validate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.operate.result.OperateErrorInfo;

/** Stand-in for the platform's result of one validator: the bills that passed and the errors found. */
public class ValidateResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<Object, String> billNos = new HashMap<>();
    private List<Object> successPkIds = new ArrayList<>();
    private int billCount;
    private List<OperateErrorInfo> allErrorInfo = new ArrayList<>();

    public Map<Object, String> getBillNos() {
        return billNos;
    }

    public void setBillNos(Map<Object, String> billNos) {
        this.billNos = billNos;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void setSuccessPkIds(List<Object> successPkIds) {
        this.successPkIds = successPkIds;
    }

    public int getBillCount() {
        return billCount;
    }

    public void setBillCount(int billCount) {
        this.billCount = billCount;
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
}
