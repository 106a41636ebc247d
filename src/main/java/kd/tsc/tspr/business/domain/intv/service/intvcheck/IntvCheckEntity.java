/*
 * Input record for the pairwise conflict check in IntvCheckHelper. It holds a start and end time,
 * the interviewer names, an address and a display name for the object being checked. The check
 * flag is written during checkIntvObject so that each pair is compared once. The interviewer list
 * starts out empty, but setIntvers can replace it with null.
 */
package kd.tsc.tspr.business.domain.intv.service.intvcheck;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 面试官冲突检测对象
 * */
public class IntvCheckEntity {
    // 对象出差时间
    private Date intvStartTime;
    /**
     * compareTime reads this end time only when the other object's start lies strictly after this
     * object's start.
     */
    private Date intvEndTime;
    // 面试官
    private List<String> intvers = new ArrayList<>();
    // 面试地点
    private String intvAddress;
    // 面试对象
    private String objName;
    // 校验完成控制字段
    private boolean isCheck = false;

    public String getIntvAddress() {
        return intvAddress;
    }

    public void setIntvAddress(String intvAddress) {
        this.intvAddress = intvAddress;
    }

    public Date getIntvStartTime() {
        return intvStartTime;
    }

    public void setIntvStartTime(Date intvStartTime) {
        this.intvStartTime = intvStartTime;
    }

    public Date getIntvEndTime() {
        return intvEndTime;
    }

    public void setIntvEndTime(Date intvEndTime) {
        this.intvEndTime = intvEndTime;
    }

    public List<String> getIntvers() {
        return intvers;
    }

    public void setIntvers(List<String> intvers) {
        this.intvers = intvers;
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * checkIntvObject sets this to true on an object once it has been compared. A true flag makes
     * that object skipped as the second side of every later pair.
     */
    public void setCheck(boolean check) {
        isCheck = check;
    }

    /**
     * The name serves two purposes: equal names are treated as the same object and never compared,
     * and the name begins each conflict message.
     */
    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }
}
