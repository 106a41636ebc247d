package kd.tsc.tsrbs.business.domain.sms.entity;

/**
 * Stand-in for tsrbs' SMS model: phone, title, content and the user who sends it.
 */
public class SmsModel {

    private String phone;
    private String title;
    private String content;
    private Long optUserId;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getOptUserId() {
        return optUserId;
    }

    public void setOptUserId(Long optUserId) {
        this.optUserId = optUserId;
    }
}
