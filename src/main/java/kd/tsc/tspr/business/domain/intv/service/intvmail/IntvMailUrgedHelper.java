/*
 * Builds and sends three kinds of interview reminder messages: a transfer notice to the
 * interviewer who takes over tasks, a reply reminder by mail and SMS to each candidate who has not
 * answered an invitation, and an evaluation reminder mail grouped per interviewer. Each public
 * method gathers its data and builds InterviewMailSendBean objects. It then hands the whole list
 * to IntvMailCommonHelper.sendMessage in one call at the end. The reply and evaluation mails are
 * HTML built with Jsoup from a fixed page skeleton, filling its business_type, header and
 * main_content divs. The class keeps no mutable state, and its single instance is reached through
 * a lazy holder.
 */
package kd.tsc.tspr.business.domain.intv.service.intvmail;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tsc.tspr.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tspr.business.domain.intv.service.urge.IntvUrgeAppAnswerEntity;
import kd.tsc.tspr.business.domain.intv.service.urge.IntvUrgeIntvevlEntity;
import kd.tsc.tspr.common.entity.intv.intvmail.InterviewMailParam;
import kd.tsc.tspr.common.entity.intv.intvmail.InterviewMailSendBean;
import kd.tsc.tspr.common.entity.intv.intvmail.InterviewNoticeModel;
import kd.tsc.tspr.common.enums.intv.InterviewMailType;
import kd.tsc.tspr.common.util.IntvMailUtils;
import kd.tsc.tsrbs.common.utils.EncryptionDecryptUtil;

import org.apache.commons.collections.CollectionUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class IntvMailUrgedHelper {

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private IntvMailUrgedHelper() {

    }

    /**
     * Holder idiom: the JVM initialises this nested class, and so creates INSTANCE, on the first
     * getInstance call, with class initialisation guarding against concurrent creation.
     */
    private static class IntvMailUrgedHelperHolder {
        private static final IntvMailUrgedHelper INSTANCE = new IntvMailUrgedHelper();
    }

    public static IntvMailUrgedHelper getInstance() {
        return IntvMailUrgedHelperHolder.INSTANCE;
    }

    public static final Log log = LogFactory.getLog(IntvMailUrgedHelper.class);

    /**
     * 获取转交面试邮件内容
     */
    public void processTransfer(DynamicObjectCollection intvTasks,DynamicObject passedPerson) {
        // Expects intvTasks to be non-empty, since the first element is read directly below.
        log.info("interview transfer passPerson : {}",passedPerson);
        ArrayList<DynamicObject> intvTaskList = Lists.newArrayList(intvTasks);
        // Only the first task's argintv id is used, so every task in the collection is treated as
        // belonging to that one interview.
        Long intvId = intvTasks.get(0).getDynamicObject("argintv").getLong("id");
        //面试本数据
        DynamicObject dataEntity = ArgIntvHelper.getInstance().getIntvDataEntiry(intvId);

        DynamicObject[] interviewDbjList = IntvMailCommonHelper.getInterViewDbList(dataEntity);
        Map<String, String> variableInfo = IntvMailCommonHelper.getVariableInfo(dataEntity);

        DynamicObject[] candidateDbList = IntvMailHelper.getInstance().getCandidateDbArray(dataEntity);
        List<InterviewMailSendBean> beans = new LinkedList<>();

        // The notice model is built with the ADD mail type, so the transferred interviewer gets
        // the same body as a newly added interviewer; only the subject is changed further down.
        InterviewNoticeModel interviewNoticeModel = IntvMailCommonHelper.getInstance().getInterviewNoticeModel(dataEntity, InterviewMailType.ADD);
        //处理面试官、面试任务
        InterviewMailParam param = new InterviewMailParam(dataEntity,interviewDbjList, variableInfo, interviewNoticeModel,null);
        // Builds mail beans for every interviewer of the interview; the loop below keeps only the
        // one meant for the person receiving the transfer.
        List<InterviewMailSendBean> interviewerMailSendBeans = IntvMailCommonHelper.getInstance().processInterviewerMail(param, intvTaskList, candidateDbList,null,null,null);
        for (InterviewMailSendBean interviewerMailSendBean : interviewerMailSendBeans) {
            Long id = interviewerMailSendBean.getId();
            // Beans without an id cannot be matched to a person and are skipped; the check also
            // keeps equals from being called on null.
            if(id==null){
                continue;
            }
            // Example: beans with ids 5, 7 and null and a passed person with id 7 leave exactly
            // one bean in beans.
            if (id.equals(passedPerson.getLong("id"))){
                beans.add(interviewerMailSendBean);
            }
        }
        String interviewTitle = dataEntity.getString("interviewtitle");
        // The subject is a localized prefix followed by the interview title, and it overwrites
        // whatever subject processInterviewerMail set.
        String theme = ResManager.loadKDString("转交面试通知：", "IntvMailHelper_27", "tsc-tspr-business")+interviewTitle;
        for (InterviewMailSendBean interviewMailSendBean : beans) {
            interviewMailSendBean.setMailTheme(theme);
        }
        IntvMailCommonHelper.getInstance().sendMessage(beans);
    }

    /**
     * 获取待候选人回复内容
     */
    public void processCandidateReply(List<IntvUrgeAppAnswerEntity> intvUrgeAppAnswers) {
        List<InterviewMailSendBean> sendMailBeanList = Lists.newArrayListWithCapacity(10);

        // Seven %s placeholders, filled in this order: position, time, location, arranger name,
        // arranger contact, today's date, company. The location paragraph carries class remove_tag
        // so it can be dropped per candidate.
        String mailTemplate = ResManager.loadKDString("<p>您有一个面试安排尚未答复，请点击<span class='emphasis_blue'>右上角</span>答复按钮确认是否参加面试</p>" +
                "<p>详细面试信息如下</p>" +
                "<p>职位名称：<span class=\"emphasis_black\">%s</span></p>" +
                "<p>面试时间：<span class=\"emphasis_black\">%s</span></p>" +
                "<p class='remove_tag'>面试地点：<span class=\"emphasis_black\">%s</span></p>" +
                "<p>如有问题，请联系%s：%s</p><p style=\"text-align: right;\">%s</p><p style=\"text-align: right;\">%s</p>"
                , "IntvMailHelper_1", "tsc-tspr-business");

        // Six placeholders: candidate name, position, time, location, arranger name, arranger
        // contact; used for every interview method except 1020.
        String smsTemplate = ResManager.loadKDString("%s，您好：\n" +
                "%s的面试安排您尚未答复，请前往邮件及时答复\n" +
                "面试时间：%s\n" +
                "面试地点：%s\n" +
                "如有问题，请联系%s:%s\n", "IntvMailUrgedHelper_1", "tsc-tspr-business");

        for (IntvUrgeAppAnswerEntity intvUrgeAppAnswer : intvUrgeAppAnswers) {
            // The skeleton is parsed again for each candidate because the Document is changed in
            // place and each candidate needs an unshared copy.
            Document parse = Jsoup.parse("<!DOCTYPE html><html><head><title></title><style>a:link,a:visited{text-decoration:none;color:#5582F3}body{margin:2px 0px;line-height:140%;overflow-wrap:break-word}.emphasis_black{color:#000;font-weight:bold}.emphasis_blue{color:#5582F3;font-weight:bold}.emphasis_red{color:red;font-weight:bold}a.replay_a{float:right;height:32px;line-height:32px;background:#5582F3;border-radius:2px;display:block;text-decoration:none;font-size:14px;outline:none;color:white;width:88px;text-align:center}.float_right{float:right}.tbl_candidate{text-align:left;border:1px solid#CCCCCC;font-size:12px;margin:18px auto;width:100%}.interview_table{margin-top:12px}.tbl_candidate tr td{width:12.5%;border-right:1px solid#CCCCCC}</style></head><body><div style=\"font-size: 14px;width: 90%;color:#333333;border-radius: 8px;overflow: hidden;box-shadow: 2px 5px 14px 5px rgba(0, 0, 0, 0.1);margin: auto;\"><div id=\"business_type\"style=\"height:54px;background: linear-gradient(225deg, #55E2EE 0%, #437FEC 100%);line-height: 54px;padding-left:30px;font-size: 18px;color: #fff;font-weight: bold;\"></div><div style=\"padding: 20px 30px;background: #fff\"><div id='header'></div><div id='main_content'></div><div id='footer'></div></div></div></body></html>");
            String headerStr =
                    "<span id='intv_name_sender'></span><a href=\"#\" class='replay_a'id='replay_a'></a>";
            Document intvHeader = Jsoup.parse(headerStr);

            intvHeader.getElementById("intv_name_sender").appendText(String.format(Locale.ROOT, "%s，您好", intvUrgeAppAnswer.getAppfileName()));


            // Query parameters for the reply link: a fixed Guest user, the candidate phone passed
            // through EncryptionDecryptUtil.getEncryptStr, and the application task id.
            Map<String, String> param = Maps.newHashMapWithExpectedSize(16);

            param.put("userId", "Guest");
            param.put("phone", EncryptionDecryptUtil.getEncryptStr(intvUrgeAppAnswer.getAppfilePhone()));
            param.put("appfileTaskId", String.valueOf(intvUrgeAppAnswer.getAppfileTaskId()));
            // The link opens the tssrm_answer form with these parameters and is set as the href of
            // the reply button in the header.
            String formDetailUrl = IntvMailUtils.getFormDetailUrl("tssrm_answer", param);
            intvHeader.getElementById("replay_a").attr("href", formDetailUrl).appendText(ResManager.loadKDString("答复", "IntvMailHelper_28", "tsc-tspr-business"));

            // The header fragment is serialised and appended as HTML into the skeleton's header
            // div.
            parse.getElementById("header").append(intvHeader.toString());
            String busType = ResManager.loadKDString("面试邀请答复", "IntvMailHelper_25", "tsc-tspr-business");
            parse.getElementById("business_type").appendText(busType);

            // The date is today's date in ISO yyyy-MM-dd form, taken when the mail is built.
            parse.getElementById("main_content").html(String.format(mailTemplate, intvUrgeAppAnswer.getPositionName(), intvUrgeAppAnswer.getIntvTime(), intvUrgeAppAnswer.getIntvLocation(), intvUrgeAppAnswer.getInterviewArrangerName(), intvUrgeAppAnswer.getInterviewArrangerContact(), LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE), intvUrgeAppAnswer.getCompanyName()));

            String smsContent;
            String intvLocation = intvUrgeAppAnswer.getIntvLocation();
            // The interview method must be non-null here. For code 1040 the SMS location becomes a
            // localized note pointing to the mail, while the mail still shows the original
            // location.
            if (intvUrgeAppAnswer.getIntvMethod().longValue() == 1040L) {
                intvLocation = ResManager.loadKDString("请在邮件中查阅视频面试地址", "IntvMailHelper_29", "tsc-tspr-business");
            }
            //该面试方式下 短信中的面试地点去掉
            if (intvUrgeAppAnswer.getIntvMethod().longValue() == 1020L) {
                //邮件中的面试地点去掉
                parse.getElementsByClass("remove_tag").remove();
                // Five-placeholder variant without a location line; for code 1020 the location is
                // removed from both the mail and the SMS, and the 1040 replacement above has no
                // effect.
                String smsTemplate1 = ResManager.loadKDString("%s，您好：\n" +
                        "%s的面试安排您尚未答复，请前往邮件及时答复\n" +
                        "面试时间：%s\n" +
                        "如有问题，请联系%s:%s\n", "IntvMailUrgedHelper_2", "tsc-tspr-business");
                smsContent = String.format(smsTemplate1, intvUrgeAppAnswer.getAppfileName(), intvUrgeAppAnswer.getPositionName(), intvUrgeAppAnswer.getIntvTime(), intvUrgeAppAnswer.getInterviewArrangerName(), intvUrgeAppAnswer.getInterviewArrangerContact());
            } else {
                smsContent = String.format(smsTemplate, intvUrgeAppAnswer.getAppfileName(), intvUrgeAppAnswer.getPositionName(), intvUrgeAppAnswer.getIntvTime(), intvLocation, intvUrgeAppAnswer.getInterviewArrangerName(), intvUrgeAppAnswer.getInterviewArrangerContact());
            }
            // Subject includes the company name; the bean carries the HTML body, the SMS text, the
            // candidate phone and a single-address recipient list.
            InterviewMailSendBean interviewMailSendBean = new InterviewMailSendBean(String.format(Locale.ROOT, ResManager.loadKDString("%s的面试通知尚未答复", "IntvMailHelper_30", "tsc-tspr-business"), intvUrgeAppAnswer.getCompanyName()), parse.toString(), smsContent, intvUrgeAppAnswer.getAppfilePhone(), Lists.newArrayList(intvUrgeAppAnswer.getAppfileEmail()));
            sendMailBeanList.add(interviewMailSendBean);
        }
        // All candidates' messages go out in one sendMessage call after the loop.
        IntvMailCommonHelper.getInstance().sendMessage(sendMailBeanList);
    }

    /**
     * 待评价内容
     */
    public void processInterviewEval(List<IntvUrgeIntvevlEntity> intvUrgeIntvevls) {
        log.info("urge eval size: {}", intvUrgeIntvevls.size());
        List<InterviewMailSendBean> sendMailBeanList = Lists.newArrayListWithCapacity(10);

        String mailTemplate = ResManager.loadKDString("<p>您的面试尚未评价，请关注评价任务列表，及时处理</p>", "IntvMailHelper_31", "tsc-tspr-business");
        // Candidate ids may repeat across entries; the IN filter still returns each matching
        // record once.
        List<Long> appFileIds = intvUrgeIntvevls.stream().map(IntvUrgeIntvevlEntity::getAppfileId).collect(Collectors.toList());
        QFilter filter = new QFilter("id", "in", appFileIds);
        // Loads the candidate records with the common application-file field list joined by
        // commas, then indexes them by id for lookup when building tables.
        DynamicObject[] appFile = IntvMailCommonHelper.RESUME_HELPER.queryOriginalArray(String.join(",", IntvMailCommonHelper.APP_FILE_FIELDS), filter.toArray());
        Map<Long, DynamicObject> candidateDbMap = Maps.newLinkedHashMapWithExpectedSize(16);
        for (DynamicObject dynamicObject : appFile) {
            candidateDbMap.put(dynamicObject.getLong("id"), dynamicObject);
        }

        List<Long> intvIDs = intvUrgeIntvevls.stream().map(IntvUrgeIntvevlEntity::getInterViewerId).collect(Collectors.toList());
        // Loads name and email for every interviewer, indexed by id; buildInterviewerMail reads
        // both from this map.
        DynamicObject[] interviewDbjList = IntvMailHelper.USER_HELPER.query("id,name,email,phone", new QFilter[]{new QFilter("id", "in", intvIDs)});
        Map<Long, DynamicObject> interviewDbMap = Maps.newLinkedHashMapWithExpectedSize(16);
        for (DynamicObject intvObj : interviewDbjList) {
            interviewDbMap.put(intvObj.getLong("id"), intvObj);
        }

        // Groups candidate ids by interviewer, keeping input order. Example: entries (A,1), (B,2),
        // (A,3) give A→[1,3] and B→[2], so A gets one mail listing both candidates.
        Map<Long, List<Long>> interviewerMailContentMap = Maps.newLinkedHashMapWithExpectedSize(16);
        for (IntvUrgeIntvevlEntity next : intvUrgeIntvevls) {
            long curInterviewId = next.getInterViewerId();
            Long appfileId = next.getAppfileId();
            List<Long> longs = interviewerMailContentMap.get(curInterviewId);
            // Lists stored here always hold at least one id, so this check amounts to testing
            // whether the interviewer has been seen before.
            if (CollectionUtils.isNotEmpty(longs)) {
                longs.add(appfileId);
            } else {
                interviewerMailContentMap.put(curInterviewId, Lists.newArrayList(appfileId));
            }
        }


        // One mail per interviewer, in the order interviewers first appear in the input, because
        // the map is a LinkedHashMap.
        for (Map.Entry<Long, List<Long>> longListEntry : interviewerMailContentMap.entrySet()) {
            buildInterviewerMail(intvUrgeIntvevls, sendMailBeanList, mailTemplate, candidateDbMap, interviewDbMap, longListEntry);
        }
        IntvMailCommonHelper.getInstance().sendMessage(sendMailBeanList);
    }


    /**
     * 构建面试评价邮件
     */
    private void buildInterviewerMail(List<IntvUrgeIntvevlEntity> intvUrgeIntvevls, List<InterviewMailSendBean> sendMailBeanList, String mailTemplate, Map<Long, DynamicObject> candidateDbMap, Map<Long, DynamicObject> interviewDbMap, Map.Entry<Long, List<Long>> longListEntry) {
        Long intvId = longListEntry.getKey();
        List<Long> value = longListEntry.getValue();
        List<DynamicObject> candidateTableList = Lists.newArrayListWithCapacity(10);
        // Candidate records are looked up in the order their ids were grouped, which sets the row
        // order of the table.
        for (Long aLong : value) {
            DynamicObject dynamicObject = candidateDbMap.get(aLong);
            candidateTableList.add(dynamicObject);
        }
        // Builds the candidate table for this interviewer using the URGE_EVALUATION mail type and
        // an empty second list.
        String table = IntvMailCommonHelper.getInstance().assemblyOneInterviewerTable(candidateTableList, Lists.newArrayListWithCapacity(0), InterviewMailType.URGE_EVALUATION, null);
        Document parse = Jsoup.parse("<!DOCTYPE html><html><head><title></title><style>a:link,a:visited{text-decoration:none;color:#5582F3}body{margin:2px 0px;line-height:140%;overflow-wrap:break-word}.emphasis_black{color:#000;font-weight:bold}.emphasis_blue{color:#5582F3;font-weight:bold}.emphasis_red{color:red;font-weight:bold}a.replay_a{float:right;height:32px;line-height:32px;background:#5582F3;border-radius:2px;display:block;text-decoration:none;font-size:14px;outline:none;color:white;width:88px;text-align:center}.float_right{float:right}.tbl_candidate{text-align:left;border:1px solid#CCCCCC;font-size:12px;margin:18px auto;width:100%}.interview_table{margin-top:12px}.tbl_candidate tr td{width:12.5%;border-right:1px solid#CCCCCC}</style></head><body><div style=\"font-size: 14px;width: 90%;color:#333333;border-radius: 8px;overflow: hidden;box-shadow: 2px 5px 14px 5px rgba(0, 0, 0, 0.1);margin: auto;\"><div id=\"business_type\"style=\"height:54px;background: linear-gradient(225deg, #55E2EE 0%, #437FEC 100%);line-height: 54px;padding-left:30px;font-size: 18px;color: #fff;font-weight: bold;\"></div><div style=\"padding: 20px 30px;background: #fff\"><div id='header'></div><div id='main_content'></div><div id='footer'></div></div></div></body></html>");
        String headerStr = "<span id='intv_name_sender'></span><a href=\"#\" class='replay_a'id='replay_a'></a>";
        Document intvHeader = Jsoup.parse(headerStr);
        // Requires the interviewer id to be present in interviewDbMap, since its name is read
        // without a check; the email is read the same way below.
        intvHeader.getElementById("intv_name_sender").appendText(String.format(Locale.ROOT, ResManager.loadKDString("%s，您好", "IntvMailHelper_32", "tsc-tspr-business"), interviewDbMap.get(intvId).getString("name")));

        Map<String, String> param = Maps.newHashMapWithExpectedSize(16);
        // The button links to the tsivp_intvevl list with the interviewer id as the intverid
        // parameter.
        param.put("intverid", String.valueOf(intvId));
        String detailUrl = IntvMailUtils.getListUrl("tsivp_intvevl", param);
        intvHeader.getElementById("replay_a").attr("href", detailUrl).appendText(ResManager.loadKDString("去评价", "IntvMailHelper_17", "tsc-tspr-business"));

        parse.getElementById("header").append(intvHeader.toString());
        String busType = ResManager.loadKDString("催促面试评价", "IntvMailHelper_24", "tsc-tspr-business");
        parse.getElementById("business_type").appendText(busType);

        // The fixed reminder sentence comes before the candidate table in the main content.
        parse.getElementById("main_content").html(mailTemplate + table);
        // Unlike the reply mail, which uses parse.toString() directly, this body is produced from
        // the document through IntvMailCommonHelper.getMailContent.
        String mailContent = IntvMailCommonHelper.getMailContent(parse);
        String evlTitlte = ResManager.loadKDString("面试评价催促", "IntvMailHelper_26", "tsc-tspr-business");
        // This bean uses only a subject, the body and the interviewer's email address, with no SMS
        // text or phone.
        InterviewMailSendBean interviewMailSendBean = new InterviewMailSendBean(evlTitlte, mailContent, Lists.newArrayList(interviewDbMap.get(intvId).getString("email")));
        sendMailBeanList.add(interviewMailSendBean);
    }


}
