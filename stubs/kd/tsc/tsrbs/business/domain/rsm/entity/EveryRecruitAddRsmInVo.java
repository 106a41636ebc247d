package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.io.Serializable;

/**
 * Stand-in for tsrbs' request of a referral ("every recruit") resume delivery: the position and the resume.
 */
public class EveryRecruitAddRsmInVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long positionId;
    private AppResumeBo resumeBo;

    public long getPositionId() {
        return positionId;
    }

    public void setPositionId(long positionId) {
        this.positionId = positionId;
    }

    public AppResumeBo getResumeBo() {
        return resumeBo;
    }

    public void setResumeBo(AppResumeBo resumeBo) {
        this.resumeBo = resumeBo;
    }
}
