/*
 * One outgoing interview notification: a subject, a body and mail recipients, optionally an SMS
 * text with its phone number, plus an id and a recipient role. The mail-only constructor leaves
 * the SMS fields null. The five-argument constructor chains to it and then adds them. The
 * no-argument constructor leaves every field null for the setters to fill.
 */
package kd.tsc.tspr.common.entity.intv.intvmail;

import java.util.List;

import kd.tsc.tspr.common.enums.intv.InterviewMailRol;

/**
 * 一封待发的面试邮件（及短信）
 */
public class InterviewMailSendBean {

    /**
     * Boxed and null until setId is called, because no constructor sets it or interviewMailRol.
     */
    private Long id;
    private InterviewMailRol interviewMailRol;
    private String mailTheme;
    private String mailContent;
    /**
     * Stored as given, without copying, and a null list is accepted.
     */
    private List<String> receiver;
    private String smsContent;
    private String phone;

    public InterviewMailSendBean() {
    }

    public InterviewMailSendBean(String mailTheme, String mailContent, List<String> receiver) {
        this.mailTheme = mailTheme;
        this.mailContent = mailContent;
        this.receiver = receiver;
    }

    public InterviewMailSendBean(String mailTheme, String mailContent, String smsContent, String phone, List<String> receiver) {
        // Chains to the mail-only constructor so that the three shared fields are assigned in one
        // place.
        this(mailTheme, mailContent, receiver);
        this.smsContent = smsContent;
        this.phone = phone;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public InterviewMailRol getInterviewMailRol() {
        return interviewMailRol;
    }

    public void setInterviewMailRol(InterviewMailRol interviewMailRol) {
        this.interviewMailRol = interviewMailRol;
    }

    public String getMailTheme() {
        return mailTheme;
    }

    public void setMailTheme(String mailTheme) {
        this.mailTheme = mailTheme;
    }

    public String getMailContent() {
        return mailContent;
    }

    public void setMailContent(String mailContent) {
        this.mailContent = mailContent;
    }

    public List<String> getReceiver() {
        return receiver;
    }

    public void setReceiver(List<String> receiver) {
        this.receiver = receiver;
    }

    public String getSmsContent() {
        return smsContent;
    }

    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
