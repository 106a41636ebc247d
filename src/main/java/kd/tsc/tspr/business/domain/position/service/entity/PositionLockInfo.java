/*
 * Serializable holder for a page id, an expiry time and a global session id. It offers only plain
 * getters and setters and has no validation or logic of its own.
 */
package kd.tsc.tspr.business.domain.position.service.entity;

import java.io.Serializable;
import java.util.Date;

public class PositionLockInfo implements Serializable {

    private static final long serialVersionUID = -3196581961550562013L;

    private String pageId;

    /**
     * Stored and returned as the same mutable Date reference; neither accessor makes a copy.
     */
    private Date invalidTime;

    private String globalSessionId;

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public Date getInvalidTime() {
        return invalidTime;
    }

    public void setInvalidTime(Date invalidTime) {
        this.invalidTime = invalidTime;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public void setGlobalSessionId(String globalSessionId) {
        this.globalSessionId = globalSessionId;
    }
}
