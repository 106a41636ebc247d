/*
 * Meeting description passed to the external calendar service when creating or modifying a
 * meeting: organiser open id, title, content, location, start and end as long values, remark,
 * reminder time, meeting type, attendee list and an all-day flag. The full constructor sets every
 * field. The no-argument constructor leaves them at their defaults (null, 0, false), and the class
 * offers no setters, only getters.
 */
package kd.tsc.tspr.common.entity.intv.calendar;

import java.util.List;

/**
 * 云之家会议：发起人、标题、内容、地点、起止时间（毫秒）、提醒、参会人
 */
public class YzjMeetingBean {

    private String openId;
    private String title;
    private String content;
    private String location;
    /**
     * Both times are plain longs, and nothing checks that endDate is not before startDate.
     */
    private long startDate;
    private long endDate;
    private String remark;
    private int noticeTime;
    private int meetingType;
    /**
     * The constructor stores the caller's list reference without copying, so later changes to that
     * list show here and in toString.
     */
    private List<String> actors;
    private boolean allDay;

    public YzjMeetingBean() {
    }

    public YzjMeetingBean(String openId, String title, String content, String location, long startDate, long endDate, String remark,
                          int noticeTime, int meetingType, List<String> actors, boolean allDay) {
        this.openId = openId;
        this.title = title;
        this.content = content;
        this.location = location;
        this.startDate = startDate;
        this.endDate = endDate;
        this.remark = remark;
        this.noticeTime = noticeTime;
        this.meetingType = meetingType;
        this.actors = actors;
        this.allDay = allDay;
    }

    public String getOpenId() {
        return openId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLocation() {
        return location;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getRemark() {
        return remark;
    }

    public int getNoticeTime() {
        return noticeTime;
    }

    public int getMeetingType() {
        return meetingType;
    }

    public List<String> getActors() {
        return actors;
    }

    public boolean isAllDay() {
        return allDay;
    }

    @Override
    public String toString() {
        // Leaves out content, remark, noticeTime, meetingType and allDay, so log lines built from
        // it do not show those values.
        return "YzjMeetingBean{openId='" + openId + "', title='" + title + "', location='" + location + "', startDate=" + startDate
            + ", endDate=" + endDate + ", actors=" + actors + '}';
    }
}
