/*
 * Reads interview details for one application file from its tspr_appfiletask rows.
 * getCandidateFlag is the shared lookup: it picks the task whose intvtime falls on today and whose
 * taskstatus is "A", and returns that task's index in the query result. The other getters each
 * rerun the same application filter and use that index into their own result array. They rely on
 * both queries returning rows in the same order. Each getter returns null when no such task exists
 * today, and the address getters also return null when the round's method does not match.
 */
package kd.tsc.tspr.business.domain.intv.service.intvsignin;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class IntvMethodHelper {

    public static final String ROUND_INTVGROUP_TASKSTATUS = "round,intvgroup,taskstatus";
    public static final String INTVDATE = "intvdate";
    public static final String YYYY_MM_DD = "yyyy-MM-dd";
    public static final String INTERVIEWMETHOD_NAME = "interviewmethod.name";
    public static final String INTVGROUP = "intvgroup";
    public static final String ROUND = "round";
    public static final String CANDATEVEDIOADDRESS = "candatevedioaddress";
    public static final String INTVERVEDIOADDRESS = "intvervedioaddress";
    public static final String ADMINDIVISION = "admindivision";
    public static final String INTERVIEWLOCATION = "interviewlocation";
    public static final String INTERVIEWROOM = "interviewroom";
    public static final String INTERVIEWTITLE = "interviewtitle";
    public static final String ID = "id";
    public static final String INTVTIME_TASKSTATUS = "intvtime,taskstatus";
    public static final String INTVTIME = "intvtime";
    public static final String TASKSTATUS = "taskstatus";
    public static final String A_MARK = "A";
    private static HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tspr_appfiletask");
    private static HRBaseServiceHelper argIntvServiceHelper = new HRBaseServiceHelper("tspr_argintv");

    /**
     * Returns the name of the selected task's round interview method, for example the localized
     * video interview label that SignInStatusHelper compares against.
     */
    public String getIntvMethod(Long appfile) {
        QFilter filter =new QFilter("application","=",appfile);
        DynamicObject[] dynamicObjects= hrBaseServiceHelper.query(ROUND_INTVGROUP_TASKSTATUS,filter.toArray());
        int candidateFlag=getCandidateFlag(appfile);
        if (candidateFlag!=-1){
            return dynamicObjects[candidateFlag].getDynamicObject(ROUND).get(INTERVIEWMETHOD_NAME).toString();
        }
        return null;
    }

    public String getCandatevedioaddress(Long appfile){
        QFilter filter =new QFilter("application","=",appfile);
        DynamicObject[] dynamicObjects= hrBaseServiceHelper.query(ROUND_INTVGROUP_TASKSTATUS,filter.toArray());
        int candidateFlag=getCandidateFlag(appfile);
        if (candidateFlag!=-1){
            // The method name is compared with the same localized resource string that
            // SignInStatusHelper.STRING_0 loads, so only video interviews yield a link.
            if (dynamicObjects[candidateFlag].getDynamicObject(ROUND).get(INTERVIEWMETHOD_NAME).toString().equals(ResManager.loadKDString("视频面试", "SignInStatusHelper_0", "tsc-tspr-business", new Object[0]))){
                // This is the candidate's video link from the interview group, whereas
                // getIntvervedioaddress returns the interviewer's link.
                return dynamicObjects[candidateFlag].getDynamicObject(INTVGROUP).get(CANDATEVEDIOADDRESS).toString();
            }
        }
        return null;
    }

    public String getIntvervedioaddress(Long appfile){
        QFilter filter =new QFilter("application","=",appfile);
        DynamicObject[] dynamicObjects= hrBaseServiceHelper.query(ROUND_INTVGROUP_TASKSTATUS,filter.toArray());
        int candidateFlag=getCandidateFlag(appfile);
        if (candidateFlag!=-1){
            if (dynamicObjects[candidateFlag].getDynamicObject(ROUND).get(INTERVIEWMETHOD_NAME).toString().equals(ResManager.loadKDString("视频面试", "SignInStatusHelper_0", "tsc-tspr-business", new Object[0]))){
                return dynamicObjects[candidateFlag].getDynamicObject(INTVGROUP).get(INTVERVEDIOADDRESS).toString();
            }
        }
        return null;
    }

    public String getAddress(Long appfile){
        QFilter filter =new QFilter("application","=",appfile);
        DynamicObject[] dynamicObjects= hrBaseServiceHelper.query(ROUND_INTVGROUP_TASKSTATUS,filter.toArray());
        int candidateFlag=getCandidateFlag(appfile);
        if (candidateFlag!=-1){
            // Only on-site interviews produce a physical address.
            if (dynamicObjects[candidateFlag].getDynamicObject(ROUND).get(INTERVIEWMETHOD_NAME).toString().equals(ResManager.loadKDString("现场面试", "SignInStatusHelper_1", "tsc-tspr-business", new Object[0]))){
                String interviewlocation=dynamicObjects[candidateFlag].getDynamicObject(INTVGROUP).get(INTERVIEWLOCATION).toString();
                String interviewroom=dynamicObjects[candidateFlag].getDynamicObject(INTVGROUP).get(INTERVIEWROOM).toString();
                // Location and room are joined with no separator; for example, location "Building
                // 1" and room "301" give "Building 1301".
                return interviewlocation+interviewroom;
            }
        }
        return null;
    }

    public String getInterviewtitle(Long appfile){
        QFilter filter1 =new QFilter("application","=",appfile);
                // argintv is added to the selected fields so the arrangement id of the chosen task
                // can be read below.
                DynamicObject[] dynamicObjects= hrBaseServiceHelper.query(ROUND_INTVGROUP_TASKSTATUS+",argintv",filter1.toArray());
                int candidateFlag=getCandidateFlag(appfile);
                if (candidateFlag!=-1){
                    // The arrangement id of the selected task is used to look up its title in
                    // tspr_argintv, and the first returned row is used.
                    QFilter filter=new QFilter(ID,"=",dynamicObjects[candidateFlag].getLong("argintv.id"));
                    DynamicObject[] dynamicObjectscopy=argIntvServiceHelper.query(INTERVIEWTITLE,filter.toArray());
                    return dynamicObjectscopy[0].get(INTERVIEWTITLE).toString();
                }
        return null;
    }

    /**
     * 找到面试时间为当天且任务状态为A的那一条任务，返回其在查询结果中的下标，没有则返回-1
     */
    public int getCandidateFlag(Long appfile){
        QFilter filter =new QFilter("application","=",appfile);
        DynamicObject[] appfileTasks= hrBaseServiceHelper.query(INTVTIME_TASKSTATUS,filter.toArray());
        for (DynamicObject appfileTask : appfileTasks){
            // Tasks without an interview time get a date at the epoch so the comparator never sees
            // null; these tasks can then never match today. The change is made only on the loaded
            // objects, which are not saved here.
            if (appfileTask.getDate(INTVTIME)==null){
                appfileTask.set(INTVTIME,new Date(-1L));
            }
        }
        // Sorting ascending by interview time makes the earliest qualifying task of today the one
        // chosen.
        List<DynamicObject> dynamicObjectList = Arrays.stream(appfileTasks)
                .sorted(Comparator.comparing(taskStatus -> taskStatus.getDate(INTVTIME)))
                .collect(Collectors.toList());
        for (DynamicObject dynamicObject : dynamicObjectList){
            Date intvtime=(Date) dynamicObject.get(INTVTIME);
            // Both dates are formatted as yyyy-MM-dd in the default time zone, so the match
            // ignores the time of day.
            SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD);
            String newDate = sdf.format(new Date());
            String intvTime = sdf.format(intvtime);
                if (newDate.equals(intvTime) && dynamicObject.get(TASKSTATUS).toString().equals(A_MARK)){
                    for(int i=0;i<appfileTasks.length;i++){
                        // The chosen element is mapped back to its position in the unsorted query
                        // array, because callers index their own query results in that original
                        // order.
                        if(appfileTasks[i].equals(dynamicObject)){
                           return i;
                        }
                    }
                }
        }
        return -1;
    }

    /**
     * Uses the same rule as getCandidateFlag but skips tasks that have no intvtime instead of
     * substituting a date. It returns the full date and time of the earliest of today's tasks with
     * status "A", or null.
     */
    public Date getIntvTime(Long appfile){
        QFilter filter =new QFilter("application","=",appfile);
        DynamicObject[] appfileTasks= hrBaseServiceHelper.query(INTVTIME_TASKSTATUS,filter.toArray());
        List<DynamicObject> dynamicObjectList = Arrays.stream(appfileTasks)
                .filter(taskStatus -> taskStatus.getDate(INTVTIME) != null)
                .sorted(Comparator.comparing(taskStatus -> taskStatus.getDate(INTVTIME)))
                .collect(Collectors.toList());
        for (DynamicObject dynamicObject : dynamicObjectList){
            Date intvtime=(Date) dynamicObject.get(INTVTIME);
            SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD);
            String newDate = sdf.format(new Date());
            String intvTime = sdf.format(intvtime);
            if (newDate.equals(intvTime) && dynamicObject.get(TASKSTATUS).toString().equals(A_MARK)){
                return intvtime;
            }
        }
        return null;
    }

}
