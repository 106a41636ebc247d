/*
 * Looks up background-survey records of an application file and publishes operation-record
 * messages about their results and report attachments. Lookups go through a helper bound to the
 * "tssrm_bakgroundsurvey" entity. Each record text combines the current user's name, a
 * two-character verb cut from the operation name, and the position and candidate names read
 * through AppFileHelper.queryOne. Every message is assembled by getOpRecordMessageModel and sent
 * as a list through OprecordMQ. removeAttachCache separately edits a JSON attachment cache.
 */
package kd.tsc.tspr.business.domain.bgsurvey.service;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tspr.common.constants.bgsurvey.BackGroundSurveyConEnum;
import kd.tsc.tspr.common.constants.bgsurvey.BackgroundSurveyConst;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordChangeModel;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

public class BackgroundSurveyDomainService {

    /**
     * A new helper is created on every call, so no state is shared between the static methods.
     */
    public static HRBaseServiceHelper getServiceHelper() {

        return new HRBaseServiceHelper("tssrm_bakgroundsurvey");
    }

    // query list by appFile
    public static DynamicObject[] getBackgroundSurveysByAppFile(Long appFileId) {

        QFilter backgroundSurveyQFilter = new QFilter("appfile", "=", appFileId);
        // Sorting by creation time descending puts the newest survey of the application file
        // first.
        return getServiceHelper().query(backgroundSurveyQFilter.toArray(), " createtime desc");
    }

    // query first by appFile
    public static DynamicObject getBackgroundSurveyByAppFile(Long appFileId) {

        DynamicObject[] list = getBackgroundSurveysByAppFile(appFileId);
        if (list != null && list.length > 0) {

            // This is the most recently created survey, because of the sort order; null is
            // returned when the file has none.
            return list[0];
        }
        return null;
    }

    // query by id
    public static DynamicObject getBackgroundSurveyById(Object id) {

        return getServiceHelper().loadSingle(id);
    }

    /**
     * The result is an entry record unless the survey already has a positive id, in which case it
     * is an update record. Call this before the edited survey is saved, because the original
     * conclusion is read back from storage.
     */
    public static OprecordMessageModel getBackgroundsurveyOMM(DynamicObject backgroundsurvey) {

        OpDefEnum opDefEnum = OpDefEnum.ENTER_BGSUR_RESULT;
        DynamicObject appFile = backgroundsurvey.getDynamicObject("appfile");
        String appFileName = appFile.getString("name");
        Long appFileId = (Long) appFile.getPkValue();

        DynamicObject appFileDynamicObject = AppFileHelper.queryOne(appFileId);
        String positionName = appFileDynamicObject.getString("position.name");
        String oprtext = null;
        // A positive id means the record already exists in storage, so the operation counts as an
        // update.
        if (backgroundsurvey.getLong("id") > 0) {

            opDefEnum = OpDefEnum.UPDATE_BGSUR_RESULT;
        }
        oprtext = String.format("%s%s了应聘%s的%s%s的背调结果",
                RequestContext.get().getUserName(),
                getOperatePrefix(opDefEnum.getName()),
                positionName,
                "候选人",
                appFileName);

        OprecordMessageModel omm = getOpRecordMessageModel(appFileId, appFileName, oprtext);
        if (backgroundsurvey.getLong("id") > 0) {

            opDefEnum = OpDefEnum.UPDATE_BGSUR_RESULT;
            List<OprecordChangeModel> changeModelList = Lists.newArrayListWithCapacity(16);
            OprecordChangeModel changeModel = new OprecordChangeModel();
            changeModel.setFieldkey("cmbconclusion");
            changeModel.setFieldname("背景调查结论");

            // This reloads the stored copy by primary key, so the original conclusion is compared
            // with the unsaved value on the passed object.
            DynamicObject origin = getBackgroundSurveyById(backgroundsurvey.getPkValue());
            // valueOf needs each stored conclusion string to match an enum constant name exactly,
            // or it throws.
            changeModel.setOriginalvalue(BackGroundSurveyConEnum.valueOf(origin.getString("cmbconclusion")).getName());
            changeModel.setNewvalue(BackGroundSurveyConEnum.valueOf(backgroundsurvey.getString("cmbconclusion")).getName());
            changeModelList.add(changeModel);
            omm.setChangeList(changeModelList);
        }

        // The operation code is set last, so it reflects the entry-or-update choice made above.
        omm.setOpnumber(opDefEnum.getCode());
        return omm;
    }

    private static OprecordMessageModel getOpRecordMessageModel(Long pkValue, String appFileName, String oprtext) {

        OprecordMessageModel message = new OprecordMessageModel();
        message.setOperator(TSCRequestContext.getUserId());
        message.setOperatorname(RequestContext.get().getUserName());
        message.setOperatorrole("招聘专员");
        message.setBizobjrole("候选人");
        message.setBizobjname(appFileName);
        message.setBizentry("tssrm_bakgroundsurvey");
        // Callers pass the application file id here, so records are filed against the application
        // file rather than the survey row.
        message.setBizobj(pkValue);
        message.setOptime(HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
        message.setOprtext(oprtext);
        return message;
    }

    /**
     * The method diffs the attachment list captured before editing against the one now stored,
     * matching entries by "attPkId". For example, with origin [A,B] and new [B,C], B is removed
     * from both lists, which yields a delete record naming A and an upload record naming C.
     * Matched entries are removed from the caller's list.
     */
    public static void sendAttachOperateRecord(Long pkValue, Long appFileId, List<Map<String, Object>> originAttachments) {

        List<OprecordMessageModel> msgList = new ArrayList<>(8);
        // This reads the attachments currently saved on the survey's "attachmentpanelap" panel.
        List<Map<String, Object>> newAttachments = AttachmentServiceHelper.getAttachments("tssrm_bakgroundsurvey", pkValue, "attachmentpanelap");
        if (originAttachments != null && originAttachments.size() > 0) {

            if (newAttachments != null && newAttachments.size() > 0) {

                for (int i = 0; i < originAttachments.size(); i++) {

                    Map<String, Object> originAttach = originAttachments.get(i);
                    Long originKey = (Long) originAttach.get("attPkId");
                    for (int j = 0; j < newAttachments.size(); j++) {

                        Map<String, Object> newAttach = newAttachments.get(j);
                        Long newKey = (Long) newAttach.get("attPkId");
                        if (originKey.equals(newKey)) {

                            // The indices step back after removal, so the next iteration reads the
                            // element that shifted into the removed slot.
                            originAttachments.remove(i--);
                            newAttachments.remove(j--);
                        }
                    }
                }

                if (originAttachments != null && originAttachments.size() > 0) {

                    OprecordMessageModel omm = getAttachOperateRecordItem(appFileId, OpDefEnum.DELETE_BGSUR_REPORT, originAttachments);
                    msgList.add(omm);
                }

                if (newAttachments != null && newAttachments.size() > 0) {

                    OprecordMessageModel omm = getAttachOperateRecordItem(appFileId, OpDefEnum.UPLOAD_BGSUR_REPORT, newAttachments);
                    msgList.add(omm);
                }
            } else if (originAttachments != null && originAttachments.size() > 0) { //delete

                // No attachments remain after the edit, so every original one is recorded as
                // deleted.
                OprecordMessageModel omm = getAttachOperateRecordItem(appFileId, OpDefEnum.DELETE_BGSUR_REPORT, originAttachments);
                msgList.add(omm);
            }
        } else if (newAttachments != null && newAttachments.size() > 0) {

            // There were no original attachments, so all current ones are recorded as uploaded.
            OprecordMessageModel omm = getAttachOperateRecordItem(appFileId, OpDefEnum.UPLOAD_BGSUR_REPORT, newAttachments);
            msgList.add(omm);
        }

        // Nothing is published when the two lists held the same attachments.
        if (msgList != null && msgList.size() > 0) {

            OprecordMQ.sendOpRecordChangeMessage(msgList);
        }
    }

    public static void sendDeleteAttachOperateRecord(Long pkValue, Long appFileId, String fileName) {

        sendSingleAttachOperateRecord(pkValue, appFileId, fileName, OpDefEnum.DELETE_BGSUR_REPORT);
    }

    /**
     * Entries without "attPkId" are dropped from the caller's list. One download record then names
     * all remaining files, and nothing is sent if none remain.
     */
    public static void sendDownloadOperateRecord(Long pkValue, Long appFileId, List<Map<String, Object>> attachments) {

        if (attachments != null && attachments.size() > 0) {

            for (int i = 0; i < attachments.size(); i++) {

                Object attPkId = attachments.get(i).get("attPkId");
                if (attPkId == null) {
                    attachments.remove(i--);
                }
            }

            if (attachments != null && attachments.size() > 0) {

                List<OprecordMessageModel> msgList = new ArrayList<>(8);
                OprecordMessageModel omm = getAttachOperateRecordItem(appFileId, OpDefEnum.DOWNLOAD_BGSUR_REPORT, attachments);
                msgList.add(omm);
                OprecordMQ.sendOpRecordChangeMessage(msgList);
            }
        }
    }

    /**
     * Builds the same report text as the list variant, but for one named file, and sends it
     * immediately as a single-item list.
     */
    public static void sendSingleAttachOperateRecord(Long pkValue, Long appFileId, String fileName, OpDefEnum opDefEnum) {

        DynamicObject appFileDynamicObject = AppFileHelper.queryOne(appFileId);
        String appFileName = appFileDynamicObject.getString("name");
        String positionName = appFileDynamicObject.getString("position.name");
        String oprtext = String.format("%s%s了应聘%s的%s%s的背调报告",
                RequestContext.get().getUserName(),
                getOperatePrefix(opDefEnum.getName()),
                positionName,
                "候选人",
                appFileName);
        StringBuilder buf = new StringBuilder();
        buf.append(oprtext);
        buf.append("《");
        buf.append(fileName);
        buf.append("》");

        OprecordMessageModel omm = getOpRecordMessageModel(appFileId, appFileName, buf.toString());
        omm.setOpnumber(opDefEnum.getCode());
        List<OprecordMessageModel> msgList = new ArrayList<>(8);
        msgList.add(omm);
        OprecordMQ.sendOpRecordChangeMessage(msgList);
    }

    /**
     * Parses the cached JSON array, drops entries whose "uid" equals the given uid, and returns
     * the array re-serialized. The result is an empty string when the input is null or parses to
     * null.
     */
    public static String removeAttachCache(String uid, String attachJson) {

        String attachCache = "";
        if (attachJson != null) {

            List<Map<String, Object>> originAttachments = (List<Map<String, Object>>) JSON.parse(attachJson);
            if (originAttachments != null) {

                for (int j = 0; j < originAttachments.size(); j++) {

                    Map<String, Object> originAttachment = originAttachments.get(j);
                    // uid must be non-null, since equals is called on it.
                    if (uid.equals(originAttachment.get("uid"))) {

                        originAttachments.remove(j);
                    }
                }
                attachCache = JSON.toJSONString(originAttachments);
            }
        }

        return attachCache;
    }

    /**
     * File names are wrapped in 《》 and joined by OPERATION_REPORT_SPLIT. For example, two files a
     * and b give 《a》, the separator, then 《b》, all appended to the sentence.
     */
    private static OprecordMessageModel getAttachOperateRecordItem(Long appFileId, OpDefEnum opDefEnum, List<Map<String, Object>> newAttachments) {

        DynamicObject appFileDynamicObject = AppFileHelper.queryOne(appFileId);
        String appFileName = appFileDynamicObject.getString("name");
        String positionName = appFileDynamicObject.getString("position.name");
        String oprtext = String.format("%s%s了应聘%s的%s%s的背调报告",
                RequestContext.get().getUserName(),
                getOperatePrefix(opDefEnum.getName()),
                positionName,
                "候选人",
                appFileName);
        StringBuilder buf = new StringBuilder();
        buf.append(oprtext);
        for (int i = 0; i < newAttachments.size(); i++) {

            Map<String, Object> map = newAttachments.get(i);
            buf.append("《");
            buf.append(String.valueOf(map.get("name")));
            buf.append("》");

            // The separator goes only between names, never after the last one.
            if (i < newAttachments.size() - 1) {

                buf.append(BackgroundSurveyConst.OPERATION_REPORT_SPLIT);
            }
        }

        OprecordMessageModel omm = getOpRecordMessageModel(appFileId, appFileName, buf.toString());
        omm.setOpnumber(opDefEnum.getCode());
        return omm;
    }

    // first two characters of the operation name, used as the verb in record texts
    private static String getOperatePrefix(String operateType) {

        if (operateType != null) {

            // The operation name must have at least two characters, otherwise substring throws.
            return operateType.substring(0, 2);
        }
        return operateType;
    }
}
