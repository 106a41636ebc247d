/*
 * Turns interview tasks into TimePeriod objects that mark when an interviewer is already busy.
 * getIntvTaskTimes walks the tasks, keeps only those whose interviewer id equals the given id and
 * converts each task's interview group through getGroupTimePeriod. That method builds start and
 * end date-time strings from the group's date and its start and end times, then parses them with
 * DEFAULT_DATE_PATTERN_TIME.
 */
package kd.tsc.tspr.business.domain.intv.service.calendar;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tspr.common.entity.intv.ableintvtime.TimePeriod;
import kd.tsc.tspr.common.util.IntvDateUtil;

public class GetAbleInterviewTimeHelper {

    public static final Log log = LogFactory.getLog(GetAbleInterviewTimeHelper.class);

    public static final String DEFAULT_DATE_PATTERN_TIME = "yyyy-MM-dd HH:mm:ss";

    public static final String PICTUREFIELD = "picturefield";

    /**
     * 从面试任务中取出该面试官的面试时间段
     * @param interviewerId
     * @param intvTask
     * @return
     */
    public static List<TimePeriod> getIntvTaskTimes(String interviewerId, DynamicObject[] intvTask) {
        // Ids are compared as strings; every task must carry an interviewer, since getString is
        // called on it without a null check.
        List<TimePeriod> unableIntvTimes = new ArrayList<TimePeriod>();
        for (int i=0; i<intvTask.length; i++) {
            DynamicObject taskInterviewer = intvTask[i].getDynamicObject("interviewer");
            String taskInterviewerId = taskInterviewer.getString("id");
            if (taskInterviewerId.equals(interviewerId)) {
                DynamicObject group = intvTask[i].getDynamicObject("intvgroup");
                // A task without a group still adds an entry, an empty TimePeriod from
                // getGroupTimePeriod.
                unableIntvTimes.add(getGroupTimePeriod(group));
            }
        }
        return unableIntvTimes;
    }

    /**
     * 根据面试任务，生成对应的时间段对象
     * @param group
     * @return
     */
    public static TimePeriod getGroupTimePeriod(DynamicObject group) {
        TimePeriod timePeriod = new TimePeriod();
        // With a null group the returned TimePeriod has no start, end or type set.
        if (group != null) {
            // Seconds are fixed at ":00" after an "HH:mm" time, so a start time formatted as 09:30
            // becomes "… 09:30:00"; parsing with yyyy-MM-dd HH:mm:ss needs getIntvDate to yield
            // that date form.
            String startTime = IntvDateUtil.getIntvDate(group.getDate("intvdate")) +" "+ IntvDateUtil.formatTime(group.getLong("intvstarttime"), "HH:mm") + ":00";
            // End uses the same interview date as start, so both ends of the period fall on one
            // day.
            String endTime = IntvDateUtil.getIntvDate(group.getDate("intvdate"))+" "+ IntvDateUtil.formatTime(group.getLong("intvendtime"), "HH:mm")  + ":00";
            timePeriod.setStartTime(IntvDateUtil.parseDateStr(startTime, DEFAULT_DATE_PATTERN_TIME));
            timePeriod.setEndTime(IntvDateUtil.parseDateStr(endTime, DEFAULT_DATE_PATTERN_TIME));
            // Every period built here gets time type 0.
            timePeriod.setTimeType(0);
        }
        return timePeriod;
    }

}
