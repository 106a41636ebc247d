/*
 * Serializable payload for starting onboarding: the app file id plus the offer data, both read by
 * HomOnBrdService.createOnBrd to build and publish its request.
 */
package kd.tsc.tspr.business.domain.offer.mq.model;

import java.io.Serializable;

public class LaunchInductionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Used to find the current candidate version and to load the app file.
     */
    private Long appfileId;

    private InductionOfferDataBo inductionOfferDataBo;


    public InductionOfferDataBo getInductionOfferDataBo() {
        return inductionOfferDataBo;
    }

    public void setInductionOfferDataBo(InductionOfferDataBo inductionOfferDataBo) {
        this.inductionOfferDataBo = inductionOfferDataBo;
    }

    public Long getAppfileId() {
        return appfileId;
    }

    public void setAppfileId(Long appfileId) {
        this.appfileId = appfileId;
    }
}
