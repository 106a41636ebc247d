/*
 * Request for changing an existing meeting, holding the new meeting details, the meeting id, and
 * the attendees to add and to remove, all set once by the single constructor.
 */
package kd.tsc.tspr.common.entity.intv.calendar;

import java.util.List;

/**
 * 修改云之家会议的参数：会议 id，新增与移除的参会人
 */
public class YzjModifyMeetingBean {

    private YzjMeetingBean meeting;
    private String id;
    /**
     * Both attendee lists are stored as given, without copying and without checking whether they
     * overlap.
     */
    private List<String> addActors;
    private List<String> delActors;

    public YzjModifyMeetingBean(YzjMeetingBean meeting, String id, List<String> addActors, List<String> delActors) {
        this.meeting = meeting;
        this.id = id;
        this.addActors = addActors;
        this.delActors = delActors;
    }

    public YzjMeetingBean getMeeting() {
        return meeting;
    }

    public String getId() {
        return id;
    }

    public List<String> getAddActors() {
        return addActors;
    }

    public List<String> getDelActors() {
        return delActors;
    }

    @Override
    public String toString() {
        return "YzjModifyMeetingBean{id='" + id + "', meeting=" + meeting + ", addActors=" + addActors + ", delActors=" + delActors + '}';
    }
}
