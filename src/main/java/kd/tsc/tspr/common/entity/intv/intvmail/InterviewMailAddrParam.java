/*
 * Holds a location field key and two template strings for rendering an interview location in mail,
 * all set only by the constructor.
 */
package kd.tsc.tspr.common.entity.intv.intvmail;

/**
 * 面试地点在邮件中的写法：地点字段与两个模板（原样、变更后）
 */
public class InterviewMailAddrParam {

    private String videoKey;
    private String template1;
    private String template2;

    public InterviewMailAddrParam(String videoKey, String template1, String template2) {
        this.videoKey = videoKey;
        this.template1 = template1;
        this.template2 = template2;
    }

    public String getVideoKey() {
        return videoKey;
    }

    public String getTemplate1() {
        return template1;
    }

    public String getTemplate2() {
        return template2;
    }
}
