/*
 * Serializable request bean that carries a hire's candidate, offer, probation, job, organization,
 * workplace and personal details when onboarding starts. Most reference ids are primitive long, so
 * an unset one reads as 0, while candidateId, offerId and appFileId are boxed and stay null until
 * set. Probation needs pperiodterm, pperiodtermunit and havePeriodTerm read together; for example,
 * 3 with unit "1" means three months. Accessors are plain, with no validation.
 */
package kd.tsc.tspr.common.dto.request;

import java.io.Serializable;
import java.util.Date;

/**
 * 发起入职（HOM）-入参
 */
public class OnboardReqDTO implements Serializable {

    /**
     * Explicit serial version; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 候选人
     */
    private Long candidateId;

    /**
     * 手机号
     */
    private String phone;

    /**
     * 邮箱
     */
    private String email;

    /**
     * 证件类型
     */
    private long certificateType;

    /**
     * 证件号码
     */
    private String certificateNumber;

    /**
     * Offer
     */
    private Long offerId;

    /**
     * Offer编号
     */
    private String offerNumber;

    /**
     * 预计入职日期
     */
    private Date pemploymenttime;

    /**
     * 试用期
     */
    private int pperiodterm;

    /**
     * 试用期单位：1 月、2 周、3 天
     */
    private String pperiodtermunit;

    /**
     * 是否有试用期
     */
    private boolean havePeriodTerm;

    /**
     * 招聘类别
     */
    private long recrutyp;

    /**
     * 职务
     */
    private long pejob;

    /**
     * 职等
     */
    private long jobgrade;

    /**
     * 职级
     */
    private long joblevel;

    /**
     * 用人关系
     */
    private long emprelationtype;

    /**
     * 所属组织
     */
    private long peadminorg;

    /**
     * 行政组织所属业务单元
     */
    private long org;

    /**
     * 岗位
     */
    private long peposition;

    /**
     * 标准岗位
     */
    private long pestdposition;

    /**
     * 常驻工作地
     */
    private long placework;

    /**
     * 合同工作地
     */
    private long agreePlacework;

    /**
     * 申请档案
     */
    private Long appFileId;

    /**
     * 姓名
     */
    private String appFileName;

    /**
     * 申请档案编号
     */
    private String appFileNumber;

    /**
     * 简历获取方式
     */
    private long resacqmthd;

    /**
     * 应聘者编号
     */
    private String appresNumber;

    /**
     * 性别
     */
    private long gender;

    /**
     * 国籍
     */
    private long natreg;

    /**
     * Boxed id that returns null when no candidate was set, unlike the primitive ids below that
     * default to 0.
     */
    public Long getCandidateId() {
        return candidateId;
    }

    public void setCandidateId(Long candidateId) {
        this.candidateId = candidateId;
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

    /**
     * Certificate type is a primitive id, so 0 means it was never set.
     */
    public long getCertificateType() {
        return certificateType;
    }

    public void setCertificateType(long certificateType) {
        this.certificateType = certificateType;
    }

    public String getCertificateNumber() {
        return certificateNumber;
    }

    public void setCertificateNumber(String certificateNumber) {
        this.certificateNumber = certificateNumber;
    }

    public Long getOfferId() {
        return offerId;
    }

    public void setOfferId(Long offerId) {
        this.offerId = offerId;
    }

    public String getOfferNumber() {
        return offerNumber;
    }

    public void setOfferNumber(String offerNumber) {
        this.offerNumber = offerNumber;
    }

    /**
     * Returns the stored Date object itself, so changing the returned Date also changes this
     * request.
     */
    public Date getPemploymenttime() {
        return pemploymenttime;
    }

    /**
     * Stores the caller's Date without copying; later changes to that Date show up here.
     */
    public void setPemploymenttime(Date pemploymenttime) {
        this.pemploymenttime = pemploymenttime;
    }

    /**
     * Length counted in the unit from getPperiodtermunit; it reads 0 when unset and has no upper
     * bound here.
     */
    public int getPperiodterm() {
        return pperiodterm;
    }

    public void setPperiodterm(int pperiodterm) {
        this.pperiodterm = pperiodterm;
    }

    public String getPperiodtermunit() {
        return pperiodtermunit;
    }

    /**
     * Accepts any string, including null; only the codes "1", "2" and "3" carry a unit.
     */
    public void setPperiodtermunit(String pperiodtermunit) {
        this.pperiodtermunit = pperiodtermunit;
    }

    /**
     * The boolean getter uses the is prefix, so bean tools see the property as havePeriodTerm; it
     * is false by default.
     */
    public boolean isHavePeriodTerm() {
        return havePeriodTerm;
    }

    public void setHavePeriodTerm(boolean havePeriodTerm) {
        this.havePeriodTerm = havePeriodTerm;
    }

    /**
     * Recruitment type as a primitive id, unlike the String recruitmentType in
     * CandidateSalaryReqDTO.
     */
    public long getRecrutyp() {
        return recrutyp;
    }

    public void setRecrutyp(long recrutyp) {
        this.recrutyp = recrutyp;
    }

    public long getPejob() {
        return pejob;
    }

    public void setPejob(long pejob) {
        this.pejob = pejob;
    }

    public long getJobgrade() {
        return jobgrade;
    }

    public void setJobgrade(long jobgrade) {
        this.jobgrade = jobgrade;
    }

    public long getJoblevel() {
        return joblevel;
    }

    public void setJoblevel(long joblevel) {
        this.joblevel = joblevel;
    }

    public long getEmprelationtype() {
        return emprelationtype;
    }

    public void setEmprelationtype(long emprelationtype) {
        this.emprelationtype = emprelationtype;
    }

    /**
     * Administrative organization id; getOrg holds the business unit of that organization as a
     * separate value.
     */
    public long getPeadminorg() {
        return peadminorg;
    }

    public void setPeadminorg(long peadminorg) {
        this.peadminorg = peadminorg;
    }

    public long getOrg() {
        return org;
    }

    public void setOrg(long org) {
        this.org = org;
    }

    /**
     * Position id, kept apart from the standard position in getPestdposition; either can be 0 when
     * not supplied.
     */
    public long getPeposition() {
        return peposition;
    }

    public void setPeposition(long peposition) {
        this.peposition = peposition;
    }

    public long getPestdposition() {
        return pestdposition;
    }

    public void setPestdposition(long pestdposition) {
        this.pestdposition = pestdposition;
    }

    public long getPlacework() {
        return placework;
    }

    public void setPlacework(long placework) {
        this.placework = placework;
    }

    /**
     * Contract workplace id, which can differ from the regular workplace in getPlacework.
     */
    public long getAgreePlacework() {
        return agreePlacework;
    }

    public void setAgreePlacework(long agreePlacework) {
        this.agreePlacework = agreePlacework;
    }

    /**
     * Boxed like candidateId and offerId, so null until set.
     */
    public Long getAppFileId() {
        return appFileId;
    }

    public void setAppFileId(Long appFileId) {
        this.appFileId = appFileId;
    }

    public String getAppFileName() {
        return appFileName;
    }

    public void setAppFileName(String appFileName) {
        this.appFileName = appFileName;
    }

    /**
     * File number as text, kept next to the numeric appFileId.
     */
    public String getAppFileNumber() {
        return appFileNumber;
    }

    public void setAppFileNumber(String appFileNumber) {
        this.appFileNumber = appFileNumber;
    }

    public long getResacqmthd() {
        return resacqmthd;
    }

    public void setResacqmthd(long resacqmthd) {
        this.resacqmthd = resacqmthd;
    }

    /**
     * Applicant number as text, not an id.
     */
    public String getAppresNumber() {
        return appresNumber;
    }

    public void setAppresNumber(String appresNumber) {
        this.appresNumber = appresNumber;
    }

    public long getGender() {
        return gender;
    }

    public void setGender(long gender) {
        this.gender = gender;
    }

    /**
     * Nationality id; like gender, it is 0 when not supplied.
     */
    public long getNatreg() {
        return natreg;
    }

    public void setNatreg(long natreg) {
        this.natreg = natreg;
    }
}
