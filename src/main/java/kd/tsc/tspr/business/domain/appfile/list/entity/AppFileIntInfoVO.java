/*
 * Carries one candidate's interview details for the applicant list: the candidate id and update
 * date as strings, plus an IntInfoVO that holds the interview position, organization and interview
 * records.
 */
package kd.tsc.tspr.business.domain.appfile.list.entity;

/**
 * 申请人列表的面试信息
 */
public class AppFileIntInfoVO {
    private String candidateId;

    private String updateDate;

    private IntInfoVO info;

    public String getCandidateId() {
        return candidateId;
    }

    public void setCandidateId(String candidateId) {
        this.candidateId = candidateId;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public IntInfoVO getInfo() {
        return info;
    }

    public void setInfo(IntInfoVO info) {
        this.info = info;
    }
}
