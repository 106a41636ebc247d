/*
 * Groups interview data for one candidate in the applicant list. It holds the position and
 * organization interviewed for, each as an id plus a display name, a source string, and the
 * interview records as IntvInfoDTO items. It is a plain holder with getters and setters and is
 * nested inside AppFileIntInfoVO.
 */
package kd.tsc.tspr.business.domain.appfile.list.entity;

import java.util.List;

import kd.tsc.tspr.common.entity.intv.response.IntvInfoDTO;

public class IntInfoVO {

    /**
     * The ids are boxed Long, so they can be null when no position or organization has been set.
     */
    private Long interviewPosId;
    private String interviewPos;
    private Long interviewOrgId;
    private String interviewOrg;

    private String source;
    /**
     * The setter stores the caller's list reference as is, so later changes to that list show
     * through the getter.
     */
    private List<IntvInfoDTO> intInfoList;


    public Long getInterviewPosId() {
        return interviewPosId;
    }

    public void setInterviewPosId(Long interviewPosId) {
        this.interviewPosId = interviewPosId;
    }

    public String getInterviewPos() {
        return interviewPos;
    }

    public void setInterviewPos(String interviewPos) {
        this.interviewPos = interviewPos;
    }

    public Long getInterviewOrgId() {
        return interviewOrgId;
    }

    public void setInterviewOrgId(Long interviewOrgId) {
        this.interviewOrgId = interviewOrgId;
    }

    public String getInterviewOrg() {
        return interviewOrg;
    }

    public void setInterviewOrg(String interviewOrg) {
        this.interviewOrg = interviewOrg;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<IntvInfoDTO> getIntInfoList() {
        return intInfoList;
    }

    public void setIntInfoList(List<IntvInfoDTO> intInfoList) {
        this.intInfoList = intInfoList;
    }
}
