/*
 * Serializable result payload of an onboarding message: the application file it concerns, the
 * type, reason and remarks for stopping onboarding, one effective date, a departure reason, and a
 * probation length with its unit code and display name. It is a plain bean, and no method checks
 * or relates one value to another.
 */
package kd.tsc.tspr.common.dto.response;

import java.io.Serializable;
import java.util.Date;

/**
 * 入职结果消息内容
 */
public class OnbrdRespVal implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so it stays null until set, and unboxing an unset value throws NullPointerException.
     */
    private Long appFileId;

    /**
     * 中止入职类型、原因、说明
     */
    private long breakupTypeId;

    /**
     * Boxed, unlike the primitive breakupTypeId beside it, so an unset reason reads null while an
     * unset type reads 0.
     */
    private Long breakupReasonId;

    private String breakupRemarks;

    /**
     * 入职、转正或离职日期
     */
    private Date enrollDate;

    /**
     * Primitive, so an unset departure reason reads 0 rather than null.
     */
    private long depReasonId;

    /**
     * 试用期时长及单位
     */
    private Integer probationTime;

    /**
     * Holds the unit code for probationTime; probationTimeUnitName holds its display text, and
     * nothing here keeps the two in step.
     */
    private String probationTimeUnit;

    private String probationTimeUnitName;

    public Long getAppFileId() {
        return appFileId;
    }

    public void setAppFileId(Long appFileId) {
        this.appFileId = appFileId;
    }

    public long getBreakupTypeId() {
        return breakupTypeId;
    }

    public void setBreakupTypeId(long breakupTypeId) {
        this.breakupTypeId = breakupTypeId;
    }

    public Long getBreakupReasonId() {
        return breakupReasonId;
    }

    public void setBreakupReasonId(Long breakupReasonId) {
        this.breakupReasonId = breakupReasonId;
    }

    public String getBreakupRemarks() {
        return breakupRemarks;
    }

    public void setBreakupRemarks(String breakupRemarks) {
        this.breakupRemarks = breakupRemarks;
    }

    public Date getEnrollDate() {
        return enrollDate;
    }

    public void setEnrollDate(Date enrollDate) {
        this.enrollDate = enrollDate;
    }

    public long getDepReasonId() {
        return depReasonId;
    }

    public void setDepReasonId(long depReasonId) {
        this.depReasonId = depReasonId;
    }

    public Integer getProbationTime() {
        return probationTime;
    }

    public void setProbationTime(Integer probationTime) {
        this.probationTime = probationTime;
    }

    public String getProbationTimeUnit() {
        return probationTimeUnit;
    }

    public void setProbationTimeUnit(String probationTimeUnit) {
        this.probationTimeUnit = probationTimeUnit;
    }

    public String getProbationTimeUnitName() {
        return probationTimeUnitName;
    }

    public void setProbationTimeUnitName(String probationTimeUnitName) {
        this.probationTimeUnitName = probationTimeUnitName;
    }
}
