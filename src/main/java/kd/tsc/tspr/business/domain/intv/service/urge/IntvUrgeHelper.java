/*
 * Runs two batch reminder flows over application-file task records: one reminds interviewers to
 * submit pending evaluations, and the other reminds candidates to answer an interview invitation.
 * Each flow caps the batch at 200 ids, loads the tasks, and sorts each task into a success list or
 * a fail list. Each failure adds a per-name message and raises a reason counter. If every
 * requested id fails, the flow returns a summary title built from the counters and sends nothing.
 * Otherwise it sends reminders for the tasks that passed and stamps the current time on them,
 * which the same-day check reads on the next call. The evaluation flow also sends one system
 * message per interviewer, and the answer flow writes operation records.
 */
package kd.tsc.tspr.business.domain.intv.service.urge;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.tsc.tspr.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tspr.business.domain.intv.service.IntervEvalHelper;
import kd.tsc.tspr.business.domain.intv.service.IntvAppfileTaskHelper;
import kd.tsc.tspr.business.domain.intv.service.IntvEvlHelper;
import kd.tsc.tspr.business.domain.intv.service.intvmail.IntvMailCommonHelper;
import kd.tsc.tspr.business.domain.intv.service.intvmail.IntvMailUrgedHelper;
import kd.tsc.tspr.business.domain.intv.service.oprecord.IntvORBasicService;
import kd.tsc.tspr.business.domain.intv.service.oprecord.IntvOpRecordService;
import kd.tsc.tspr.common.util.IntvDateUtil;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;

import org.apache.commons.lang3.StringUtils;

/**
 * 催促流程Helper
 */
public class IntvUrgeHelper {

    private static final Log logger = LogFactory.getLog(IntvUrgeHelper.class);

    /**
     * 催促面试官评价
     * @param appfileTaskIds
     * @return 催促结果
     */
    public static IntvUrgeResultEntity urgeIntvevl(List<Long> appfileTaskIds){

        // The entity returned by checkUrgeNum two lines down replaces this one, so the name lists
        // and messages filled in the loop live on that returned entity.
        IntvUrgeResultEntity urgRes = new IntvUrgeResultEntity();

        List<IntvUrgeIntvevlEntity> urgeIntvevlObjAll = new ArrayList<>();

        List<Long> urgeAppfileTaskIds = new ArrayList<>();

        // More than 200 ids fails at once with the count message; exactly 200 ids passes.
        urgRes = checkUrgeNum(appfileTaskIds,200);

        if(!urgRes.isUtgeCheckRes()){
            return urgRes;
        }

        DynamicObject[] appfileTasks = IntvAppfileTaskHelper.getInstance().getAppfileTasks(appfileTaskIds);

        // These reason counters feed the summary title. The else branch below also counts into
        // alreadyProcess.
        int notStart = 0;
        int alreadyUrge = 0;
        int alreadyProcess = 0;

        for (int i = 0; i < appfileTasks.length; i++) {

            DynamicObject appfileTask = appfileTasks[i];

            DynamicObject application = appfileTask.getDynamicObject("application");

            String applicationName = application.getString("name");
            // A task is checked further only when its evaluation status is null or empty and its
            // task status is "A". Any other task fails with the interview-ended message.
            if(!StringUtils.isNotEmpty(appfileTask.getString("intvevlstatus")) && "A".equals(appfileTask.getString("taskstatus"))){

                // 1、校验面试开始时间是否小于当前时间，大于当前时间则返回提示“xxx的面试尚未开始”
                if(checkIntvTimeEqNow(appfileTask)) {

                    // checkIntvTimeEqNow returns true when the task has an interview group and
                    // IntvDateUtil.intvTimeIsBeforeNow reports the start as not before now. A task
                    // with no group passes this step.
                    notStart ++;
                    urgRes.utgeCheckFailName.add(applicationName);

                    urgRes.showMessages.add(applicationName + "的面试尚未开始，不可催促评价！");

                    continue;
                }

                // 2、判断催促日期，如果件夹为空或者当前日期>催促日期，则可以催促，否则返回提示“xxx今天已催促过评价”
                if(!checkUrgeDayCount("urgeintvevltime",appfileTask)){

                    // Reached when urgeintvevltime is set and formats to today's date string. A
                    // null stamp never stops the task here.
                    alreadyUrge ++;
                    urgRes.utgeCheckFailName.add(applicationName);

                    urgRes.showMessages.add(applicationName + "今天已催促过评价！");

                    continue;
                }

                // 3、查询未处理评价的面试官，
                // 如果存在未处理评价的面试官，则可以催促并返回面试官信息给后续发邮件及系统消息使用。
                // 否则该条数据返回提示信息“xxx面试官已处理评价”
                List<IntvUrgeIntvevlEntity> urgeIntvevlObj = getUrgeInterviewerIds(appfileTask);

                // An empty list means no enabled evaluation record with handle status "A" remains
                // for this group and applicant.
                if(urgeIntvevlObj.size() == 0) {

                    alreadyProcess ++;
                    urgRes.utgeCheckFailName.add(applicationName);

                    urgRes.showMessages.add(applicationName + "面试官已处理评价！");

                    continue;
                }

                urgRes.utgeCheckSuccessName.add(applicationName);

                // Entities from several tasks are gathered so that the mail and message calls run
                // once for the whole batch.
                urgeIntvevlObjAll.addAll(urgeIntvevlObj);

                // Only tasks that reach this point get their urge time stamped.
                urgeAppfileTaskIds.add(appfileTask.getLong("id"));

            }else{
                alreadyProcess ++;
                urgRes.utgeCheckFailName.add(applicationName);

                urgRes.showMessages.add("催促失败，" +applicationName + "面试已结束！");
            }
        }
        // The fail count is compared with the requested id count, so the batch ends here only when
        // the fail list is as long as the id list. An empty id list also ends here, with zero
        // failures and an empty title.
        if(urgRes.utgeCheckFailName.size() == appfileTaskIds.size()){
            urgRes.setUtgeCheckRes(false);

            urgRes.setShowTitileMessage(setShowTitileMessage(notStart,alreadyUrge,alreadyProcess));

            return urgRes;
        }

        // Mail goes first because the system-message step merges names by rewriting appfileName in
        // place on the first entity of each interviewer, which would otherwise change the names
        // the mail receives.
        sendUrgeIntvevlMaile(urgeIntvevlObjAll);
        sendUrgeIntvevlSysMessage(urgeIntvevlObjAll);


        // Stamping after sending makes a second call today fail the same-day check for these
        // tasks.
        updateUrgeTime("urgeintvevltime",urgeAppfileTaskIds);

        return urgRes;
    }

    /**
     * Builds the summary from only the non-zero counters, joined by commas. For example, notStart
     * 2, alreadyUrge 0 and alreadyProcess 1 give "2人的面试尚未开始,1人面试官已处理评价", and all zeros give an
     * empty string.
     */
    private static String setShowTitileMessage(int notStart,int alreadyUrge,int alreadyProcess){
        List<String> messageList = new ArrayList<>();
        if(0 != notStart){
            messageList.add(String.valueOf(notStart).concat("人的面试尚未开始"));
        }
        if(0 != alreadyUrge){
            messageList.add(String.valueOf(alreadyUrge).concat("人今天已催促过面试官评价"));
        }
        if(0 != alreadyProcess){
            messageList.add(String.valueOf(alreadyProcess).concat("人面试官已处理评价"));
        }

        return Joiner.on(",").join(messageList);

    }

    /**
     * Hands the unmerged per-record entities to the mail helper, so an interviewer appears once
     * for each pending record.
     */
    public static void sendUrgeIntvevlMaile(List<IntvUrgeIntvevlEntity> intvUrgeIntvevls){

        IntvMailUrgedHelper.getInstance().processInterviewEval(intvUrgeIntvevls);

    }

    public static void sendUrgeIntvevlSysMessage(List<IntvUrgeIntvevlEntity> intvUrgeIntvevls){

        String tag = ResManager.loadKDString("面试评价催促", "IntvAnswerEdit_4", "tsc-tsrbs-formplugin", new Object[0]);

        // Merging first means each interviewer gets one message listing all of their applicants,
        // not one message per record.
        List<IntvUrgeIntvevlEntity> convertMessageObjs = convertMessageObj(intvUrgeIntvevls);
        for (IntvUrgeIntvevlEntity intvUrgeIntvevl : convertMessageObjs) {
            // The applicant names are formatted into the text before it is passed to the resource
            // lookup.
            String content = ResManager.loadKDString(String.format("您的%s面试尚未评价，请关注任务列表，及时处理", intvUrgeIntvevl.getAppfileName()), "IntvAnswerEdit_5", "tsc-tsrbs-formplugin", new Object[0]);
            IntvMailCommonHelper.getInstance().sendMessage(Lists.newArrayList(intvUrgeIntvevl.getInterViewerId()), tag, content);
        }

    }

    /**
     * Groups entities by interviewer id in first-seen order: the first entity for an interviewer
     * is kept, and later ones only append their applicant name to it. For example, entries (7, A),
     * (9, B), (7, C) become (7, "A,C") and (9, B). The kept entities are the caller's own objects,
     * so their names change in place.
     */
    public static List<IntvUrgeIntvevlEntity> convertMessageObj(List<IntvUrgeIntvevlEntity> intvUrgeIntvevls){

        List<IntvUrgeIntvevlEntity> convertMessageObjs = new ArrayList<>(10);

        for (IntvUrgeIntvevlEntity intvUrgeIntvevl : intvUrgeIntvevls) {

            Long interViewerId = intvUrgeIntvevl.getInterViewerId();

            boolean checkConvertMessageObjHaveOrNot = checkConvertMessageObjHaveOrNot(interViewerId, convertMessageObjs);

            convertMessageObjs = convertMessageObjs(checkConvertMessageObjHaveOrNot,
                    intvUrgeIntvevl,convertMessageObjs);

        }

        return convertMessageObjs;
    }

    /**
     * A linear scan using equals on the boxed id, which returns true as soon as one kept entity
     * has the same interviewer.
     */
    public static boolean checkConvertMessageObjHaveOrNot(Long interViewerId ,
                                                                       List<IntvUrgeIntvevlEntity> convertMessageObjs){

        boolean res = false;

        for (IntvUrgeIntvevlEntity convertMessageObj : convertMessageObjs) {
            if(convertMessageObj.getInterViewerId().equals(interViewerId)){
                res =  true;
                break;
            }
        }

        return res;
    }

    /**
     * When haveOrNot is true, the incoming entity's name is appended with a comma to the matching
     * kept entity and the entity itself is dropped. Otherwise the entity is appended to the list.
     * The same list object is returned.
     */
    public static List<IntvUrgeIntvevlEntity> convertMessageObjs(boolean haveOrNot,
                                                                 IntvUrgeIntvevlEntity intvUrgeIntvevl,
                                                                 List<IntvUrgeIntvevlEntity> convertMessageObjs) {

        if(haveOrNot) {
            for (IntvUrgeIntvevlEntity convertMessageObj : convertMessageObjs) {

                if (convertMessageObj.getInterViewerId().equals(intvUrgeIntvevl.getInterViewerId())) {

                    String appfileName = convertMessageObj.getAppfileName() + "," + intvUrgeIntvevl.getAppfileName();
                    convertMessageObj.setAppfileName(appfileName);
                }
            }
        }else{

            convertMessageObjs.add(intvUrgeIntvevl);

        }

        return convertMessageObjs;
    }

    /**
     * 获取未处理评价的面试官信息
     * @param appfileTask
     * @return 待催促的面试官评价实体列表
     */
    public static List<IntvUrgeIntvevlEntity> getUrgeInterviewerIds(DynamicObject appfileTask){

        List<IntvUrgeIntvevlEntity> intvUrgeIntvevls = new ArrayList<>();

        DynamicObject application = appfileTask.getDynamicObject("application");

        Long applicationId = application.getLong("id");

        DynamicObject group = appfileTask.getDynamicObject("intvgroup");

        Long groupId = group.getLong("id");

        DynamicObject argIntv = appfileTask.getDynamicObject("argintv");

        Long argIntvId = argIntv.getLong("id");

        // Pending evaluations are enabled records of this group and applicant with handle status
        // "A", ordered by evaluation time ascending.
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter filters = new QFilter("intvgroup", "=", groupId)
                .and("application", "=", applicationId)
                .and(enableFilter)
                .and("handlestatus","=","A");

        String fields = String.join(",",  "application","interviewstatus","handlestatus", "interviewer");

        DynamicObject[] intvevlInfos = IntvEvlHelper.getInstance().queryIntvEvl(fields, filters, "interviewevaluationtime ASC");

        if(intvevlInfos.length > 0 ){

            for (int i = 0; i < intvevlInfos.length; i++) {

                // One entity is built per pending record, so an interviewer with two pending
                // records for this task yields two entities. The task, applicant, arrangement and
                // group ids are copied onto each one.
                IntvUrgeIntvevlEntity intvUrgeIntvevl = new IntvUrgeIntvevlEntity();
                intvUrgeIntvevl.setAppfileTaskId(appfileTask.getLong("id"));
                intvUrgeIntvevl.setAppfileId(applicationId);
                intvUrgeIntvevl.setAppfileName(application.getString("name"));
                intvUrgeIntvevl.setInterViewerId(intvevlInfos[i].getDynamicObject("interviewer").getLong("id"));
                intvUrgeIntvevl.setIntvevlId(intvevlInfos[i].getLong("id"));
                intvUrgeIntvevl.setArgIntvId(argIntvId);
                intvUrgeIntvevl.setGroupId(groupId);

                intvUrgeIntvevls.add(intvUrgeIntvevl);
            }
        }

        return intvUrgeIntvevls;
    }

    /**
     * 催促候选人答复
     * @param appfileTaskIds
     * @return 催促结果
     */
    public static IntvUrgeResultEntity urgeAppAnswer(List<Long> appfileTaskIds){

        IntvUrgeResultEntity urgRes = new IntvUrgeResultEntity();


        List<IntvUrgeAppAnswerEntity> intvUrgeAppAnswers = new ArrayList<>();

        List<Long> urgeAppfileTaskIds = new ArrayList<>();

        // Same 200-id cap as the evaluation flow; the returned entity replaces the one created
        // above.
        urgRes = checkUrgeNum(appfileTaskIds,200);

        if(!urgRes.isUtgeCheckRes()){
            return urgRes;
        }

        DynamicObject[] appfileTasks = IntvAppfileTaskHelper.getInstance().getAppfileTasks(appfileTaskIds);

        // Positions for every loaded task are fetched in one call before any filtering, so the
        // entity builder reads company data from this array instead of reloading positions.
        DynamicObject[] appfilePoitions = getAppfilePostions(appfileTasks);

        // Holds one operation-record model per task that passes, sent in one batch at the end.
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);

        int endIntv = 0;
        int alreadyApply = 0;
        int notProcessing = 0;
        int alreadyUrge = 0;

        for (int i = 0; i < appfileTasks.length; i++) {

            DynamicObject appfileTask = appfileTasks[i];

            DynamicObject application = appfileTask.getDynamicObject("application");

            String applicationName = application.getString("name");

            // 1、校验面试是否结束，面试结束则不能催促，返回提示信息
            if(!checkIntvTimeEqNow(appfileTask)) {

                // A false result counts as ended: either the start is reported as before now, or
                // the task has no interview group.
                endIntv ++;
                urgRes.utgeCheckFailName.add(applicationName);

                urgRes.showMessages.add(applicationName + "的面试已结束，不可催促！");

                continue;
            }
            // 2、校验候选人是否已经答复，已答复则跳过该条，返回提示信息
            if(!checkAppAnswerState(appfileTask)){

                // checkAppAnswerState is true only for answer status "A", so any other value, null
                // included, is treated as already answered.
                alreadyApply ++;
                urgRes.utgeCheckFailName.add(applicationName);

                urgRes.showMessages.add(applicationName + "已答复！ ");

                continue;
            }
            // 3、不是进行中的面试跳过、返回提示信息
            if(!checkAppTaskState(appfileTask)){

                // Task status must be exactly "A" to continue.
                notProcessing ++;
                urgRes.utgeCheckFailName.add(applicationName);

                urgRes.showMessages.add(applicationName + "面试进度不在进行中！");

                continue;
            }
            // 4、判断催促日期，如果件夹为空或者当前日期>催促日期，则可以催促，否则返回提示“xxx今天已催促过答复”
            if(!checkUrgeDayCount("urgeanswertime",appfileTask)) {

                // This same-day check reads urgeanswertime, which is separate from the evaluation
                // stamp, so one task can receive both kinds of reminder on the same day.
                alreadyUrge ++;
                urgRes.utgeCheckFailName.add(applicationName);

                urgRes.showMessages.add(applicationName + "今天已催促过答复！");

                continue;
            }

            urgRes.utgeCheckSuccessName.add(applicationName);

            // 获取催促候选人实体
            intvUrgeAppAnswers.add(getIntvUrgeAppAnswerObj(appfileTask,appfilePoitions));

            urgeAppfileTaskIds.add(appfileTask.getLong("id"));

            // The model is built from the applicant object and the interview title of the task's
            // arrangement.
            modelList.add(IntvOpRecordService.getInstance().getHastenReplyOM(application,
                    appfileTask.getDynamicObject("argintv").getString("interviewtitle")));
        }
        // Returns before any sending or stamping only when the fail list is as long as the
        // requested id list.
        if(urgRes.utgeCheckFailName.size() == appfileTaskIds.size()){

            urgRes.setUtgeCheckRes(false);

            urgRes.setShowTitileMessage(setShowTitileMessage(endIntv,alreadyApply,notProcessing,alreadyUrge));

            return urgRes;
        }

        sendUrgeAppAnswerMaile(intvUrgeAppAnswers);
        updateUrgeTime("urgeanswertime",urgeAppfileTaskIds);

        IntvORBasicService.getInstance().sendStdRsmOpRecord(modelList);

        return urgRes;
    }

    /**
     * Four-counter version for the answer flow, with the same rule of listing non-zero counters
     * joined by commas. For example, endIntv 1 and alreadyUrge 3 give "1人面试已结束,3人今天已催促过答复".
     */
    private static String setShowTitileMessage(int endIntv,int alreadyApply,int notProcessing,int alreadyUrge){
        List<String> messageList = new ArrayList<>();
        if(0 != endIntv){
            messageList.add(String.valueOf(endIntv).concat("人面试已结束"));
        }
        if(0 != alreadyApply){
            messageList.add(String.valueOf(alreadyApply).concat("人已答复"));
        }
        if(0 != notProcessing){
            messageList.add(String.valueOf(notProcessing).concat("人面试进度不在进行中"));
        }
        if(0 != alreadyUrge){
            messageList.add(String.valueOf(alreadyUrge).concat("人今天已催促过答复"));
        }

        return Joiner.on(",").join(messageList);

    }

    /**
     * Reads each task's applicant position id in task order and loads all positions in one call; a
     * repeated position is passed repeatedly.
     */
    public static DynamicObject[] getAppfilePostions(DynamicObject[] appfileTasks){

        List<Long> positionIds = new ArrayList<>(appfileTasks.length);
        for (int i = 0; i < appfileTasks.length; i++) {
            Long positionId = appfileTasks[i].getDynamicObject("application").getDynamicObject("position")
                    .getLong("id");
            positionIds.add(positionId);

        }

        return IntvAppfileTaskHelper.getInstance().getPositions(positionIds);

    }

    public static void sendUrgeAppAnswerMaile(List<IntvUrgeAppAnswerEntity> intvUrgeAppAnswers){

        IntvMailUrgedHelper.getInstance().processCandidateReply(intvUrgeAppAnswers);

    }


    public static void sendUrgeAppAnswerTextMessage(List<IntvUrgeAppAnswerEntity> intvUrgeAppAnswers){


    }


    /**
     * Reloads the tasks by id instead of reusing earlier loaded objects, sets the given date field
     * to the current time on each, and saves them in one batch. With an empty id list, no task is
     * set.
     */
    public static void updateUrgeTime(String upField ,List<Long> urgeAppfileTaskIds){

        DynamicObject[] appfileTasks = IntvAppfileTaskHelper.getInstance().getAppfileTasks(urgeAppfileTaskIds);

        for (int i = 0; i < appfileTasks.length; i++) {

            appfileTasks[i].set(upField,new Date());

        }

        IntvAppfileTaskHelper.getInstance().updateTasks(appfileTasks);


    }



    /**
     * Flattens the task, its arrangement, group, applicant and position into the candidate
     * reminder entity. Every field starts at 0L or an empty string, so a missing part leaves its
     * fields at those defaults rather than null.
     */
    public static IntvUrgeAppAnswerEntity getIntvUrgeAppAnswerObj(DynamicObject appfileTask ,DynamicObject[] appfilePositions){

        IntvUrgeAppAnswerEntity intvUrgeAppAnswer = new IntvUrgeAppAnswerEntity();

        DynamicObject application = appfileTask.getDynamicObject("application");

        DynamicObject group = appfileTask.getDynamicObject("intvgroup");

        DynamicObject argIntv = appfileTask.getDynamicObject("argintv");

        DynamicObject appPosition = null;

        Long intvMethod = 0L;
        Long interviewArrangerId = 0L;
        String interviewArrangerName = "";
        String interviewArrangerContact = "";
        String interViewLocation = "";
        Long applicationId =0L;
        String applicationName = "";
        String positionName = "";
        String intvTime = "";
        String applicationPhone = "";
        String applicationEmail = "";
        String companyName = "";

        DynamicObject argintvDb = null;

        if(null != argIntv){
            // The full arrangement record is loaded because the interview rounds are read from it
            // below.
            argintvDb = ArgIntvHelper.getInstance().getIntvDataEntiry(argIntv.getLong("id"));
            interviewArrangerId = argIntv.getDynamicObject("interviewarranger").getLong("id");
            interviewArrangerName = argIntv.getDynamicObject("interviewarranger").getString("name");
            // The arranger's contact is the phone value from the user info map, converted to a
            // string.
            interviewArrangerContact = UserServiceHelper.getUserInfoByID(interviewArrangerId).get("phone").toString();
        }

        if(group != null){
            // The interview time is the group date formatted by IntvDateUtil, a space, then the
            // start time formatted as HH:mm.
            intvTime = IntvDateUtil.getIntvDate(group.getDate("intvdate"))
                    + " " +IntvDateUtil.formatTime(group.getLong("intvstarttime"),"HH:mm");

            String admindivision = group.getString("admindivision");

            String location = group.getString("interviewlocation");
            String room = group.getString("interviewroom");

            String adminDivisionName = IntervEvalHelper.getAdminDivisionName(admindivision);

            // The division name, location and room are joined with no separator.
            interViewLocation = adminDivisionName + location + room;

            if(null != argintvDb) {
                // The method is taken from the first round entry only, and it is set only when
                // both the group and the full arrangement record exist.
                intvMethod = (argintvDb.getDynamicObjectCollection("tspr_intvroundentry").get(0)).getDynamicObject("interviewmethod").getLong("id");

                DynamicObject interviewMethod = (argintvDb.getDynamicObjectCollection("tspr_intvroundentry").get(0)).getDynamicObject("interviewmethod");
                long id = interviewMethod.getLong("id");
                // 视频面试时使用候选人视频地址作为面试地点
                if (id == 1040L) {
                    interViewLocation = group.getString("candatevedioaddress");
                }
            }
        }
        if(application != null){
            applicationId = application.getLong("id");
            applicationName = application.getString("name");
            appPosition = application.getDynamicObject("position");
            applicationPhone = application.getString("phone");
            applicationEmail = application.getString("email");
        }

        if(appPosition != null){
            positionName = appPosition.getString("name");

            // The company name is found only if this position is among the preloaded positions;
            // otherwise it stays empty.
            companyName = getCompanyName(appPosition.getLong("id"),appfilePositions);
        }

        // The task id is set here as a string, whereas the evaluation entity takes it as a long.
        intvUrgeAppAnswer.setAppfileTaskId(appfileTask.getString("id"));
        intvUrgeAppAnswer.setAppfileId(applicationId);
        intvUrgeAppAnswer.setAppfileName(applicationName);
        intvUrgeAppAnswer.setAppfilePhone(applicationPhone);
        intvUrgeAppAnswer.setAppfileEmail(applicationEmail);
        intvUrgeAppAnswer.setCompanyName(companyName);
        intvUrgeAppAnswer.setPositionName(positionName);
        intvUrgeAppAnswer.setIntvTime(intvTime);
        intvUrgeAppAnswer.setIntvMethod(intvMethod);
        intvUrgeAppAnswer.setIntvLocation(interViewLocation);
        intvUrgeAppAnswer.setInterviewArrangerId(interviewArrangerId);
        intvUrgeAppAnswer.setInterviewArrangerName(interviewArrangerName);
        intvUrgeAppAnswer.setInterviewArrangerContact(interviewArrangerContact);

        return intvUrgeAppAnswer;
    }

    /**
     * Scans the preloaded positions for the given id that also have an admin org, and resolves
     * that org's company name. If several entries match, the last one wins; if none match, an
     * empty string is returned.
     */
    public static String getCompanyName(Long positionId, DynamicObject[] appfilePosition){

        String companyName = "";

        for (int i = 0; i < appfilePosition.length; i++) {
            if(appfilePosition[i].getLong("id") == positionId && appfilePosition[i].getDynamicObject("adminorg") != null){

                Long adminOrgId = appfilePosition[i].getDynamicObject("adminorg").getLong("id");

                companyName = IntvMailCommonHelper.getCompanyName(adminOrgId);

            }
        }

        return companyName;
    }

    /**
     * Returns true when the stamp in checkField is null, or when its formatted date string differs
     * from today's. For example, a stamp at 09:00 today gives the same string and returns false,
     * while a stamp from yesterday returns true.
     */
    public static boolean checkUrgeDayCount(String checkField,DynamicObject appfileTask){

        boolean res = false;

        Date urgeAnswerTime = appfileTask.getDate(checkField);

        if(urgeAnswerTime == null){

            return true;
        }

        String urgeAnswerTimes = IntvDateUtil.getIntvDate(urgeAnswerTime);
        String dateNow = IntvDateUtil.getIntvDate(new Date());

        if(!dateNow.equals(urgeAnswerTimes)){
            res = true;
        }

        return res;

    }

    /**
     * True only when the task has an interview group and IntvDateUtil.intvTimeIsBeforeNow, given
     * the group date and start time, returns false; a task without a group gives false. The
     * evaluation flow reads true as not started, and the answer flow reads false as ended.
     */
    public static boolean checkIntvTimeEqNow(DynamicObject appfileTask){
        boolean res = false;
        DynamicObject group = appfileTask.getDynamicObject("intvgroup");
        if(group != null) {
            Date intvStartTime = group.getDate("intvdate");
            Long intvStartTimeLong = group.getLong("intvstarttime");

            boolean checktime = IntvDateUtil.intvTimeIsBeforeNow(intvStartTime, intvStartTimeLong);

            if(checktime)
                res = false;
            else
                res = true;
        }

        return res;

    }

    /**
     * True only for answer status "A"; the answer flow treats anything else as already answered.
     */
    public static boolean checkAppAnswerState(DynamicObject appfileTask){
        boolean res = false;
        if("A".equals(appfileTask.getString("applicationanswer"))){

            res = true;
        }

        return res;
    }
    /**
     * True only for task status "A".
     */
    public static boolean checkAppTaskState(DynamicObject appfileTask){
        boolean res = false;
        if("A".equals(appfileTask.getString("taskstatus"))){

            res = true;
        }

        return res;
    }

    /**
     * Returns a new result entity each time, and sets only the fail flag and the message, when the
     * list is longer than count. For example, with count 200, 201 ids fail and 200 ids pass.
     */
    public static  IntvUrgeResultEntity checkUrgeNum(List<Long> appfiletaskIds,int count){
        IntvUrgeResultEntity urgRes = new IntvUrgeResultEntity();

        if(appfiletaskIds.size()>count){
            urgRes.setUtgeCheckRes(false);
            urgRes.showMessages.add("条数不能大于200");
        }

        return urgRes;
    }

}
