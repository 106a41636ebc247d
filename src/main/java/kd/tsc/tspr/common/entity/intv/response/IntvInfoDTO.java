/*
 * Display bean for one interview on an application file: the interviewer's head picture, name and
 * list of type names, plus the interview theme, time and content.
 */
package kd.tsc.tspr.common.entity.intv.response;

import java.util.Date;
import java.util.List;

/**
 * 申请档案的面试信息
 */
public class IntvInfoDTO {

    private String intverHeadPicture;
    private String intverName;
    /**
     * Null until set, and stored by reference, so the caller's list and this field are the same
     * object.
     */
    private List<String> intverTypeNameList;
    private String intvTheme;
    /**
     * java.util.Date is mutable and is stored and returned as the same object, so changing it
     * outside also changes this field.
     */
    private Date intverTime;
    private String intvContent;

    public String getIntverHeadPicture() {
        return intverHeadPicture;
    }

    public void setIntverHeadPicture(String intverHeadPicture) {
        this.intverHeadPicture = intverHeadPicture;
    }

    public String getIntverName() {
        return intverName;
    }

    public void setIntverName(String intverName) {
        this.intverName = intverName;
    }

    public List<String> getIntverTypeNameList() {
        return intverTypeNameList;
    }

    public void setIntverTypeNameList(List<String> intverTypeNameList) {
        this.intverTypeNameList = intverTypeNameList;
    }

    public String getIntvTheme() {
        return intvTheme;
    }

    public void setIntvTheme(String intvTheme) {
        this.intvTheme = intvTheme;
    }

    public Date getIntverTime() {
        return intverTime;
    }

    public void setIntverTime(Date intverTime) {
        this.intverTime = intverTime;
    }

    public String getIntvContent() {
        return intvContent;
    }

    public void setIntvContent(String intvContent) {
        this.intvContent = intvContent;
    }
}
