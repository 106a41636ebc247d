/*
 * Manages on-site QA check bills ("tspr_qacheck") attached to resume application files, from
 * creation through workflow approval to being discarded. startTask saves one check bill per
 * application inside a transaction and marks the application as awaiting feedback. After that
 * transaction closes, buildTask runs on a background pool and gives each bill a free-flow process
 * ending in an audit task for the bill's handler, then writes each task id back into the bill's
 * flowtasknum. completeTask approves those tasks with the single CONSENT decision, while
 * desertQACheck marks checks DESERT and abandons their workflows through cancelTask. The remaining
 * methods build an evaluation-form tree from a questionnaire, overlay submitted answers onto it,
 * choose a form per application and open a read-only view of the newest check.
 */
package kd.tsc.tspr.business.domain.appfile.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.workflow.engine.dynprocess.freeflow.WFAuditTask;
import kd.bos.workflow.engine.dynprocess.freeflow.WFDecisionOption;
import kd.bos.workflow.engine.dynprocess.freeflow.WFParticipantEntity;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;
import kd.bos.workflow.engine.dynprocess.freeflow.WFUserTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tspr.business.domain.appfile.qacheck.QACheckKDStringHelper;
import kd.tsc.tspr.common.constants.appfile.qacheck.AppFileQACheckConstants;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.QuestionnaireHelper;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.question.IQuestionHandlerStrategy;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.question.QuestionContext;
import kd.tsc.tsrbd.common.entity.evalform.InspectDimensGroup;
import kd.tsc.tsrbd.common.entity.evalform.OptionGroup;
import kd.tsc.tsrbd.common.entity.evalform.SubjectGroup;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFAuditInfo;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFProcessInfo;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFUserInfo;
import kd.tsc.tsrbs.business.domain.workflow.service.FreeFlowImpl;
import kd.tsc.tsrbs.business.domain.workflow.service.FreeFlowInterface;
import kd.tsc.tsrbs.common.utils.TSCBaseUtils;

/**
 * <pre>
 * 现场确认帮助类
 * </pre>
 *
 */
public class AppFileQACheckHelper {

    private static final Log LOG = LogFactory.getLog(AppFileQACheckHelper.class);
    //同意
    public static final String CONSENT = "Consent";
    //流程服务
    private static final FreeFlowInterface FREE_FLOW = FreeFlowImpl.freeFlowImpl;

    /**
     * Cached pool shared by every buildTask call, so workflow creation runs off the caller's
     * thread.
     */
    private static final ThreadPool QA_CHECK_THREAD_POOL = ThreadPools.newCachedThreadPool("qacheck", "tspr");

    /**
     * Helper bound to the check entity, shared by the query, update and lookup methods below.
     */
    private static final HRBaseServiceHelper QA_HELPER = new HRBaseServiceHelper("tspr_qacheck");

    /**
     * 私有构造函数，不可实例化
     */
    private AppFileQACheckHelper() {
        // Throwing here also makes construction through reflection fail.
        throw new IllegalStateException("Utility class");
    }

    /**
     * 异步发起现场审核流程和待办
     *
     * @param billDyns 单据
     */
    public static void buildTask(DynamicObject[] billDyns, String targetPage, String billPage) {
        // The caller returns before any workflow exists. Any RuntimeException is only logged, so
        // the caller is never told when a process or the flowtasknum write-back did not happen.
        QA_CHECK_THREAD_POOL.execute(() -> {
            try {
                // Bill id mapped to its audit task id; the write-back after the loop uses it to
                // fill flowtasknum.
                Map<Long, String> idAndFreeWorkMap = Maps.newHashMapWithExpectedSize(billDyns.length);
                List<Long> billIds = Lists.newArrayListWithExpectedSize(billDyns.length);
                for (DynamicObject billDyn : billDyns) {
                    String name = billDyn.getString("appfile.name");
                    // Each bill gets its own process with the chain process, user task, audit
                    // task. The bill number, id and applicant name link the process back to the
                    // bill.
                    WFProcess wfProcess = FREE_FLOW.initProcess(
                            WFProcessInfo.init().setEntraBill(billDyn.getString("billno"))
                                    .setEntraBillId(billDyn.getString("id"))
                                    .setEntraBillName(name));
                    WFUserTask wfUserTask = FREE_FLOW.initWFUserTask(wfProcess, WFUserInfo.init());
                    wfProcess.addNextNode(wfUserTask);

                    //审核节点参与人
                    List<WFParticipantEntity> participant = Lists.newArrayListWithExpectedSize(1);
                    //待办参与人员
                    DynamicObject person = billDyn.getDynamicObject("handler");
                    // The handler is required. A null handler raises an exception that the outer
                    // catch logs, which ends the loop and skips the write-back for the whole
                    // batch.
                    String personId = person.getString("id");
                    WFParticipantEntity paritcipant = new WFParticipantEntity();
                    paritcipant.setType("person");
                    paritcipant.setValue(personId);
                    participant.add(paritcipant);
                    LOG.debug("AppFileQACheckHelper.buildTask.send.personId:{}", personId);

                    //审核待办地址
                    Map<String, Object> extPropMap = Maps.newHashMapWithExpectedSize(1);
                    Map<String, String> extPropMapDetail = Maps.newHashMapWithExpectedSize(1);
                    // The to-do carries targetPage under properties.processingPage, while billPage
                    // is used as the form key of the audit task.
                    extPropMapDetail.put("processingPage", targetPage);
                    extPropMap.put("properties", extPropMapDetail);
                    WFAuditInfo wfAuditInfo = WFAuditInfo.init()
                            .setParticipant(participant)
                            .setFormKey(billPage)
                            .setExtProps(extPropMap)
                            .setDecisionOptions(initWFDecisionOptions());
                    WFAuditTask wfAuditTask = FREE_FLOW.initWFAuditTask(wfProcess, wfAuditInfo);
                    wfUserTask.addNextNode(wfAuditTask);
                    // This audit task id is the value completeTask later reads from flowtasknum to
                    // finish the task.
                    idAndFreeWorkMap.put(billDyn.getLong("id"), wfAuditTask.getId());
                    billIds.add(billDyn.getLong("id"));
                    // The process starts under the bill's id as its business key, with the
                    // operation "submit" and an empty variable map.
                    FREE_FLOW.startFreeFlow(billPage, wfProcess.getEntraBillId(), wfProcess, "submit", Maps.newHashMap());
                }
                // The bills are reloaded by id only after every process has started, and all of
                // them are written in one update. An id that does not load is skipped.
                HRBaseServiceHelper helper = new HRBaseServiceHelper(billPage);
                DynamicObject[] upDateDyns = helper.loadDynamicObjectArray(new QFilter("id", "in", billIds).toArray());
                for (DynamicObject upDateDyn : upDateDyns) {
                    upDateDyn.set("flowtasknum", idAndFreeWorkMap.get(upDateDyn.getLong("id")));
                }
                helper.update(upDateDyns);
            } catch (RuntimeException ex) {
                LOG.error("AppFileQACheckHelper.buildTask.error", ex);
            }
        });
    }

    /**
     * 自由流决策选项
     *
     * @return 决策选项集合
     */
    private static List<WFDecisionOption> initWFDecisionOptions() {
        // One approving option that is also the default. Its number CONSENT is the decision
        // completeTask submits, and its name is filled only for zh_CN.
        List<WFDecisionOption> decisionOptions = Lists.newArrayListWithExpectedSize(1);
        WFDecisionOption agreeOption = new WFDecisionOption();
        agreeOption.setAuditType("approve");
        agreeOption.setDefaultDecision(true);
        agreeOption.setNumber(CONSENT);
        LocaleString localeString = new LocaleString();
        localeString.put(Lang.zh_CN.name(), AppFileResManagerHelper.getSubmitDesc());
        agreeOption.setName(localeString);
        decisionOptions.add(agreeOption);
        return decisionOptions;
    }

    /**
     * 完成现场审核待办
     *
     * @param billIds 单据ID集合
     * @param entity  单据标识
     */
    public static void completeTask(List<Long> billIds, String entity) {
        // Only id and flowtasknum are queried. Each bill found has its task completed by the
        // current user with CONSENT and the submit description; ids that match no bill are
        // ignored.
        DynamicObject[] billDyns = ServiceHelperCache.getHrBaseServiceHelper(entity)
                .query("id,flowtasknum",
                        new QFilter("id", "in", billIds).toArray());
        for (DynamicObject billDyn : billDyns) {
            FREE_FLOW.completeTask(billDyn.getString("id"), billDyn.getString("flowtasknum"),
                    TSCRequestContext.getUserId(), AppFileQACheckHelper.CONSENT,
                    AppFileResManagerHelper.getSubmitDesc(), false);
        }
    }

    /**
     * 作废现场问答任务
     *
     * @param billIds 单据ID
     */
    public static void cancelTask(List<Long> billIds) {
        // The try wraps the whole loop, so a failure on one id stops the remaining ids. The error
        // is logged and not rethrown.
        try {
            for (Long billId : billIds) {
                // The business key is the bill id as a string, the same value buildTask gave the
                // process as its entry bill id.
                WorkflowServiceHelper.abandonByBusienssKey(String.valueOf(billId));
            }
        } catch (RuntimeException cancelEx) {
            LOG.error("cancelTask.error:", cancelEx);
        }
    }

    /**
     * 获取评估表的配置数据
     *
     * @param evlId 评估表ID
     */
    public static List<InspectDimensGroup> getEvlConfigData(long evlId) {
        // The subjects and options lists are scratch buffers reused for every dimension and
        // question. Each one is copied into a sorted list and then cleared, so entries never carry
        // over to the next group.
        DynamicObject[] inspects = QuestionnaireHelper.findInspectDimOpByQuestionnaireId(String.valueOf(evlId));
        List<InspectDimensGroup> evalForm = new ArrayList<>(inspects.length);
        List<SubjectGroup> subjects = new ArrayList<>();
        List<OptionGroup> options = new ArrayList<>();
        for (DynamicObject inspect : inspects) {
            InspectDimensGroup inspectDimensGroup = new InspectDimensGroup();
            inspectDimensGroup.setId(inspect.getString("id"));
            inspectDimensGroup.setTitle(inspect.getString("name"));
            inspectDimensGroup.setDescription(inspect.getString("description"));
            inspectDimensGroup.setIndex(inspect.getInt("index"));

            DynamicObjectCollection questionentry = inspect.getDynamicObjectCollection("questionentry");
            for (DynamicObject question : questionentry) {
                handleQuestion(subjects, options, question);
            }
            // The stream copy is taken before the clear below, so the dimension keeps its
            // questions, ordered by index.
            inspectDimensGroup.setContent(subjects.stream()
                    .sorted(Comparator.comparing(SubjectGroup::getIndex))
                    .collect(Collectors.toList()));
            subjects.clear();
            evalForm.add(inspectDimensGroup);
        }
        // Dimensions are returned ordered by index. For example, loaded indexes 3 and 1 come back
        // as 1, 3.
        return evalForm.stream()
                .sorted(Comparator.comparing(InspectDimensGroup::getIndex))
                .collect(Collectors.toList());
    }

    /**
     * 处理单个问题
     *
     * @param subjects 单个检测项
     * @param options  检测项所有选项
     * @param question 问题
     */
    private static void handleQuestion(List<SubjectGroup> subjects, List<OptionGroup> options, DynamicObject question) {
        // Copies one question into a SubjectGroup. Its questiontype must have a strategy in
        // QuestionContext's map, whose question type name becomes the subject type; a type without
        // one fails on the cast result. Its options are appended to the shared options buffer.
        SubjectGroup subjectGroup = new SubjectGroup();
        subjectGroup.setqId(question.getString("id"));
        subjectGroup.setqTitle(question.getString("questioncontent"));
        subjectGroup.setqDesc(question.getString("questiondesc"));
        subjectGroup.setIsReqComment(question.getBoolean("requiredcomment"));
        subjectGroup.setIsRequired(question.getBoolean("required"));
        //题目类型转换
        subjectGroup.setType(((IQuestionHandlerStrategy) QuestionContext.getStrategyMap()
                .get(question.getString("questiontype"))).getQuestionTypeName());
        subjectGroup.setIsHaveComment(question.getBoolean("enablecomment"));
        subjectGroup.setIndex(question.getInt("seq"));

        // Options are ordered by their seq value. For example, seqs 2, 1 produce items ordered 1,
        // 2, and the buffer is emptied for the next question.
        DynamicObjectCollection optionsubentry = question.getDynamicObjectCollection("optionsubentry");
        for (DynamicObject option : optionsubentry) {
            OptionGroup optionGroup = new OptionGroup();
            optionGroup.setsId(option.getString("id"));
            optionGroup.setName(option.getString("optionname"));
            optionGroup.setIndex(option.getInt("seq"));
            options.add(optionGroup);
        }
        subjectGroup.setItems(options.stream()
                .sorted(Comparator.comparing(OptionGroup::getIndex))
                .collect(Collectors.toList()));
        options.clear();
        subjects.add(subjectGroup);
    }

    /**
     * 渲染已提交的评估表
     *
     * @param formDataJson  评估表结构
     * @param evlConfigData 评估数据
     */
    public static void setResToEvlFormSys(String formDataJson, List<InspectDimensGroup> evlConfigData) {
        // 设置好选中项数据
        ArrayList<Map<String, Object>> formDataList = SerializationUtils.fromJsonString(
                formDataJson, ArrayList.class);
        // Each entry of the submitted JSON array is matched first by dimension id and then by
        // question id. Entries that match nothing are skipped. The matched objects inside
        // evlConfigData are changed in place.
        for (Map<String, Object> question : formDataList) {
            String inspectdimId = (String) question.get("inspectDimid");
            String inspectquId = (String) question.get("inspectQuid");

            Optional<InspectDimensGroup> inspectDimensGroupOp = evlConfigData.stream().filter(inspectItem
                    -> HRStringUtils.equals(inspectItem.getId(), inspectdimId)).findFirst();
            if (!inspectDimensGroupOp.isPresent()) {
                continue;
            }
            InspectDimensGroup inspectDimensGroup = inspectDimensGroupOp.get();

            Optional<SubjectGroup> subjectGroupOp = inspectDimensGroup.getContent().stream().filter(subjectItem
                    -> HRStringUtils.equals(subjectItem.getqId(), inspectquId)).findFirst();
            if (!subjectGroupOp.isPresent()) {
                continue;
            }

            SubjectGroup subjectGroup = subjectGroupOp.get();
            String subjectType = subjectGroupOp.get().getType();
            // A simpleAnswer question takes the free-text subAnswer. Any other type takes the
            // comment and ticks the first option whose id equals suboptionId; if none matches,
            // nothing is ticked.
            if (HRStringUtils.equals(subjectType, "simpleAnswer")) {
                subjectGroup.setSubAnswer((String) question.get("subAnswer"));
            } else {
                subjectGroup.setSubComment((String) question.get("comment"));
                String optionId = (String) question.get("suboptionId");
                Optional<OptionGroup> optionGroupOptional = subjectGroup.getItems().stream().filter(option
                        -> HRStringUtils.equals(option.getsId(), optionId)).findFirst();
                if (optionGroupOptional.isPresent()) {
                    OptionGroup optionGroup = optionGroupOptional.get();
                    optionGroup.setChecked(Boolean.TRUE);
                }
            }
        }
    }

    /**
     * 获取投递单的评估表：优先取岗位管理信息的评估表，否则取招聘类别下系统预设的评估表
     *
     * @param appFiles
     * @return key 投递单ID，value 评估表单ID
     */
    public static Map<Long, Long> getEvlFormIdByAppFile(DynamicObject[] appFiles) {
        // appFiles must be non-empty. The first application's recruitment category selects the
        // preset form for every application in the array.
        Map<Long, Long> resultMap = Maps.newHashMapWithExpectedSize(appFiles.length);

        //系统预设评估问卷
        QFilter qFilter = new QFilter("enable", "=", "1");
        qFilter.and("evltype", "=", "2");
        qFilter.and("issyspreset", "=", "1");
        qFilter.and("group", "in", appFiles[0].getLong("position.reccategory.id"));
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrbd_intvevlqunr");
        // Enabled, system-preset questionnaires of evltype 2 in that category. The fallback below
        // reads the first one, so at least one must exist whenever an application lacks its own
        // form.
        DynamicObject[] evlForms = helper.loadDynamicObjectArray(new QFilter[]{qFilter});

        HRBaseServiceHelper posHelper = new HRBaseServiceHelper("tspr_positionmanage");
        List<Long> posManageIds = Arrays.stream(appFiles).map(dyo -> dyo.getLong("position.manageinfo.id"))
        .collect(Collectors.toList());
        DynamicObject[] posManages = posHelper.query("intvevlqunr.id", new QFilter("id", "in",
        posManageIds).toArray());

        // Position management rows keyed by id, so each application can look up its own row by
        // position.manageinfo.id.
        Map<Long, DynamicObject> posManageMap = Arrays.stream(posManages).collect(Collectors.toMap(posManage
        -> posManage.getLong("id"), posManage -> posManage));

        for (DynamicObject appFile : appFiles) {
            long manageInfoId = appFile.getLong("position.manageinfo.id");
            DynamicObject manageInfo = posManageMap.get(manageInfoId);
            // A value of 0 means no form is configured. For example, a missing management row or
            // an empty intvevlqunr gives 0, and the preset form id is used instead.
            long evlFormId = 0L;
            if (manageInfo != null) {
                evlFormId = manageInfo.getLong("intvevlqunr.id");
            }

            if (evlFormId == 0) {
                evlFormId = evlForms[0].getLong("id");
            }
            resultMap.put(appFile.getLong("id"), evlFormId);
        }

        return resultMap;
    }

    /**
     * 提交表单数据
     *
     * @param qaCheckView 现场确认表单
     * @param result 评估结果
     * @param formData 评估表数据
     * @param description 评估说明
     */
    public static void submitData(IFormView qaCheckView, String result, String formData, String description) {
        // The three values are set on the view's data entity before the submit operation runs, so
        // that operation sees them.
        DynamicObject qaCheckDyo = qaCheckView.getModel().getDataEntity();
        qaCheckDyo.set("result", result);
        qaCheckDyo.set("formdata", formData);
        qaCheckDyo.set("description", description);
        qaCheckView.invokeOperation("submit");
    }

    /**
     * 显示现场确认的信息弹窗
     *
     * @param view 父页面
     * @param appFile 简历投递单
     */
    public static void showQACheckInfoPop(IFormView view, DynamicObject appFile, String qaCheckIdStr) {
        // Only the newest check for the application is compared. If its id differs from
        // qaCheckIdStr, the data changed since the page loaded and only a tip is shown.
        DynamicObject qaCheck = getQACheckInfo(appFile.getPkValue());
        if (HRObjectUtils.equals(qaCheckIdStr, qaCheck.getString("id"))) {
            FormShowParameter showParameter = new FormShowParameter();
            handleQAInfoShowParameter(qaCheck, showParameter);
            showParameter.setStatus(OperationStatus.VIEW);
            // The caption format string receives the applicant's name.
            showParameter.setCaption(
                String.format(Locale.ROOT, QACheckKDStringHelper.qaCheckCaption(), appFile.getString("name")));
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            StyleCss styleCss = new StyleCss();
            // The StyleCss object has to be installed before the width and height below are set
            // through getInlineStyleCss.
            showParameter.getOpenStyle().setInlineStyleCss(styleCss);
            showParameter.getOpenStyle().getInlineStyleCss().setWidth("700px");
            showParameter.getOpenStyle().getInlineStyleCss().setHeight("450px");

            view.showForm(showParameter);
        } else {
            view.showTipNotification(TSCBaseKDString.dataChangedTip());
        }
    }

    /**
     * 获取现场确认信息
     *
     * @param appFileId 人员简历投递单ID
     */
    public static DynamicObject getQACheckInfo(Object appFileId) {
        // Sorting by createtime descending makes queryOne return the newest check for the
        // application.
        return QA_HELPER.queryOne(TSCBaseUtils.getSelectProperties("tspr_qacheck"),
        new QFilter[]{new QFilter("appfile", "=", appFileId)}, " createtime desc");
    }

    /**
     * 填充现场审核查看界面所需参数
     *
     * @param dataEntity 现场审核数据
     * @param showParameter 表单所需参数配置类
     */
    public static void handleQAInfoShowParameter(DynamicObject dataEntity, FormShowParameter showParameter) {
        // The evaluation form id is passed as a string, together with the stored answers, result,
        // description and the check's own id as billPkId.
        showParameter.setFormId("tspr_qacheckinfo");
        long evlFormId = dataEntity.getLong("evlform.id");
        showParameter.setCustomParam("evlform", String.valueOf(evlFormId));
        showParameter.setCustomParam("formdata", dataEntity.getString("formdata"));
        showParameter.setCustomParam("result", dataEntity.getString("result"));
        showParameter.setCustomParam("description", dataEntity.getString("description"));
        showParameter.setCustomParam("billPkId", dataEntity.getString("id"));
    }

    /**
     * 校验是否存在现场审查，存在时弹出确认框
     *
     * @param appFileId 人员简历投递单ID
     * @return 是否存在现场审查
     */
    public static boolean validateIsExistQa(Long appFileId, String actionKey, AbstractFormPlugin plugin) {
        // TEMP is tested before SUBMITED. When both exist, the cancel-task confirmation wins.
        // Returning true only means a confirmation was shown; the actual action resumes in the
        // plugin's callback under actionKey.
        DynamicObject[] qaChecks = QA_HELPER.query("auditstatus", new QFilter[]
        {new QFilter("appfile", "=", appFileId)}, "createtime desc");
        if (Arrays.stream(qaChecks).anyMatch(dyo -> AppFileQACheckConstants.AuditStatus.TEMP.getStatus()
                .equals(dyo.getString("auditstatus")))) {
            ConfirmCallBackListener tempCallBack = new ConfirmCallBackListener(actionKey, plugin);
            plugin.getView().showConfirm(QACheckKDStringHelper.cancelTaskConfirm(),
            MessageBoxOptions.OKCancel, tempCallBack);
            return true;
        }
        if (Arrays.stream(qaChecks).anyMatch(dyo -> AppFileQACheckConstants.AuditStatus.SUBMITED.getStatus()
                .equals(dyo.getString("auditstatus")))) {
            ConfirmCallBackListener submitCallBack = new ConfirmCallBackListener(actionKey, plugin);
            plugin.getView().showConfirm(QACheckKDStringHelper.desertQaConfirm(),
            MessageBoxOptions.OKCancel, submitCallBack);
            return true;
        }
        return false;
    }

    /**
     * 作废现场审核
     *
     * @param appFileId 人员简历投递单ID
     */
    public static void desertQACheck(Long appFileId) {
        // Every check of the application is set to DESERT whatever its status. Only TEMP checks
        // that already have a workflow task number are collected for abandoning.
        try (TXHandle tx = TX.required()) {
            try {
                DynamicObject[] qaChecks = QA_HELPER.query("auditstatus,flowtasknum",
                new QFilter[]{new QFilter("appfile", "=", appFileId)}, "createtime desc");
                List<Long> cancelTaskIds = Lists.newArrayListWithExpectedSize(qaChecks.length);
                for (DynamicObject qaCheck : qaChecks) {
                    if (AppFileQACheckConstants.AuditStatus.TEMP.getStatus().equals(qaCheck.getString("auditstatus"))
                            && HRStringUtils.isNotEmpty(qaCheck.getString("flowtasknum"))) {
                        cancelTaskIds.add(qaCheck.getLong("id"));
                    }
                    qaCheck.set("auditstatus", AppFileQACheckConstants.AuditStatus.DESERT.getStatus());
                }
                if (!cancelTaskIds.isEmpty()) {
                    // cancelTask logs its own failures instead of throwing, so an abandon error
                    // does not roll back the status change.
                    AppFileQACheckHelper.cancelTask(cancelTaskIds);
                }
                QA_HELPER.update(qaChecks);
            } catch (RuntimeException ex) {
                LOG.error("desertQACheck.error:", ex);
                // The rollback is marked before rethrowing, so the status updates are undone and
                // the caller gets a KDBizException carrying the original message.
                tx.markRollback();
                throw new KDBizException(ex.getMessage());
            }
        }
    }

    /**
     * 执行校验操作
     *
     * @param entityId 实体ID
     * @param appFileId 简历投递单ID
     * @return 校验结果
     */
    public static OperationResult validateAppFileQARight(String entityId, Long appFileId) {
        // Runs the "qacheckright" operation on the given entity for this one application; the
        // returned result holds the validation outcome.
        return OperationServiceHelper.executeOperate("qacheckright", entityId, new Object[]{appFileId}, null);
    }

    /**
     * 启动现场审核
     *
     * @param appFileId 人员简历投递单ID
     * @param qaUser 现场审查分配人
     */
    public static void startTask(Long appFileId, DynamicObject qaUser) {
        // Declared outside the transaction so buildTask can use the bills after the transaction
        // has closed.
        DynamicObject[] billDyns;
        try (TXHandle tx = TX.required()) {
            try {
                DynamicObject[] appFiles = AppFileHelper.queryAppFiles(Collections.singletonList(appFileId),
                "createorg,position,recrustg,qacheckresult");
                Map<Long, Long> evlFormResMap = AppFileQACheckHelper.getEvlFormIdByAppFile(appFiles);
                billDyns = new DynamicObject[appFiles.length];
                for (int i = 0; i < appFiles.length; i++) {
                    DynamicObject appfile = appFiles[i];
                    HRBaseServiceHelper helper = new HRBaseServiceHelper("tspr_qacheck");
                    DynamicObject billDyn = helper.generateEmptyDynamicObject();
                    // New checks start with audit status "A". evlform is looked up with appFileId,
                    // which is the only key, because a single application is queried.
                    billDyn.set("auditstatus", "A");
                    billDyn.set("appfile", appfile);
                    billDyn.set("recrustg", appfile.get("recrustg"));
                    billDyn.set("handler", qaUser);
                    billDyn.set("evlform", evlFormResMap.get(appFileId));
                    billDyn.set("creator", TSCRequestContext.getUserId());
                    billDyn.set("createtime", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
                    billDyns[i] = billDyn;
                    // The application is marked not-fed-back in the same transaction that saves
                    // the check bill.
                    appfile.set("qacheckresult", AppFileQACheckConstants.Status.NOT_FEEDBACK.getStatus());
                }
                AppFileHelper.update(appFiles);
                OperationResult saveResult = OperationServiceHelper.executeOperate("save", "tspr_qacheck",
                        billDyns, null);
                // A failed save is turned into an exception, so the catch marks a rollback and the
                // application update is undone too.
                if (!saveResult.isSuccess()) {
                    throw new KDBizException(saveResult.getMessage());
                }
            } catch (RuntimeException ex) {
                LOG.error("AppFileQACheckHelper.startTask.error", ex);
                tx.markRollback();
                throw ex;
            }
        }
        // Runs only after the transaction block completes without throwing, so workflows are built
        // only for saved bills, and asynchronously.
        AppFileQACheckHelper.buildTask(billDyns, "tspr_tasktobill", "tspr_qacheck");
    }

    /**
     * 获取所有来自人员基本信息的用户集合
     *
     * @return 用户集合
     */
    public static Set<Long> getAllHRPersonIds() {
        // User ids from enabled person-user relations. The set removes duplicates when one user
        // has several relations.
        DynamicObjectCollection relations = QueryServiceHelper.query("hrpi_personuserrel", "user",
                new QFilter[] {new QFilter("enable", "=", "1")});
        return relations.stream().map(dyo -> dyo.getLong("user")).collect(Collectors.toSet());
    }

}
