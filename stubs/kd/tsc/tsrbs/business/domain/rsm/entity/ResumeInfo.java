package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.io.Serializable;

/**
 * Stand-in for tsrbs' basic resume information typed in by hand: name, phone, mail.
 */
public class ResumeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String phone;
    private String email;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
