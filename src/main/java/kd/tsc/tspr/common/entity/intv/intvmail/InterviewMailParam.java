/*
 * Bundles the inputs for assembling interview mail: a data entity, an array of interview records,
 * a variable map, two notice settings and an updateCancel flag. Three shorter constructors
 * delegate to the full one and pass null for each part they omit. Consumers must therefore
 * null-check whichever inputs the chosen constructor left out. updateCancel is the only value that
 * can change after construction, and it starts false.
 */
package kd.tsc.tspr.common.entity.intv.intvmail;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 面试邮件的组装参数
 */
public class InterviewMailParam {

    private DynamicObject dataEntity;
    private DynamicObject[] interviewDbjList;
    /**
     * Stored by reference, so entries the caller adds later are visible here.
     */
    private Map<String, String> variableInfo;
    private InterviewNoticeModel noticeType;
    private InterviewNoticeModel editNoticeType;
    private boolean updateCancel;

    public InterviewMailParam(DynamicObject dataEntity, DynamicObject[] interviewDbjList, Map<String, String> variableInfo,
                              InterviewNoticeModel noticeType, InterviewNoticeModel editNoticeType) {
        this.dataEntity = dataEntity;
        this.interviewDbjList = interviewDbjList;
        this.variableInfo = variableInfo;
        this.noticeType = noticeType;
        this.editNoticeType = editNoticeType;
    }

    public InterviewMailParam(DynamicObject dataEntity, Map<String, String> variableInfo, InterviewNoticeModel noticeType,
                              InterviewNoticeModel editNoticeType) {
        // Leaves interviewDbjList null.
        this(dataEntity, null, variableInfo, noticeType, editNoticeType);
    }

    public InterviewMailParam(DynamicObject dataEntity, DynamicObject[] interviewDbjList, Map<String, String> variableInfo,
                              InterviewNoticeModel noticeType) {
        // Leaves editNoticeType null.
        this(dataEntity, interviewDbjList, variableInfo, noticeType, null);
    }

    public InterviewMailParam(DynamicObject[] interviewDbjList, InterviewNoticeModel noticeType, InterviewNoticeModel editNoticeType) {
        // Leaves both dataEntity and variableInfo null.
        this(null, interviewDbjList, null, noticeType, editNoticeType);
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public DynamicObject[] getInterviewDbjList() {
        return interviewDbjList;
    }

    public Map<String, String> getVariableInfo() {
        return variableInfo;
    }

    public InterviewNoticeModel getNoticeType() {
        return noticeType;
    }

    public InterviewNoticeModel getEditNoticeType() {
        return editNoticeType;
    }

    public boolean isUpdateCancel() {
        return updateCancel;
    }

    public void setUpdateCancel(boolean updateCancel) {
        this.updateCancel = updateCancel;
    }
}
