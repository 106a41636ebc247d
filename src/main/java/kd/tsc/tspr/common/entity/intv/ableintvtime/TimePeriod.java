/*
 * Plain bean for a span between two Dates tagged with an integer type, and nothing checks that the
 * start precedes the end.
 */
package kd.tsc.tspr.common.entity.intv.ableintvtime;

import java.util.Date;

/**
 * 时间段（timeType 0：面试占用）
 */
public class TimePeriod {

    private Date startTime;
    private Date endTime;
    /**
     * Primitive int, so an unset type reads 0, the same value the class comment gives to
     * interview-occupied time.
     */
    private int timeType;

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }
}
