/*
 * Carries what is needed to urge a candidate to answer an interview. That covers who the candidate
 * is and how to reach them, the company and position, the interview time, method and place, and
 * who arranged it and how to contact them. Every field is null until set.
 */
package kd.tsc.tspr.business.domain.intv.service.urge;

// 催促候选人答复 对象
public class IntvUrgeAppAnswerEntity {

    /**
     * The task id is held as a String while the appfile and arranger ids are Long, so callers
     * convert it themselves when they need a number.
     */
    private String appfileTaskId;
    private Long appfileId;
    private String appfileName;
    private String appfilePhone;
    private String appfileEmail;
    private String companyName;
    private String positionName;
    /**
     * The interview time is kept as ready-made text rather than a date, so its format is whatever
     * the caller wrote.
     */
    private String intvTime;
    /**
     * The method is held only as an id, while the location is text.
     */
    private Long intvMethod;
    private String intvLocation;
    private Long interviewArrangerId;
    private String interviewArrangerName;
    /**
     * The arranger has one contact string, while the candidate has separate phone and email
     * fields.
     */
    private String interviewArrangerContact;

    public String getAppfileTaskId() {
        return appfileTaskId;
    }

    public void setAppfileTaskId(String appfileTaskId) {
        this.appfileTaskId = appfileTaskId;
    }

    public void setAppfileId(Long appfileId) {
        this.appfileId = appfileId;
    }

    public String getAppfileName() {
        return appfileName;
    }

    public void setAppfileName(String appfileName) {
        this.appfileName = appfileName;
    }

    public String getAppfilePhone() {
        return appfilePhone;
    }

    public void setAppfilePhone(String appfilePhone) {
        this.appfilePhone = appfilePhone;
    }

    public String getAppfileEmail() {
        return appfileEmail;
    }

    public void setAppfileEmail(String appfileEmail) {
        this.appfileEmail = appfileEmail;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getIntvTime() {
        return intvTime;
    }

    public void setIntvTime(String intvTime) {
        this.intvTime = intvTime;
    }

    public Long getIntvMethod() {
        return intvMethod;
    }

    public void setIntvMethod(Long intvMethod) {
        this.intvMethod = intvMethod;
    }

    public String getIntvLocation() {
        return intvLocation;
    }

    public void setIntvLocation(String intvLocation) {
        this.intvLocation = intvLocation;
    }

    public void setInterviewArrangerId(Long interviewArrangerId) {
        this.interviewArrangerId = interviewArrangerId;
    }

    public String getInterviewArrangerName() {
        return interviewArrangerName;
    }

    public void setInterviewArrangerName(String interviewArrangerName) {
        this.interviewArrangerName = interviewArrangerName;
    }

    public String getInterviewArrangerContact() {
        return interviewArrangerContact;
    }

    public void setInterviewArrangerContact(String interviewArrangerContact) {
        this.interviewArrangerContact = interviewArrangerContact;
    }
}
