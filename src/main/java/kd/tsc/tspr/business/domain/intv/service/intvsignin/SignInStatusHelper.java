/*
 * Marks an applicant as signed in for today's interview and notifies the people involved.
 * updateSignInStatus loads the application's tspr_appfiletask rows and takes the row at the
 * caller's index. If that row is not yet signed in, it sets the status and time, saves, and builds
 * a SignInEntity from the row's arrangement and interview group. It then sends one notice to the
 * group's interviewers and one to the interview arranger, and writes an operation record. Both
 * notices build their address text through getAddress, which picks wording by interview method.
 */
package kd.tsc.tspr.business.domain.intv.service.intvsignin;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.tsc.tspr.business.domain.intv.service.oprecord.IntvOpRecordService;
import kd.tsc.tspr.common.util.IntvDateUtil;

public class SignInStatusHelper {

    public static final String SIGNINSTATUS_SIGNINTIME = "argintv,round,intvgroup,signinstatus,signintime,application";
    public static final String SIGNINTIME = "signintime";
    /**
     * These localized method names are matched against IntvMethodHelper.getIntvMethod results to
     * choose the address wording.
     */
    public static final String STRING_0 = ResManager.loadKDString("视频面试", "SignInStatusHelper_0", "tsc-tspr-business", new Object[0]);
    public static final String STRING_1 = ResManager.loadKDString("现场面试", "SignInStatusHelper_1", "tsc-tspr-business", new Object[0]);
    public static final String STRING_2 = ResManager.loadKDString("电话面试", "SignInStatusHelper_2", "tsc-tspr-business", new Object[0]);
    private static HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tspr_appfiletask");

    /**
     * candidateFlag must be a valid index into this query's result, such as a non-negative value
     * from IntvMethodHelper.getCandidateFlag for the same appfile.
     */
    public void updateSignInStatus(Long appfile, int candidateFlag) {
        QFilter filter =new QFilter("application","=",appfile);
        DynamicObject[] dynamicObjects= hrBaseServiceHelper.query(SIGNINSTATUS_SIGNINTIME,filter.toArray());
        if (!HRArrayUtils.isEmpty(dynamicObjects)){
            DynamicObject appfileTask=dynamicObjects[candidateFlag];
            // Status "B" is what this method writes on sign-in, so repeated sign-ins skip the
            // save, the messages and the operation record.
            if (!"B".equals(appfileTask.getString("signinstatus"))){
                appfileTask.set("signinstatus", "B");
                appfileTask.set(SIGNINTIME,new Date());
                // The whole array is saved, though only the selected row was changed.
                SaveServiceHelper.update(dynamicObjects);
                String interviewTitle = appfileTask.getDynamicObject("argintv").getString("interviewtitle");
                String applicationName=appfileTask.getDynamicObject("application").getString("name");
                DynamicObject interviewarranger = appfileTask.getDynamicObject("argintv").getDynamicObject("interviewarranger");
                DynamicObject group = appfileTask.getDynamicObject("intvgroup");
                String interviewlocation = group.getString("interviewlocation");
                String interviewroom = group.getString("interviewroom");
                Date intvdate = group.getDate("intvdate");
                // The stored start time is combined with intvdate through IntvDateUtil to form the
                // date and time shown in the messages.
                long startInterviewTime = group.getLong("intvstarttime");
                DynamicObjectCollection intvers=group.getDynamicObjectCollection("intver");
                SignInEntity signInEntity= new SignInEntity(interviewTitle,interviewlocation+interviewroom,
                        IntvDateUtil.getIntvDate(IntvDateUtil.getIntvDateTime(intvdate,startInterviewTime),"yyyy-MM-dd HH:mm:ss"),interviewarranger,applicationName);
                sendIntverMessage(intvers,signInEntity,appfile);
                sendHrMessage(intvers,signInEntity,appfile);

                IntvOpRecordService.getInstance().signInOR(appfileTask.getDynamicObject("application"),interviewTitle,"已签到");
            }
        }
    }


    /**
     * Notifies every interviewer in the group, whose user ids come from fbasedataid_id, with
     * sender id 0, and returns the message center's result.
     */
    private Long sendIntverMessage(DynamicObjectCollection intvers,SignInEntity signInEntity,Long appfile){
        MessageInfo message = new MessageInfo();
        message.setType("notice");
        // The title is queried again through IntvMethodHelper instead of being read from
        // signInEntity.
        String intvTitle=new IntvMethodHelper().getInterviewtitle(appfile);
        message.setTitle(String.format(Locale.ROOT, ResManager.loadKDString("%s 候选人已到场", "SignInMessage_1",
                "tsc-tspr-business", new Object[0]), intvTitle));
        List<Long> receivers = intvers.stream().mapToLong(intver -> intver.getLong("fbasedataid_id")).boxed().collect(Collectors.toList());
        message.setUserIds(receivers);
        message.setSenderId(0L);
        message.setTag(String.format(Locale.ROOT,ResManager.loadKDString("%s 候选人已到场",
                "SignInMessage_1", "tsc-tspr-business", new Object[0]),intvTitle));
        // The address stays empty if the interview method matches none of the three known names.
        String addressStr = "";
        String intvMethod = new IntvMethodHelper().getIntvMethod(appfile);
        addressStr = getAddress(appfile, addressStr, intvMethod);
        message.setContent(String.format(ResManager.loadKDString("%s 已签到，请于 %s 前，%s",
                "SignInMessage_2", "tsc-tspr-business", new Object[0]),signInEntity.getApplicationName(),signInEntity.getIntvDate(),addressStr));

        return MessageCenterServiceHelper.sendMessage(message);
    }

    /**
     * The addressStr argument is returned unchanged when intvMethod is null or unknown. A video
     * interview points to the interviewer's video link, an on-site interview to location plus
     * room, and a phone interview gets fixed text with no placeholder.
     */
    public String getAddress(Long appfile, String addressStr, String intvMethod){
        if ( STRING_0.equals(intvMethod)) {
            addressStr = String.format(Locale.ROOT,ResManager.loadKDString("前往 %s 提前准备面试",
                    "SignInStatusHelper_3", "tsc-tspr-business", new Object[0]),
                    new IntvMethodHelper().getIntvervedioaddress(appfile));
        }else if ( STRING_1.equals(intvMethod)) {
            addressStr = String.format(Locale.ROOT,ResManager.loadKDString("前往 %s 提前准备面试",
                    "SignInStatusHelper_3", "tsc-tspr-business", new Object[0]),
                    new IntvMethodHelper().getAddress(appfile));
        }else if ( STRING_2.equals(intvMethod)) {
            addressStr = ResManager.loadKDString("提前准备面试", "SignInStatusHelper_4",
                    "tsc-tspr-business", new Object[0]);
        }
        return addressStr;
    }


    private Long sendHrMessage(DynamicObjectCollection intvers,SignInEntity signInEntity,Long appfile){
        MessageInfo message = new MessageInfo();
        message.setType("notice");
        String intvTitle=new IntvMethodHelper().getInterviewtitle(appfile);
        message.setTitle(String.format(Locale.ROOT, ResManager.loadKDString("%s 候选人已到场", "SignInMessage_1",
                "tsc-tspr-business", new Object[0]), intvTitle));
        List<Long> receivers = Lists.newArrayList();
        // The only receiver is the arranger's id, so the entity must carry a non-null arranger.
        receivers.add(Long.valueOf(signInEntity.getInterviewarranger().getLong("id")));
        message.setUserIds(receivers);
        message.setSenderId(0L);
        message.setTag(String.format(Locale.ROOT,ResManager.loadKDString("%s 候选人已到场",
                "SignInMessage_1", "tsc-tspr-business", new Object[0]),intvTitle));
        StringBuilder sb = new StringBuilder();
        // Collects interviewer names with a trailing comma, for example "Li,Wang,", and the last
        // comma is removed when the content is formatted.
        for (DynamicObject intver:intvers
        ) {
            sb.append(intver.getDynamicObject("fbasedataid").getString("name")).append(",");
        }
        String addressStr = "";
        String intvMethod = new IntvMethodHelper().getIntvMethod(appfile);
        addressStr = getAddress(appfile, addressStr, intvMethod);
        // deleteCharAt drops the trailing comma. At least one interviewer is expected, because on
        // an empty builder deleteCharAt(-1) throws StringIndexOutOfBoundsException.
        message.setContent(String.format(ResManager.loadKDString("%s 已签到，请提前与 %s 沟通，于 %s 前，%s",
                "SignInMessage_3", "tsc-tspr-business", new Object[0]),signInEntity.getApplicationName(),sb.deleteCharAt(sb.length() - 1),signInEntity.getIntvDate(),addressStr));

        return MessageCenterServiceHelper.sendMessage(message);
    }
}
