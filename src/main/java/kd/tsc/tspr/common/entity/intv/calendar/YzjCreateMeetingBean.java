/*
 * Request body for creating a meeting, holding the meeting details and a callback address that are
 * set only by the constructor.
 */
package kd.tsc.tspr.common.entity.intv.calendar;

/**
 * 创建云之家会议的参数
 */
public class YzjCreateMeetingBean {

    private YzjMeetingBean meeting;
    private String callbackUrl;

    public YzjCreateMeetingBean(YzjMeetingBean meeting, String callbackUrl) {
        this.meeting = meeting;
        this.callbackUrl = callbackUrl;
    }

    public YzjMeetingBean getMeeting() {
        return meeting;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    @Override
    public String toString() {
        // The meeting part prints through YzjMeetingBean.toString, which shows only some of its
        // fields.
        return "YzjCreateMeetingBean{meeting=" + meeting + ", callbackUrl='" + callbackUrl + "'}";
    }
}
