/*
 * Keeps each interviewer's calendar record in tspr_intvcalendar and fills its cannot-interview
 * entries from meeting data. queryYzjDetailAndSetCantIntv fetches a meeting through the dispatch
 * service and maps its participants' open ids to user ids. getOrGenerateIntverCalendar then makes
 * sure each of those users who has an interviewer file also has a calendar, and
 * generateCantIntvCalendar appends busy entries tagged with the meeting id. deleteById later
 * strips the entries that carry that same id. All reads and writes go through one shared helper
 * bound to the calendar entity.
 */
package kd.tsc.tspr.business.domain.intv.service.calendar;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.intv.service.BosUserServiceHelper;
import kd.tsc.tspr.common.entity.intv.calendar.AbleInterviewTimePeriod;
import kd.tsc.tspr.common.entity.intv.calendar.Participants;
import kd.tsc.tspr.common.entity.intv.calendar.YzjTimeHelperDataDetailBean;
import kd.tsc.tspr.common.entity.intv.calendar.YzjTimeHelperReturnBean;
import kd.tsc.tsrbd.business.domain.common.service.TscDispatchServiceHelper;
import kd.tsc.tsrbd.business.domain.intvfile.IntvFileHelper;
import kd.tsc.tsrbd.common.utils.DateUtils;

/**
 * 初始化面试官 每日可面试情况到 tspr_intvcalendar
 */
public class SetAbleInterviewTimeHelper {

    public static final Log log = LogFactory.getLog(SetAbleInterviewTimeHelper.class);
    /**
     * Shared by every static and instance method here; all loads, queries, saves and updates of
     * calendar records pass through it.
     */
    private static final HRBaseServiceHelper INTERVIEW_CALENDAR_HELPER = new HRBaseServiceHelper("tspr_intvcalendar");

    /**
     * Hour at which each later day's window opens when a span is split into days; INT_TWENTY_TWO
     * is the hour at which every window closes, first day included.
     */
    public static final int INT_EIGHT = 8;
    public static final int INT_TWENTY_TWO = 22;

    /**
     * 使用静态内部类的方式来实现一个单例 <br>
     */
    private static class SetAbleInterviewTimeHelperHolder {
        /**
         * 单例
         */
        private static final SetAbleInterviewTimeHelper INSTANCE = new SetAbleInterviewTimeHelper();
    }


    /**
     * The JVM initialises the holder class only on the first call, so the single instance is
     * created lazily and once.
     */
    public static SetAbleInterviewTimeHelper getInstance() {
        return SetAbleInterviewTimeHelper.SetAbleInterviewTimeHelperHolder.INSTANCE;
    }


    /**
     * Builds an unsaved calendar for the given user id with tipendtime set to the current clock
     * time one day back, e.g. called at 10:15 it stores yesterday 10:15; the caller must save it.
     */
    public static DynamicObject getEmptyInterviewCalendar(Object interviewId) {
        DynamicObject object = getEmptyInterviewCalendar();
        object.set("tipendtime", DateUtils.getDateByLocalDateTime(LocalDateTime.now().plusDays(-1)));
        object.set("interviewer", interviewId);
        return object;
    }

    public static DynamicObject getEmptyInterviewCalendar() {
        return INTERVIEW_CALENDAR_HELPER.generateEmptyDynamicObject();
    }

    public static void save(DynamicObject dynamicObject) {
        INTERVIEW_CALENDAR_HELPER.save(new DynamicObject[]{dynamicObject});
    }

    public static void saveAll(DynamicObject[] dynamicObject) {
        INTERVIEW_CALENDAR_HELPER.save(dynamicObject);
    }

    /**
     * Splits a span into one period per day, each dated at that day's midnight: the first day runs
     * from start itself to 22:00, and each later day from 08:00 to 22:00. The loop moves start on
     * by whole days, keeping its time of day, and stops once that moment is not before end. So
     * start day D 14:30 with end D+2 10:00 yields D and D+1 only, while end D+2 16:00 also yields
     * D+2.
     */
    public static List<AbleInterviewTimePeriod> getAbleInterviewTimePeriod(LocalDateTime start, LocalDateTime end) {
        List<AbleInterviewTimePeriod> list = Lists.newArrayListWithCapacity(end.toLocalDate().compareTo(start.toLocalDate()) + 1);
        // 第一天
        AbleInterviewTimePeriod period = new AbleInterviewTimePeriod();
        period.setDate(DateUtils.getDateByLocalDateTime(start.withHour(0).withMinute(0).withSecond(0).withNano(0)));
        period.setStartTime(DateUtils.getDateByLocalDateTime(start));
        period.setEndTime(DateUtils.getDateByLocalDateTime(start.withHour(INT_TWENTY_TWO).withMinute(0).withSecond(0)));
        list.add(period);

        for (start = start.plusDays(1); start.isBefore(end); start = start.plusDays(1)) {
            AbleInterviewTimePeriod tempPeriod = new AbleInterviewTimePeriod();
            tempPeriod.setDate(DateUtils.getDateByLocalDateTime(start.withHour(0).withMinute(0).withSecond(0).withNano(0)));
            tempPeriod.setStartTime(DateUtils.getDateByLocalDateTime(start.withHour(INT_EIGHT).withMinute(0).withSecond(0)));
            tempPeriod.setEndTime(DateUtils.getDateByLocalDateTime(start.withHour(INT_TWENTY_TWO).withMinute(0).withSecond(0)));
            list.add(tempPeriod);
        }
        return list;
    }

    /**
     * 查询云之家时间修改 id {id: "000000004997"}
     * 并将其设置到自己的日历.
     */
    public void queryYzjDetailAndSetCantIntv(String id) {
        // A blank id stops here, before any remote call.
        if (HRStringUtils.isEmpty(id)) {
            log.error("Yzj-> id is empty");
            return;
        }
        // 向 云之家 发送请求
        Map<String, Object> meetingInfo = Maps.newHashMapWithExpectedSize(4);
        meetingInfo.put("id", id);
        // The reply map replaces the request map; a reply with one entry or none is treated as
        // nothing to apply.
        meetingInfo = TscDispatchServiceHelper.invokeBizServiceByMap("getMeetingInfo", meetingInfo);

        if (meetingInfo.isEmpty() || meetingInfo.size() <= 1) {
            log.info("Yzj->  ids is empty or unchanged");
            return;
        }
        log.info("Yzj-> getMeetingInfo return {}", JSON.toJSONString(meetingInfo));

        YzjTimeHelperReturnBean resultObject = null;
        try {
            // Round-trips the map through JSON so fastjson binds it onto the typed bean; a failure
            // here is logged and ends the call.
            resultObject = JSON.parseObject(JSON.toJSONString(meetingInfo), YzjTimeHelperReturnBean.class);
        } catch (Exception e) {
            log.error("Yzj->  json transform to  YzjTimeHelperReturnBean fail e: ", e);
            return;
        }

        boolean success = resultObject.isSuccess();
        // When the reply is not marked successful, nothing is written.
        if (success) {
            log.info("Yzj->  yzj return success ");
            YzjTimeHelperDataDetailBean data = resultObject.getData();
            String channelId = data.getId();
            long startDate = data.getStartDate();
            long endDate = data.getEndDate();

            List<String> openIds = data.getParticipants().stream()
                    .map(Participants::getOpenid)
                    .collect(Collectors.toList());
            log.info("Yzj->  yzj return openIds size {}", openIds.size());

            DynamicObject[] interviews = BosUserServiceHelper.queryUserIdByOpenIds(openIds);
            log.info("Yzj->  yzj return interviews size {}",interviews.length);
            List<Long> Ids = Arrays.stream(interviews).
                    map( interview -> interview.getLong("id"))
                    .collect(Collectors.toList());

            // Only users that come back from the interviewer-file lookup get a calendar; an empty
            // result means nothing is written.
            DynamicObject[] intvCalendars = getOrGenerateIntverCalendar(Ids);
            if (HRArrayUtils.isEmpty(intvCalendars)) {
                log.info("Yzj->  till now there has no interview for calendar ");
                return;
            }
            generateCantIntvCalendar(channelId, startDate, endDate, intvCalendars);
        }

    }

    /**
     * Returns the calendars of those given users that have an interviewer file, creating the
     * missing ones first. A user counts as already having a calendar only through an enabled one,
     * so a user with only a disabled calendar gets a new empty one. The final reload by
     * interviewer id has no enable filter. Users without a file are left out even if they have a
     * calendar.
     */
    public DynamicObject[] getOrGenerateIntverCalendar(List<Long> Ids) {
        log.info("meeting user Ids : {}", Ids);
        List<DynamicObject> resList = Lists.newArrayListWithExpectedSize(Ids.size());
        DynamicObject[] intverFiles = IntvFileHelper.getInstance().getIntverFileByUserId(Ids);
        Collections.addAll(resList, intverFiles);

        List<Long> intverFileUser = Arrays.stream(intverFiles)
                .map(file -> file.getLong("userid"))
                .collect(Collectors.toList());
        log.info("intverFileId : {}", intverFileUser);

        DynamicObject[] dynamicObjects = queryExistInterviewer(Ids);
        List<Long> calendarUser = Arrays.stream(dynamicObjects)
                .map(calendar ->
                        calendar.getDynamicObject("interviewer").getLong("id")).collect(Collectors.toList());
        log.info("has calendar data user Ids: {}", calendarUser);

        List<DynamicObject> newInterviewCalendar = Lists.newArrayList();
        for (Long intverFileId : intverFileUser) {
            if (!calendarUser.contains(intverFileId)) {
                DynamicObject emptyInterviewCalendar = getEmptyInterviewCalendar( intverFileId);
                newInterviewCalendar.add(emptyInterviewCalendar);
            }
        }
        // New calendars are saved before the reload so that the returned array includes them.
        saveAll(newInterviewCalendar.toArray(new DynamicObject[0]));
        return getInterviewCalendar(intverFileUser);
    }
    
    private DynamicObject[] getInterviewCalendar(List<Long> ids){
        return INTERVIEW_CALENDAR_HELPER.loadDynamicObjectArray(
                new QFilter[]{new QFilter("interviewer.id","in",ids )});
    }

    /**
     * Loads every calendar holding at least one cannot-interview entry with this channel id and
     * removes just those entries from each. All of them are then written back in one update;
     * entries from other meetings stay.
     */
    public void deleteById(String meetingId) {
        DynamicObject[] objects = INTERVIEW_CALENDAR_HELPER.loadDynamicObjectArray( 
                QFilter.of("tspr_cannotintventry.channelid = ?", meetingId).toArray());

        for (DynamicObject object : objects) {
            DynamicObjectCollection dynamicObjectCollection = object.getDynamicObjectCollection("tspr_cannotintventry");


            List<DynamicObject> rmvObjs = Lists.newArrayList();
            for (DynamicObject dynamicObject : dynamicObjectCollection) {
                String channelId = dynamicObject.getString("channelid");
                if (HRStringUtils.equals(channelId, meetingId)) {
                    rmvObjs.add(dynamicObject);
                }
            }
            dynamicObjectCollection.removeAll(rmvObjs);
        }
        INTERVIEW_CALENDAR_HELPER.update( objects );
        
    }


    /**
     * Adds cannot-interview entries for one meeting to each given calendar in memory, then
     * persists them all with a single update; start and end are epoch milliseconds. If both fall
     * on the same local date, one entry keeps the exact times. Otherwise each day from
     * getAbleInterviewTimePeriod becomes its own entry: a meeting from D 20:00 to D+1 09:00 gives
     * D 20:00–22:00 and nothing for D+1, because D+1 20:00 is not before 09:00.
     */
    private void generateCantIntvCalendar(String channelId, long startDate, long endDate, DynamicObject[] intvCalendars) {
        for (int i = 0; i < intvCalendars.length; i++) {
            DynamicObject intvCalendar = intvCalendars[i];
            DynamicObjectCollection canNotIntvEntry = intvCalendar.getDynamicObjectCollection("tspr_cannotintventry");

            LocalDateTime localStartTime = DateUtils.getLocalDateTimeByDate(new Date(startDate));
            LocalDateTime localEndTime = DateUtils.getLocalDateTimeByDate(new Date(endDate));
            if (Objects.equals(localStartTime.toLocalDate(), localEndTime.toLocalDate())) {
                // 开始时间与结束时间在同一天,直接填进去
                DynamicObject newCannotIntvEntry = canNotIntvEntry.addNew();
                newCannotIntvEntry.set("channelid", channelId);
                newCannotIntvEntry.set("uindexdate",  getDateNoTime(localStartTime));
                newCannotIntvEntry.set("ustarttime", new Date(startDate));
                newCannotIntvEntry.set("uendtime", new Date(endDate));
                newCannotIntvEntry.set("datasource", "0");
            } else {
                // 分区间填充
                List<AbleInterviewTimePeriod> ableInterviewTimePeriod = getAbleInterviewTimePeriod(localStartTime, localEndTime);
                for (AbleInterviewTimePeriod interviewTimePeriod : ableInterviewTimePeriod) {
                    DynamicObject newCannotIntvEntry = canNotIntvEntry.addNew();
                    newCannotIntvEntry.set("channelid", channelId);
                    newCannotIntvEntry.set("uindexdate",  interviewTimePeriod.getDate());
                    newCannotIntvEntry.set("ustarttime", interviewTimePeriod.getStartTime());
                    newCannotIntvEntry.set("uendtime", interviewTimePeriod.getEndTime());
                    newCannotIntvEntry.set("datasource", "0");
                }
            }
        }
        INTERVIEW_CALENDAR_HELPER.update( intvCalendars);
    }
    
    /**
     * Truncates to midnight of the same local date, used as a same-day entry's index date.
     */
    public Date getDateNoTime(LocalDateTime localDateTime){
        LocalDateTime noTimeDate = localDateTime.withHour( 0 ).withSecond( 0 ).withMinute( 0 ).withNano( 0 );
        return DateUtils.getDateByLocalDateTime( noTimeDate);
    }

    /**
     * Matches only enabled calendars whose interviewer is in the list.
     */
    public static DynamicObject[] queryExistInterviewer(List<Long> interviewIds) {
        QFilter qFilter = new QFilter("interviewer", "in", interviewIds).and( "enable", "=","1" );
        return INTERVIEW_CALENDAR_HELPER.query( new QFilter[]{qFilter});
    }

}
