/*
 * Carries the outcome of a cancel or withdraw check: a flag, an optional message, and either one
 * record or a list of records. The setResultEntity overloads set the flag plus any chosen extras
 * and return this, so a result can be built in one expression.
 */
package kd.tsc.tspr.business.domain.intv.service;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @description: 取消安排结果实体
 */
public class CancelIntvResultEntity implements Serializable {
    /**
     * Fixed so the serialized form matches across builds.
     */
    private static final long serialVersionUID = 4512229157379264661L;

    /**
     * 取消/撤销 标识
     */
    private Boolean result;
    /**
     * 取消/撤销 结果校验提示语
     */
    private String checkMessage;
    /**
     * 单据实体
     */
    private DynamicObject dynamicObject;
    /**
     * 单据实体
     */
    private List<DynamicObject> dynamicObjectList;

    public CancelIntvResultEntity(){}
    /**
     * Sets only the flag, and leaves any earlier message or records as they were.
     */
    public CancelIntvResultEntity setResultEntity(Boolean result){
        this.setResult(result);
        return this;
    }

    /**
     * Only the single-record field is set, so callers read getDynamicObject, not
     * getDynamicObjectList.
     */
    public CancelIntvResultEntity setResultEntity(Boolean result, DynamicObject dynamicObject){
        this.setResult(result);
        this.setDynamicObject(dynamicObject);
        return this;
    }

    /**
     * Only the list field is set, so getDynamicObject keeps whatever it held before.
     */
    public CancelIntvResultEntity setResultEntity(Boolean result, List<DynamicObject> dynamicObjectList){
        this.setResult(result);
        this.setDynamicObjectList(dynamicObjectList);
        return this;
    }

    /**
     * Each overload writes only the fields it takes, so reusing one instance can carry values over
     * from an earlier call.
     */
    public CancelIntvResultEntity setResultEntity(Boolean result, String checkMessage){
        this.setResult(result);
        this.setCheckMessage(checkMessage);
        return this;
    }

    public CancelIntvResultEntity setResultEntity(Boolean result, String checkMessage, DynamicObject dynamicObject){
        this.setResult(result);
        this.setCheckMessage(checkMessage);
        this.setDynamicObject(dynamicObject);
        return this;
    }

    public CancelIntvResultEntity setResultEntity(Boolean result, String checkMessage, List<DynamicObject> dynamicObjectList){
        this.setResult(result);
        this.setCheckMessage(checkMessage);
        this.setDynamicObjectList(dynamicObjectList);
        return this;
    }

    /**
     * The flag is a boxed Boolean and stays null until one of the setters runs, so unboxing it
     * unchecked can throw.
     */
    public Boolean getResult() {
        return result;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    public String getCheckMessage() {
        return checkMessage;
    }

    public void setCheckMessage(String checkMessage) {
        this.checkMessage = checkMessage;
    }

    public DynamicObject getDynamicObject() {
        return dynamicObject;
    }

    public void setDynamicObject(DynamicObject dynamicObject) {
        this.dynamicObject = dynamicObject;
    }

    public List<DynamicObject> getDynamicObjectList() {
        return dynamicObjectList;
    }

    public void setDynamicObjectList(List<DynamicObject> dynamicObjectList) {
        this.dynamicObjectList = dynamicObjectList;
    }

}
