/*
 * Serializable holder of one lock's state: the session that owns it and the moment it expires.
 * LockService turns it into a JSON string for the cache and parses it back, so both fields go
 * through these getters and setters.
 */
package kd.tsc.tspr.business.domain.lock.entity;

import java.io.Serializable;
import java.util.Date;

public class LockInfo implements Serializable {

    private static final long serialVersionUID = 8370506163816702997L;
    /**
     * 锁过期时间(在锁过期时间直接获取为锁定成功,即使globalSessionId不对)
     */
    private Date invalidTime;
    /**
     * 锁定用户的全局session ID
     */
    private String globalSessionId;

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
