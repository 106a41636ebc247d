package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.domain;

import java.util.Date;

/**
 * Stand-in for tsrbd's mail of a recycling mailbox: uid, subject, send date and content (a String or a
 * javax.mail Multipart).
 */
public class UniversalMail {

    private final String uid;
    private final String title;
    private final Date sendDate;
    private final Object content;

    public UniversalMail(String uid, String title, Date sendDate, Object content) {
        this.uid = uid;
        this.title = title;
        this.sendDate = sendDate;
        this.content = content;
    }

    public String getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public Object getContent() {
        return content;
    }
}
