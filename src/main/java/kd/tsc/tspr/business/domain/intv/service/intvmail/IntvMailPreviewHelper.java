/*
 * Builds the values for a candidate interview notice preview. A static factory packs mail and SMS
 * content into a send bean, according to which channels the notice model turns on.
 * setDynamicVarMap fills a map whose keys are localized placeholder labels, using an interview
 * arrangement record and its sub-record. It seeds blanks and the candidate name first. It then
 * sets interviewer names, time, address and an HTML arrangement table by organization form:
 * "A"/"D", "C" or any other value. Applicant file rows come from the common helper's resume query
 * and supply the position name and the candidate table HTML. One instance is shared through a lazy
 * holder.
 */
package kd.tsc.tspr.business.domain.intv.service.intvmail;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tsc.tspr.common.entity.intv.intvmail.InterviewMailSendBean;
import kd.tsc.tspr.common.entity.intv.intvmail.InterviewNoticeModel;
import kd.tsc.tspr.common.enums.intv.InterviewMailRol;
import kd.tsc.tspr.common.enums.intv.InterviewMailType;
import kd.tsc.tsrbs.common.utils.Num2ChUtils;

import org.apache.commons.collections.CollectionUtils;
import org.jsoup.nodes.Document;

/**
 * 面试邮件构建
 */
public class IntvMailPreviewHelper {

    /**
     * 获取发送bean
     */
    public static InterviewMailSendBean getInterviewMailSendBean(String interviewTheme, InterviewNoticeModel noticeType,
            long candidateId, Document mailContentParse, String smsContent, String email, String phone){
        // The id and CANDIDATE role are always set. Mail fields are filled only when the notice
        // enables candidate email, and SMS fields only when it enables candidate SMS. With neither
        // enabled, the bean carries just id and role.
        InterviewMailSendBean interviewMailSendBean = new InterviewMailSendBean();
        interviewMailSendBean.setId(candidateId);
        interviewMailSendBean.setInterviewMailRol(InterviewMailRol.CANDIDATE);
        if(noticeType.isEmailCandidate()){
            interviewMailSendBean.setMailTheme(interviewTheme);
            // jsoup's Document.toString renders the parsed document back to its HTML text.
            interviewMailSendBean.setMailContent(mailContentParse.toString());
            // The receiver list always holds exactly this one address, even when email is null.
            interviewMailSendBean.setReceiver(Lists.newArrayList(email));
        }
        if(noticeType.isSmsCandidate()){
            interviewMailSendBean.setSmsContent(smsContent);
            interviewMailSendBean.setPhone(phone);
        }
        return interviewMailSendBean;
    }

    /**
     * Keys written here are the label strings loaded below through ResManager, so they follow the
     * active resource language. control is only read in the video case, where it selects whose
     * video address is used.
     */
    public void setDynamicVarMap(DynamicObject dataEntity, DynamicObject subDataEntity,
        Map<String, String> dynamicVarMap, String control) {
        //面试安排表
        String interviewTable = ResManager
            .loadKDString("面试安排表", "IntvMailHelper_45", "tsc-tspr-business", new Object[0]);
        //面试官姓名
        String interviewerName = ResManager
            .loadKDString("面试官姓名", "IntvMailHelper_46", "tsc-tspr-business", new Object[0]);
        //候选人姓名
        String candidateName = ResManager
            .loadKDString("候选人姓名", "IntvMailHelper_47", "tsc-tspr-business", new Object[0]);
        //面试时间
        String interviewTime = ResManager
            .loadKDString("面试时间", "IntvMailHelper_48", "tsc-tspr-business", new Object[0]);
        //面试地点
        String interviewAddress = ResManager
            .loadKDString("面试地点", "IntvMailHelper_49", "tsc-tspr-business", new Object[0]);
        //视频面试地址
        String interviewVideoAddress = ResManager
            .loadKDString("视频面试地址", "IntvMailHelper_53", "tsc-tspr-business", new Object[0]);

        // Seeding comes first so the table, interviewer and time keys exist even if the grouped
        // branch returns early. The address key is not seeded.
        initDynamicVarValue(dataEntity, dynamicVarMap, interviewTable, interviewerName, candidateName,
            interviewTime, interviewAddress);
        // 面试组织形式
        String intvOrgForm = dataEntity.getString("intvorgfrm");
        // Only the first round entry's interview method is read; its name is printed in the table
        // and its id picks the address handling.
        DynamicObject interviewMethodObj = dataEntity.getDynamicObjectCollection(
            "tspr_intvroundentry").get(0).getDynamicObject("interviewmethod");
        String interviewMethod = interviewMethodObj.getString("name");
        long interviewMethodId = interviewMethodObj.getLong("id");
        StringBuilder interviewTableStr = new StringBuilder(5200);
        // For forms "D" and "A", subDataEntity itself carries the interviewers, time and address,
        // with no entry or subentry lookup.
        if("D".equals(intvOrgForm) || "A".equals(intvOrgForm)){
            String collect = putInterviewVar(subDataEntity, dynamicVarMap, interviewerName);
            //面试方式:视频面试
            if(interviewMethodId == 1040L){
                videoInterview(subDataEntity, dynamicVarMap, control, interviewVideoAddress,
                    interviewAddress);
            }
            if(interviewMethodId == 1010L){
                String formatInterviewAddress = IntvMailCommonHelper.getFormatIntvAddress(subDataEntity);
                dynamicVarMap.put(interviewAddress, formatInterviewAddress);
            }
            // The time string is stored in the map and reused in the table, so both show the same
            // text.
            String interviewTimeStr = IntvMailCommonHelper.getFormatIntvTime1(subDataEntity);
            dynamicVarMap.put(interviewTime, interviewTimeStr);
            StringBuilder oneTable = new StringBuilder(5200);
            // The applicant file is looked up by the first candidate entry's fbasedataid_id. The
            // code then reads appFile[0], so that lookup must return a row.
            DynamicObject[] appFile = IntvMailCommonHelper.RESUME_HELPER
                .queryOriginalArray(String.join(",", IntvMailCommonHelper.APP_FILE_FIELDS),
                    new QFilter[] { new QFilter("id", "in",
                        dataEntity.getDynamicObjectCollection("intvcandate").get(0)
                            .getLong("fbasedataid_id")) });
            //填充面试安排表  面试方式 职位 时间 地点 面试官
            if(interviewMethodId == 1020L){
                // Method id 1020 gets a header with no address line. Any other id gets the longer
                // header below with the address from the map.
                oneTable.append(String.format(ResManager.loadKDString(
                        "<div>%s</div> <div>职位名称：<span class=\"emphasis_black\">%s</span></div> <div>面试时间：<span class=\"emphasis_black\">%s</span></div>" +
                            "<div>面试官：%s</div>", "IntvMailHelper_43",
                        "tsc-tspr-business", new Object[0]), interviewMethod,
                    appFile[0].getString("position.name"), interviewTimeStr, collect));
            }else{
                oneTable.append(String.format(ResManager.loadKDString(
                        "<div>%s</div> <div>职位名称：<span class=\"emphasis_black\">%s</span></div> <div>面试时间：<span class=\"emphasis_black\">%s</span></div>" +
                            "<div>面试地点：<span class=\"emphasis_black\">%s</span></div> <div>面试官：%s</div>",
                        "IntvMailHelper_43",
                        "tsc-tspr-business", new Object[0]), interviewMethod,
                    appFile[0].getString("position.name"), interviewTimeStr,
                    dynamicVarMap.get(interviewAddress), collect));
            }
            // The candidate table HTML from the common helper goes after the header in the same
            // fragment.
            String result = IntvMailCommonHelper.getInstance().assemblyOneInterviewerTable(
                Lists.newArrayList(appFile), null, InterviewMailType.ADD, null);
            oneTable.append(result);
            interviewTableStr.append(oneTable);
        } else if("C".equals(intvOrgForm)){
            // For form "C" the values come from the first subentry of the first entry, and the
            // local subDataEntity is replaced by that row.
            subDataEntity = subDataEntity
                .getDynamicObjectCollection("entryentity").get(0)
                .getDynamicObjectCollection("subentryentity").get(0);
            String formatInterviewAddress = IntvMailCommonHelper.getFormatIntvAddress(subDataEntity);
            dynamicVarMap.put(interviewAddress, formatInterviewAddress);

            String collect = putInterviewerGroupVar(subDataEntity, dynamicVarMap, interviewerName);
            String interviewTimeStr = IntvMailCommonHelper.getFormatIntvTime1(subDataEntity);
            dynamicVarMap.put(interviewTime, interviewTimeStr);
            StringBuilder oneTable = new StringBuilder(5200);
            // getAppFileData also appends the header to oneTable, so the candidate table appended
            // after it lands below the header.
            DynamicObject[] appFile = getAppFileData(dataEntity, dynamicVarMap, interviewAddress,
                interviewMethod, collect, interviewTimeStr, oneTable);
            // Only the first applicant row is passed on, so the table lists one candidate.
            DynamicObject[] singleAarry = new DynamicObject[1];
            singleAarry[0] = appFile[0];
            String result = IntvMailCommonHelper.getInstance().assemblyOneInterviewerTable(
                Lists.newArrayList(singleAarry), null, InterviewMailType.ADD, null);
            oneTable.append(result);
            interviewTableStr.append(oneTable);
        } else{
            // Any other form is grouped. The first group fills the single address, interviewer and
            // time keys, and every group then appends its own section to the table.
            DynamicObjectCollection groups = subDataEntity
                .getDynamicObjectCollection("entryentity").get(0)
                .getDynamicObjectCollection("subentryentity");
            if(CollectionUtils.isEmpty(groups)){
                // Returning here skips the final put, so the table key keeps its seeded " ".
                return;
            }
            subDataEntity = groups.get(0);
            String formatInterviewAddress = IntvMailCommonHelper.getFormatIntvAddress(subDataEntity);
            dynamicVarMap.put(interviewAddress, formatInterviewAddress);

            putInterviewVar(subDataEntity, dynamicVarMap, interviewerName);
            String interviewTimeStr = IntvMailCommonHelper.getFormatIntvTime1(subDataEntity);

            dynamicVarMap.put(interviewTime, interviewTimeStr);
            // With three groups, k runs 0 to 2 and sections are appended in collection order.
            for(int k = 0; k < groups.size(); k++){
                groupData(interviewMethod, interviewTableStr, groups, k);
            }
        }
        dynamicVarMap.put(interviewTable, interviewTableStr.toString());
    }

    /**
     * Interviewer names are joined with commas, for example "Li,Wang". An empty interviewer list
     * yields "" and replaces the seeded " ".
     */
    private String putInterviewerGroupVar(DynamicObject subDataEntity,
        Map<String, String> dynamicVarMap, String interviewerName) {
        //面试官
        String collect = subDataEntity.getDynamicObjectCollection(
                "intver").stream()
            .map(sub -> sub.getDynamicObject("fbasedataid").getString("name"))
            .collect(Collectors.joining(","));
        dynamicVarMap.put(interviewerName, collect);
        return collect;
    }

    private String putInterviewVar(DynamicObject subDataEntity, Map<String, String> dynamicVarMap,
        String interviewerName) {
        //面试官
        String collect = subDataEntity.getDynamicObjectCollection(
                "intver").stream()
            .map(sub -> sub.getDynamicObject("fbasedataid").getString("name"))
            .collect(Collectors.joining(","));
        dynamicVarMap.put(interviewerName, collect);
        return collect;
    }

    /**
     * Renders one group's section: a label from Num2ChUtils.toCH(kNumber + 1), then the group's
     * own time, address, interviewers and queried candidates.
     */
    private void groupData(String interviewMethod, StringBuilder interviewTableStr,
        DynamicObjectCollection groups, int kNumber) {
        DynamicObject group = groups.get(kNumber);
        String groupName = Num2ChUtils.toCH(kNumber + 1);
        String tempTime = IntvMailCommonHelper.getFormatIntvTime1(group);
        String tempAddress = IntvMailCommonHelper.getFormatIntvAddress(group);

        String interviewerNames = group.getDynamicObjectCollection("intver")
            .stream().map(intver -> intver.getDynamicObject("fbasedataid").getString("name"))
            .collect(Collectors.joining(","));

        List<Long> candidateIds = Lists.newArrayListWithCapacity(10);
        // Candidate ids sit in the numbered fields groupappresid0 to groupappresid19, so a group
        // holds at most 20. Values 0 and -1 are skipped as empty. For example fields 0=101, 1=0,
        // 2=-1, 3=205 give [101, 205]. The capacity of 10 only sizes the list at first.
        for(int i = 0; i < 20; i++){
            long candidateId = group.getLong("groupappresid" + i);
            if(candidateId != 0 && candidateId != -1){
                candidateIds.add(candidateId);
            }
        }
        // The position name in the header is read from the first returned row. The format
        // arguments follow the template order: group label, method, position, time, address,
        // interviewers.
        DynamicObject[] appFile = IntvMailCommonHelper.RESUME_HELPER.queryOriginalArray(
            String.join(",", IntvMailCommonHelper.APP_FILE_FIELDS),
            new QFilter[] { new QFilter("id", "in", candidateIds) });
        StringBuilder oneTable = new StringBuilder(5200);
        oneTable.append(String.format(ResManager.loadKDString(
                "<div>第%s组-%s</div><div>职位名称：<span class=\"emphasis_black\">%s</span></div> <div>面试时间：<span class=\"emphasis_black\">%s</span></div> <div>面试地点：<span " + "class=\"emphasis_black\">%s</span></div> <div>面试官：%s</div>",
                "IntvMailHelper_42",
                "tsc-tspr-business", new Object[0]), groupName, interviewMethod,
            appFile[0].getString("position.name"), tempTime, tempAddress, interviewerNames));
        String result = IntvMailCommonHelper.getInstance().assemblyOneInterviewerTable(
            Lists.newArrayList(appFile), null, InterviewMailType.ADD, null);
        oneTable.append(result);
        interviewTableStr.append(oneTable);
    }

    /**
     * Queries the applicant file of the first candidate entry and appends the header, with the
     * map's address, to oneTable as a side effect. The rows are returned for the candidate table.
     */
    private DynamicObject[] getAppFileData(DynamicObject dataEntity,
        Map<String, String> dynamicVarMap, String interviewAddress, String interviewMethod,
        String collect, String interviewTimeStr, StringBuilder oneTable) {
        DynamicObject[] appFile = IntvMailCommonHelper.RESUME_HELPER.queryOriginalArray(
            String.join(",", IntvMailCommonHelper.APP_FILE_FIELDS),
            new QFilter[] { new QFilter("id", "in",
                dataEntity.getDynamicObjectCollection("intvcandate").get(0)
                    .getLong("fbasedataid_id")) });
        oneTable.append(String.format(ResManager.loadKDString(
                "<div>%s</div> <div>职位名称：<span class=\"emphasis_black\">%s</span></div> <div>面试时间：<span class=\"emphasis_black\">%s</span></div>" +
                    "<div>面试地点：<span class=\"emphasis_black\">%s</span></div> <div>面试官：%s</div>",
                "IntvMailHelper_43",
                "tsc-tspr-business", new Object[0]), interviewMethod,
            appFile[0].getString("position.name"), interviewTimeStr, dynamicVarMap.get(interviewAddress),
            collect));
        return appFile;
    }

    private void videoInterview(DynamicObject subDataEntity, Map<String, String> dynamicVarMap,
        String control, String interviewVideoAddress, String interviewAddress) {
        //面试方式:视频面试
        //control 含 intv 时取面试官的视频面试地址，否则取候选人的视频面试地址
        if(control.contains("intv")){
            String intvVideoAddress = subDataEntity.getString("intvervedioaddress");
            dynamicVarMap.put(interviewVideoAddress, intvVideoAddress);
            dynamicVarMap.put(interviewAddress, intvVideoAddress);
        } else{
            String candidateVideoAddress = subDataEntity.getString("candatevedioaddress");
            dynamicVarMap.put(interviewVideoAddress, candidateVideoAddress);
            dynamicVarMap.put(interviewAddress, candidateVideoAddress);
        }
    }

    /**
     * Blank defaults are a single space rather than an empty string. The candidate name comes from
     * the first candidate entry's referenced record.
     */
    private void initDynamicVarValue(DynamicObject dataEntity, Map<String, String> dynamicVarMap,
               String interviewTable, String interviewerName, String candidateName,
               String interviewTime, String interviewAddress) {
        //面试安排表
        dynamicVarMap.put(interviewTable, " ");
        //面试官姓名
        dynamicVarMap.put(interviewerName, " ");
        //候选人姓名
        String candidateNameVar = dataEntity
               .getDynamicObjectCollection("intvcandate").get(0)
               .getDynamicObject("fbasedataid").getString("name");
        dynamicVarMap.put(candidateName, candidateNameVar);
        //面试时间
        dynamicVarMap.put(interviewTime, " ");
    }

    /**
     * The holder class is loaded on the first getInstance call, so the JVM builds the single
     * instance lazily and only once.
     */
    private static class IntvMailPreviewHelperHolder {
        private static final IntvMailPreviewHelper INSTANCE = new IntvMailPreviewHelper();
     }

    /**
     * The private constructor means instances come only from getInstance.
     */
    private IntvMailPreviewHelper() {
    }

    public static IntvMailPreviewHelper getInstance(){
         return IntvMailPreviewHelperHolder.INSTANCE;
    }

    public final static Log log = LogFactory.getLog(IntvMailPreviewHelper.class);
}
