/*
 * Carries the values shown in sign-in notifications: the interview title, combined location and
 * room, a preformatted interview time, the arranger record and the applicant name.
 * SignInStatusHelper builds one with the five-argument constructor after a successful sign-in. Its
 * message methods then read back the name, the time and the arranger id.
 */
package kd.tsc.tspr.business.domain.intv.service.intvsignin;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 签到数据实体类
 */
public class SignInEntity {
    /**
     * 面试轮次
     */
    private String interviewTitle;

    /**
     * 面试地点
     */
    private String interviewLocationRoom;

    /**
     * 面试时间
     */
    private String intvDate;

    /**
     * 面试安排人员
     */
    private DynamicObject interviewarranger;

    /**
     * 申请
     */
    private String applicationName;

    /**
     * Leaves every field null, so setters must be called before any getter result is used.
     */
    public SignInEntity(){

    }

    /**
     * Callers pass location and room already concatenated, and that value is stored as
     * interviewLocationRoom.
     */
    public SignInEntity(String interviewTitle, String interviewLocation, String intvDate, DynamicObject interviewarranger, String applicationName){
        this.interviewTitle=interviewTitle;
        this.interviewLocationRoom=interviewLocation;
        // The time is kept as a formatted string, for example in the pattern yyyy-MM-dd HH:mm:ss,
        // not as a Date.
        this.intvDate=intvDate;
        this.interviewarranger=interviewarranger;
        this.applicationName=applicationName;
    }

    public String getInterviewTitle() {
        return interviewTitle;
    }

    public void setInterviewTitle(String interviewTitle) {
        this.interviewTitle = interviewTitle;
    }

    public String getInterviewLocationRoom() {
        return interviewLocationRoom;
    }

    public void setInterviewLocationRoom(String interviewLocation) {
        this.interviewLocationRoom = interviewLocation;
    }

    public String getIntvDate() {
        return intvDate;
    }

    public void setIntvDate(String intvDate) {
        this.intvDate = intvDate;
    }

    public DynamicObject getInterviewarranger() {
        return interviewarranger;
    }

    public void setInterviewarranger(DynamicObject interviewarranger) {
        this.interviewarranger = interviewarranger;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }


}
