/*
 * Bean for one meeting returned by a query, holding its id, start and end times as long values,
 * and its participants identified by openid.
 */
package kd.tsc.tspr.common.entity.intv.calendar;

import java.util.List;

/**
 * 云之家会议详情
 */
public class YzjTimeHelperDataDetailBean {

    private String id;
    /**
     * Primitive longs, so absent times read 0 rather than null.
     */
    private long startDate;
    private long endDate;
    /**
     * Null until set, so callers that iterate it must allow for null.
     */
    private List<Participants> participants;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public List<Participants> getParticipants() {
        return participants;
    }

    public void setParticipants(List<Participants> participants) {
        this.participants = participants;
    }
}
