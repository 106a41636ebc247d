/*
 * Wrapper for a meeting query response, holding a primitive success flag that is false when unset
 * and the meeting detail in data.
 */
package kd.tsc.tspr.common.entity.intv.calendar;

/**
 * 云之家会议查询结果
 */
public class YzjTimeHelperReturnBean {

    private boolean success;
    private YzjTimeHelperDataDetailBean data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public YzjTimeHelperDataDetailBean getData() {
        return data;
    }

    public void setData(YzjTimeHelperDataDetailBean data) {
        this.data = data;
    }
}
