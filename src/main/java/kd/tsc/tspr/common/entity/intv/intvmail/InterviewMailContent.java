/*
 * Pair of a rich-text body and a subject, set only through the constructor.
 */
package kd.tsc.tspr.common.entity.intv.intvmail;

/**
 * 面试邮件的正文模板与主题
 */
public class InterviewMailContent {

    private String richText;
    private String interviewTheme;

    public InterviewMailContent(String richText, String interviewTheme) {
        this.richText = richText;
        this.interviewTheme = interviewTheme;
    }

    public String getRichText() {
        return richText;
    }

    public String getInterviewTheme() {
        return interviewTheme;
    }
}
