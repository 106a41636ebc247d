package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.io.Serializable;

/**
 * Stand-in for tsrbs' result of adding a candidate: success, the appfile and the resume made.
 */
public class SaveCandidateResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private Long appFileId;
    private Long rsmId;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Long getAppFileId() {
        return appFileId;
    }

    public void setAppFileId(Long appFileId) {
        this.appFileId = appFileId;
    }

    public Long getRsmId() {
        return rsmId;
    }

    public void setRsmId(Long rsmId) {
        this.rsmId = rsmId;
    }
}
