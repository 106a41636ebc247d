/*
 * Builds operation-log messages for candidate application files during hiring steps and publishes
 * them to a message queue. One eagerly created instance maps each supported OpDefEnum to a handler
 * method. sendOpRecord looks up the handler for the given operation. The handler loads the
 * application files by ID and makes one message per file, stamped with the current user, the time
 * and the operation code. It fills in a localized description via String.format and returns the
 * list for sending. Handlers differ in the format string they use, where the operation word sits
 * among the format arguments, and whether per-file jump parameters and supplementary text are
 * applied.
 */
package kd.tsc.tspr.business.domain.hire.common;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;
import kd.tsc.tsrbs.common.utils.TSCBaseUtils;

public class HireOpRecordService {

    private static final Log LOG = LogFactory.getLog(HireOpRecordService.class);

    /**
     * Keys looked up inside the per-file page map, which is the value stored in params under the
     * application file ID as a string. The first three are copied onto the message as jump data,
     * and HAVEEDIT decides whether an extra edit record is added.
     */
    private final static String CLICKNUMBER = "clicknumber";
    private final static String SKIPFORMID = "skipFormId";
    private final static String SKIPPKID = "skipPKId";
    private final static String HAVEEDIT = "haveEdit";

    /**
     * Created eagerly, and textually before the static block. Its instance fields, including every
     * handler method reference, are therefore set before the static block registers them.
     */
    private final static HireOpRecordService INSTANCE = new HireOpRecordService();


    //操作类型与操作记录生成函数的映射
    private final Map<OpDefEnum, OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>>>
            consumerMap = Maps.newHashMap();
    /**
     * Each handler is held as a bound method reference so the static block can register it in
     * consumerMap. All handlers share one five-argument signature, so sendOpRecord can call any of
     * them the same way, even those that ignore supplementMap or params.
     */
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>>
            hireRecInitiate = this::hireRecInitiateOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>>
            recommendFeedBack = this::recommendFeedBackOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>>
            hireJobRankInit = this::hireJobRankInitOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>>
            jobRankTaskFeedBack = this::jobRankTaskFeedBackOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>>
            directHireJobRank = this::directHireJobRankOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>>
            editHireJobRank = this::editHireJobRankOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>>
            cancelJobRank = this::cancelJobRankOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>>
            directSalary = this::directSalaryOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>>
            hireSalaryTask = this::hireSalaryTaskOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>>
            salaryTaskFeedBack = this::salaryTaskFeedBackOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>>
            editSalary = this::editSalaryOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>>
            revokeSalaryTask = this::revokeSalaryTaskOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>>
            editEmployAppForm = this::editEmployAppFormOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>>
            hireApproval = this::hireApprovalOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>>
            revokeEmployAppForm = this::revokeEmployAppFormOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>>
            subEffEmpAppForm = this::subEffEmpAppFormOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>>
            abandonEmpAppForm = this::abandonEmpAppFormOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>>
            deleteEmpAppForm = this::deleteEmpAppFormOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>>
            extEmpAppForm = this::extEmpAppFormOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>>
            agreeEmpExamine = this::agreeEmpExamineOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>>
            disagreeEmpExamine = this::disagreeEmpExamineOpRecord;


    static {
        // consumerMap is filled only here, during class initialization, and the shown code only
        // reads it afterwards. An OpDefEnum not registered here makes sendOpRecord do nothing.
        INSTANCE.consumerMap.put(OpDefEnum.HIRE_REC_INITIATE, INSTANCE.hireRecInitiate);
        INSTANCE.consumerMap.put(OpDefEnum.EMPLOY_CONFIRM_FEEDBACK, INSTANCE.recommendFeedBack);
        INSTANCE.consumerMap.put(OpDefEnum.HIRE_JOB_RANK_INIT, INSTANCE.hireJobRankInit);
        INSTANCE.consumerMap.put(OpDefEnum.HIRE_JOB_RANK_INTSING_FEEDBACK, INSTANCE.jobRankTaskFeedBack);
        INSTANCE.consumerMap.put(OpDefEnum.HIRE_JOB_RANK_INITSING, INSTANCE.directHireJobRank);
        INSTANCE.consumerMap.put(OpDefEnum.EDIT_HIRE_JOB_RANK_INTS, INSTANCE.editHireJobRank);
        INSTANCE.consumerMap.put(OpDefEnum.REVOKE_HIRE_JOB_RANK_INTS, INSTANCE.cancelJobRank);
        INSTANCE.consumerMap.put(OpDefEnum.DIRECT_SALARY, INSTANCE.directSalary);
        INSTANCE.consumerMap.put(OpDefEnum.HIRE_SALARY_TASK, INSTANCE.hireSalaryTask);
        INSTANCE.consumerMap.put(OpDefEnum.SALARY_TASK_FEEDBACK, INSTANCE.salaryTaskFeedBack);
        INSTANCE.consumerMap.put(OpDefEnum.EDIT_SALARY, INSTANCE.editSalary);
        INSTANCE.consumerMap.put(OpDefEnum.REVOKE_SALARY_TASK, INSTANCE.revokeSalaryTask);
        INSTANCE.consumerMap.put(OpDefEnum.EDIT_EMPLOY_APPFORM, INSTANCE.editEmployAppForm);
        INSTANCE.consumerMap.put(OpDefEnum.HIRE_APPROVAL, INSTANCE.hireApproval);
        INSTANCE.consumerMap.put(OpDefEnum.REVOKE_EMPLOY_APPFORM, INSTANCE.revokeEmployAppForm);
        INSTANCE.consumerMap.put(OpDefEnum.SUB_EFF_EMP_APPFORM, INSTANCE.subEffEmpAppForm);
        INSTANCE.consumerMap.put(OpDefEnum.ABANDON_EMP_APPFORM, INSTANCE.abandonEmpAppForm);
        INSTANCE.consumerMap.put(OpDefEnum.DELETE_EMP_APPFORM, INSTANCE.deleteEmpAppForm);
        INSTANCE.consumerMap.put(OpDefEnum.EXT_EMP_APPFORM, INSTANCE.extEmpAppForm);
        INSTANCE.consumerMap.put(OpDefEnum.AGREE_EMP_EXAMINE, INSTANCE.agreeEmpExamine);
        INSTANCE.consumerMap.put(OpDefEnum.DISAGREE_EMP_EXAMINE, INSTANCE.disagreeEmpExamine);
    }

    public static HireOpRecordService getInstance() {
        return INSTANCE;
    }

    /**
     * The private constructor leaves getInstance as the only way to reach the mapped handlers.
     */
    private HireOpRecordService() {
    }

    /**
     * @param roleName          操作角色
     * @param opDefEnum         操作定义
     * @param appFileIdList     应聘档案ID
     * @param supplementMap     按应聘档案ID提供的附加描述，若无则为null
     * @param params            操作记录附加参数，按应聘档案ID存放{clicknumber:跳转序号，skipFormId:跳转单据，skipPKId:跳转单据PK，haveEdit:是否发生过编辑}
     */
    public void sendOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList, Map<Long, String> supplementMap, Map<String, Object> params) {
        // supplementMap is not included in this log line; only the role, operation, IDs and params
        // are.
        LOG.info("HireOpRecordService_sendOpRecord_params：{},{},{},{}", roleName, opDefEnum, appFileIdList, params);
        OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>> opRecConsumer =
                consumerMap.get(opDefEnum);
        // If no handler is registered for the operation, no message is built or sent, and nothing
        // beyond the line above is logged.
        if (opRecConsumer != null) {
            // Building the list happens outside the try block. An exception raised while loading
            // application files or formatting text therefore reaches the caller rather than being
            // logged here.
            List<OprecordMessageModel> msgList = opRecConsumer
                    .getOpRecordList(roleName, opDefEnum, appFileIdList, supplementMap, params);
            LOG.info("HireOpRecordService_sendOpRecordMQ." + "msgList：{}", msgList);
            // Only KDException from sending is caught and logged, so a failed send does not fail
            // the business operation. Any other runtime exception still propagates.
            try {
                OprecordMQ.sendOpRecordChangeMessage(msgList);
            } catch (KDException ex) {
                LOG.error("OprecordMQ.sendOpRecordChangeMessage.error:", ex);
            }
        }
    }

    /**
     * 生成操作记录内容
     */

    //录用推荐发起
    private List<OprecordMessageModel> hireRecInitiateOpRecord(String roleName, OpDefEnum opDefEnum,
                                                               List<Long> appFileIdList, Map<Long, String> supplementMap, Map<String, Object> params) {
        // Uses the plain three-argument path. supplementMap and params are ignored, so these
        // messages carry no jump fields.
        String descFmt = HireOpRecordKDStringHelper.hireRecInitiateOpRecordDesc();
        return getOpRecordMessageModel(roleName, opDefEnum, appFileIdList, descFmt);
    }

    //推荐反馈
    private List<OprecordMessageModel> recommendFeedBackOpRecord(String roleName, OpDefEnum opDefEnum,
                                                                 List<Long> appFileIdList, Map<Long, String> supplementMap, Map<String, Object> params) {
        String descFmt = HireOpRecordKDStringHelper.getHireRecommendOpRecordDesc();
        return getOpRecordMessageModel(roleName, opDefEnum, appFileIdList, descFmt);
    }

    //职级发起
    private List<OprecordMessageModel> hireJobRankInitOpRecord(String roleName, OpDefEnum opDefEnum,
                                                               List<Long> appFileIdList, Map<Long, String> supplementMap, Map<String, Object> params) {
        String descFmt = HireOpRecordKDStringHelper.hireJobRankInitOpRecordDesc();
        return getOpRecordMessageModel(roleName, opDefEnum, appFileIdList, descFmt);
    }

    //职级任务反馈
    private List<OprecordMessageModel> jobRankTaskFeedBackOpRecord(String roleName, OpDefEnum opDefEnum,
                                                                   List<Long> appFileIdList, Map<Long, String> supplementMap, Map<String, Object> params) {
        String descFmt = HireOpRecordKDStringHelper.jobRankTaskFeedBackOpRecordDesc();
        return getOpRecordMessageModel(roleName, opDefEnum, appFileIdList, descFmt);
    }

    //直接执行-职级
    private List<OprecordMessageModel> directHireJobRankOpRecord(String roleName, OpDefEnum opDefEnum,
                                                                 List<Long> appFileIdList, Map<Long, String> supplementMap, Map<String, Object> params) {
        // Same plain path as the initiate handlers, with the format text fetched inline. No jump
        // data or supplementary text is applied.
        return getOpRecordMessageModel(roleName, opDefEnum, appFileIdList, HireOpRecordKDStringHelper.directHireJobRankOpRecordDesc());
    }

    //编辑-职级
    private List<OprecordMessageModel> editHireJobRankOpRecord(String roleName, OpDefEnum opDefEnum,
                                                               List<Long> appFileIdList, Map<Long, String> supplementMap, Map<String, Object> params) {
        // Two formats are needed. getEditOpRecordMessage picks editDescWithField when
        // supplementMap has text for a file, and editDesc otherwise.
        String editDesc = HireOpRecordKDStringHelper.editHireJobRankOpRecordDesc();
        String editDescWithField = HireOpRecordKDStringHelper.editHireJobRankWithFieldOpRecordDesc();
        return getOpRecordMessageModelWithOPField(roleName, opDefEnum,
                HireOpRecordKDStringHelper.editStr(), appFileIdList, editDesc, editDescWithField, supplementMap, params);
    }

    //取消-职级
    private List<OprecordMessageModel> cancelJobRankOpRecord(String roleName, OpDefEnum opDefEnum,
                                                             List<Long> appFileIdList, Map<Long, String> supplementMap, Map<String, Object> params) {
        // Cancelling a job rank goes through the plain path rather than the approval-op path used
        // by the salary and form revocations. The format therefore receives no operation word and
        // the message gets no jump fields.
        return getOpRecordMessageModel(roleName, opDefEnum, appFileIdList, HireOpRecordKDStringHelper.cancelJobRankOpRecordDesc());
    }

    //直接执行-薪酬
    private List<OprecordMessageModel> directSalaryOpRecord(String roleName, OpDefEnum opDefEnum,
                                                            List<Long> appFileIdList, Map<Long, String> supplementMap, Map<String, Object> params) {
        return getOpRecordMessageModel(roleName, opDefEnum, appFileIdList, HireOpRecordKDStringHelper.directSalaryOpRecordDesc());
    }

    //薪酬发起
    private List<OprecordMessageModel> hireSalaryTaskOpRecord(String roleName, OpDefEnum opDefEnum,
                                                              List<Long> appFileIdList, Map<Long, String> supplementMap, Map<String, Object> params) {
        // Starting a salary task reuses the plain three-argument path with its own format text.
        return getOpRecordMessageModel(roleName, opDefEnum, appFileIdList, HireOpRecordKDStringHelper.hireSalaryTaskOpRecordDesc());
    }

    //薪酬反馈
    private List<OprecordMessageModel> salaryTaskFeedBackOpRecord(String roleName, OpDefEnum opDefEnum,
                                                                  List<Long> appFileIdList, Map<Long, String> supplementMap, Map<String, Object> params) {
        return getOpRecordMessageModel(roleName, opDefEnum, appFileIdList, HireOpRecordKDStringHelper.salaryTaskFeedBackOpRecordDesc());
    }

    //编辑薪酬
    private List<OprecordMessageModel> editSalaryOpRecord(String roleName, OpDefEnum opDefEnum,
                                                          List<Long> appFileIdList, Map<Long, String> supplementMap, Map<String, Object> params) {
        // Mirrors the job-rank edit handler. Only the two format strings differ, and the shared
        // edit path also copies jump fields from params.
        String editDesc = HireOpRecordKDStringHelper.editSalaryOpRecordDesc();
        String editDescWithField = HireOpRecordKDStringHelper.editSalaryWithFieldOpRecordDesc();
        return getOpRecordMessageModelWithOPField(roleName, opDefEnum,
                HireOpRecordKDStringHelper.editStr(), appFileIdList, editDesc, editDescWithField, supplementMap, params);
    }

    //取消薪酬
    private List<OprecordMessageModel> revokeSalaryTaskOpRecord(String roleName, OpDefEnum opDefEnum,
                                                                List<Long> appFileIdList, Map<Long, String> supplementMap, Map<String, Object> params) {
        // Uses the approval-op path, so the revoke word is passed as the second format argument
        // and per-file jump fields from params are applied.
        return getOpRecordMessageModelWithApprovalOP(roleName, opDefEnum, HireOpRecordKDStringHelper.revokeStr(),
                appFileIdList, HireOpRecordKDStringHelper.revokeSalaryTaskOpRecordDesc(),params);
    }

    //编辑录用申请单
    private List<OprecordMessageModel> editEmployAppFormOpRecord(String roleName, OpDefEnum opDefEnum,
                                                                 List<Long> appFileIdList, Map<Long, String> supplementMap, Map<String, Object> params) {
        // Registered under EDIT_EMPLOY_APPFORM. editOpRecordMessage builds the same kind of record
        // with the same two formats when approval or submit-effective reports an edit.
        String editDesc = HireOpRecordKDStringHelper.editEmployAppFormOpRecordDesc();
        String editDescWithField = HireOpRecordKDStringHelper.editEmployAppFormWithFieldOpRecordDesc();
        return getOpRecordMessageModelWithOPField(roleName, opDefEnum,
                HireOpRecordKDStringHelper.editStr(), appFileIdList, editDesc, editDescWithField, supplementMap, params);
    }

    //录用审批
    private List<OprecordMessageModel> hireApprovalOpRecord(String roleName, OpDefEnum opDefEnum,
                                                            List<Long> appFileIdList, Map<Long, String> supplementMap, Map<String, Object> params) {
        // Files are processed in the order returned by the query. For each file, any edit record
        // is appended before that file's approval record.
        DynamicObject[] appFiles = getAppFiles(appFileIdList);
        // The capacity is only a size hint. When edits are reported the list can grow to twice the
        // file count: for 3 files that were all edited, 6 messages result.
        List<OprecordMessageModel> msgList = Lists.newArrayListWithExpectedSize(appFiles.length);
        for (DynamicObject appFile : appFiles) {

            editOpRecordMessage(roleName, supplementMap, params, msgList, appFile);

            OprecordMessageModel message = getOpRecordMessageModel(roleName, opDefEnum, appFile, params);
            // The approval format gets operator name, position name and candidate name in that
            // order, the same order as the plain path. The message itself also carries jump fields
            // from params.
            String oprText = String.format(HireOpRecordKDStringHelper.hireApprovalOpRecordDesc(), message.getOperatorname(),
                    appFile.getString("position.name"), message.getBizobjname());
            message.setOprtext(oprText);
            msgList.add(message);
        }
        return msgList;
    }

    //发生过编辑时，额外记录一条编辑录用申请单的操作记录
    private void editOpRecordMessage(String roleName, Map<Long, String> supplementMap, Map<String, Object> params, List<OprecordMessageModel> msgList, DynamicObject appFile) {
        // The key into params is the ID as text. A file with ID 1001 is looked up under "1001", so
        // callers must key params by String, not by Long.
        long appFileId = appFile.getLong("id");
        String editDesc = HireOpRecordKDStringHelper.editEmployAppFormOpRecordDesc();
        String editDescWithField = HireOpRecordKDStringHelper.editEmployAppFormWithFieldOpRecordDesc();
        // No edit record is produced when params is null, when the file has no page map, or when
        // haveEdit is absent or false. Only an explicit Boolean true adds one.
        if(params!=null){
            // The cast assumes each value in params is a Map; any other value type causes a
            // ClassCastException here.
            Map<String, Object> pageMap = (Map<String, Object>) params.get(String.valueOf(appFileId));
            if(pageMap==null){
                return;
            }
            // The cast requires a Boolean. A String such as "true" would throw rather than count
            // as an edit.
            Boolean haveEdit = (Boolean)pageMap.get(HAVEEDIT);
            if(haveEdit!=null&&haveEdit){
                // The edit record always uses EDIT_EMPLOY_APPFORM, whatever operation triggered
                // this call. It receives the same supplementMap and params, so it can include the
                // supplementary text and jump fields of the file.
                OprecordMessageModel message = getEditOpRecordMessage(roleName, OpDefEnum.EDIT_EMPLOY_APPFORM, HireOpRecordKDStringHelper.editStr(),
                        editDesc, editDescWithField, supplementMap, params, appFile);

                msgList.add(message);
            }
        }
    }

    //取消录用
    private List<OprecordMessageModel> revokeEmployAppFormOpRecord(String roleName, OpDefEnum opDefEnum,
                                                                   List<Long> appFileIdList, Map<Long, String> supplementMap, Map<String, Object> params) {
        return getOpRecordMessageModelWithApprovalOP(roleName, opDefEnum, HireOpRecordKDStringHelper.revokeStr(),
                appFileIdList, HireOpRecordKDStringHelper.revokeEmployAppFormOpRecordDesc(), params);
    }

    //提交生效
    private List<OprecordMessageModel> subEffEmpAppFormOpRecord(String roleName, OpDefEnum opDefEnum,
                                                                List<Long> appFileIdList, Map<Long, String> supplementMap, Map<String, Object> params) {
        // Works like the approval handler: an optional edit record first, then the
        // submit-effective record for each file.
        DynamicObject[] appFiles = getAppFiles(appFileIdList);
        List<OprecordMessageModel> msgList = Lists.newArrayListWithExpectedSize(appFiles.length);
        for (DynamicObject appFile : appFiles) {
            editOpRecordMessage(roleName, supplementMap, params, msgList, appFile);
            OprecordMessageModel message = getOpRecordMessageModel(roleName, opDefEnum, appFile,params);
            // Unlike the approval format, this format takes a fixed submit-effective word as its
            // second argument, before position and candidate names.
            String oprText = String.format(HireOpRecordKDStringHelper.subEffEmpAppFormOpRecordDesc(), message.getOperatorname(),
                    HireOpRecordKDStringHelper.subEffStr(), appFile.getString("position.name"), message.getBizobjname());
            message.setOprtext(oprText);
            msgList.add(message);
        }
        return msgList;
    }

    //弃单
    private List<OprecordMessageModel> abandonEmpAppFormOpRecord(String roleName, OpDefEnum opDefEnum,
                                                                 List<Long> appFileIdList, Map<Long, String> supplementMap, Map<String, Object> params) {
        // Abandoning uses the approval-op path with the abandon word as the second format
        // argument.
        return getOpRecordMessageModelWithApprovalOP(roleName, opDefEnum, HireOpRecordKDStringHelper.abandonStr(),
                appFileIdList, HireOpRecordKDStringHelper.abandonEmpAppFormOpRecordDesc(), params);
    }

    //删除
    private List<OprecordMessageModel> deleteEmpAppFormOpRecord(String roleName, OpDefEnum opDefEnum,
                                                                List<Long> appFileIdList, Map<Long, String> supplementMap, Map<String, Object> params) {
        // Deleting follows the same approval-op path, with the delete word and delete format.
        return getOpRecordMessageModelWithApprovalOP(roleName, opDefEnum, HireOpRecordKDStringHelper.deleteStr(),
                appFileIdList, HireOpRecordKDStringHelper.deleteEmpAppFormOpRecordDesc(), params);
    }

    /**
     * Handles EXT_EMP_APPFORM through the approval-op path, with the ext word as the operation
     * argument and its own format text.
     */
    private List<OprecordMessageModel> extEmpAppFormOpRecord(String roleName, OpDefEnum opDefEnum,
                                                             List<Long> appFileIdList, Map<Long, String> supplementMap, Map<String, Object> params) {
        return getOpRecordMessageModelWithApprovalOP(roleName, opDefEnum,
                HireOpRecordKDStringHelper.extStr(), appFileIdList, HireOpRecordKDStringHelper.extEmpAppFormOpRecordDesc(), params);
    }

    //同意
    private List<OprecordMessageModel> agreeEmpExamineOpRecord(String roleName, OpDefEnum opDefEnum,
                                                               List<Long> appFileIdList, Map<Long, String> supplementMap, Map<String, Object> params) {
        // Agree and disagree share the approval-op path and differ only in the operation word and
        // format string.
        return getOpRecordMessageModelWithApprovalOP(roleName, opDefEnum, HireOpRecordKDStringHelper.agreeStr(),
                appFileIdList, HireOpRecordKDStringHelper.agreeEmpExamineOpRecordDesc(), params);
    }

    //不同意
    private List<OprecordMessageModel> disagreeEmpExamineOpRecord(String roleName, OpDefEnum opDefEnum,
                                                                  List<Long> appFileIdList, Map<Long, String> supplementMap, Map<String, Object> params) {
        return getOpRecordMessageModelWithApprovalOP(roleName, opDefEnum, HireOpRecordKDStringHelper.disagreeStr(),
                appFileIdList, HireOpRecordKDStringHelper.disagreeEmpExamineOpRecordDesc(), params);
    }

    /**
     * Plain path used by most handlers. It uses the three-argument message builder, so params
     * never reaches these messages and jump fields stay unset.
     */
    private List<OprecordMessageModel> getOpRecordMessageModel(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList, String descFmt) {
        DynamicObject[] appFiles = getAppFiles(appFileIdList);
        List<OprecordMessageModel> msgList = Lists.newArrayListWithExpectedSize(appFiles.length);
        for (DynamicObject appFile : appFiles) {
            OprecordMessageModel message = getOpRecordMessageModel(roleName, opDefEnum, appFile);
            // Format arguments are operator name, position name and candidate name, in that order.
            // A pattern with more than three specifiers would throw
            // MissingFormatArgumentException; extra arguments are ignored by String.format.
            String oprText = String.format(descFmt, message.getOperatorname(),
                    appFile.getString("position.name"), message.getBizobjname());
            message.setOprtext(oprText);
            msgList.add(message);
        }
        return msgList;
    }

    /**
     * Builds one edit-style message per loaded file. The choice between the two formats is made
     * per file, so one batch can mix both texts.
     */
    private List<OprecordMessageModel> getOpRecordMessageModelWithOPField(String roleName, OpDefEnum opDefEnum, String op, List<Long> appFileIdList, String editDesc, String editDescWithField, Map<Long, String> supplementMap,Map<String, Object> params) {
        DynamicObject[] appFiles = getAppFiles(appFileIdList);
        List<OprecordMessageModel> msgList = Lists.newArrayListWithExpectedSize(appFiles.length);
        for (DynamicObject appFile : appFiles) {
            OprecordMessageModel message = getEditOpRecordMessage(roleName, opDefEnum, op, editDesc, editDescWithField, supplementMap, params, appFile);
            msgList.add(message);
        }
        return msgList;
    }

    private OprecordMessageModel getEditOpRecordMessage(String roleName, OpDefEnum opDefEnum, String op, String editDesc, String editDescWithField, Map<Long, String> supplementMap, Map<String, Object> params, DynamicObject appFile) {
        // Goes through the params-aware builder first, so jump fields are set before the text is
        // chosen.
        OprecordMessageModel message = getOpRecordMessageModel(roleName, opDefEnum, appFile,params);
        long appFileId = appFile.getLong("id");
        String oprText;
        // supplementMap is keyed by Long, and the long ID is boxed to Long for the lookup. For
        // supplementMap {1001: "salary"}, file 1001 gets the with-field text with "salary" as the
        // fifth argument, while file 1002 gets the four-argument edit text.
        if(supplementMap!=null&&supplementMap.get(appFileId)!=null){
            // Argument order is operator name, operation word, position name, candidate name,
            // supplement. Both edit formats must follow the same order for their first four
            // specifiers.
            oprText = String.format(editDescWithField, message.getOperatorname(), op,
                    appFile.getString("position.name"), message.getBizobjname(), supplementMap.get(appFileId));
        }else {
            oprText = String.format(editDesc, message.getOperatorname(),op,
                    appFile.getString("position.name"), message.getBizobjname());
        }
        message.setOprtext(oprText);
        return message;
    }

    private List<OprecordMessageModel> getOpRecordMessageModelWithOP(String roleName, OpDefEnum opDefEnum, String op,
                                                                     List<Long> appFileIdList, String descFmt) {
        DynamicObject[] appFiles = getAppFiles(appFileIdList);
        List<OprecordMessageModel> msgList = Lists.newArrayListWithExpectedSize(appFiles.length);
        for (DynamicObject appFile : appFiles) {
            OprecordMessageModel message = getOpRecordMessageModel(roleName, opDefEnum, appFile);
            String oprText = String.format(descFmt, message.getOperatorname(),
                    appFile.getString("position.name"), message.getBizobjname(), op);
            message.setOprtext(oprText);
            msgList.add(message);
        }
        return msgList;
    }

    /**
     * Unlike the plain path, the operation word is the second format argument here, and per-file
     * jump fields from params are applied to every message.
     */
    private List<OprecordMessageModel> getOpRecordMessageModelWithApprovalOP(String roleName, OpDefEnum opDefEnum,
                                                                             String op, List<Long> appFileIdList, String desc, Map<String, Object> params) {
        DynamicObject[] appFiles = getAppFiles(appFileIdList);
        List<OprecordMessageModel> msgList = Lists.newArrayListWithExpectedSize(appFiles.length);
        for (DynamicObject appFile : appFiles) {
            OprecordMessageModel message = getOpRecordMessageModel(roleName, opDefEnum, appFile,params);
            String oprText = String.format(desc, message.getOperatorname(),
                    op, appFile.getString("position.name"), message.getBizobjname());
            message.setOprtext(oprText);
            msgList.add(message);
        }
        return msgList;
    }

    //填充附加参数
    private OprecordMessageModel getOpRecordMessageModel(String roleName, OpDefEnum opDefEnum, DynamicObject appFile,  Map<String, Object> params) {
        OprecordMessageModel message = getOpRecordMessageModel(roleName, opDefEnum, appFile);
        // A null or empty params map leaves the jump fields unset; the base message is still
        // returned.
        if(params!=null&&params.size()>0){
            long appFileId = appFile.getLong("id");
            // Same per-file lookup as in editOpRecordMessage: the ID as text selects the page map,
            // and a missing entry just skips the jump fields.
            Map<String, Object> pageMap = (Map<String, Object>) params.get(String.valueOf(appFileId));
            if(pageMap!=null){
                // Each value is cast to String. A missing key sets null, but a value of another
                // type, such as a Long PK, throws ClassCastException.
                message.setClicknumber((String)pageMap.get(CLICKNUMBER));
                message.setSkipFormId((String)pageMap.get(SKIPFORMID));
                message.setSkipPKId((String) pageMap.get(SKIPPKID));
            }
        }
        return message;
    }

    /**
     * Base builder shared by every path. It sets the fixed business entity and candidate role
     * label, the operator from the current request context, the file ID and name as the business
     * object, and the operation code.
     */
    private OprecordMessageModel getOpRecordMessageModel(String roleName, OpDefEnum opDefEnum, DynamicObject appFile) {
        OprecordMessageModel message = new OprecordMessageModel();
        message.setBizentry("tspr_appfile");
        message.setOperatorrole(roleName);
        message.setOperator(TSCRequestContext.getUserId());
        message.setOperatorname(RequestContext.get().getUserName());
        message.setBizobj(appFile.getLong("id"));
        message.setBizobjname(appFile.getString("name"));
        message.setBizobjrole("候选人");
        // The time is taken per message, so records in one batch can carry slightly different
        // times.
        message.setOptime(HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
        message.setOpnumber(opDefEnum.getCode());
        return message;
    }

    /**
     * Only the name and position properties are requested. The handlers read "name" and
     * "position.name" from the result, so those values depend on what this query loads.
     */
    private DynamicObject[] getAppFiles(List<Long> appFileIdList) {
        String selectProps = TSCBaseUtils.getSelectPropertiesString("name", "position");
        return AppFileHelper.queryAppFiles(appFileIdList, selectProps);
    }

    /**
     * 五参数的操作记录生成函数
     *
     * @param <A> 第一个参数类型
     * @param <B> 第二个参数类型
     * @param <C> 第三个参数类型
     * @param <D> 第四个参数类型
     * @param <E> 第五个参数类型
     */
    @FunctionalInterface
    private interface OpRecordFunction<A, B, C, D, E> {
        /**
         * 生成操作记录
         *
         * @param roleName      操作角色
         * @param opDefEnum     操作定义
         * @param appFileIdList 应聘档案ID
         * @param supplementMap 附加描述
         * @param params        附加参数
         * @return 生成的操作记录
         */
        List<OprecordMessageModel> getOpRecordList(A roleName, B opDefEnum, C appFileIdList, D supplementMap, E params);
    }

}
