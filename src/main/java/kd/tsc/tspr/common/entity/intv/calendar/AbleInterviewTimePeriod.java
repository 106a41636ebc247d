/*
 * Plain bean for an available interview slot made of a day and a start and end time, all
 * java.util.Date.
 */
package kd.tsc.tspr.common.entity.intv.calendar;

import java.util.Date;

/**
 * 可面试时间段
 */
public class AbleInterviewTimePeriod {

    /**
     * Held apart from startTime and endTime, and nothing here keeps the three on the same day.
     */
    private Date date;
    private Date startTime;
    private Date endTime;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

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
}
