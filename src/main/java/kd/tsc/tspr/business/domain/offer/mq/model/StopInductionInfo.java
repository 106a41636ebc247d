/*
 * Serializable payload for ending an induction: an end type, an end reason given both as a
 * master-data id and as free text, the app file number, and the app file id.
 */
package kd.tsc.tspr.business.domain.offer.mq.model;

import java.io.Serializable;

public class StopInductionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 结束类型
     */
    private long endTypeId;

    /**
     * 结束原因(主数据)
     */
    private Long endIdcReasonId;

    /**
     * 结束原因(Other)
     */
    private String endIdcReasonStr;

    /**
     * 档案编号
     */
    private String number;

    /**
     * Primitive, so an unset value reads 0 rather than null; endTypeId behaves the same way, while
     * endIdcReasonId may be null.
     */
    private long appfileId;

    public long getEndTypeId() {
        return endTypeId;
    }

    public void setEndTypeId(long endTypeId) {
        this.endTypeId = endTypeId;
    }

    public Long getEndIdcReasonId() {
        return endIdcReasonId;
    }

    public void setEndIdcReasonId(Long endIdcReasonId) {
        this.endIdcReasonId = endIdcReasonId;
    }

    public String getEndIdcReasonStr() {
        return endIdcReasonStr;
    }

    public void setEndIdcReasonStr(String endIdcReasonStr) {
        this.endIdcReasonStr = endIdcReasonStr;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getAppfileId() {
        return appfileId;
    }

    public void setAppfileId(long appfileId) {
        this.appfileId = appfileId;
    }
}
