/*
 * Builds interview notification emails and SMS texts from an interview arrangement form for
 * interviewers, candidates and a receptionist, and can send them. processAddNew is the entry
 * point: it loads the interviewer and candidate records once, then for each audience that is
 * switched on it builds an InterviewMailParam and passes it to IntvMailCommonHelper
 * (interviewers), processCandidateMail or processReceptionistMail, which each return
 * InterviewMailSendBean objects. The HTML block for each session comes from getInterviewTable or
 * getCandidateTable, built from a title line, time, address and a candidate table. In edit flows a
 * map of ArgIntvUpdateResultEntity keyed by session id decides which sessions and recipients are
 * included and whether old and new values are shown. Text is filled by replacing {key}
 * placeholders and then injected into a fixed HTML shell with Jsoup; the static block also writes
 * into the shared IntvMailConstants.VARIABLE_INFO_NAME map.
 */
package kd.tsc.tspr.business.domain.intv.service.intvmail;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.intv.service.intvupdate.ArgIntvUpdateResultEntity;
import kd.tsc.tspr.common.constants.intv.IntvMailConstants;
import kd.tsc.tspr.common.entity.intv.intvmail.InterviewCancelModel;
import kd.tsc.tspr.common.entity.intv.intvmail.InterviewMailAddrParam;
import kd.tsc.tspr.common.entity.intv.intvmail.InterviewMailParam;
import kd.tsc.tspr.common.entity.intv.intvmail.InterviewMailSendBean;
import kd.tsc.tspr.common.entity.intv.intvmail.InterviewNoticeModel;
import kd.tsc.tspr.common.enums.TSPRPreDataEnum;
import kd.tsc.tspr.common.enums.intv.EmailTemplateTag;
import kd.tsc.tspr.common.enums.intv.InterviewMailRol;
import kd.tsc.tspr.common.enums.intv.InterviewMailType;
import kd.tsc.tspr.common.util.IntvMailUtils;
import kd.tsc.tsrbs.common.utils.EncryptionDecryptUtil;
import kd.tsc.tsrbs.common.utils.Num2ChUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * @Description: 面试邮件辅助类
 */
public class IntvMailHelper {

    public static final Log log = LogFactory.getLog(IntvMailHelper.class);

    public static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("haos_adminorghr");
    public static final HRBaseServiceHelper USER_HELPER = new HRBaseServiceHelper("bos_user");

    // 注册邮件模板变量的显示名称
    static {
        // Runs once, when the class is first initialized, so these labels exist in the shared map
        // only after something touches IntvMailHelper. Each key maps to its localized label in
        // braces, loaded through ResManager; putting the same key again simply overwrites it with
        // the same value.
        IntvMailConstants.VARIABLE_INFO_NAME.put("workingYears", ResManager.loadKDString("{工作年限}", "RecruitmentStageNewEdit_1", "tsc-tsrbs-common", new Object[]{}));
        IntvMailConstants.VARIABLE_INFO_NAME.put("gender", ResManager.loadKDString("{性别}", "RecruitmentStageNewEdit_2", "tsc-tsrbs-common", new Object[]{}));
        IntvMailConstants.VARIABLE_INFO_NAME.put("school", ResManager.loadKDString("{毕业院校}", "RecruitmentStageNewEdit_3", "tsc-tsrbs-common", new Object[]{}));
        IntvMailConstants.VARIABLE_INFO_NAME.put("specialty", ResManager.loadKDString("{专业}", "RecruitmentStageNewEdit_4", "tsc-tsrbs-common", new Object[]{}));
        IntvMailConstants.VARIABLE_INFO_NAME.put("highestdegree", ResManager.loadKDString("{学位}", "RecruitmentStageNewEdit_5", "tsc-tsrbs-common", new Object[]{}));
        IntvMailConstants.VARIABLE_INFO_NAME.put("highesteducation", ResManager.loadKDString("{学历}", "RecruitmentStageNewEdit_6", "tsc-tsrbs-common", new Object[]{}));
        IntvMailConstants.VARIABLE_INFO_NAME.put("compName", ResManager.loadKDString("{公司名称}", "RecruitmentStageNewEdit_7", "tsc-tsrbs-common", new Object[]{}));
        IntvMailConstants.VARIABLE_INFO_NAME.put("deptName", ResManager.loadKDString("{部门名称}", "RecruitmentStageNewEdit_8", "tsc-tsrbs-common", new Object[]{}));
        IntvMailConstants.VARIABLE_INFO_NAME.put("intvName", ResManager.loadKDString("{面试官姓名}", "RecruitmentStageNewEdit_9", "tsc-tsrbs-common", new Object[]{}));
        IntvMailConstants.VARIABLE_INFO_NAME.put("intvMail", ResManager.loadKDString("{面试官邮箱}", "RecruitmentStageNewEdit_10", "tsc-tsrbs-common", new Object[]{}));
        IntvMailConstants.VARIABLE_INFO_NAME.put("groupCandateName", ResManager.loadKDString("{候选人姓名}", "RecruitmentStageNewEdit_11", "tsc-tsrbs-common", new Object[]{}));
        IntvMailConstants.VARIABLE_INFO_NAME.put("groupCandateMail", ResManager.loadKDString("{候选人邮箱}", "RecruitmentStageNewEdit_12", "tsc-tsrbs-common", new Object[]{}));
        IntvMailConstants.VARIABLE_INFO_NAME.put("intvtime", ResManager.loadKDString("{面试时间}", "RecruitmentStageNewEdit_13", "tsc-tsrbs-common", new Object[]{}));
        IntvMailConstants.VARIABLE_INFO_NAME.put("intvAddress", ResManager.loadKDString("{面试地点}", "RecruitmentStageNewEdit_14", "tsc-tsrbs-common", new Object[]{}));
        IntvMailConstants.VARIABLE_INFO_NAME.put("intvVideoAddress", ResManager.loadKDString("{视频面试地址}", "RecruitmentStageNewEdit_21", "tsc-tsrbs-common", new Object[]{}));
        IntvMailConstants.VARIABLE_INFO_NAME.put("interviewtitle", ResManager.loadKDString("{面试标题}", "RecruitmentStageNewEdit_15", "tsc-tsrbs-common", new Object[]{}));
        IntvMailConstants.VARIABLE_INFO_NAME.put("name", ResManager.loadKDString("{应聘职位}", "RecruitmentStageNewEdit_16", "tsc-tsrbs-common", new Object[]{}));
        IntvMailConstants.VARIABLE_INFO_NAME.put("jobTitle", ResManager.loadKDString("{职位名称}", "RecruitmentStageNewEdit_17", "tsc-tsrbs-common", new Object[]{}));
        IntvMailConstants.VARIABLE_INFO_NAME.put("currentDate", ResManager.loadKDString("{当前日期}", "RecruitmentStageNewEdit_18", "tsc-tsrbs-common", new Object[]{}));
        IntvMailConstants.VARIABLE_INFO_NAME.put("hrName", ResManager.loadKDString("{面试安排人}", "RecruitmentStageNewEdit_19", "tsc-tsrbs-common", new Object[]{}));
        IntvMailConstants.VARIABLE_INFO_NAME.put("hrPhone", ResManager.loadKDString("{面试安排人手机}", "RecruitmentStageNewEdit_20", "tsc-tsrbs-common", new Object[]{}));
    }

    /**
     * 单例模式
     */
    private IntvMailHelper() {
    }

    /**
     * Holder idiom: the JVM initializes this nested class only on the first getInstance call, so
     * exactly one instance is created lazily without explicit locking.
     */
    private static class IntvMailHelperHolder {
        private final static IntvMailHelper INSTANCE = new IntvMailHelper();
    }

    public static IntvMailHelper getInstance() {
        return IntvMailHelper.IntvMailHelperHolder.INSTANCE;
    }

    /**
     * 新增面试
     *
     * @param dataEntity          面试安排表单
     * @param interviewerTaskList 面试官关联的子单
     * @param candidateTaskList   候选人关联的子单
     * @param send                是否发送信息
     * @param interviewNoticeModel      添加面试数据模型，编辑面试时含有原有数据
     * @return 邮件发送信息
     */
    public List<InterviewMailSendBean> processAddNew(DynamicObject dataEntity,
                                                     List<DynamicObject> interviewerTaskList, List<DynamicObject> candidateTaskList,
                                                     boolean send, InterviewNoticeModel interviewNoticeModel, Map<Long,ArgIntvUpdateResultEntity> groupUpdateMap, InterviewNoticeModel editTypeNoticeModel) {
        // These three lookups are done once and reused by every audience below: interviewer
        // records for the form, the form-level template variables, and the resume records of the
        // selected candidates.
        DynamicObject[] interviewDbjList = IntvMailCommonHelper.getInterViewDbList(dataEntity);
        Map<String, String> variableInfo = IntvMailCommonHelper.getVariableInfo(dataEntity);
        DynamicObject[] candidateDbList = getCandidateDbArray(dataEntity);

        List<InterviewMailSendBean> sendMailBeanList = new LinkedList<>();
        // Interviewer mails are delegated entirely to IntvMailCommonHelper; the nulls passed for
        // the candidate cancel ids and cancel models mean no cancellation filtering is applied on
        // this path.
        if (interviewNoticeModel.isNoticeInterviewer()) {
            InterviewMailParam param
                    = new InterviewMailParam(dataEntity, interviewDbjList, variableInfo,interviewNoticeModel,editTypeNoticeModel);
            List<InterviewMailSendBean> interviewerMailSendBeans = IntvMailCommonHelper.getInstance()
                    .processInterviewerMail(param, interviewerTaskList, candidateDbList,null,groupUpdateMap,null);
            sendMailBeanList.addAll(interviewerMailSendBeans);
        }

        // Candidate mails use the candidate rich text as body and copitheme as subject. The
        // cancel-id list passed is null, and processCandidateMail reads that list only when the
        // mail type is CANCEL_SINGLE, so this path requires another type.
        if (interviewNoticeModel.isNoticeCandidate()) {
            String candidateRichText = dataEntity.getString("txtmailcandidate_tag");
            String candidateTheme = dataEntity.getString("copitheme");

            InterviewMailParam mailParam = new InterviewMailParam(dataEntity, variableInfo,interviewNoticeModel, editTypeNoticeModel);
            List<InterviewMailSendBean> candidateMailSendBeans = processCandidateMail(mailParam,
                    candidateTaskList, candidateDbList, candidateRichText, candidateTheme, null,groupUpdateMap);
            sendMailBeanList.addAll(candidateMailSendBeans);
        }

        // The receptionist gets a mail only when both the receiver notice flag and the receiver
        // email flag are set; the body comes from txtmailunawares_tag and the subject from
        // recptheme.
        if (interviewNoticeModel.isNoticeReceiver() && interviewNoticeModel.isEmailReceiver()) {
            String richText = dataEntity.getString("txtmailunawares_tag");
            String interviewTheme = dataEntity.getString("recptheme");

            InterviewMailParam mailParam
                            = new InterviewMailParam(dataEntity, interviewDbjList, variableInfo,interviewNoticeModel,editTypeNoticeModel);
            List<InterviewMailSendBean> receptionMailSendBeans = processReceptionistMail(mailParam,
                    candidateDbList, richText, interviewTheme, groupUpdateMap);
            sendMailBeanList.addAll(receptionMailSendBeans);
        }
        // The list is returned whether or not it was sent. Its order is interviewer beans, then
        // candidate beans, then the receptionist bean.
        if (send) {
            IntvMailCommonHelper.getInstance().sendMessage(sendMailBeanList);
        }
        return sendMailBeanList;
    }

    /**
     * 获取候选人
     */
    public DynamicObject[] getCandidateDbArray(DynamicObject dataEntity) {
        // Collects the base-data ids from the multi-select intvcandate field and queries the
        // resume entity for those ids, reading only the fields listed in
        // IntvMailCommonHelper.APP_FILE_FIELDS joined with commas.
        List<Long> appFileIds = dataEntity.getDynamicObjectCollection("intvcandate").stream().map(af -> af.getLong("fbasedataid_id"))
                .collect(Collectors.toList());
        QFilter filter = new QFilter("id", "in", appFileIds);
        return IntvMailCommonHelper.RESUME_HELPER.queryOriginalArray(String.join(",", IntvMailCommonHelper.APP_FILE_FIELDS), filter.toArray());
    }


    /**
     * 获取短信内容
     *
     * @param largeText       大文本替换内容
     * @param variableInfo    通用参数
     * @param dynamicVariable 动态获取的参数
     * @return 短信内容
     */
    public String getSmsContent(String largeText, Map<String, String> variableInfo, Map<String, String> dynamicVariable) {
        // Session-specific values in dynamicVariable are substituted first and the common
        // variableInfo values last (through replaceVariable), so a placeholder filled here is no
        // longer present when the common map is applied. Entries whose key or value is empty are
        // skipped and leave their placeholder untouched. The key is put into the pattern
        // unescaped, so it is matched as a regular expression.
        for (Map.Entry<String, String> dynamicVar : dynamicVariable.entrySet()) {
            String key = dynamicVar.getKey();
            String value = dynamicVar.getValue();
            if (HRStringUtils.isNotEmpty(key) && HRStringUtils.isNotEmpty(value)) {
                // In String.replaceAll a '$' in the replacement is read as a group reference. The
                // value is therefore masked with RDS_CHAR_DOLLAR, inserted, and the mask is turned
                // back into '$' across the whole text; for example the value "$5" is inserted as
                // RDS_CHAR_DOLLAR5 and ends up as "$5".
                value = value.replaceAll("\\$", "RDS_CHAR_DOLLAR");
                largeText = largeText.replaceAll("\\{" + key + "}", value);
                largeText = largeText.replaceAll("RDS_CHAR_DOLLAR", "\\$");
            }
        }
        return IntvMailCommonHelper.replaceVariable(largeText, variableInfo);
    }


    /**
     * 获取面试安排表单
     *
     * @param mailType               类型
     * @param candidateDbList    候选人数组
     * @param groupEntry          面试回合下的面试场次
     * @param interviewerMailContentMap 面试官邮件内容map
     * @return 面试安排表单
     */
    public String getInterviewTable(InterviewMailParam mailType,
                                    DynamicObject[] candidateDbList,
                                    DynamicObjectCollection groupEntry,
                                    Map<Long, String> interviewerMailContentMap,
                                    List<Long> candidateCancelIds,
                                    Map<Long,ArgIntvUpdateResultEntity> groupUpdateEntity, Map<Long, InterviewCancelModel> cancelModels) {
        // Builds one HTML block per session, appends it to each qualifying interviewer's entry in
        // interviewerMailContentMap (an output parameter) and, subject to the cancel rules, to a
        // shared copy table that is returned. Returns null when no interviewer received any
        // content and "" when no block went into the copy table. getEditNoticeType() must not be
        // null, because its mail type is read straight away.
        DynamicObject[] interviewDbjList =  mailType.getInterviewDbjList();
        InterviewNoticeModel addType =  mailType.getNoticeType();
        InterviewMailType editType = mailType.getEditNoticeType()
                .getInterviewMailType();
        boolean isUpdateCancel = mailType.isUpdateCancel();
        Map<Long, DynamicObject> interviewDbMap = IntvMailCommonHelper.getInstance().getInterviewerDbMap(interviewDbjList);
        // Opens the wrapper of the copy table; appendSuffix closes it after the loop.
        StringBuilder ccTable = new StringBuilder(5200);
        int ccTableIsAppendCount = 0;
        ccTable.append("<div class='interview_table'>");
        int len = groupEntry.size();
        for (int i = 0; i < len; i++) {
            DynamicObject group = groupEntry.get(i);
            long groupId = group.getLong("id");
            // In EDIT mode, editorInterviewProcess returns true for sessions that are irrelevant
            // to the edit subtype, such as unchanged sessions in an update, and those sessions are
            // skipped entirely.
            if (addType.getInterviewMailType()==InterviewMailType.EDIT && editorInterviewProcess(groupUpdateEntity,editType, groupId)){
                continue;
            }
            List<DynamicObject> groupList = getGroupList(candidateDbList, group);
            List<DynamicObject> interviewerDbObj = getGroupInterviewer(interviewDbMap, group);
            String interviewerNames
                    = interviewerDbObj.stream()
                    .map(intv -> intv.getString("name")).collect(Collectors.joining(","));

            // Depends only on the notice type, so it has the same value for every session.
            boolean isCancel = getIsCancel(addType.getInterviewMailType());
            String curGroupTable = IntvMailCommonHelper.getInstance().assemblyOneInterviewerTable(
                    groupList, candidateCancelIds, addType.getInterviewMailType(),editType);
            // A session whose candidate table comes back empty is left out completely: no
            // interviewer gets it and it is not copied.
            if (HRStringUtils.isEmpty(curGroupTable)){
                continue;
            }
            StringBuilder interviewTable = new StringBuilder(5200);
            interviewTable.append("<div class='interview_table_onetable'>");
            StringBuilder oneTableTitleContent = new StringBuilder(5200);
            oneTableTitleContent.append("<div>");
            boolean isEditorUpdate = getIsUpdate(addType,editType);
            List<String> cancelCandidateNames = Lists.newArrayListWithCapacity(10);
            String cancelTitleTxt = null;
            // Apart from returning the title text, this call fills cancelCandidateNames, which the
            // candidate line further down needs.
            if (isCancel) {
                cancelTitleTxt = getCancelTitleTxt(candidateCancelIds, addType, cancelModels, groupId, groupList, cancelCandidateNames);
            }
            // i + 1 is the 1-based session number used for the group label when the organizational
            // form is B.
            String tableHeaderMethodLine = getTableFirstLine(addType, i + 1,cancelTitleTxt);
            oneTableTitleContent.append(tableHeaderMethodLine);
            oneTableTitleContent.append(String.format(Locale.ROOT,
                    ResManager.loadKDString("<div>职位名称：<span class=\"emphasis_black\">%s</span></div>", "IntvMailConstant_15", "tsc-tspr-common",new Object[]{}),
                    candidateDbList[0].getString("position.name")));
            String formatInterviewTime = IntvMailCommonHelper.getFormatIntvTime(group);
            // Appends either a plain time line or, when an edit-update changed the time, a line
            // with the new time in red and the old one struck through.
            getInterviewTime( groupUpdateEntity, groupId, oneTableTitleContent, isEditorUpdate, formatInterviewTime);

            Long interviewMethodId = addType.getInterviewMethodId();
            // A location line appears only for the interview methods KEY_1010 and KEY_1040; for
            // every other method the block has no location row.
            if (TSPRPreDataEnum.KEY_1010.getId().equals(interviewMethodId) ||
                    TSPRPreDataEnum.KEY_1040.getId().equals(interviewMethodId)) {
                boolean intvAddrChange = getIntvAddrChange(groupUpdateEntity, group);
                String formatInterviewAddr = getLineAddress(addType,editType,group,groupUpdateEntity,null,
                        new InterviewMailAddrParam("intvervedioaddress", ResManager.loadKDString("<div>面试地点：<span class=\"emphasis_black\">%s</span></div>", "IntvMailConstant_19",
                        "tsc-tspr-common",new Object[]{}),
                        ResManager.loadKDString("<div>最新面试地点：" +
                                " <span class=\"emphasis_red\">%s</span>（原面试地点为：" +
                                " <s class=\"emphasis_black\">%s</s>）</div>", "IntvMailConstant_20", "tsc-tspr-common",new Object[]{})), intvAddrChange);
                oneTableTitleContent.append(formatInterviewAddr);
            }

            oneTableTitleContent.append(String.format(Locale.ROOT,
                    ResManager.loadKDString("<div>面试官：%s</div>", "IntvMailConstant_22", "tsc-tspr-common",new Object[]{}),
                    interviewerNames));
            if (isCancel) {
                oneTableTitleContent.append(String.format(Locale.ROOT,
                        ResManager.loadKDString("<div>候选人：%s</div>", "IntvMailConstant_23", "tsc-tspr-common",new Object[]{}), String.join(",", cancelCandidateNames)));
            }
            interviewTable.append(oneTableTitleContent);
            interviewTable.append(curGroupTable);
            interviewTable.append("</div>");
            // Hands the finished block to the interviewers of this session, filtered by edit
            // subtype and cancel status.
            assembleInterviewTable(interviewerMailContentMap, groupUpdateEntity, editType, groupId, interviewerDbObj, interviewTable, cancelModels, isUpdateCancel);

            // 抄送时部分取消，全部面试官不是取消面试不加入抄送表格中
            boolean cancelTypeFlag = isCancelInterviewerTaskFlag(cancelModels,groupId);
            // Counts how many blocks reached the copy table; a count of zero makes the method
            // return an empty string instead of an empty wrapper.
            ccTableIsAppendCount += appendInterviewerTableToCC(ccTable, interviewTable,cancelTypeFlag, isCancel);

        }

        // 面试官表格尾部
        if (MapUtils.isEmpty(interviewerMailContentMap)){
            // Returning before appendSuffix leaves the copy table without its closing tag, but
            // that table is not returned in this case.
            return null;
        }
        appendSuffix(interviewerMailContentMap,ccTable);
        // The wrapper opened above is still appended when the count is zero, so this check is what
        // tells an empty copy table apart from a filled one.
        return ccTableIsAppendCount == 0 ? "" : ccTable.toString();
    }

    /**
     * Returns 1 when the block was appended and 0 otherwise, so the caller can count appended
     * blocks. Blocks for non-cancel mails are always appended. For a cancel mail a block is
     * appended only when the session has a cancel model with status C or E; for example, a
     * CANCEL_SINGLE mail for a session with no such model returns 0.
     */
    private int appendInterviewerTableToCC(StringBuilder ccTable, StringBuilder interviewTable, boolean cancelTypeFlag, boolean typeFlag) {
        if (typeFlag && !cancelTypeFlag) {
            return 0;
        }
        // 抄送时部分取消，全部面试官不是取消面试不加入抄送表格中
        ccTable.append(interviewTable);
        return 1;
    }

    private List<DynamicObject> getGroupInterviewer(Map<Long, DynamicObject> interviewDbMap, DynamicObject group) {
        DynamicObjectCollection interviewerMulBase = group.getDynamicObjectCollection("intver");
        return IntvMailCommonHelper.getInstance().getGroupInterviewList(interviewDbMap, interviewerMulBase);
    }

    private List<DynamicObject> getGroupList(DynamicObject[] candidateDbList, DynamicObject group) {
        DynamicObjectCollection candidateEntry = group.getDynamicObjectCollection("groupcandate");
        return IntvMailCommonHelper.getInstance().getGroupCandidateIds(candidateDbList, candidateEntry);
    }

    /**
     * Returns false for a null or empty map. Otherwise the map must hold an entry for the session
     * id, and the result is true when either the session address or the interviewer-side address
     * changed. getCandidateTable passes null, so there it is always false.
     */
    public boolean getIntvAddrChange(Map<Long,ArgIntvUpdateResultEntity> groupUpdateEntity, DynamicObject group){
        boolean changeFlag = false;
        if (MapUtils.isNotEmpty(groupUpdateEntity)){
            // 如果场次变更，编辑面试的特殊处理
            ArgIntvUpdateResultEntity argIntvUpdateResultEntity = groupUpdateEntity.get(group.getLong("id"));
            if (argIntvUpdateResultEntity.isGroupAddressChange() || argIntvUpdateResultEntity.isGroupInterviewerAddressChange()){
                changeFlag = true;
            }
        }
        return changeFlag;
    }

    /**
     * Candidate-side counterpart of getIntvAddrChange: true when the session address or the
     * candidate-side address changed. Only a null map is treated as "no change", so any non-null
     * map must contain the session id.
     */
    public boolean getCandiAddrChange(Map<Long,ArgIntvUpdateResultEntity> groupUpdateEntity, DynamicObject group){
        boolean changeFlag = false;
        if (!Objects.isNull(groupUpdateEntity)){
            ArgIntvUpdateResultEntity argIntvUpdateResultEntity = groupUpdateEntity.get(group.getLong("id"));
            if (argIntvUpdateResultEntity.isGroupAddressChange() || argIntvUpdateResultEntity.isGroupAppAddressChange()){
                changeFlag = true;
            }
        }
        return changeFlag;
    }

    /**
     * True only for an EDIT notice with the EDIT_UPDATE subtype, which is the single case where
     * new and old times are shown side by side.
     */
    private boolean getIsUpdate(InterviewNoticeModel addType, InterviewMailType editType) {
        return InterviewMailType.EDIT == addType.getInterviewMailType() && InterviewMailType.EDIT_UPDATE==editType;
    }

    private boolean getIsCancel(InterviewMailType addType) {
        return InterviewMailType.CANCEL==addType || InterviewMailType.CANCEL_SINGLE ==addType;
    }

    /**
     * Uses the whole-session wording when the session has a cancel model with status C or E;
     * otherwise it uses the count wording. For example, a CANCEL_SINGLE mail where 2 of the 3
     * session candidates are in candidateCancelIds collects 2 names and yields the text for 2
     * candidates. The names stay in cancelCandidateNames for the caller.
     */
    private String getCancelTitleTxt(List<Long> candidateCancelIds, InterviewNoticeModel addType,
                                     Map<Long, InterviewCancelModel> cancelModels, long groupId,
                                     List<DynamicObject> groupList, List<String> cancelCandidateNames) {
        boolean cancelTypeFlag = isCancelInterviewerTaskFlag(cancelModels,groupId);
        assembleCancelCandidateNames(candidateCancelIds, addType, groupList, cancelCandidateNames);
        String cancelType = ResManager.loadKDString("取消本场面试", "IntvMailHelper_37", "tsc-tspr-business");
        if (!cancelTypeFlag){
            cancelType = String.format(Locale.ROOT,ResManager.loadKDString("取消本场 %s 名候选人面试", "IntvMailHelper_38", "tsc-tspr-business"),cancelCandidateNames.size());
        }
        return cancelType;
    }

    /**
     * Appends exactly one time line. In an edit-update where the session time changed, it shows
     * the current time in red and the time from getOldGroupDO struck through, and this requires a
     * map entry for groupId. In every other case it shows the plain formatted time.
     */
    private void getInterviewTime(Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity, long groupId,
                                  StringBuilder oneTableTitleContent, boolean isEditorUpdate, String formatInterviewTime) {
        boolean timeValue = true;
        if (isEditorUpdate){
            // 如果场次变更，编辑面试的特殊处理
            ArgIntvUpdateResultEntity argIntvUpdateResultEntity = groupUpdateEntity.get(groupId);
            if (argIntvUpdateResultEntity.isGroupIntvTimeChange()){
                oneTableTitleContent.append(String.format(
                        ResManager.loadKDString("<div>最新面试时间：" +
                                        "<span class=\"emphasis_red\">%s</span>（原面试时间为：" +
                                        " <s class=\"emphasis_black\">%s</s>）</div>", "IntvMailConstant_17", "tsc-tspr-common",new Object[]{}),
                        formatInterviewTime, IntvMailCommonHelper.getFormatIntvTime(argIntvUpdateResultEntity.getOldGroupDO())));
                timeValue = false;
            }

        }
        if(timeValue) {
            oneTableTitleContent.append(String.format(Locale.ROOT, ResManager.loadKDString("<div>面试时间：<span class=\"emphasis_black\">%s</span></div>", "IntvMailConstant_16", "tsc-tspr-common",new Object[]{}), formatInterviewTime));
        }
    }


    /**
     * Returns true when the session should be skipped for an EDIT mail. EDIT_UPDATE skips when
     * neither the time, the session address nor the interviewer address changed;
     * EDIT_ADD_INTERVIEW skips when no interviewer was added; EDIT_CANCEL_INTERVIEW skips when
     * none was removed; any other subtype keeps the session. The map must contain groupId.
     */
    private boolean editorInterviewProcess(Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity,
                                           InterviewMailType editType, long groupId) {
        ArgIntvUpdateResultEntity argIntvUpdateResultEntity = groupUpdateEntity.get(groupId);
        if (InterviewMailType.EDIT_UPDATE == editType ){
            boolean isChange = getInterviewerTimeOrAddrChange(argIntvUpdateResultEntity);
            return !isChange;
        } else if (InterviewMailType.EDIT_ADD_INTERVIEW == editType){
            List<Long> interViewerIdAdd = argIntvUpdateResultEntity.getInterViewerIdAdd();
            return CollectionUtils.isEmpty(interViewerIdAdd);
        } else if (InterviewMailType.EDIT_CANCEL_INTERVIEW == editType){
            List<Long> interViewerIdAdd = argIntvUpdateResultEntity.getInterViewerIdDelete();
            return CollectionUtils.isEmpty(interViewerIdAdd);
        }
        return false;
    }

    /**
     * For CANCEL_SINGLE only candidates whose id is in candidateCancelIds are named; for every
     * other type all session candidates are named. Names are appended in the order of groupList to
     * the list owned by the caller.
     */
    private void assembleCancelCandidateNames(List<Long> candidateCancelIds, InterviewNoticeModel addType, List<DynamicObject> groupList, List<String> cancelCandidateNames) {
        for (DynamicObject dynamicObject : groupList) {
            long candidateId = dynamicObject.getLong("id");
            String candidateName = dynamicObject.getString("appres.fullname");
            if (InterviewMailType.CANCEL_SINGLE == addType.getInterviewMailType()) {
                if (candidateCancelIds.contains(candidateId)) {
                    cancelCandidateNames.add(candidateName);
                }
            } else {
                cancelCandidateNames.add(candidateName);
            }
        }
    }

    /**
     * 判断场次任务是否为取消
     * @param cancelModels      取消子单
     * @param groupId            场次Id
     * @return                  true-> 存在；false-> 不存在；
     */
    public boolean isCancelInterviewerTaskFlag(Map<Long, InterviewCancelModel> cancelModels,
                                               long groupId) {
        // Scans all cancel models linearly and stops at the first one that belongs to the session
        // and has status C or E. A null or empty map gives false. equals is called on the status,
        // so every model that matches the session needs a non-null status.
        boolean cancelTask = false;
        if (MapUtils.isNotEmpty(cancelModels)){
            for (InterviewCancelModel value : cancelModels.values()) {
                if (value.getGroupId().equals(groupId)){
                    String taskStatus = value.getTaskStatus();
                    if (taskStatus.equals("C") || taskStatus.equals("E")){
                        cancelTask = true;
                        break;
                    }
                }
            }
        }
        return cancelTask;
    }

    /**
     * Per-interviewer variant: true when a model matches both the session and the interviewer and
     * has status A. assembleInterviewTable uses it to leave such interviewers out when
     * isUpdateCancel is set.
     */
    private boolean isCancelInterviewerTaskFlag(Map<Long, InterviewCancelModel> cancelModels,
                                                long groupId, long interviewerId) {
        boolean cancelTask = false;
        if (MapUtils.isNotEmpty(cancelModels)){
            for (InterviewCancelModel value : cancelModels.values()) {
                if (value.getGroupId().equals(groupId) && value.getInterviewerId() == interviewerId){
                    String taskStatus = value.getTaskStatus();
                    if (taskStatus.equals("A")){
                        cancelTask = true;
                        break;
                    }
                }
            }
        }
        return cancelTask;
    }

    /**
     * 获取每个 interviewer 的邮件内容表格，并应用到InterviewerMailContentMap
     */
    private void assembleInterviewTable(Map<Long, String> interviewerMailContentMap,
                                        Map<Long,ArgIntvUpdateResultEntity> groupUpdateEntity,
                                        InterviewMailType editType, long groupId,
                                        List<DynamicObject> interviewerDbObj, StringBuilder interviewTable, Map<Long, InterviewCancelModel> cancelModels, boolean isUpdateCancel) {
        // Applies the first matching rule for each interviewer. When isUpdateCancel is set,
        // interviewers with a status-A task are skipped. EDIT_ADD_INTERVIEW keeps only added
        // interviewers. EDIT_CANCEL_INTERVIEW keeps only removed ones, or everyone when the map is
        // empty. EDIT_UPDATE keeps unchanged interviewers and only when the time or an address
        // changed. Any other subtype keeps everyone. Every interviewer who is kept receives the
        // same block text.
        for (DynamicObject next : interviewerDbObj) {
            long curInterviewId = next.getLong("id");
            boolean cancelInterviewerTask = getInstance().isCancelInterviewerTaskFlag(cancelModels, groupId, curInterviewId);
            if (isUpdateCancel && cancelInterviewerTask) {
                continue;
            }else if (InterviewMailType.EDIT_ADD_INTERVIEW == editType){
                ArgIntvUpdateResultEntity argIntvUpdateResultEntity = groupUpdateEntity.get(groupId);
                List<Long> interViewerIdAdd = argIntvUpdateResultEntity.getInterViewerIdAdd();
                if (!interViewerIdAdd.contains(curInterviewId)){
                    continue;
                }
            } else if (InterviewMailType.EDIT_CANCEL_INTERVIEW == editType){
                if (MapUtils.isNotEmpty(groupUpdateEntity)){
                    ArgIntvUpdateResultEntity argIntvUpdateResultEntity = groupUpdateEntity.get(groupId);
                    List<Long> interViewerIdAdd = argIntvUpdateResultEntity.getInterViewerIdDelete();
                    if (!interViewerIdAdd.contains(curInterviewId)){
                        continue;
                    }
                }
            } else if (InterviewMailType.EDIT_UPDATE == editType ){
                ArgIntvUpdateResultEntity argIntvUpdateResultEntity = groupUpdateEntity.get(groupId);
                List<Long> interViewerIdAdd = argIntvUpdateResultEntity.getInterViewerIdNoChange();
                boolean isChange = getInterviewerTimeOrAddrChange(argIntvUpdateResultEntity);
                if (!interViewerIdAdd.contains(curInterviewId) || !isChange){
                    continue;
                }
            }
            addToInterviewerMap(interviewerMailContentMap, interviewTable, curInterviewId);
        }
    }

    /**
     * The first block for an interviewer opens the wrapper div and later blocks are concatenated
     * after it; the closing tag is added in appendSuffix. For example, interviewer 7 in two
     * sessions ends up with the wrapper, then T1 and T2, and one closing div after appendSuffix.
     */
    private void addToInterviewerMap(Map<Long, String> interviewerMailContentMap, StringBuilder interviewTable, long curInterviewId) {
        String interviewTables = interviewerMailContentMap.get(curInterviewId);
        if (HRStringUtils.isNotEmpty(interviewTables)) {
            interviewTables = interviewTables + interviewTable;
            interviewerMailContentMap.put(curInterviewId, interviewTables);
        } else {
            String tableTitleContent = "<div class='interview_table'>";
            interviewerMailContentMap.put(curInterviewId, tableTitleContent + interviewTable);
        }
    }

    /**
     * Must run exactly once, after all sessions have been processed, because it closes every
     * interviewer entry and the copy table. Running it twice would add a second closing tag.
     */
    private void appendSuffix(Map<Long, String> interviewerMailContentMap,StringBuilder ccTable) {
        for (Map.Entry<Long, String> longStringEntry : interviewerMailContentMap.entrySet()) {
            String value = longStringEntry.getValue();
            longStringEntry.setValue(value + "</div>");
        }
        ccTable.append("</div>");
    }

    /**
     * Chooses between template1 (the current address only) and template2 (new and old address).
     * Template2 is used only in an EDIT/EDIT_UPDATE flow with a non-null map and a reported
     * address change. All other cases fall through to processAdd, which also records the plain
     * address for SMS when dynamicVariable is given.
     */
    private String getLineAddress(InterviewNoticeModel addType, InterviewMailType editType, DynamicObject group,
                                  Map<Long,ArgIntvUpdateResultEntity> groupUpdateEntity,
                                  Map<String, String> dynamicVariable,
                                  InterviewMailAddrParam interviewMailAddrParam, boolean intvAddrChange) {
        String videoAddKey = interviewMailAddrParam.getVideoKey();
        String updateTemplate = interviewMailAddrParam.getTemplate2();
        String res = null;
        Long interviewMethodId = addType.getInterviewMethodId();
        String smsAddress = null;
        boolean isUpdate = addType.getInterviewMailType() == InterviewMailType.EDIT && editType == InterviewMailType.EDIT_UPDATE;
        boolean haveValue = false;
        if (isUpdate && !Objects.isNull(groupUpdateEntity)){
            // 如果场次变更，编辑面试的特殊处理
            ArgIntvUpdateResultEntity argIntvUpdateResultEntity = groupUpdateEntity.get(group.getLong("id"));
            // The first branch is taken only for KEY_1010 when the session address itself changed.
            // The else branch covers KEY_1040, and also KEY_1010 when only a side-specific address
            // flag changed; it reads the video-address field named by videoAddKey from the current
            // and old session.
            if (intvAddrChange){
                if (TSPRPreDataEnum.KEY_1010.getId().equals(interviewMethodId)
                        && argIntvUpdateResultEntity.isGroupAddressChange()){
                    res = String.format(updateTemplate,
                            IntvMailCommonHelper.getFormatIntvAddress(group),IntvMailCommonHelper.getFormatIntvAddress(argIntvUpdateResultEntity.getOldGroupDO()));
                    smsAddress = IntvMailCommonHelper.getFormatIntvAddress(group);
                } else{
                    res = String.format(updateTemplate,
                            group.getString(videoAddKey), argIntvUpdateResultEntity.getOldGroupDO().getString(videoAddKey));
                    smsAddress = group.getString(videoAddKey);
                }
            } else {
                haveValue = true;
            }
        }else {
            haveValue = true;
        }
        res = processAdd(group, dynamicVariable, interviewMailAddrParam, res, interviewMethodId, smsAddress, haveValue);
        return res;
    }

    /**
     * When haveValue is false, the changed-address text and SMS address computed by the caller are
     * kept. Otherwise both are rebuilt from template1: the formatted session address for KEY_1010,
     * and the video-address field for any other method. The SMS address is stored under the
     * localized key for the interview location, which getSmsContent then matches as a placeholder
     * in braces.
     */
    private String processAdd(DynamicObject group, Map<String, String> dynamicVariable, InterviewMailAddrParam param, String res, Long interviewMethodId, String smsAddress, boolean haveValue) {
        if (haveValue){
            // 获取不需要比较或 无变更的数据
            if (TSPRPreDataEnum.KEY_1010.getId().equals(interviewMethodId)){
                res = String.format(Locale.ROOT, param.getTemplate1(),
                        IntvMailCommonHelper.getFormatIntvAddress(group)
                );
                smsAddress = IntvMailCommonHelper.getFormatIntvAddress(group);
            }else {
                res = String.format(Locale.ROOT, param.getTemplate1(), group.getString(param.getVideoKey()));
                smsAddress = group.getString(param.getVideoKey());
            }
        }
        if (!Objects.isNull(dynamicVariable)){
            dynamicVariable.put(ResManager.loadKDString("面试地点", "IntvMailHelper_49", "tsc-tspr-business"), smsAddress);
        }
        return res;
    }

    /**
     * Every segment is added with a leading '-' and the first dash is removed at the end. Because
     * the final if/else always appends a segment, the text is never empty before substring(1). For
     * example, a cancel mail with title T and form B becomes "T-第N组-" followed by the cancel text,
     * while a normal mail with another form is just the method name.
     */
    private String getTableFirstLine(InterviewNoticeModel type, int num,String cancelType) {
        StringBuilder res = new StringBuilder(5200);
        InterviewMailType addType = type.getInterviewMailType();
        String interviewTitle = type.getInterviewTitle();
        String interviewOrgForm = type.getInterviewOrganizationalForm();
        if (addType == InterviewMailType.CANCEL || addType == InterviewMailType.CANCEL_SINGLE) {
            res.append("-").append(interviewTitle);
        }
        if ("B".equals(interviewOrgForm)) {
            String groupName = String.format(Locale.ROOT, ResManager.loadKDString("第%s组", "IntvBatchGroupEdit_0",
                    "tsc-tsrbs-formplugin"), Num2ChUtils.toCH(num));
            res.append("-").append(groupName);
        }
        if (addType == InterviewMailType.CANCEL || addType == InterviewMailType.CANCEL_SINGLE) {
            res.append("-").append(cancelType);
        } else {
            res.append("-").append(type.getInterviewMethodName());
        }
        return res.substring(1);
    }

    /**
     * Interviewer-side change test: true when the time, the session address or the
     * interviewer-specific address changed.
     */
    private boolean getInterviewerTimeOrAddrChange(ArgIntvUpdateResultEntity argIntvUpdateResultEntity) {
        boolean groupIntvTimeChange = argIntvUpdateResultEntity.isGroupIntvTimeChange();
        boolean groupAddressChange = argIntvUpdateResultEntity.isGroupAddressChange();
        boolean groupInterviewerAddressChange = argIntvUpdateResultEntity.isGroupInterviewerAddressChange();
        return groupIntvTimeChange || groupAddressChange || groupInterviewerAddressChange;
    }

    /**
     * Candidate-side change test: the same as the interviewer-side test, but with the
     * candidate-specific address flag in place of the interviewer one.
     */
    private boolean getCandiTimeOrAddrChange(ArgIntvUpdateResultEntity argIntvUpdateResultEntity) {
        boolean groupIntvTimeChange = argIntvUpdateResultEntity.isGroupIntvTimeChange();
        boolean groupAddressChange = argIntvUpdateResultEntity.isGroupAddressChange();
        boolean groupAppAddressChange = argIntvUpdateResultEntity.isGroupAppAddressChange();
        return groupIntvTimeChange || groupAddressChange || groupAppAddressChange;
    }

    /**
     * Replaces the common variables first, then inserts the prepared table for the {面试安排表}
     * placeholder with the same '$' masking used in getSmsContent, and then fills in the
     * interviewer names. The result goes into main_content, and elements carrying the template tag
     * classes get their localized labels. The passed document is modified, and its serialized form
     * is returned.
     */
    public String getMailContent(Document parse, String richText, Map<String, String> variableInfo, String mailContent, String intvNames) {
        String s1 = IntvMailCommonHelper.replaceVariable(richText, variableInfo);
        mailContent = mailContent.replaceAll("\\$", "RDS_CHAR_DOLLAR");
        String s2 = s1.replaceAll("\\{面试安排表}", mailContent);
        s2 = s2.replaceAll("RDS_CHAR_DOLLAR", "\\$");
        String s3 = s2.replaceAll("\\{面试官姓名}", intvNames);
        parse.getElementById("main_content").html(s3);
        parse.getElementsByClass(EmailTemplateTag.USER_NAME.getTag()).html(ResManager.loadKDString(EmailTemplateTag.USER_NAME.getDesc(), "IntvMailHelper_5", "tsc-tspr-business"));
        parse.getElementsByClass(EmailTemplateTag.POSITION_NAME_TAG.getTag()).html(ResManager.loadKDString(EmailTemplateTag.POSITION_NAME_TAG.getDesc(), "IntvMailHelper_6", "tsc-tspr-business"));
        parse.getElementsByClass(EmailTemplateTag.SEX.getTag()).html(ResManager.loadKDString(EmailTemplateTag.SEX.getDesc(), "IntvMailHelper_7", "tsc-tspr-business"));
        parse.getElementsByClass(EmailTemplateTag.EDUCATION.getTag()).html(ResManager.loadKDString(EmailTemplateTag.EDUCATION.getDesc(), "IntvMailHelper_8", "tsc-tspr-business"));
        parse.getElementsByClass(EmailTemplateTag.UNIVERSITY.getTag()).html(ResManager.loadKDString(EmailTemplateTag.UNIVERSITY.getDesc(), "IntvMailHelper_9", "tsc-tspr-business"));
        parse.getElementsByClass(EmailTemplateTag.MAJOR.getTag()).html(ResManager.loadKDString(EmailTemplateTag.MAJOR.getDesc(), "IntvMailHelper_10", "tsc-tspr-business"));
        parse.getElementsByClass(EmailTemplateTag.WORK_YEARS.getTag()).html(ResManager.loadKDString(EmailTemplateTag.WORK_YEARS.getDesc(), "IntvMailHelper_11", "tsc-tspr-business"));
        parse.getElementsByClass(EmailTemplateTag.OPT.getTag()).html(ResManager.loadKDString(EmailTemplateTag.OPT.getDesc(), "IntvMailHelper_12", "tsc-tspr-business"));
        return parse.toString();
    }

    /**
     * Lighter variant used for candidate mails: only common variables are replaced, with no table
     * or interviewer names, and the text is written into main_content of the given document.
     */
    private String getMailContent(Document parse, String richText, Map<String, String> variableInfo) {
        String s1 = IntvMailCommonHelper.replaceVariable(richText, variableInfo);
        parse.getElementById("main_content").html(s1);
        return parse.toString();
    }

    /**
     * 处理候选人邮件信息
     */
    public List<InterviewMailSendBean> processCandidateMail(InterviewMailParam mailParam,
                                                            List<DynamicObject> appFileTask, DynamicObject[] candidateDbList, String richText, String interviewTheme,
                                                            List<Long> candidateCancelIds,
                                                            Map<Long,ArgIntvUpdateResultEntity> groupUpdateMap) {
        // Only the first round row of the form is used, so tspr_intvroundentry must have at least
        // one row. One bean is produced per candidate per session, and a candidate who belongs to
        // several sessions receives several mails.
        DynamicObject dataEntity = mailParam.getDataEntity();
        Map<String, String> variableInfo = mailParam.getVariableInfo();
        InterviewNoticeModel noticeType = mailParam.getNoticeType();
        InterviewNoticeModel editNoticeType = mailParam.getEditNoticeType();

        InterviewMailType type = noticeType.getInterviewMailType();
        // editType stays null when there is no edit model; the later equality checks against edit
        // subtypes then simply fail, so no session is skipped as unchanged.
        InterviewMailType editType = null;
        if (editNoticeType != null){
            editType = editNoticeType.getInterviewMailType();
        }
        List<InterviewMailSendBean> candidateMailSendBeanList = new LinkedList<>();

        DynamicObject roundEntry = dataEntity.getDynamicObjectCollection("tspr_intvroundentry").get(0);
        DynamicObjectCollection groupEntry = roundEntry.getDynamicObjectCollection("tspr_intvgroupentry");

        // Maps each application id to its task id so that the reply link in a candidate's header
        // can point to that candidate's own task.
        Map<Long, Long> candidateTaskMap = getCandidateTaskMap(appFileTask);

        // 循环每个场次，组装邮件
        for (DynamicObject group : groupEntry) {
            // 编辑更新且候选人的时间、地点均无变更时，跳过该场次
            if (isUpdateNoChange(groupUpdateMap,type,editType,group)){
                continue;
            }
            List<DynamicObject> gList = getGroupList(candidateDbList, group);

            // One variable map per session, shared by all candidates of that session;
            // per-candidate entries such as the name are overwritten on each pass.
            Map<String, String> dynamicVariable = Maps.newLinkedHashMapWithExpectedSize(16);

            boolean isEditorUpdate = getIsUpdate(noticeType,editType);
            processCandidateTime(groupUpdateMap, group, dynamicVariable, isEditorUpdate);

            Long interviewMethodId = noticeType.getInterviewMethodId();
            // Besides filling dynamicVariable, this writes the session's address into variableInfo
            // under intvAddress. That map is shared, so later sessions and later callers see the
            // value from the last session processed.
            processInterviewAddr( groupUpdateMap, variableInfo, noticeType, editType, group, interviewMethodId, dynamicVariable);

            for (DynamicObject candidate : gList) {
                long candidateId = candidate.getLong("id");
                // For CANCEL_SINGLE only candidates listed in candidateCancelIds get a mail; the
                // list must not be null for that type.
                if (InterviewMailType.CANCEL_SINGLE == type) {
                    if (!candidateCancelIds.contains(candidateId)) {
                        continue;
                    }
                }
                InterviewMailType trueType = IntvMailCommonHelper.getInterviewTrueType(noticeType.getInterviewMailType(),editType);
                String businessType = IntvMailCommonHelper.getBusinessType(trueType);
                // A fresh document is parsed for each candidate because getMailContent writes into
                // it; reusing one document would mix content between candidates.
                Document commonParse = Jsoup.parse("<!DOCTYPE html><html><head><title></title><style>a:link,a:visited{text-decoration:none;color:#5582F3}body{margin:2px 0px;line-height:140%;overflow-wrap:break-word}.emphasis_black{color:#000;font-weight:bold}.emphasis_blue{color:#5582F3;font-weight:bold}.emphasis_red{color:red;font-weight:bold}a.replay_a{float:right;height:32px;line-height:32px;background:#5582F3;border-radius:2px;display:block;text-decoration:none;font-size:14px;outline:none;color:white;width:88px;text-align:center}.float_right{float:right}.tbl_candidate{text-align:left;border:1px solid#CCCCCC;font-size:12px;margin:18px auto;width:100%}.interview_table{margin-top:12px}.tbl_candidate tr td{width:12.5%;border-right:1px solid#CCCCCC}</style></head><body><div style=\"font-size: 14px;width: 90%;color:#333333;border-radius: 8px;overflow: hidden;box-shadow: 2px 5px 14px 5px rgba(0, 0, 0, 0.1);margin: auto;\"><div id=\"business_type\"style=\"height:54px;background: linear-gradient(225deg, #55E2EE 0%, #437FEC 100%);line-height: 54px;padding-left:30px;font-size: 18px;color: #fff;font-weight: bold;\"></div><div style=\"padding: 20px 30px;background: #fff\"><div id='header'></div><div id='main_content'></div><div id='footer'></div></div></div></body></html>");
                commonParse.getElementById("business_type").appendText(businessType);
                // For a round whose method is KEY_1040, copies the intvAddress value that
                // processInterviewAddr just set for this session into intvVideoAddress.
                processVideoInterviewAddress(roundEntry, dynamicVariable, variableInfo);

                // Session values such as time, address and job title are substituted before the
                // common ones in getMailContent, so the session-specific formatting takes
                // precedence over the form-level values.
                String replaceTimeAndAddress = IntvMailCommonHelper.replaceVariable(richText, dynamicVariable);
                String htmlContent = getMailContent(commonParse, replaceTimeAndAddress, variableInfo);
                Document mailContentParse = Jsoup.parse(htmlContent);

                // Adds the greeting and, where applicable, the reply button to the header, and
                // returns the SMS template that fits the mail type.
                String largeText = processMailHeader(dataEntity, type, candidateTaskMap, candidate, candidateId, mailContentParse,editType);

                // The candidate name is put into the map here, after the email body has been
                // built, and getSmsContent uses it to fill the SMS text.
                dynamicVariable.put(ResManager.loadKDString("候选人姓名", "IntvMailHelper_39", "tsc-tspr-business"), candidate.getString("appres.fullname"));
                String smsContent = getSmsContent(largeText, variableInfo, dynamicVariable);
                String email = candidate.getString("email");
                String phone = candidate.getString("phone");
                InterviewMailSendBean interviewMailSendBean = IntvMailPreviewHelper.getInterviewMailSendBean(interviewTheme, noticeType, candidateId, mailContentParse, smsContent,
                        email, phone);
                candidateMailSendBeanList.add(interviewMailSendBean);
            }
        }
        return candidateMailSendBeanList;
    }

    /**
     * The round must have an interview method set. Its id is compared with KEY_1040, which unboxes
     * the enum id.
     */
    private void processVideoInterviewAddress(DynamicObject roundEntry, Map<String, String> dynamicVariable, Map<String, String> variableInfo) {
        DynamicObject interviewMethod = roundEntry.getDynamicObject("interviewmethod");
        long id = interviewMethod.getLong("id");
        if (id == TSPRPreDataEnum.KEY_1040.getId()) {
            dynamicVariable.put("intvVideoAddress", variableInfo.get("intvAddress"));
        }
    }

    /**
     * Only KEY_1010 and KEY_1040 produce an address: a bold span normally, or a red new address
     * with the old one struck through when the candidate-side address changed. The job title is
     * always wrapped in a bold span, whatever the method.
     */
    private void processInterviewAddr(Map<Long, ArgIntvUpdateResultEntity> groupUpdateMap, Map<String, String> variableInfo, InterviewNoticeModel noticeType, InterviewMailType editType, DynamicObject group, Long interviewMethodId, Map<String, String> dynamicVariable) {
        if (TSPRPreDataEnum.KEY_1010.getId().equals(interviewMethodId) ||
                TSPRPreDataEnum.KEY_1040.getId().equals(interviewMethodId)) {

            boolean intvAddrChange = getCandiAddrChange(groupUpdateMap, group);
            String formatInterviewAddr = getLineAddress(noticeType, editType, group, groupUpdateMap, dynamicVariable,
                    new InterviewMailAddrParam("candatevedioaddress","<span class=\"emphasis_black\">%s</span>", ResManager.loadKDString("<span class=\"emphasis_red\">%s</span>（原面试地点为： <s class=\"emphasis_black\">%s</s>）",
                                    "IntvMailConstant_21",
                    "tsc-tspr-common",new Object[]{}) ), intvAddrChange);


            variableInfo.put("intvAddress", formatInterviewAddr);
        }
        dynamicVariable.put("jobTitle",String.format(Locale.ROOT,"<span class=\"emphasis_black\">%s</span>", variableInfo.get("jobTitle")));
    }

    /**
     * Removes elements with class remove_intvname from the candidate copy and inserts a greeting
     * with the candidate's name. The SMS text is the sms_cand_richtext field for ADD or for EDIT
     * with EDIT_UPDATE, a fixed localized text when the resolved type is CANCEL, and "" otherwise,
     * which gives an empty SMS.
     */
    private String processMailHeader(DynamicObject dataEntity, InterviewMailType type,
                                     Map<Long, Long> candidateTaskMap, DynamicObject candidate, long candidateId, Document mailContentParse, InterviewMailType editType) {
        InterviewMailType trueType = IntvMailCommonHelper.getInterviewTrueType(type,editType);
        mailContentParse.getElementsByClass("remove_intvname").remove();
        String headerStr = getHeaderStr(trueType);
        Document intvHeader = Jsoup.parse(headerStr);
        intvHeader.getElementById("intv_name_sender").appendText(String.format(Locale.ROOT,
                ResManager.loadKDString("%s，您好", "IntvMailHelper_32", "tsc-tspr-business"), candidate.getString("appres.fullname")));
        putParamAndReplyBtn(candidateTaskMap, candidate, intvHeader, trueType);
        mailContentParse.getElementById("header").append(intvHeader.toString());
        String largeText;
        boolean isUpdate = InterviewMailType.EDIT == type && InterviewMailType.EDIT_UPDATE == editType;
        if (InterviewMailType.ADD == type || isUpdate) {
            largeText = dataEntity.getString("sms_cand_richtext");
        } else if (InterviewMailType.CANCEL == trueType) {
            largeText = ResManager.loadKDString(
                    "{候选人姓名}，您好\n" +
                            "十分抱歉的通知您原定于{面试时间}的{职位名称}的面试已取消，感谢您对本公司的关注，期待与您的下次相遇。\n" +
                            "如有问题，请联系{面试安排人}：{面试安排人手机}",
                    "IntvMailConstant_27", "tsc-tspr-common",new Object[]{}
            );
        } else {
            largeText = "";
        }
        return largeText;
    }

    /**
     * 放置回复按钮、参数
     */
    private void putParamAndReplyBtn(Map<Long, Long> candidateTaskMap, DynamicObject candidate, Document intvHeader, InterviewMailType trueType) {
        Long candidateId = candidate.getLong("id");
        String phone = candidate.getString("phone");
        if (InterviewMailType.ADD == trueType || InterviewMailType.EDIT == trueType) {
            Map<String, String> param = Maps.newHashMapWithExpectedSize(16);
            param.put("userId", "Guest");
            param.put("phone", EncryptionDecryptUtil.getEncryptStr(phone));
            param.put("appfileTaskId", String.valueOf(candidateTaskMap.get(candidateId)));
            String formDetailUrl = IntvMailUtils.getFormDetailUrl("tssrm_answer", param);
            intvHeader.getElementById("replay_a")
                    .attr("href", formDetailUrl)
                    .appendText(ResManager.loadKDString("答复", "IntvMailHelper_28", "tsc-tspr-business"));
        }
    }

    /**
     * The element ids here must match those looked up in processMailHeader and
     * putParamAndReplyBtn. For any type other than ADD or EDIT the reply anchor is left out, so
     * the lookup for replay_a is skipped there as well.
     */
    private String getHeaderStr(InterviewMailType trueType) {
        String headerStr = "<span id='intv_name_sender'></span>" +
                "<a href=\"#\" class='replay_a'id='replay_a'></a>";
        if (!(InterviewMailType.ADD == trueType || InterviewMailType.EDIT == trueType)) {
            headerStr =
                    "<span id='intv_name_sender'></span>";
        }
        return headerStr;
    }

    /**
     * Fills two time entries: intvtime holds HTML for the email, either bold or red new plus
     * struck-through old on an edit-update time change, and the localized interview-time key holds
     * the plain text for SMS.
     */
    private void processCandidateTime(Map<Long, ArgIntvUpdateResultEntity> groupUpdateMap, DynamicObject group, Map<String, String> dynamicVariable, boolean isEditorUpdate) {
        String intvFormatTime = IntvMailCommonHelper.getFormatIntvTime(group);
        boolean timeValue = true;
        if (isEditorUpdate) {
            ArgIntvUpdateResultEntity argIntvUpdateResultEntity = groupUpdateMap.get(group.getLong("id"));
            if (argIntvUpdateResultEntity.isGroupIntvTimeChange()) {
                String format = String.format(ResManager.loadKDString("<span class=\"emphasis_red\">%s</span>（原面试时间为： <s class=\"emphasis_black\">%s</s>）",
                        "IntvMailConstant_18", "tsc-tspr-common", new Object[]{}),intvFormatTime, IntvMailCommonHelper.getFormatIntvTime(argIntvUpdateResultEntity.getOldGroupDO()));
                dynamicVariable.put("intvtime",format);
                timeValue = false;
            }
        }
        if(timeValue) {
            dynamicVariable.put("intvtime",String.format(Locale.ROOT,"<span class=\"emphasis_black\">%s</span>", intvFormatTime));
        }
        dynamicVariable.put(ResManager.loadKDString("面试时间", "IntvMailHelper_48", "tsc-tspr-business"),intvFormatTime);
    }

    /**
     * True, meaning the session is skipped, only for EDIT with EDIT_UPDATE when neither the time,
     * the session address nor the candidate-side address changed. The map must contain the session
     * id in that case.
     */
    private boolean isUpdateNoChange(Map<Long,ArgIntvUpdateResultEntity> groupUpdateMap,InterviewMailType type, InterviewMailType editType, DynamicObject group){
        if (InterviewMailType.EDIT == type && InterviewMailType.EDIT_UPDATE == editType){
            ArgIntvUpdateResultEntity argIntvUpdateResultEntity = groupUpdateMap.get(group.getLong("id"));
            return !getCandiTimeOrAddrChange(argIntvUpdateResultEntity);
        }
        return false;
    }

    /**
     * Each task row's application id becomes the key and the task id the value; when two rows
     * share an application, the later row wins.
     */
    private Map<Long, Long> getCandidateTaskMap(List<DynamicObject> appFileTask) {
        Map<Long, Long> candidateTaskMap = Maps.newLinkedHashMapWithExpectedSize(16);
        for (DynamicObject dynamicObject : appFileTask) {
            candidateTaskMap.put(
                    dynamicObject.getDynamicObject("application").getLong("id"),
                    dynamicObject.getLong("id")
            );
        }
        return candidateTaskMap;
    }

    /**
     * 处理Reception信息
     */
    public List<InterviewMailSendBean> processReceptionistMail(InterviewMailParam mailParam,
                                                               DynamicObject[] candidateDbList, String richText,
                                                               String interviewTheme, Map<Long,ArgIntvUpdateResultEntity> groupUpdateMap) {
        // Produces at most one bean, addressed to the receptionist value from the form, with a
        // table covering every session of the first round. The edit notice model must not be null
        // because its type is read directly.
        DynamicObject dataEntity = mailParam.getDataEntity();
        DynamicObject[] interviewDbjList = mailParam.getInterviewDbjList();
        Map<String, String> variableInfo = mailParam.getVariableInfo();
        InterviewNoticeModel addType = mailParam.getNoticeType();
        InterviewNoticeModel editorNoticeModel = mailParam.getEditNoticeType();

        InterviewMailType editorType = editorNoticeModel.getInterviewMailType();

        // A null or empty map, as for a new interview, always goes ahead. A non-empty map with no
        // session or interviewer-side address change returns no mail. For example, an edit that
        // only changed times sends the receptionist nothing.
        if (!hasAddressChange(groupUpdateMap) && MapUtils.isNotEmpty(groupUpdateMap)) {
            return Collections.emptyList();
        }
        List<InterviewMailSendBean> receptionMailSendBeanList = new LinkedList<>();
        Map<Long, DynamicObject> interviewDbMap = Maps.newLinkedHashMapWithExpectedSize(16);
        for (DynamicObject interviewObj : interviewDbjList) {
            interviewDbMap.put(interviewObj.getLong("id"), interviewObj);
        }

        // Lists the names of all interviewers on the form in the order they were loaded, not per
        // session; they fill the interviewer-name placeholder.
        String interviewALLNames = Arrays.stream(interviewDbjList).map(
                object -> object.getString("name")).collect(Collectors.joining(","));

        StringBuilder candidateTable = getCandidateTable(dataEntity, candidateDbList, interviewDbMap, addType,editorType);

        String reception = dataEntity.getString("receptionist");


        InterviewMailType trueType = IntvMailCommonHelper.getInterviewTrueType(addType.getInterviewMailType(),editorType);
        String businessType = IntvMailCommonHelper.getBusinessType(trueType);
        Document parse = Jsoup.parse("<!DOCTYPE html><html><head><title></title><style>a:link,a:visited{text-decoration:none;color:#5582F3}body{margin:2px 0px;line-height:140%;overflow-wrap:break-word}.emphasis_black{color:#000;font-weight:bold}.emphasis_blue{color:#5582F3;font-weight:bold}.emphasis_red{color:red;font-weight:bold}a.replay_a{float:right;height:32px;line-height:32px;background:#5582F3;border-radius:2px;display:block;text-decoration:none;font-size:14px;outline:none;color:white;width:88px;text-align:center}.float_right{float:right}.tbl_candidate{text-align:left;border:1px solid#CCCCCC;font-size:12px;margin:18px auto;width:100%}.interview_table{margin-top:12px}.tbl_candidate tr td{width:12.5%;border-right:1px solid#CCCCCC}</style></head><body><div style=\"font-size: 14px;width: 90%;color:#333333;border-radius: 8px;overflow: hidden;box-shadow: 2px 5px 14px 5px rgba(0, 0, 0, 0.1);margin: auto;\"><div id=\"business_type\"style=\"height:54px;background: linear-gradient(225deg, #55E2EE 0%, #437FEC 100%);line-height: 54px;padding-left:30px;font-size: 18px;color: #fff;font-weight: bold;\"></div><div style=\"padding: 20px 30px;background: #fff\"><div id='header'></div><div id='main_content'></div><div id='footer'></div></div></div></body></html>");
        parse.getElementById("business_type").appendText(businessType);
        // The candidate table replaces the interview-table placeholder in the receptionist's rich
        // text.
        String ccHtmlContent = getMailContent(parse, richText, variableInfo, candidateTable.toString(), interviewALLNames);
        Document resParse = Jsoup.parse(ccHtmlContent);
        // The receptionist copy drops the elements marked remove_ele and to_evaluate; these
        // removals run on the parsed result, after the content has been inserted.
        resParse.getElementsByClass("remove_ele").remove();
        resParse.getElementsByClass("to_evaluate").remove();

        InterviewMailSendBean ccMailSendBean
                = new InterviewMailSendBean(interviewTheme, resParse.toString(), Lists.newArrayList(reception));
        ccMailSendBean.setInterviewMailRol(InterviewMailRol.RECEPTIONIST);
        receptionMailSendBeanList.add(ccMailSendBean);
        return receptionMailSendBeanList;
    }


    /**
     * True as soon as any session reports an interviewer-side or session address change;
     * candidate-side address changes are ignored here. A null or empty map gives false.
     */
    private boolean hasAddressChange(Map<Long,ArgIntvUpdateResultEntity> groupUpdateMap) {
        boolean key = false;
        if (MapUtils.isNotEmpty(groupUpdateMap)){
            Set<Map.Entry<Long, ArgIntvUpdateResultEntity>> entries = groupUpdateMap.entrySet();
            for (Map.Entry<Long, ArgIntvUpdateResultEntity> entry : entries) {
                ArgIntvUpdateResultEntity value = entry.getValue();
                if (value.isGroupInterviewerAddressChange() || value.isGroupAddressChange()){
                    key = true;
                    break;
                }
            }
        }
        return key;
    }

    /**
     * Builds the receptionist table: the same title, position, time, address and interviewer lines
     * as getInterviewTable, but for every session. There is no edit skipping and no cancel
     * filtering, and the time is always plain. The position again comes from the first candidate,
     * so candidateDbList must not be empty.
     */
    private StringBuilder getCandidateTable(DynamicObject dataEntity, DynamicObject[] candidateDbList, Map<Long, DynamicObject> interviewDbMap, InterviewNoticeModel addType, InterviewMailType editorType) {
        DynamicObject roundEntry = dataEntity.getDynamicObjectCollection("tspr_intvroundentry").get(0);
        DynamicObjectCollection groupEntry = roundEntry.getDynamicObjectCollection("tspr_intvgroupentry");
        StringBuilder candidateList = new StringBuilder(5200);
        for (int i = 0; i < groupEntry.size(); i++) {
            DynamicObject group = groupEntry.get(i);
            List<DynamicObject> groupCandidateList = getGroupList(candidateDbList, group);
            List<DynamicObject> interviewerDbObj = getGroupInterviewer(interviewDbMap, group);
            String nameJoin = interviewerDbObj.stream()
                    .map(intv -> intv.getString("name")).collect(Collectors.joining(","));
            String oneTable = IntvMailCommonHelper.getInstance().assemblyOneInterviewerTable(
                    groupCandidateList, Lists.newArrayListWithCapacity(0), addType.getInterviewMailType(),null);

            StringBuilder oneTableTitleContent = new StringBuilder(5200);
            String tableHeaderMethodLine = getTableFirstLine(addType, i + 1,null);
            oneTableTitleContent.append(tableHeaderMethodLine);
            oneTableTitleContent.append(String.format(Locale.ROOT,
                    ResManager.loadKDString("<div>职位名称：<span class=\"emphasis_black\">%s</span></div>", "IntvMailConstant_15", "tsc-tspr-common",new Object[]{}),
                    candidateDbList[0].getString("position.name")));
            String formatInterviewTime = IntvMailCommonHelper.getFormatIntvTime(group);
            oneTableTitleContent.append(String.format(Locale.ROOT,
                    ResManager.loadKDString("<div>面试时间：<span class=\"emphasis_black\">%s</span></div>", "IntvMailConstant_16", "tsc-tspr-common",new Object[]{}), formatInterviewTime));

            Long interviewMethodId = addType.getInterviewMethodId();
            if (TSPRPreDataEnum.KEY_1010.getId().equals(interviewMethodId)
                    || TSPRPreDataEnum.KEY_1040.getId().equals(interviewMethodId)) {
                // With a null map this is always false, and getLineAddress also receives a null
                // map, so the address line always uses the plain template.
                boolean intvAddrChange = getIntvAddrChange(null, group);
            String formatInterviewAddr
                    = getLineAddress(addType, editorType, group, null, null,
                        new InterviewMailAddrParam("intvervedioaddress",
                            ResManager.loadKDString("<div>面试地点：<span class=\"emphasis_black\">%s</span></div>","IntvMailConstant_19",
                    "tsc-tspr-common",new Object[]{}),ResManager.loadKDString("<div>最新面试地点：" +
                    " <span class=\"emphasis_red\">%s</span>（原面试地点为：" +
                    " <s class=\"emphasis_black\">%s</s>）</div>", "IntvMailConstant_20", "tsc-tspr-common",new Object[]{})), intvAddrChange);
                oneTableTitleContent.append(formatInterviewAddr);
            }
            oneTableTitleContent.append(String.format(Locale.ROOT,ResManager.loadKDString("<div>面试官：%s</div>", "IntvMailConstant_22", "tsc-tspr-common",new Object[]{}), nameJoin));
            // Each session block is wrapped in its own div and appended in session order; the
            // caller inserts the joined text into the mail.
            String interviewTable = "<div>" + oneTableTitleContent + oneTable + "</div>";
            candidateList.append(interviewTable);
        }
        return candidateList;
    }

}
