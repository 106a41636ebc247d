/*
 * Settings for one interview notice. It holds the interview's title, organisational form and
 * method, then a notice, an email and an SMS switch for each of three audiences (interviewer,
 * candidate, receiver), the mail type, and the interviewer's mail subject, body and SMS text.
 * Every switch is a primitive boolean that starts false, so an audience gets no notice, email or
 * SMS until its flags are set. The class is a mutable bean with no validation, and no method ties
 * a switch to the text it needs.
 */
package kd.tsc.tspr.common.entity.intv.intvmail;

import kd.tsc.tspr.common.enums.intv.InterviewMailType;

/**
 * 面试通知设置：通知对象、通知方式与邮件内容
 */
public class InterviewNoticeModel {

    /**
     * The title and organisational form are free strings, and nothing here restricts their values.
     */
    private String interviewTitle;
    private String interviewOrganizationalForm;
    /**
     * The method's id, number and name are independent fields, and nothing keeps them describing
     * the same method; the id is boxed and reads null when unset.
     */
    private Long interviewMethodId;
    private String interviewMethodNumber;
    private String interviewMethodName;
    /**
     * The interviewer's switches: noticeInterviewer, emailInterviewer and smsInterviewer are read
     * and set separately, and setting one never changes another.
     */
    private boolean noticeInterviewer;
    private boolean emailInterviewer;
    private boolean smsInterviewer;
    /**
     * The candidate's switches follow the same pattern; each starts false and is set on its own.
     */
    private boolean noticeCandidate;
    private boolean emailCandidate;
    private boolean smsCandidate;
    /**
     * The receiver's switches; its SMS switch keeps the name smsReceptionist rather than following
     * the smsX pattern of the other audiences.
     */
    private boolean noticeReceiver;
    private boolean emailReceiver;
    private boolean smsReceptionist;
    /**
     * An enum reference that stays null until set, so switching on it unset throws
     * NullPointerException.
     */
    private InterviewMailType interviewMailType;
    /**
     * Plain strings, and nothing checks that they are filled when emailInterviewer or
     * smsInterviewer is true.
     */
    private String interviewerMailTheme;
    private String interviewerMailContent;
    private String interviewerSmsContent;


    public String getInterviewTitle() {
        return interviewTitle;
    }

    public void setInterviewTitle(String interviewTitle) {
        this.interviewTitle = interviewTitle;
    }

    public String getInterviewOrganizationalForm() {
        return interviewOrganizationalForm;
    }

    public void setInterviewOrganizationalForm(String interviewOrganizationalForm) {
        this.interviewOrganizationalForm = interviewOrganizationalForm;
    }

    public Long getInterviewMethodId() {
        return interviewMethodId;
    }

    public void setInterviewMethodId(Long interviewMethodId) {
        this.interviewMethodId = interviewMethodId;
    }

    public void setInterviewMethodNumber(String interviewMethodNumber) {
        this.interviewMethodNumber = interviewMethodNumber;
    }

    public String getInterviewMethodName() {
        return interviewMethodName;
    }

    public void setInterviewMethodName(String interviewMethodName) {
        this.interviewMethodName = interviewMethodName;
    }

    /**
     * Reflects only the stored flag, with no check against the email or SMS switches.
     */
    public boolean isNoticeInterviewer() {
        return noticeInterviewer;
    }

    public void setNoticeInterviewer(boolean noticeInterviewer) {
        this.noticeInterviewer = noticeInterviewer;
    }

    public boolean isEmailInterviewer() {
        return emailInterviewer;
    }

    public void setEmailInterviewer(boolean emailInterviewer) {
        this.emailInterviewer = emailInterviewer;
    }

    public boolean isSmsInterviewer() {
        return smsInterviewer;
    }

    public void setSmsInterviewer(boolean smsInterviewer) {
        this.smsInterviewer = smsInterviewer;
    }

    public boolean isNoticeCandidate() {
        return noticeCandidate;
    }

    public void setNoticeCandidate(boolean noticeCandidate) {
        this.noticeCandidate = noticeCandidate;
    }

    public boolean isEmailCandidate() {
        return emailCandidate;
    }

    public void setEmailCandidate(boolean emailCandidate) {
        this.emailCandidate = emailCandidate;
    }

    public boolean isSmsCandidate() {
        return smsCandidate;
    }

    public void setSmsCandidate(boolean smsCandidate) {
        this.smsCandidate = smsCandidate;
    }

    public boolean isNoticeReceiver() {
        return noticeReceiver;
    }

    public void setNoticeReceiver(boolean noticeReceiver) {
        this.noticeReceiver = noticeReceiver;
    }

    public boolean isEmailReceiver() {
        return emailReceiver;
    }

    public void setEmailReceiver(boolean emailReceiver) {
        this.emailReceiver = emailReceiver;
    }

    public void setSmsReceptionist(boolean smsReceptionist) {
        this.smsReceptionist = smsReceptionist;
    }

    /**
     * Returns null if setInterviewMailType was never called.
     */
    public InterviewMailType getInterviewMailType() {
        return interviewMailType;
    }

    public void setInterviewMailType(InterviewMailType interviewMailType) {
        this.interviewMailType = interviewMailType;
    }

    public void setInterviewerMailTheme(String interviewerMailTheme) {
        this.interviewerMailTheme = interviewerMailTheme;
    }

    /**
     * Returns the stored body as is, with no template filling done here.
     */
    public String getInterviewerMailContent() {
        return interviewerMailContent;
    }

    public void setInterviewerMailContent(String interviewerMailContent) {
        this.interviewerMailContent = interviewerMailContent;
    }

    public void setInterviewerSmsContent(String interviewerSmsContent) {
        this.interviewerSmsContent = interviewerSmsContent;
    }
}
