package kd.tsc.tsrbs.common.entity.oprecord;

import java.io.Serializable;

/** Stand-in for the tsrbs operation-record message: who did what to which object, with the changed fields. */
public class OprecordMessageModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bizentry;

    private Long bizobj;

    private String bizobjname;

    private String bizobjrole;

    private Long operator;

    private String operatorname;

    private String operatorrole;

    private java.util.Date optime;

    private String opnumber;

    private String oprtext;

    private String clicknumber;

    private String skipFormId;

    private String skipPKId;

    private java.util.List<OprecordChangeModel> changeList;

    public String getBizentry() {
        return bizentry;
    }

    public void setBizentry(String bizentry) {
        this.bizentry = bizentry;
    }

    public Long getBizobj() {
        return bizobj;
    }

    public void setBizobj(Long bizobj) {
        this.bizobj = bizobj;
    }

    public String getBizobjname() {
        return bizobjname;
    }

    public void setBizobjname(String bizobjname) {
        this.bizobjname = bizobjname;
    }

    public String getBizobjrole() {
        return bizobjrole;
    }

    public void setBizobjrole(String bizobjrole) {
        this.bizobjrole = bizobjrole;
    }

    public Long getOperator() {
        return operator;
    }

    public void setOperator(Long operator) {
        this.operator = operator;
    }

    public String getOperatorname() {
        return operatorname;
    }

    public void setOperatorname(String operatorname) {
        this.operatorname = operatorname;
    }

    public String getOperatorrole() {
        return operatorrole;
    }

    public void setOperatorrole(String operatorrole) {
        this.operatorrole = operatorrole;
    }

    public java.util.Date getOptime() {
        return optime;
    }

    public void setOptime(java.util.Date optime) {
        this.optime = optime;
    }

    public String getOpnumber() {
        return opnumber;
    }

    public void setOpnumber(String opnumber) {
        this.opnumber = opnumber;
    }

    public String getOprtext() {
        return oprtext;
    }

    public void setOprtext(String oprtext) {
        this.oprtext = oprtext;
    }

    public String getClicknumber() {
        return clicknumber;
    }

    public void setClicknumber(String clicknumber) {
        this.clicknumber = clicknumber;
    }

    public String getSkipFormId() {
        return skipFormId;
    }

    public void setSkipFormId(String skipFormId) {
        this.skipFormId = skipFormId;
    }

    public String getSkipPKId() {
        return skipPKId;
    }

    public void setSkipPKId(String skipPKId) {
        this.skipPKId = skipPKId;
    }

    public java.util.List<OprecordChangeModel> getChangeList() {
        return changeList;
    }

    public void setChangeList(java.util.List<OprecordChangeModel> changeList) {
        this.changeList = changeList;
    }

    @Override
    public String toString() {
        return "OprecordMessageModel{" + bizentry + "#" + bizobj + ", " + opnumber + ": " + oprtext + "}";
    }
}
