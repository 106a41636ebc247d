/*
 * Writes interview operation records. Each public method turns one or more application-file
 * records into message models through IntvORBasicService and sends them in one batch. The
 * exception is getHastenReplyOM, which only returns its model. The text comes from an ORStructText
 * template filled with operator, candidate name, interview title and, where needed, status or
 * refusal reasons. The operator name is the current request's user for staff actions, the
 * candidate's own name for sign-in and replies, and the fixed label "系统" for the automatic path.
 */
package kd.tsc.tspr.business.domain.intv.service.oprecord;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tspr.common.enums.oprecord.ORStructText;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.EvalResultEnum;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * 面试操作记录服务类
 */
public class IntvOpRecordService {

    private static final Log logger = LogFactory.getLog(IntvOpRecordService.class);
    public static IntvOpRecordService getInstance() {
        return IntvOpRecordService.Instance.INTV_OP_RECORD_SERVICE;
    }
    private static class Instance {
        private static final IntvOpRecordService INTV_OP_RECORD_SERVICE = new IntvOpRecordService();
    }

    private IntvOpRecordService() {
    }

    /**
     * Holds the shared basic-service singleton; it is assigned when this service's single instance
     * is constructed.
     */
    private final IntvORBasicService intvORBasicService = IntvORBasicService.getInstance();

    /**
     * 面试操作记录公共方法
     * @param candates 简历对象
     * @param opDefEnum 操作记录类型标识
     * @param orStructText 结构化文本描述类型标识
     * @param title 任务名称
     */
    public void intvCommonOR(List<DynamicObject> candates, OpDefEnum opDefEnum, ORStructText orStructText, String title) {
        // The capacity of 16 is only a starting size; the list grows if more candidates are
        // passed.
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);
        for (DynamicObject candate : candates) {
            String candateName = candate.getString("name");
            // The template receives three values in this order: current user name, candidate name
            // and task title.
            String opText = intvORBasicService.getORStructText(orStructText, RequestContext.get().getUserName(), candateName, title);
            modelList.add(intvORBasicService.getOpRecordModel(RequestContext.get().getUserName(), candate, opDefEnum, opText));
        }
        // All models go out in one call; an empty candidate list still calls the sender, with an
        // empty list.
        intvORBasicService.sendStdRsmOpRecord(modelList);
    }

    /**
     * 撤销面试记录
     * @param appFileTaskList 安排任务
     * @param opDefEnum 操作记录枚举常量类
     * @param orStructText 文本常量
     */
    public void cancelIntvOR(List<DynamicObject> appFileTaskList, OpDefEnum opDefEnum, ORStructText orStructText) {
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);
        for (DynamicObject dynamicObject : appFileTaskList) {
            // Each arranged task links to the candidate's application, which supplies the name and
            // the record id for the model, and to the arranged interview, which supplies the
            // title.
            DynamicObject application = dynamicObject.getDynamicObject("application");
            String candateName = application.getString("name");
            String interviewtitle = dynamicObject.getDynamicObject("argintv").getString("interviewtitle");

            String opText = intvORBasicService.getORStructText(orStructText, RequestContext.get().getUserName(), candateName, interviewtitle);
            modelList.add(intvORBasicService.getOpRecordModel(RequestContext.get().getUserName(), application, opDefEnum, opText));
        }
        intvORBasicService.sendStdRsmOpRecord(modelList);
    }

    /**
     * 催促回复操作记录
     * @param appFile 简历
     * @param title 面试主题
     */
    public OprecordMessageModel getHastenReplyOM(DynamicObject appFile, String title) {
        String candateName = appFile.getString("name");
        String opText = intvORBasicService.getORStructText(ORStructText.HASTEN_REPLY_INTV, RequestContext.get().getUserName(), candateName, title);
        return intvORBasicService.getOpRecordModel(RequestContext.get().getUserName(), appFile, OpDefEnum.HASTEN_REPLY_INTV, opText);
    }

    /**
     * 面试签到操作记录
     * @param dynamicObject 简历
     * @param title 面试标题
     * @param status 状态
     */
    public void signInOR(DynamicObject dynamicObject, String title, String status) {
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);
        // The candidate is both the operator name and the first template value, followed by title
        // and status.
        String opText = intvORBasicService.getORStructText(ORStructText.SIGN_IN_INTV, dynamicObject.getString("name"), title, status);
        modelList.add(intvORBasicService.getOpRecordModel(dynamicObject.getString("name"), dynamicObject, OpDefEnum.SIGN_IN_INTV, opText));
        intvORBasicService.sendStdRsmOpRecord(modelList);
    }

    /**
     * 修改面试公共
     * @param dynamicObject 简历
     * @param status 状态
     * @param opDefEnum 操作记录枚举类
     * @param orStructText 结构化文本
     * @param title 面试标题
     */
    public void modifyCommonOR(DynamicObject dynamicObject, String status,  OpDefEnum opDefEnum, ORStructText orStructText, String title) {
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);
        String candateName = dynamicObject.getString("name");
        // The template here takes four values: current user, candidate name, title, then status.
        String opText = intvORBasicService.getORStructText(orStructText, RequestContext.get().getUserName(),candateName, title, status);
        modelList.add(intvORBasicService.getOpRecordModel(RequestContext.get().getUserName(), dynamicObject, opDefEnum, opText));
        intvORBasicService.sendStdRsmOpRecord(modelList);
    }

    /**
     * 自动路径操作记录
     * @param dynamicObject 候选人简历
     * @param status 状态
     * @param title 面试标题
     */
    public void autoPathOR(DynamicObject dynamicObject, String status, String title) {
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);
        String candateName = dynamicObject.getString("name");
        // No user name appears in the text. The record uses the GENERAL_EVA_INTV code while its
        // text comes from the separate GENERAL_EVA_INTV_AUTO template.
        String opText = intvORBasicService.getORStructText(ORStructText.GENERAL_EVA_INTV_AUTO, candateName, title, status);
        modelList.add(intvORBasicService.getOpRecordModel("系统", dynamicObject, OpDefEnum.GENERAL_EVA_INTV, opText));
        intvORBasicService.sendStdRsmOpRecord(modelList);
    }

    /**
     * 同意参加答复操作记录
     * @param dynamicObject 简历
     * @param title 面试主题
     */
    public void replyAcceptOR(DynamicObject dynamicObject, String title) {
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);
        String candateName = dynamicObject.getString("name");
        // The reply value is the fixed word "参加", passed as the template's third value after
        // candidate name and title.
        String opText = intvORBasicService.getORStructText(ORStructText.REPLY_INTV, candateName, title, "参加");
        modelList.add(intvORBasicService.getOpRecordModel(candateName, dynamicObject, OpDefEnum.REPLY_INTV, opText));
        intvORBasicService.sendStdRsmOpRecord(modelList);
    }

    /**
     * 拒绝参加答复操作记录
     * @param dynamicObject 简历
     * @param refusereson 拒绝原因
     * @param refusalcause 拒绝的其他原因描述
     * @param title 面试标题
     */
    public void replyRefuseOR(DynamicObject dynamicObject, DynamicObjectCollection refusereson, String refusalcause, String title) {
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);
        String candateName = dynamicObject.getString("name");

        StringBuilder stringBuilder = new StringBuilder();
        String reasons;
        // When free-text cause is present, the listed option "其他原因不能参加" is dropped from its
        // position and re-added at the end with the cause. For example, [A, 其他原因不能参加] with cause
        // "ill" gives "A；其他原因不能参加，ill".
        if (null != refusalcause && refusalcause.length() != 0) {
            for (DynamicObject rdy : refusereson) {
                String reason = rdy.getDynamicObject("fbasedataid").getString("description");
                if (!reason.equals("其他原因不能参加")) {
                    stringBuilder.append(reason);
                    stringBuilder.append("；");
                }
            }
            stringBuilder.append("其他原因不能参加，");
            stringBuilder.append(refusalcause);
            reasons = stringBuilder.toString();
        } else {
            // Without a cause, every selected description is joined with "；". For example, [A, B]
            // builds "A；B；" before trimming.
            for (DynamicObject rdy : refusereson) {
                String reason = rdy.getDynamicObject("fbasedataid").getString("description");
                stringBuilder.append(reason);
                stringBuilder.append("；");
            }
            // Drops the one trailing "；". If the builder is empty, the result is "", so an empty
            // reason collection yields an empty reasons value.
            reasons = stringBuilder.length() == 0 ? "" : stringBuilder.substring(0, stringBuilder.toString().length() - 1);
        }
        String opText = intvORBasicService.getORStructText(ORStructText.REPLY_INTV_OTHER, candateName, title, "不参加", reasons);
        modelList.add(intvORBasicService.getOpRecordModel(candateName, dynamicObject, OpDefEnum.REPLY_INTV, opText));
        intvORBasicService.sendStdRsmOpRecord(modelList);
    }

    /**
     * 面试评估操作记录
     * @param objectList 面试评估数据
     */
    public void intvOp(List<DynamicObject> objectList) {

        // The list is sized to the input, since exactly one model is added per evaluation.
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(objectList.size());

        objectList.forEach(intvevl -> {
            DynamicObject affFile = intvevl.getDynamicObject("application");
            String appFileName = affFile.getString("name");
            String evaluator = TSCRequestContext.getUserName();
            String interviewerName = intvevl.getDynamicObject("interviewer").getString("name");
            // Converts the stored result code into the text placed in the record through
            // EvalResultEnum.valuesOf.
            String intvRsl = EvalResultEnum.valuesOf(intvevl.getString("intvevlrslt"));
            String intvTitle = intvevl.getDynamicObject("argintv").getString("interviewtitle");
            long interviewerID = intvevl.getDynamicObject("interviewer").getLong("id");

            String opText = "";
            // If the current user is the assigned interviewer, the four-value self-evaluation
            // template is used. Otherwise the evaluation was entered for the interviewer, and the
            // five-value template puts the evaluator first.
            if (TSCRequestContext.getUserId() == interviewerID) {
                opText = intvORBasicService.getORStructText(ORStructText.EVALUATE_INTV, interviewerName, appFileName, intvTitle, intvRsl);
            } else {
                opText = intvORBasicService.getORStructText(ORStructText.ALTERNATIVE_EVA_INTV, evaluator, interviewerName, appFileName, intvTitle, intvRsl);
            }
            // The operator name is always the current user, whichever template was chosen.
            modelList.add(intvORBasicService.getOpRecordModel(evaluator, affFile, OpDefEnum.EVALUATE_INTV, opText));
            logger.info("interviewerID:{}", interviewerID);
        });
        intvORBasicService.sendStdRsmOpRecord(modelList);
    }
}
