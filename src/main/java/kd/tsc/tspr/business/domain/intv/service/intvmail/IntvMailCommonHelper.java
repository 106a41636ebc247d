/*
 * Builds and sends the notification emails and text messages for an interview arrangement, mostly
 * for interviewers and an optional CC recipient. processInterviewerMail reads the notice settings
 * and picks the subject, rich-text template and banner label. It has IntvMailHelper build one
 * schedule table per interviewer, wraps each table in a fixed jsoup HTML shell with a greeting and
 * a reply link, and builds matching SMS text. Each result becomes an InterviewMailSendBean, which
 * sendMessage later sends through the message center email channel or the SMS service. The static
 * helpers format interview times, addresses, template variables, candidate table rows and company
 * names; the class keeps no mutable shared state beyond its single lazily created instance.
 */
package kd.tsc.tspr.business.domain.intv.service.intvmail;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.MessageChannels;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tspr.business.domain.intv.service.IntervEvalHelper;
import kd.tsc.tspr.business.domain.intv.service.intvupdate.ArgIntvUpdateResultEntity;
import kd.tsc.tspr.common.constants.intv.IntvMailConstants;
import kd.tsc.tspr.common.entity.intv.intvmail.InterviewCancelModel;
import kd.tsc.tspr.common.entity.intv.intvmail.InterviewMailContent;
import kd.tsc.tspr.common.entity.intv.intvmail.InterviewMailParam;
import kd.tsc.tspr.common.entity.intv.intvmail.InterviewMailSendBean;
import kd.tsc.tspr.common.entity.intv.intvmail.InterviewNoticeModel;
import kd.tsc.tspr.common.enums.intv.EmailTemplateTag;
import kd.tsc.tspr.common.enums.intv.HtmlTag;
import kd.tsc.tspr.common.enums.intv.InterviewMailRol;
import kd.tsc.tspr.common.enums.intv.InterviewMailType;
import kd.tsc.tspr.common.util.IntvDateUtil;
import kd.tsc.tspr.common.util.IntvMailUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.sms.entity.SmsModel;
import kd.tsc.tsrbs.business.domain.sms.service.SmsServiceImpl;
import kd.tsc.tsrbs.common.utils.EncryptionDecryptUtil;
import kd.tsc.tsrbs.common.utils.Num2ChUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Entities;

/**
 * @description 面试邮件公用
 */
public class IntvMailCommonHelper {

    /**
     * Query helper bound to the "tspr_appfile" entity.
     */
    final static HRBaseServiceHelper RESUME_HELPER = new HRBaseServiceHelper("tspr_appfile");

    /**
     * Property paths selected for application-file records, including the nested "appres" resume
     * paths that assemblyEmailContent reads for each candidate table row.
     */
    protected static final String[] APP_FILE_FIELDS = {"id", "phone", "position.name", "position.adminorg.id","email", "name", "position.adminorg.name", "appres.fullname", "appres.id",
            "appres.email", "appres.phone", "appres.workingyears", "appres.gender", "appres.highestspecialty",
            "appres.highesteduschool.name", "appres.highestdegree.name", "appres.highesteducation.name"};


    /**
     * 根据性别标识获取性别
     */
    public static String getGender(int gender) {
        String res;
        // Codes 0, 1 and 2 map to localized labels; any other code, such as -1, yields an empty
        // string rather than an error.
        if (gender == 0) {
            res = ResManager.loadKDString("男", "IntvMailHelper_50", "tsc-tspr-business");
        } else if (gender == 1) {
            res = ResManager.loadKDString("女", "IntvMailHelper_51", "tsc-tspr-business");
        } else if (gender == 2) {
            res = ResManager.loadKDString("未知", "IntvMailHelper_52", "tsc-tspr-business");
        } else {
            res = "";
        }
        return res;
    }

    /**
     * 格式化数据
     */
    public static String getValue(DynamicObject obj, String properties) {
        // Returns a single space, not null or empty, when the object is empty or the property is
        // blank, so table cells and template values always get some text.
        if (!HRObjectUtils.isEmpty(obj) && !HRStringUtils.isEmpty(obj.getString(properties))) {
            return obj.getString(properties);
        }
        return " ";
    }


    public static void setVariableInfoByPosition(Map<String, String> variableInfo, DynamicObject position) {
        // Fills the position-related template variables; the company and department come from
        // getAdminOrgInfo, whose "cmpName" key is stored here under "compName".
        String name = position.getString("name");
        variableInfo.put("name", name);
        // name 与 jobTitle 都是岗位名称
        variableInfo.put("jobTitle", name);

        // A missing admin org is handled by getAdminOrgInfo, which returns empty names instead of
        // failing.
        DynamicObject adminorg = position.getDynamicObject("adminorg");
        Map<String, String> adminOrgInfo = getAdminOrgInfo(adminorg);
        variableInfo.put("compName", adminOrgInfo.get("cmpName"));
        variableInfo.put("deptName", adminOrgInfo.get("deptName"));
    }

    public static void setVariableInfoByArgIntv(Map<String, String> variableInfo, DynamicObject intvObj) {
        variableInfo.put("interviewtitle", intvObj.getString("interviewtitle"));
        // Only the first round and its first group supply the time and address; with no rounds or
        // no groups the method returns after setting only the title.
        DynamicObjectCollection roundCollection = intvObj.getDynamicObjectCollection("tspr_intvroundentry");
        if (CollectionUtils.isEmpty(roundCollection)) {
            return;
        }
        DynamicObjectCollection groupCollection = roundCollection.get(0).getDynamicObjectCollection("tspr_intvgroupentry");
        if (CollectionUtils.isEmpty(groupCollection)) {
            return;
        }
        DynamicObject groupSubEntry = groupCollection.get(0);
        Date intvDate = groupSubEntry.getDate("intvdate");
        int startTime = groupSubEntry.getInt("intvstarttime");
        int endTime = groupSubEntry.getInt("intvendtime");
        // Start and end times are seconds of the day, so for example 32400 and 37800 are formatted
        // as 09:00-10:30 by getInterviewFormatTime.
        variableInfo.put("intvtime", getInterviewFormatTime(intvDate, startTime, endTime));

        String admindivision = groupSubEntry.getString("admindivision");
        String location = groupSubEntry.getString("interviewlocation");
        String room = groupSubEntry.getString("interviewroom");
        // The division name, location and room are joined with no separator, in that order.
        String adminDivisionName = IntervEvalHelper.getAdminDivisionName(admindivision);
        variableInfo.put("intvAddress", adminDivisionName + location + room);
    }

    public static String getFormatIntvTime(DynamicObject group) {
        // Uses the group's date plus its start and end second-of-day fields; a null date fails
        // inside getInterviewFormatTime.
        Date intvdate = group.getDate("intvdate");
        int intvstarttime = group.getInt("intvstarttime");
        int intvendtime = group.getInt("intvendtime");
        return getInterviewFormatTime(intvdate, intvstarttime, intvendtime);
    }

    public static String getFormatIntvTime1(DynamicObject group) {
        // Derives start and end seconds from a single date-time plus a duration in minutes, unlike
        // getFormatIntvTime, which reads stored start and end seconds.
        Date intvdate = group.getDate("intvdatetime");
        int groupDuration = group.getInt("groupduration");
        // A missing date-time yields an empty string rather than an exception.
        if (Objects.isNull(intvdate)) {
            return "";
        }
        LocalDateTime from = LocalDateTime.ofInstant(intvdate.toInstant(), ZoneId.systemDefault());
        LocalTime localTime = from.toLocalTime();
        // Example: a date-time at 14:00 in the system zone gives 50400 seconds; a 90-minute
        // duration adds 5400, so the end is 55800, which is 15:30.
        int second = localTime.toSecondOfDay();
        // An end past midnight is passed on unchanged; getInterviewFormatTime wraps it and shows
        // the next date.
        int end = second + groupDuration * 60;
        return getInterviewFormatTime(intvdate, second, end);
    }

    public static String getFormatIntvAddress(DynamicObject group) {
        String admindivision = group.getString("admindivision");
        String interviewlocation = group.getString("interviewlocation");
        String interviewroom = group.getString("interviewroom");
        // Each blank part is replaced with an empty string, so the joined address never contains
        // the text "null" from these parts.
        String adminDivisionName = IntervEvalHelper.getAdminDivisionName(admindivision);
        if (HRStringUtils.isEmpty(adminDivisionName)) {
            adminDivisionName = "";
        }
        if (HRStringUtils.isEmpty(interviewlocation)) {
            interviewlocation = "";
        }
        if (HRStringUtils.isEmpty(interviewroom)) {
            interviewroom = "";
        }

        return adminDivisionName + interviewlocation + interviewroom;
    }

    /**
     * Sets defaults of a single space so these keys are always present in the map; later puts in
     * getVariableInfo overwrite them with real values.
     */
    static void setNullValue(Map<String, String> variableInfoMap) {
        variableInfoMap.put("compName", " ");
        variableInfoMap.put("deptName", " ");
        variableInfoMap.put("interviewtitle", " ");
        variableInfoMap.put("currentDate", " ");
        variableInfoMap.put("hrName", " ");
        variableInfoMap.put("hrPhone", " ");
    }

    /**
     * 构建变量值
     */
    public static Map<String, String> getVariableInfo(DynamicObject intvObj) {
        IntvMailHelper.log.info("set variable start");
        Map<String, String> variableInfoMap = Maps.newHashMapWithExpectedSize(32);
        // Defaults must be written first; otherwise they would overwrite the values set below.
        setNullValue(variableInfoMap);

        // 责任HR
        String hrName = UserServiceHelper.getCurrentUser("name").getString("name");
        variableInfoMap.put("hrName", hrName);
        String hrPhone = UserServiceHelper.getCurrentUser("phone").getString("phone");
        variableInfoMap.put("hrPhone", hrPhone);
        // ISO_LOCAL_DATE gives the yyyy-MM-dd form.
        variableInfoMap.put("currentDate", LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE));
        if (!HRObjectUtils.isEmpty(intvObj)) {
            setVariableInfoByArgIntv(variableInfoMap, intvObj);
        }

        // The position comes from the application file of the first entry in "intvcandate", so at
        // least one candidate is expected.
        long id = intvObj.getDynamicObjectCollection("intvcandate").get(0).getLong("fbasedataid_id");
        DynamicObject appFile = ArgIntvHelper.getInstance().getAppFile(id);
        DynamicObject position = appFile.getDynamicObject("position");
        if (!HRObjectUtils.isEmpty(position)) {
            setVariableInfoByPosition(variableInfoMap, position);
        }
        IntvMailHelper.log.info("set variable start： {}", variableInfoMap);
        return variableInfoMap;
    }

    /**
     * 设置候选人表格的表头文本
     */
    public static String getMailContent(Document parse) {
        // Fills the candidate table header cells, found by the class names that EmailTemplateTag
        // supplies, with localized column titles, then returns the whole document as HTML text.
        parse.getElementsByClass(EmailTemplateTag.USER_NAME.getTag()).html(ResManager.loadKDString(EmailTemplateTag.USER_NAME.getDesc(), "IntvMailHelper_5",
                "tsc-tspr-business"));
        parse.getElementsByClass(EmailTemplateTag.POSITION_NAME_TAG.getTag()).html(ResManager.loadKDString(EmailTemplateTag.POSITION_NAME_TAG.getDesc(),
                "IntvMailHelper_6", "tsc-tspr-business"));
        parse.getElementsByClass(EmailTemplateTag.SEX.getTag())
                .html(ResManager.loadKDString(EmailTemplateTag.SEX.getDesc(), "IntvMailHelper_7", "tsc-tspr-business"));
        parse.getElementsByClass(EmailTemplateTag.EDUCATION.getTag()).html(ResManager.loadKDString(EmailTemplateTag.EDUCATION.getDesc(),
                "IntvMailHelper_8", "tsc-tspr-business"));
        parse.getElementsByClass(EmailTemplateTag.UNIVERSITY.getTag()).html(ResManager.loadKDString(EmailTemplateTag.UNIVERSITY.getDesc(),
                "IntvMailHelper_9", "tsc-tspr-business"));
        parse.getElementsByClass(EmailTemplateTag.MAJOR.getTag())
                .html(ResManager.loadKDString(EmailTemplateTag.MAJOR.getDesc(), "IntvMailHelper_10", "tsc-tspr-business"));
        parse.getElementsByClass(EmailTemplateTag.WORK_YEARS.getTag()).html(ResManager.loadKDString(EmailTemplateTag.WORK_YEARS.getDesc(),
                "IntvMailHelper_11", "tsc-tspr-business"));
        parse.getElementsByClass(EmailTemplateTag.OPT.getTag())
                .html(ResManager.loadKDString(EmailTemplateTag.OPT.getDesc(), "IntvMailHelper_12", "tsc-tspr-business"));
        return parse.toString();
    }

    public static DynamicObject[] getInterViewDbList(DynamicObject dataEntity) {
        // Gathers interviewer ids from every group of the first round; the HashSet drops an
        // interviewer who sits in several groups, so each user is queried once.
        DynamicObjectCollection groupEntrys = getInterviewGroupByEntity(dataEntity);
        Set<Long> interviewIds = new HashSet<>();
        for (DynamicObject groupEntry : groupEntrys) {
            List<Long> collect = groupEntry.getDynamicObjectCollection("intver")
                    .stream()
                    .map(xValue -> xValue.getLong("fbasedataid_id")).collect(Collectors.toList());
            interviewIds.addAll(collect);
        }
        // Returns only id, name, email and phone for each interviewer user.
        return IntvMailHelper.USER_HELPER.query("id,name,email,phone", new QFilter[]{new QFilter("id", "in", interviewIds)});
    }

    /**
     * 构造业务邮件通知类型
     */
    public static InterviewMailType getInterviewTrueType(InterviewMailType add, InterviewMailType editor) {
        InterviewMailType type;
        // Merges the main operation type with the edit sub-type into the type the email should
        // present. Example: EDIT with EDIT_UPDATE gives EDIT; EDIT with EDIT_ADD_INTERVIEW gives
        // ADD; EDIT with null or any other sub-type gives CANCEL; CANCEL and CANCEL_SINGLE give
        // CANCEL; any other main type, including null, gives ADD.
        if (add == InterviewMailType.ADD) {
            // 添加面试，真实应该是添加面试、 添加 -添加面试
            // 假如操作:添加面试， 添加 -添加面试
            type = InterviewMailType.ADD;
        } else if (add == InterviewMailType.EDIT) {
            if (editor == InterviewMailType.EDIT_ADD_INTERVIEW) {
                // 真实应该是添加面试、 修改 -取消面试 、添加 -添加面试.
                // 类型一： 添加 -添加面试  + 修改面试安排 - 取消面试
                type = InterviewMailType.ADD;
            } else if (editor == InterviewMailType.EDIT_UPDATE) {
                // 类型二： 修改 -修改面试  + 修改面试安排 - 取消面试
                type = InterviewMailType.EDIT;
            } else {
                // 类型三： 修改 + 取消面试  + 修改面试安排- 取消面试
                type = InterviewMailType.CANCEL;
            }

        } else if (add == InterviewMailType.CANCEL || add == InterviewMailType.CANCEL_SINGLE) {
            // 点击取消面试
            type = InterviewMailType.CANCEL;
        } else {
            type = InterviewMailType.ADD;
        }
        return type;
    }

    /**
     * 根据邮件类型构建业务邮件标签内容
     */
    public static String getBusinessType(InterviewMailType trueType) {
        String businessType;
        // Only ADD and EDIT have their own labels; every other type falls through to the
        // cancellation label.
        if (trueType == InterviewMailType.ADD) {
            businessType = ResManager.loadKDString("面试邀请", "IntvMailHelper_21", "tsc-tspr-business");
        } else if (trueType == InterviewMailType.EDIT) {
            businessType = ResManager.loadKDString("面试修改通知", "IntvMailHelper_22", "tsc-tspr-business");
        } else {
            businessType = ResManager.loadKDString("面试取消通知", "IntvMailHelper_23", "tsc-tspr-business");
        }
        return businessType;
    }


    /**
     * 构建面试安排表格
     *
     * @param interviewerDbObj 候选人信息
     * @return 表格html
     */
    public String assemblyOneInterviewerTable(List<DynamicObject> interviewerDbObj, List<Long> candidateCancelIds, InterviewMailType type, InterviewMailType editType) {
        // Builds the candidate table HTML: a header row of empty, class-tagged cells, then one row
        // per candidate from assemblyEmailContent.
        StringBuilder interviewerTable = new StringBuilder(5200);
        interviewerTable.append("<div><table class='tbl_candidate' cellpadding=\"10\" cellspacing=\"3\" rules=\"rows\">");
        // The header cells stay empty here; the static getMailContent(Document) fills their text
        // by class. The last cell's "to_evaluate" and "remove_ele" classes let later steps drop
        // the operation column.
        interviewerTable.append(
                "<tr style=\"background: #F3F3F5;height: 34px\">\n" +
                        "<td class='intv_user_name'></td>\n" +
                        "<td class='intv_position_name'></td>\n" +
                        "<td class='intv_sex'></td>\n" +
                        "<td class='intv_education'></td>\n" +
                        "<td class='intv_university'></td>\n" +
                        "<td class='intv_major'></td>\n" +
                        "<td class='intv_work_years'></td>\n" +
                        "<td class='to_evaluate intv_opt remove_ele'></td></tr>"
        );
        boolean hasText = false;
        for (DynamicObject intvObj : interviewerDbObj) {
            long id = intvObj.getLong("id");
            // For a single-candidate cancellation, only candidates whose id is in
            // candidateCancelIds get a row; for every other type all candidates are listed.
            if (type == InterviewMailType.CANCEL_SINGLE && !candidateCancelIds.contains(id)) {
                continue;
            }

            hasText = true;

            interviewerTable.append("<tr>");
            // 描述
            interviewerTable.append(assemblyEmailContent(intvObj));
            interviewerTable.append("</tr>");
        }
        interviewerTable.append("</table></div>");
        // A single-candidate cancellation that matched no candidate returns an empty string, so
        // callers can tell that no table is needed; other types always return the table, even with
        // no rows.
        if (InterviewMailType.CANCEL_SINGLE == type) {
            return hasText ? interviewerTable.toString() : "";
        }
        return interviewerTable.toString();
    }

    /**
     * 构建候选人信息行
     */
    private String assemblyEmailContent(DynamicObject obj) {
        StringBuilder trHtml = new StringBuilder(5200);
        // The application id and resume id become the "app_id" and "resume_id" parameters of the
        // evaluation-task link in the last cell.
        String appId = String.valueOf(obj.getLong("id"));
        String resumeId = getValue(obj, "appres.id");
        HashMap<String, String> param = Maps.newHashMapWithExpectedSize(2);
        param.put("app_id", appId);
        param.put("resume_id", resumeId);
        String detailUrl = IntvMailUtils.getFormDetailUrl("tsivp_intvevaltask", param);

        // Free-text values are HTML-escaped with jsoup Entities, so a name containing "<" or "&"
        // shows as text instead of markup.
        trHtml.append(HtmlTag.getHtml(HtmlTag.TD, escapeText(getValue(obj, "appres.fullname"))));
        trHtml.append(HtmlTag.getHtml(HtmlTag.TD, escapeText(obj.getString("position.name"))));
        // Gender is not escaped because it comes from getGender's fixed localized labels.
        String gender = getGender(obj.getInt("appres.gender"));
        trHtml.append(HtmlTag.getHtml(HtmlTag.TD, gender));

        //最高学历，字符串类型
        trHtml.append(HtmlTag.getHtml(HtmlTag.TD, escapeText(getValue(obj, "appres.highesteducation.name"))));
        trHtml.append(HtmlTag.getHtml(HtmlTag.TD, escapeText(getValue(obj, "appres.highesteduschool.name"))));
        trHtml.append(HtmlTag.getHtml(HtmlTag.TD, escapeText(getValue(obj, "appres.highestspecialty"))));

        int workYears = obj.getInt("appres.workingyears");
        // Zero working years shows a single space; any other value is formatted by
        // ResumeAnalysisHelper.
        trHtml.append(HtmlTag.getHtml(HtmlTag.TD, workYears == 0 ? " " : ResumeAnalysisHelper.getWorkYearShow(workYears)));

        // The final cell is a link to the evaluation-task detail form with a localized "view"
        // label.
        trHtml.append(HtmlTag.getHtml(HtmlTag.TD_A, detailUrl, ResManager.loadKDString(EmailTemplateTag.INTV_OPT_VIEW.getDesc(), "IntvMailHelper_17",
                "tsc-tspr-business")));
        return trHtml.toString();
    }

    private static String escapeText(String text) {
        // Null passes through as null, so HtmlTag receives null for a missing position name.
        return text == null ? null : Entities.escape(text);
    }

    /**
     * 替换变量值
     */
    public static String replaceVariable(String sourceRichText, Map<String, String> variableInfo) {
        // Walks the known variables from IntvMailConstants.VARIABLE_INFO_NAME; each entry maps a
        // key in variableInfo to its placeholder text, which includes the enclosing braces.
        for (Map.Entry<String, String> entry : IntvMailConstants.VARIABLE_INFO_NAME.entrySet()) {
            String key = entry.getKey();
            String val = entry.getValue();
            // 变量值可能为 null，需要进行非空判断
            if (sourceRichText.contains(val) && !Objects.isNull(variableInfo.get(key))) {
                // String.replaceAll treats "$" in a replacement as a group reference, so "$" is
                // swapped for a marker first and swapped back afterwards; a value such as "$100"
                // would otherwise throw or be garbled.
                String pre = variableInfo.get(key).replaceAll("\\$", "RDS_CHAR_DOLLAR");
                // The braces are stripped from the placeholder and added back as escaped regex
                // literals, so "{name}" is matched as literal text.
                sourceRichText = sourceRichText.replaceAll("\\{" + val.substring(1, val.length() - 1) + "}", pre);
                // The replacement "\\$" is the regex form of a literal dollar sign, which restores
                // each marker to "$".
                sourceRichText = sourceRichText.replaceAll("RDS_CHAR_DOLLAR", "\\$");
            }
        }
        return sourceRichText;
    }

    /**
     * Holder idiom: the instance is created when the holder class is first initialized, which
     * happens on the first getInstance call.
     */
    private static class IntvMailCommonHelperHolder {
        private static final IntvMailCommonHelper INSTANCE = new IntvMailCommonHelper();
    }

    /**
     * A private constructor makes getInstance the only way to obtain an instance.
     */
    private IntvMailCommonHelper() {
    }

    public static IntvMailCommonHelper getInstance() {
        return IntvMailCommonHelper.IntvMailCommonHelperHolder.INSTANCE;
    }

    public final static Log log = LogFactory.getLog(IntvMailCommonHelper.class);


    /**
     * 处理面试官邮件
     */
    public List<InterviewMailSendBean> processInterviewerMail(InterviewMailParam ysMailParam, List<DynamicObject> intvTaskList,
                                                              DynamicObject[] candidateDbList, List<Long> candidateCancelIds, Map<Long, ArgIntvUpdateResultEntity> groupUpdateEntity, Map<Long, InterviewCancelModel> cancelModels) {
        // Everything except the task list, candidates and cancellation data comes from the mail
        // parameter object.
        DynamicObject dataEntity = ysMailParam.getDataEntity();
        Map<String, String> variableInfo = ysMailParam.getVariableInfo();
        DynamicObject[] interviewDbjList = ysMailParam.getInterviewDbjList();
        InterviewNoticeModel noticeType = ysMailParam.getNoticeType();
        InterviewNoticeModel editNoticeType = ysMailParam.getEditNoticeType();

        List<InterviewMailSendBean> interviewMailSendBeanList = new LinkedList<>();
        //  邮件和短信都不发送时，跳过
        if (!noticeType.isEmailInterviewer() && !noticeType.isSmsInterviewer()) {
            return interviewMailSendBeanList;
        }

        // The banner label and the subject and template are chosen once and shared by every
        // interviewer's mail.
        String businessType = getBusinessType(noticeType, editNoticeType);
        InterviewMailContent interviewMailContent = getMailContent(dataEntity, noticeType, editNoticeType);

        DynamicObjectCollection groupEntry = getInterviewGroupByEntity(dataEntity);

        Map<Long, String> interviewerMailContentMap = Maps.newLinkedHashMapWithExpectedSize(16);
        // The edit sub-type is resolved here and used to build a second notice model for the
        // schedule table builder.
        InterviewMailType editType = getInterviewMailType(noticeType, editNoticeType);
        InterviewNoticeModel editorModel = getInterviewNoticeModel(dataEntity, editType);

        InterviewMailParam interviewTableParam = new InterviewMailParam(interviewDbjList, noticeType, editorModel);

        // True only for a cancellation that came from editing the arrangement, as
        // getIsUpdateCancel defines; the flag is passed to the table builder.
        boolean isUpdateCancel = getIsUpdateCancel(noticeType, editNoticeType);
        interviewTableParam.setUpdateCancel(isUpdateCancel);

        // getInterviewTable returns the table for the CC mail and also fills
        // interviewerMailContentMap, as an output, with one entry per interviewer that needs mail,
        // keyed by interviewer id.
        String ccInterviewTable = IntvMailHelper.getInstance().getInterviewTable(interviewTableParam, candidateDbList, groupEntry, interviewerMailContentMap, candidateCancelIds, groupUpdateEntity, cancelModels);

        // No interviewer content means no interviewer mail and no CC mail, since the CC step is
        // skipped as well.
        if (MapUtils.isEmpty(interviewerMailContentMap)) {
            return interviewMailSendBeanList;
        }

        // Looks interviewers up by id for their name, email and phone; each key from the content
        // map is expected to be present here.
        Map<Long, DynamicObject> interviewDbMap = getInstance().getInterviewerDbMap(interviewDbjList);


        for (Map.Entry<Long, String> interviewerMailContent : interviewerMailContentMap.entrySet()) {
            // Each interviewer gets a freshly parsed copy of the fixed page shell, so edits for
            // one interviewer never leak into another's document.
            Document parse = Jsoup.parse("<!DOCTYPE html><html><head><title></title><style>a:link,a:visited{text-decoration:none;color:#5582F3}body{margin:2px 0px;line-height:140%;overflow-wrap:break-word}.emphasis_black{color:#000;font-weight:bold}.emphasis_blue{color:#5582F3;font-weight:bold}.emphasis_red{color:red;font-weight:bold}a.replay_a{float:right;height:32px;line-height:32px;background:#5582F3;border-radius:2px;display:block;text-decoration:none;font-size:14px;outline:none;color:white;width:88px;text-align:center}.float_right{float:right}.tbl_candidate{text-align:left;border:1px solid#CCCCCC;font-size:12px;margin:18px auto;width:100%}.interview_table{margin-top:12px}.tbl_candidate tr td{width:12.5%;border-right:1px solid#CCCCCC}</style></head><body><div style=\"font-size: 14px;width: 90%;color:#333333;border-radius: 8px;overflow: hidden;box-shadow: 2px 5px 14px 5px rgba(0, 0, 0, 0.1);margin: auto;\"><div id=\"business_type\"style=\"height:54px;background: linear-gradient(225deg, #55E2EE 0%, #437FEC 100%);line-height: 54px;padding-left:30px;font-size: 18px;color: #fff;font-weight: bold;\"></div><div style=\"padding: 20px 30px;background: #fff\"><div id='header'></div><div id='main_content'></div><div id='footer'></div></div></div></body></html>");
            parse.getElementById("business_type").appendText(businessType);

            Long key = interviewerMailContent.getKey();
            // Collects this interviewer's task ids so the reply link can carry them.
            Set<String> currInterviewTaskIds = getCurrInterviewTaskIds(intvTaskList, key);

            Map<String, String> param = getFormParam(dataEntity, key, currInterviewTaskIds);
            String formDetailUrl = IntvMailUtils.getFormDetailUrl("tssrm_interveranswer", param);
            // The default header holds the greeting and a reply button; processInterviewHeader may
            // replace it for cancellations.
            Document intvHeader = Jsoup.parse("<span id='intv_name_sender'></span><a href=\"#\" class='replay_a' id='replay_a'></a>");

            intvHeader = processInterviewHeader(noticeType, interviewDbMap, key, formDetailUrl, intvHeader);

            parse.getElementById("header").append(intvHeader.toString());

            // 将占位的面试安排表格替换
            String mailContent = interviewerMailContent.getValue();
            // 设置邮件内容
            String htmlContent = IntvMailHelper.getInstance().getMailContent(parse, interviewMailContent.getRichText(), variableInfo, mailContent, getInterviewALLNames(interviewDbjList));

            // The returned HTML is parsed again so removeAndSingBtn can remove or fill elements by
            // class.
            Document resParse = Jsoup.parse(htmlContent);
            removeAndSingBtn(noticeType, param, resParse);

            DynamicObject dynamicObject = interviewDbMap.get(key);
            String email = dynamicObject.getString("email");

            // 构建短信内容
            String largeText = getLargeText(dataEntity, noticeType);
            Map<String, String> dynamicVariable = Maps.newHashMapWithExpectedSize(16);
            dynamicVariable.put(ResManager.loadKDString("面试官姓名", "IntvMailHelper_35", "tsc-tspr-business"), interviewDbMap.get(key).getString("name"));

            String phone = interviewDbMap.get(key).getString("phone");
            String smsContent = IntvMailHelper.getInstance().getSmsContent(largeText, variableInfo, dynamicVariable);

            InterviewMailSendBean interviewMailSendBean = new InterviewMailSendBean();
            interviewMailSendBean.setId(key);
            interviewMailSendBean.setInterviewMailRol(InterviewMailRol.INTERVIEWER);

            // Mail fields are set only when email is enabled, and SMS fields only when SMS is
            // enabled, so sendMessage skips the channel that is left empty.
            if (noticeType.isEmailInterviewer()) {
                interviewMailSendBean.setMailTheme(interviewMailContent.getInterviewTheme());
                interviewMailSendBean.setMailContent(resParse.toString());
                interviewMailSendBean.setReceiver(Lists.newArrayList(email));
            }

            if (noticeType.isSmsInterviewer()) {
                interviewMailSendBean.setSmsContent(smsContent);
                interviewMailSendBean.setPhone(phone);
            }

            interviewMailSendBeanList.add(interviewMailSendBean);
        }

        // The CC mail reuses the same label, template and CC table after all interviewer beans are
        // added, so it is always last in the list.
        InterviewMailParam mailParamCC = new InterviewMailParam(dataEntity, interviewDbjList, variableInfo, noticeType);
        processCCMail(mailParamCC, interviewMailSendBeanList, businessType, interviewMailContent, ccInterviewTable);
        return interviewMailSendBeanList;
    }

    private boolean getIsUpdateCancel(InterviewNoticeModel noticeType, InterviewNoticeModel editNoticeType) {
        // True only when the main type is CANCEL and the edit sub-type is EDIT_CANCEL_INTERVIEW; a
        // null model on either side gives false.
        return !Objects.isNull(noticeType) && InterviewMailType.CANCEL == noticeType.getInterviewMailType() && !Objects.isNull(editNoticeType) && InterviewMailType.EDIT_CANCEL_INTERVIEW == editNoticeType.getInterviewMailType();
    }

    private String getLargeText(DynamicObject dataEntity, InterviewNoticeModel noticeType) {
        // noticeType is not read; the SMS template always comes from the entity's
        // "sms_intv_richtext" field.
        return dataEntity.getString("sms_intv_richtext");
    }

    private Document processInterviewHeader(InterviewNoticeModel noticeType, Map<Long, DynamicObject> interviewDbMap, Long key, String formDetailUrl, Document intvHeader) {
        // The greeting is formatted with Locale.ROOT from the localized pattern and the
        // interviewer's name.
        intvHeader.getElementById("intv_name_sender").appendText(String.format(Locale.ROOT,
                ResManager.loadKDString("%s，您好", "IntvMailHelper_32", "tsc-tspr-business"),
                interviewDbMap.get(key).getString("name")));
        // For cancellations the header is rebuilt without the reply button, so the greeting is
        // written again into the new document.
        if (noticeType.getInterviewMailType() == InterviewMailType.CANCEL || noticeType.getInterviewMailType() == InterviewMailType.CANCEL_SINGLE) {
            intvHeader = Jsoup.parse("<span id='intv_name_sender'></span>");
            intvHeader.getElementById("intv_name_sender").appendText(String.format(Locale.ROOT,
                    ResManager.loadKDString("%s，您好", "IntvMailHelper_32", "tsc-tspr-business"),
                    interviewDbMap.get(key).getString("name")));
        } else {
            // Other types point the reply button at the answer form URL and give it a localized
            // label.
            intvHeader.getElementById("replay_a").attr("href", formDetailUrl).appendText(ResManager.loadKDString("答复", "IntvMailHelper_28", "tsc-tspr-business"));
        }
        return intvHeader;
    }

    private Map<String, String> getFormParam(DynamicObject dataEntity, Long key, Set<String> currInterviewTaskIds) {
        Map<String, String> param = Maps.newHashMapWithExpectedSize(16);
        // The link carries the arrangement id, the interviewer id encrypted by
        // EncryptionDecryptUtil, and the task ids joined with commas, for example "11,12".
        param.put("argintvid", String.valueOf(dataEntity.getLong("id")));
        String md5Str = EncryptionDecryptUtil.getEncryptStr(key);
        param.put("interviewerIdSecretStr", md5Str);
        param.put("taskids", String.join(",", currInterviewTaskIds));
        return param;
    }

    private String getInterviewALLNames(DynamicObject[] interviewDbjList) {
        // Joins interviewer names with commas in array order, for example "A,B".
        return Arrays.stream(interviewDbjList).map(intv -> intv.getString("name")).collect(Collectors.joining(","));
    }

    private void processCCMail(InterviewMailParam mailParam, List<InterviewMailSendBean> interviewMailSendBeanList, String businessType, InterviewMailContent interviewMailContent, String ccInterviewTable) {
        // An empty CC table means there is nothing to copy, so no CC mail is built.
        if (HRStringUtils.isEmpty(ccInterviewTable)) {
            return;
        }
        // 抄送
        DynamicObject dataEntity = mailParam.getDataEntity();
        DynamicObject[] interviewDbjList = mailParam.getInterviewDbjList();
        InterviewNoticeModel noticeType = mailParam.getNoticeType();
        Map<String, String> variableInfo = mailParam.getVariableInfo();

        // The CC mail follows the interviewer email switch; SMS settings are not considered.
        if (noticeType.isEmailInterviewer()) {
            String interviewALLNames = getInterviewALLNames(interviewDbjList);
            String ccPerson = dataEntity.getString("ccperson");
            // The "ccperson" value is used as a single receiver address; a blank value means no CC
            // mail.
            if (HRStringUtils.isNotEmpty(ccPerson)) {
                Document parse = Jsoup.parse("<!DOCTYPE html><html><head><title></title><style>a:link,a:visited{text-decoration:none;color:#5582F3}body{margin:2px 0px;line-height:140%;overflow-wrap:break-word}.emphasis_black{color:#000;font-weight:bold}.emphasis_blue{color:#5582F3;font-weight:bold}.emphasis_red{color:red;font-weight:bold}a.replay_a{float:right;height:32px;line-height:32px;background:#5582F3;border-radius:2px;display:block;text-decoration:none;font-size:14px;outline:none;color:white;width:88px;text-align:center}.float_right{float:right}.tbl_candidate{text-align:left;border:1px solid#CCCCCC;font-size:12px;margin:18px auto;width:100%}.interview_table{margin-top:12px}.tbl_candidate tr td{width:12.5%;border-right:1px solid#CCCCCC}</style></head><body><div style=\"font-size: 14px;width: 90%;color:#333333;border-radius: 8px;overflow: hidden;box-shadow: 2px 5px 14px 5px rgba(0, 0, 0, 0.1);margin: auto;\"><div id=\"business_type\"style=\"height:54px;background: linear-gradient(225deg, #55E2EE 0%, #437FEC 100%);line-height: 54px;padding-left:30px;font-size: 18px;color: #fff;font-weight: bold;\"></div><div style=\"padding: 20px 30px;background: #fff\"><div id='header'></div><div id='main_content'></div><div id='footer'></div></div></div></body></html>");
                parse.getElementById("business_type").appendText(businessType);
                String ccHtmlContent = IntvMailHelper.getInstance().getMailContent(parse, interviewMailContent.getRichText(), variableInfo, ccInterviewTable, interviewALLNames);
                Document resParse = Jsoup.parse(ccHtmlContent);
                // Removing these classes drops the operation column and any evaluation elements,
                // which only interviewers should see.
                resParse.getElementsByClass("remove_ele").remove();
                resParse.getElementsByClass("to_evaluate").remove();
                // The subject is the interviewer subject with a localized CC prefix; no id is set
                // on this bean.
                InterviewMailSendBean ccMailSendBean = new InterviewMailSendBean(ResManager.loadKDString("抄送-", "IntvMailHelper_36", "tsc-tspr-business") + interviewMailContent.getInterviewTheme(),
                        resParse.toString(), Lists.newArrayList(ccPerson));
                ccMailSendBean.setInterviewMailRol(InterviewMailRol.CC);
                interviewMailSendBeanList.add(ccMailSendBean);
            }
        }
    }

    private Set<String> getCurrInterviewTaskIds(List<DynamicObject> intvTaskList, Long key) {
        // LinkedHashSet keeps the task list order and drops duplicate ids.
        Set<String> currInterviewTaskIds = new LinkedHashSet<>();
        //找出该面试官的所有任务
        for (DynamicObject dynamicObject : intvTaskList) {
            // The key is unboxed for the comparison, so a task matches when its interviewer's id
            // equals the interviewer being processed.
            long id = dynamicObject.getDynamicObject("interviewer").getLong("id");
            if (id == key) {
                currInterviewTaskIds.add(String.valueOf(dynamicObject.getLong("id")));
            }
        }
        return currInterviewTaskIds;
    }


    public Map<Long, DynamicObject> getInterviewerDbMap(DynamicObject[] interviewDbjList) {
        // A LinkedHashMap keeps the input order; a repeated id keeps the last object.
        Map<Long, DynamicObject> interviewDbMap = Maps.newLinkedHashMapWithExpectedSize(16);
        for (DynamicObject intvObj : interviewDbjList) {
            interviewDbMap.put(intvObj.getLong("id"), intvObj);
        }
        return interviewDbMap;
    }

    private InterviewMailType getInterviewMailType(InterviewNoticeModel noticeType, InterviewNoticeModel editNoticeType) {
        // Returns the edit sub-type when it applies, or null. An EDIT main type always takes the
        // sub-type, so editNoticeType must not be null then. EDIT_CANCEL_INTERVIEW is taken
        // whatever the main type. EDIT_ADD_INTERVIEW is taken only with ADD.
        InterviewMailType editType = null;

        if (InterviewMailType.EDIT == noticeType.getInterviewMailType()) {
            // 修改面试、修改面试安排
            editType = editNoticeType.getInterviewMailType();
        } else if (editNoticeType != null && InterviewMailType.EDIT_CANCEL_INTERVIEW == editNoticeType.getInterviewMailType()) {
            // 修改面试、取消面试安排.
            editType = editNoticeType.getInterviewMailType();
        } else if (InterviewMailType.ADD == noticeType.getInterviewMailType() && editNoticeType != null && InterviewMailType.EDIT_ADD_INTERVIEW == editNoticeType.getInterviewMailType()) {
            // 添加面试、 添加-添加面试
            editType = editNoticeType.getInterviewMailType();
        }

        return editType;
    }

    private InterviewMailContent getMailContent(DynamicObject dataEntity, InterviewNoticeModel noticeType, InterviewNoticeModel editNoticeType) {
        InterviewMailContent interviewMailContent;
        String richText;
        String interviewTheme;
        if (noticeType.getInterviewMailType() == InterviewMailType.ADD) {
            // Adding through an edit uses the interviewer content stored on the notice model and
            // builds the subject from its interview title.
            if (editNoticeType != null && editNoticeType.getInterviewMailType() == InterviewMailType.EDIT_ADD_INTERVIEW) {
                richText = noticeType.getInterviewerMailContent();
                interviewTheme = String.format(Locale.ROOT,
                        ResManager.loadKDString("面试通知: %s", "ArgIntvBaseEdit_11", "tsc-tsrbs-formplugin"),
                        noticeType.getInterviewTitle());
            } else {
                // A plain add uses the interviewer template and subject stored on the entity.
                richText = dataEntity.getString("txtmailinterviewer_tag");
                interviewTheme = dataEntity.getString("intetheme");
            }
            interviewMailContent = new InterviewMailContent(richText, interviewTheme);
        } else if (noticeType.getInterviewMailType() == InterviewMailType.CANCEL || noticeType.getInterviewMailType() == InterviewMailType.CANCEL_SINGLE) {
            // Cancellations use a fixed localized template with placeholders for interviewer name,
            // schedule table, company and date; the greeting span's "remove_intvname" class lets
            // removeAndSingBtn strip it, since the header already greets.
            richText = ResManager.loadKDString(
                    "<p><span class='remove_intvname'>{面试官姓名}，您好</span></p>" +
                            "<p>您的以下面试安排已取消，请悉知</p>" +
                            "<p>{面试安排表}</p>" +
                            "<p style=\"text-align: right;\">{公司名称}</p>" +
                            "<p style=\"text-align: right;\">{当前日期}</p>",
                    "IntvMailConstant_14",
                    "tsc-tspr-common");
            interviewTheme = ResManager.loadKDString("取消面试通知",
                    "IntvMailHelper_33",
                    "tsc-tspr-business");
            interviewMailContent = new InterviewMailContent(richText, interviewTheme);
        } else {
            // Edit and any other type fall back to the entity's stored template and subject.
            richText = dataEntity.getString("txtmailinterviewer_tag");
            interviewTheme = dataEntity.getString("intetheme");
            interviewMailContent = new InterviewMailContent(richText, interviewTheme);
        }
        return interviewMailContent;
    }

    private String getBusinessType(InterviewNoticeModel noticeType, InterviewNoticeModel editNoticeType) {
        //构建业务邮件标题
        InterviewMailType trueType = getInterviewTrueType(noticeType.getInterviewMailType(), editNoticeType == null ? null : editNoticeType.getInterviewMailType());
        return getBusinessType(trueType);
    }

    private static DynamicObjectCollection getInterviewGroupByEntity(DynamicObject dataEntity) {
        //一轮一组
        DynamicObject roundEntry = dataEntity.getDynamicObjectCollection("tspr_intvroundentry").get(0);
        return roundEntry.getDynamicObjectCollection("tspr_intvgroupentry");
    }

    private void removeAndSingBtn(InterviewNoticeModel noticeType, Map<String, String> param, Document resParse) {
        // Removes the template's own greeting, because processInterviewHeader already added one.
        resParse.getElementsByClass("remove_intvname").remove();
        if (noticeType.getInterviewMailType() == InterviewMailType.ADD) {
            resParse.getElementsByClass("remove_intvname").remove();
            // For an add, the sign-in button links to the evaluation list with the same parameters
            // as the reply link and gets a localized label.
            resParse.getElementsByClass(EmailTemplateTag.SIGN.getTag()).attr("href", IntvMailUtils.getListUrl("tsivp_intvevl", param)).append(ResManager.loadKDString("立即登录",
                    "IntvMailHelper_34", "tsc-tspr-business"));
        } else {
            // Every other type removes the evaluation elements, since there is nothing to
            // evaluate.
            resParse.getElementsByClass("to_evaluate").remove();
        }
    }


    /**
     * 替换动态的变量
     */
    public String replaceDynamicVariable(String sourceRichText, Map<String, String> dynamicVariable) {
        // Keys are bare placeholder names; for example, key "面试官姓名" replaces every "{面试官姓名}". A
        // blank key or null value leaves the text unchanged.
        for (Map.Entry<String, String> dynamicVar : dynamicVariable.entrySet()) {
            String key = dynamicVar.getKey();
            String value = dynamicVar.getValue();
            if (HRStringUtils.isNotEmpty(key) && !Objects.isNull(value)) {
                // Uses the same dollar-sign marker swap as replaceVariable, so a "$" in a value
                // survives replaceAll.
                value = value.replaceAll("\\$", "RDS_CHAR_DOLLAR");
                sourceRichText = sourceRichText.replaceAll("\\{" + key + "}", value);
                sourceRichText = sourceRichText.replaceAll("RDS_CHAR_DOLLAR", "\\$");
            }
        }
        return sourceRichText;
    }


    /**
     * 发送邮件
     */
    public void sendMessage(List<InterviewMailSendBean> sendMailBeanList) {
        // 遍历
        log.info("interview send mail, total send mail size: {}", sendMailBeanList.size());

        // The operating user is captured once and stamped on every SMS as its operator.
        Long curOptUserId = TSCRequestContext.getUserId();
        log.info("current opt User : {}", curOptUserId);

        for (InterviewMailSendBean sendMailBean : sendMailBeanList) {
            log.info("mail bean, role: {}, id: {}", sendMailBean.getInterviewMailRol(), sendMailBean.getId());

            String title = sendMailBean.getMailTheme();
            String content = sendMailBean.getMailContent();
            List<String> receiver = sendMailBean.getReceiver();
            // An email is sent only when the subject is non-empty and the receiver list is
            // non-empty with no blank entry; one blank address suppresses the whole email.
            boolean allNotEmpty = false;
            if (CollectionUtils.isNotEmpty(receiver)) {
                allNotEmpty = receiver.stream().allMatch(HRStringUtils::isNotEmpty);
            }
            if (HRStringUtils.isNotEmpty(title) && CollectionUtils.isNotEmpty(receiver) && allNotEmpty) {
                sendMail(title, content, receiver);
            }

            String phone = sendMailBean.getPhone();
            String smsContent = sendMailBean.getSmsContent();
            // An SMS is sent independently of the email, when both phone and SMS content are
            // present.
            if (HRStringUtils.isNotEmpty(phone) && HRStringUtils.isNotEmpty(smsContent)) {
                SmsModel smsModel = new SmsModel();
                smsModel.setContent(sendMailBean.getSmsContent());
                smsModel.setPhone(sendMailBean.getPhone());
                smsModel.setTitle(ResManager.loadKDString("面试短信", "IntvMailCommonHelpe_0", "tsc-tspr-business"));
                smsModel.setOptUserId(curOptUserId);
                SmsServiceImpl.Singleton.INSTANCE.getInstance().sendSms(smsModel);
            }
        }
    }


    /**
     * 发送消息
     */
    public void sendMessage(List<Long> receiverId, String tag, String content) {
        // Sends an in-app notice rather than an email: the tag serves as both title and tag, and
        // the sender id is 0.
        MessageInfo message = new MessageInfo();
        message.setType("notice");
        message.setTitle(tag);
        message.setUserIds(receiverId);
        message.setSenderId(0L);
        message.setTag(tag);
        message.setContent(content);
        MessageCenterServiceHelper.sendMessage(message);
    }

    /**
     * 封装对象
     */
    public InterviewNoticeModel getInterviewNoticeModel(DynamicObject interviewEntity, InterviewMailType type) {
        // Copies the entity's notification switches and interviewer templates into a model, with
        // the given type as its mail type.
        InterviewNoticeModel interviewNoticeModel = new InterviewNoticeModel();
        interviewNoticeModel.setInterviewTitle(interviewEntity.getString("interviewtitle"));
        interviewNoticeModel.setInterviewOrganizationalForm(interviewEntity.getString("intvorgfrm"));
        // The interview method comes from the first round, which must exist and have a method set.
        interviewNoticeModel.setInterviewMethodId(interviewEntity.getDynamicObjectCollection("tspr_intvroundentry").get(0).getDynamicObject("interviewmethod").getLong("id"));
        interviewNoticeModel.setInterviewMethodNumber(interviewEntity.getDynamicObjectCollection("tspr_intvroundentry").get(0).getDynamicObject("interviewmethod").getString("number"));
        interviewNoticeModel.setInterviewMethodName(interviewEntity.getDynamicObjectCollection("tspr_intvroundentry").get(0).getDynamicObject("interviewmethod").getString("name"));

        interviewNoticeModel.setNoticeInterviewer(interviewEntity.getBoolean("noticeinterviewer"));
        interviewNoticeModel.setEmailInterviewer(interviewEntity.getBoolean("intvchkmailsend"));
        interviewNoticeModel.setSmsInterviewer(interviewEntity.getBoolean("intvchksmssend"));

        interviewNoticeModel.setNoticeCandidate(interviewEntity.getBoolean("noticecopiedperson"));
        interviewNoticeModel.setEmailCandidate(interviewEntity.getBoolean("candchkmailsend"));
        interviewNoticeModel.setSmsCandidate(interviewEntity.getBoolean("candchksmssend"));

        interviewNoticeModel.setNoticeReceiver(interviewEntity.getBoolean("noticereceptionist"));
        interviewNoticeModel.setEmailReceiver(interviewEntity.getBoolean("recechkmailsend"));
        interviewNoticeModel.setSmsReceptionist(interviewEntity.getBoolean("recechksmssend"));

        interviewNoticeModel.setInterviewMailType(type);
        interviewNoticeModel.setInterviewerMailTheme(interviewEntity.getString("intetheme"));
        interviewNoticeModel.setInterviewerMailContent(interviewEntity.getString("txtmailinterviewer_tag"));
        interviewNoticeModel.setInterviewerSmsContent(interviewEntity.getString("sms_intv_richtext"));
        return interviewNoticeModel;
    }


    /**
     * 发送邮件
     */
    public void sendMail(String title, String content, List<String> receiver) {
        // Sends one email with all receivers through the message center email channel; the
        // addresses go in the "email" parameter as a list.
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setMessageTitle(new LocaleString(title));
        messageInfo.setMessageContent(new LocaleString(content));
        messageInfo.setNotifyType(MessageChannels.EMAIL.getNumber());
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(2);
        map.put("email", receiver);
        messageInfo.setParams(map);
        MessageCenterServiceHelper.sendMessage(messageInfo);
    }


    /**
     * 根据年月日格式化时间
     */
    public static String getInterviewFormatTime(Date date, int startTime, int endTime) {
        // The date is read in the system default zone, so only its calendar day is used.
        LocalDate localDate = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();

        // An end beyond the constant IntvDateUtil.MAX_SECOND_OF_DAY is reduced by that constant so
        // LocalTime.ofSecondOfDay accepts it.
        if (endTime > IntvDateUtil.MAX_SECOND_OF_DAY) {
            endTime = endTime - IntvDateUtil.MAX_SECOND_OF_DAY;
        }

        LocalTime localTimeStart = LocalTime.ofSecondOfDay(startTime);
        LocalTime localTimeEnd = LocalTime.ofSecondOfDay(endTime);

        String strDate = localDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
        String strStartTime = localTimeStart.format(DateTimeFormatter.ofPattern("HH:mm"));
        String strEndTime = localTimeEnd.format(DateTimeFormatter.ofPattern("HH:mm"));

        // Day of week runs from 1 for Monday to 7 for Sunday, converted by Num2ChUtils for the
        // weekday label.
        int value = localDate.getDayOfWeek().getValue();
        String ch = Num2ChUtils.toCH(value);
        //跨天
        if (localTimeStart.isAfter(localTimeEnd)) {
            String strEndDate = localDate.plusDays(1L).format(DateTimeFormatter.ISO_LOCAL_DATE);
            return String.format(ResManager.loadKDString("%s %s（周%s） - %s %s", "IntvMailHelper_40", "tsc-tspr-business"), strDate, strStartTime, ch, strEndDate, strEndTime);
        }
        // The same-day form shows the date and weekday once, followed by the start-end range.
        return String.format(ResManager.loadKDString("%s（周%s） %s-%s", "IntvMailHelper_41", "tsc-tspr-business"), strDate, ch, strStartTime, strEndTime);
    }


    /**
     * Walks up the organization tree from orgId until it reaches an org whose type number is one
     * of two listed codes, and returns that org. It returns null when the org or its type is
     * missing, or when an org is its own parent.
     */
    public static DynamicObject getCompanyFromOrgId(Long orgId) {
        DynamicObject parentOrgByOrgId = getParentOrgByOrgId(orgId);
        if (HRObjectUtils.isEmpty(parentOrgByOrgId)) {
            return null;
        }
        DynamicObject adminOrgType = parentOrgByOrgId.getDynamicObject("orgtype");
        if (HRObjectUtils.isEmpty(adminOrgType)) {
            return null;
        }
        String number = adminOrgType.getString("number");
        // The two codes are compared exactly; any other type continues the walk at the parent.
        if (HRStringUtils.isNotEmpty(number) && ("1010_S".equals(number) || "1020_S".equals(number))) {
            return parentOrgByOrgId;
        }
        long parentOrgId = parentOrgByOrgId.getLong("parent.id");
        // Stops at an org whose parent is itself, so that loop cannot recurse forever.
        if (parentOrgId == orgId) {
            return null;
        }
        return getCompanyFromOrgId(parentOrgId);
    }

    private static DynamicObject getParentOrgByOrgId(Long orgId) {
        // Loads only the org type and parent id, which are all the company walk reads.
        DynamicObject parentOrgByOrgId = IntvMailHelper.SERVICE_HELPER.queryOne("orgtype,parent.id", orgId);
        return parentOrgByOrgId;
    }

    public static String getCompanyName(Long id) {
        //获取所属公司，找不到时取顶级组织
        DynamicObject companyFromOrgId = getCompanyFromOrgId(id);
        if (HRObjectUtils.isEmpty(companyFromOrgId)) {
            companyFromOrgId = IntvMailHelper.SERVICE_HELPER.queryOne(QFilter.of("parent.id = 0").toArray());
        }
        String companyName = null;
        // An empty string is returned when neither lookup finds an org.
        if (HRObjectUtils.isEmpty(companyFromOrgId)) {
            companyName = "";
        }
        if (companyFromOrgId != null && HRStringUtils.isNotEmpty(companyFromOrgId.getString("name"))) {
            companyName = companyFromOrgId.getString("name");
        }
        return companyName;
    }


    /**
     * 根据数据库行政组织封装对象
     */
    public static Map<String, String> getAdminOrgInfo(DynamicObject adminOrg) {
        // Keys are "deptName" and "cmpName"; both are empty strings when no org is given.
        Map<String, String> map = Maps.newHashMapWithExpectedSize(2);

        if (HRObjectUtils.isEmpty(adminOrg)) {
            map.put("deptName", "");
            map.put("cmpName", "");
            return map;
        }
        String deptName = adminOrg.getString("name");

        //获取公司名称
        String name = IntvMailCommonHelper.getCompanyName(adminOrg.getLong("id"));
        map.put("deptName", deptName);
        map.put("cmpName", name);
        return map;
    }

    /**
     * 构建面试安排面试官信息
     */
    public List<DynamicObject> getGroupInterviewList(Map<Long, DynamicObject> interviewDbMap, DynamicObjectCollection interviewerMulBase) {
        // Keeps the order of interviewerMulBase; an id missing from interviewDbMap adds a null
        // entry.
        List<DynamicObject> interviewerDbObj = new LinkedList<>();

        for (DynamicObject next : interviewerMulBase) {
            long id = next.getLong("fbasedataid_id");
            DynamicObject dynamicObject = interviewDbMap.get(id);
            interviewerDbObj.add(dynamicObject);
        }
        return interviewerDbObj;
    }

    /**
     * 获取面试组的候选人
     */
    public List<DynamicObject> getGroupCandidateIds(DynamicObject[] candidateDbList, DynamicObjectCollection candidateEntry) {
        // Keeps candidates from candidateDbList whose id appears in the group's candidate entry,
        // in candidateDbList's order; group ids with no matching record are dropped.
        List<Long> interviewGroupCandidateIds = candidateEntry.stream().map(xValue -> xValue.getLong("fbasedataid_id")).collect(Collectors.toList());
        List<DynamicObject> gList = new LinkedList<>();

        for (DynamicObject dynamicObject : candidateDbList) {
            long id = dynamicObject.getLong("id");
            if (interviewGroupCandidateIds.contains(id)) {
                gList.add(dynamicObject);
            }
        }
        return gList;
    }
}
