/*
 * Plain bean pairing an interview candidate's application file id with a name, photo, phone and
 * email for display or contact.
 */
package kd.tsc.tspr.common.entity.intv;

/**
 * 面试候选人（头像、联系方式）
 */
public class AppFileUser {

    /**
     * Primitive long, so an unset id reads 0 instead of null.
     */
    private long appFileId;
    private String name;
    private String photo;
    private String phone;
    private String email;

    public long getAppFileId() {
        return appFileId;
    }

    public void setAppFileId(long appFileId) {
        this.appFileId = appFileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
