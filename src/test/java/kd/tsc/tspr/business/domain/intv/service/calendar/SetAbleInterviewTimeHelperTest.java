/*
 * Checks that a meeting row created by arranging an interview is copied into the interviewer's
 * calendar as a blocked period and removed again by its meeting id. It also checks that the busy
 * period read from interview tasks survives that removal. The store is reset before each test, so
 * the meeting and calendar rows come only from this test's arrangement.
 */
package kd.tsc.tspr.business.domain.intv.service.calendar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Store;
import kd.tsc.tspr.business.domain.intv.service.ArgIntvHelperTest;
import kd.tsc.tspr.business.domain.intv.service.IntvTestData;
import kd.tsc.tspr.common.entity.intv.ableintvtime.TimePeriod;

class SetAbleInterviewTimeHelperTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void meetingBlocksInterviewerCalendarUntilRemoved() {
        ArgIntvHelperTest arranged = new ArgIntvHelperTest();
        arranged.arrangeOne(1);
        // The meeting id is passed as text because the helper takes it that way and the blocked
        // entry keeps it in channelid.
        String meetingId = String.valueOf(Store.rows("yzj_meeting").get(0).getLong("id"));
        // 9 * 3,600,000 ms adds nine hours to day(1), which is the start the arrangement is
        // expected to have.
        Date start = new Date(IntvTestData.day(1).getTime() + 9 * 3600_000L);

        SetAbleInterviewTimeHelper.getInstance().queryYzjDetailAndSetCantIntv(meetingId);

        List<DynamicObject> calendars = Store.rows("tspr_intvcalendar");
        assertEquals(1, calendars.size());
        assertEquals(arranged.intver.getLong("id"), calendars.get(0).getLong("interviewer.id"));
        DynamicObject blocked = calendars.get(0).getDynamicObjectCollection("tspr_cannotintventry").get(0);
        assertEquals(meetingId, blocked.getString("channelid"));
        // ustarttime keeps the exact start, while uindexdate keeps only the day, so entries can be
        // looked up by date.
        assertEquals(start, blocked.getDate("ustarttime"));
        assertEquals(IntvTestData.day(1), blocked.getDate("uindexdate"));

        SetAbleInterviewTimeHelper.getInstance().deleteById(meetingId);
        // The calendar row stays after deleteById; only its blocked entries are removed.
        assertTrue(Store.rows("tspr_intvcalendar").get(0).getDynamicObjectCollection("tspr_cannotintventry").isEmpty());

        // Busy periods are built from the tspr_intvtask rows, not from the calendar, so the
        // deleted block does not remove them.
        List<TimePeriod> busy = GetAbleInterviewTimeHelper.getIntvTaskTimes(String.valueOf(arranged.intver.getLong("id")),
            Store.rows("tspr_intvtask").toArray(new DynamicObject[0]));
        assertEquals(start, busy.get(0).getStartTime());
        // The expected end is 3,600,000 ms, one hour, after the start.
        assertEquals(new Date(start.getTime() + 3600_000L), busy.get(0).getEndTime());
    }
}
