/*
 * Serializable holder of offer data for launching onboarding, read by HomOnBrdService when it
 * builds the onboarding request. Reference fields are DynamicObjects, from which the service takes
 * only the id, plus the org id for the admin org. Plain fields carry dates, probation settings,
 * the offer number and ids. The service first copies its bean properties onto the request by name,
 * then converts the references.
 */
package kd.tsc.tspr.business.domain.offer.mq.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class InductionOfferDataBo implements Serializable {

    //招聘类型
    private DynamicObject recrutyp;
    //所属组织
    private DynamicObject peadminorg;
    //工作地点
    private DynamicObject placework;
    private DynamicObject agreePlacework;
    //择岗方式
    private String postassignmode;
    //岗位
    private DynamicObject peposition;
    //标准岗位
    private DynamicObject pestdposition;
    //职务
    private DynamicObject pejob;
    //职等
    private DynamicObject jobgrade;
    //职级
    private DynamicObject joblevel;
    //人员关系
    private DynamicObject emprelationtype;
    //预计入职时间
    private Date pemploymenttime;
    //有效期
    private Date validityTerm;
    //是否有试用期
    private String isHavePeriodTerm;
    //试用期
    private int pperiodterm;
    //试用期单位
    private String pperiodtermunit;

    private String number;

    /**
     * Wrapper types, so offerId and laborRelTypeCls may be null, unlike the int pperiodterm.
     */
    private Long offerId;

    private Long laborRelTypeCls;

    private List<Long> supervisorIdList;

    public Long getOfferId() {
        return offerId;
    }

    public void setOfferId(Long offerId) {
        this.offerId = offerId;
    }

    public DynamicObject getRecrutyp() {
        return recrutyp;
    }

    public void setRecrutyp(DynamicObject recrutyp) {
        this.recrutyp = recrutyp;
    }

    /**
     * The service sends both this record's id and its org.id.
     */
    public DynamicObject getPeadminorg() {
        return peadminorg;
    }

    public void setPeadminorg(DynamicObject peadminorg) {
        this.peadminorg = peadminorg;
    }

    /**
     * A workplace with id 0 is ignored; otherwise the service reloads it and uses its permanent
     * and contract flags.
     */
    public DynamicObject getPlacework() {
        return placework;
    }

    public void setPlacework(DynamicObject placework) {
        this.placework = placework;
    }

    public DynamicObject getAgreePlacework() {
        return agreePlacework;
    }

    public void setAgreePlacework(DynamicObject agreePlacework) {
        this.agreePlacework = agreePlacework;
    }

    public String getPostassignmode() {
        return postassignmode;
    }

    public void setPostassignmode(String postassignmode) {
        this.postassignmode = postassignmode;
    }

    /**
     * An id of 0 counts as no position; otherwise the position's job replaces pejob in the
     * request.
     */
    public DynamicObject getPeposition() {
        return peposition;
    }

    public void setPeposition(DynamicObject peposition) {
        this.peposition = peposition;
    }

    /**
     * Handled like the position but applied after it, so its job takes precedence.
     */
    public DynamicObject getPestdposition() {
        return pestdposition;
    }

    public void setPestdposition(DynamicObject pestdposition) {
        this.pestdposition = pestdposition;
    }

    /**
     * This becomes the request's job only when no position or standard position with a non-zero id
     * is set.
     */
    public DynamicObject getPejob() {
        return pejob;
    }

    public void setPejob(DynamicObject pejob) {
        this.pejob = pejob;
    }

    public DynamicObject getJobgrade() {
        return jobgrade;
    }

    public void setJobgrade(DynamicObject jobgrade) {
        this.jobgrade = jobgrade;
    }

    public DynamicObject getJoblevel() {
        return joblevel;
    }

    public void setJoblevel(DynamicObject joblevel) {
        this.joblevel = joblevel;
    }

    public DynamicObject getEmprelationtype() {
        return emprelationtype;
    }

    public void setEmprelationtype(DynamicObject emprelationtype) {
        this.emprelationtype = emprelationtype;
    }

    public Date getPemploymenttime() {
        return pemploymenttime;
    }

    public void setPemploymenttime(Date pemploymenttime) {
        this.pemploymenttime = pemploymenttime;
    }

    public Date getValidityTerm() {
        return validityTerm;
    }

    public void setValidityTerm(Date validityTerm) {
        this.validityTerm = validityTerm;
    }

    /**
     * Held as a string: "1" means a probation period exists, and anything else, null included,
     * counts as none.
     */
    public String getIsHavePeriodTerm() {
        return isHavePeriodTerm;
    }

    public void setIsHavePeriodTerm(String isHavePeriodTerm) {
        this.isHavePeriodTerm = isHavePeriodTerm;
    }

    /**
     * Primitive, so it reads 0 when unset.
     */
    public int getPperiodterm() {
        return pperiodterm;
    }

    public void setPperiodterm(int pperiodterm) {
        this.pperiodterm = pperiodterm;
    }

    /**
     * The service converts D, W and M to "3", "2" and "1"; other codes send no unit.
     */
    public String getPperiodtermunit() {
        return pperiodtermunit;
    }

    public void setPperiodtermunit(String pperiodtermunit) {
        this.pperiodtermunit = pperiodtermunit;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Long getLaborRelTypeCls() {
        return laborRelTypeCls;
    }

    public void setLaborRelTypeCls(Long laborRelTypeCls) {
        this.laborRelTypeCls = laborRelTypeCls;
    }

    public List<Long> getSupervisorIdList() {
        return supervisorIdList;
    }

    public void setSupervisorIdList(List<Long> supervisorIdList) {
        this.supervisorIdList = supervisorIdList;
    }
}
