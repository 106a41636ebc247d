/*
 * Exercises the interview checks. Clashes of time, place and interviewer between groups are
 * checked with hand-built entities, arrangement and candidate state with stored rows, and
 * candidate tasks with an arrangement made by arrangeOne. Checks that take an id read the row from
 * the store, so each state change is saved before the check runs again.
 */
package kd.tsc.tspr.business.domain.intv.service.intvcheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;
import kd.tsc.tspr.business.domain.intv.service.ArgIntvHelperTest;
import kd.tsc.tspr.business.domain.intv.service.IntvTestData;

class IntvCheckHelperTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    /**
     * Builds one group for checkIntvObject from a name, an hour range, a place and a list of
     * interviewer names.
     */
    private static IntvCheckEntity checkObj(String name, int startHour, int endHour, String address, String... intvers) {
        IntvCheckEntity entity = new IntvCheckEntity();
        entity.setObjName(name);
        // Hours are counted from the epoch: startHour 9 gives 32,400,000 ms. Only how the ranges
        // compare matters to the check.
        entity.setIntvStartTime(new Date(startHour * 3600_000L));
        entity.setIntvEndTime(new Date(endHour * 3600_000L));
        entity.setIntvAddress(address);
        entity.setIntvers(List.of(intvers));
        return entity;
    }

    @Test
    void clashesOfTimeAddressAndInterviewer() {
        // 9–11 and 10–12 overlap by one hour in the same room with the same interviewer.
        List<IntvCheckResultEntity> clash = IntvCheckHelper.checkIntvObject(List.of(
            checkObj("第一组", 9, 11, "Room 1", "alice"), checkObj("第二组", 10, 12, "Room 1", "alice")));
        // The pair of groups yields a single result whose message names both groups.
        assertEquals(1, clash.size());
        assertFalse(clash.get(0).isCheckResult());
        assertEquals("第一组与第二组面试地点和面试官时间冲突，建议重新调整；", clash.get(0).getCheckMessage());

        // 9–10 and 10–11 only touch at 10, so a start equal to the other group's end is not a
        // clash.
        List<IntvCheckResultEntity> free = IntvCheckHelper.checkIntvObject(List.of(
            checkObj("第一组", 9, 10, "Room 1", "alice"), checkObj("第二组", 10, 11, "Room 1", "alice")));
        assertTrue(free.get(0).isCheckResult());

        // 开始时间相同、结束时间不同也冲突
        assertFalse(IntvCheckHelper.checkIntvObject(List.of(checkObj("第一组", 9, 10, "Room 1", "alice"),
            checkObj("第二组", 9, 11, "Room 1", "alice"))).get(0).isCheckResult());
    }

    @Test
    void stateOfArrangementAndCandidates() {
        DynamicObject arranger = IntvTestData.arranger();
        DynamicObject intver = IntvTestData.user("alice");
        // File status "B" marks the candidate as eliminated, and it is saved before the
        // arrangement refers to it.
        DynamicObject eliminated = IntvTestData.appFile("bob");
        eliminated.set("filestatus", "B");
        Store.save(eliminated);
        // The arrangement is dated day(-1), so its start is already past.
        DynamicObject past = IntvTestData.argIntv(arranger, IntvTestData.day(-1), 9 * 3600, new DynamicObject[]{intver},
            new DynamicObject[]{IntvTestData.intverFile(intver)}, eliminated);
        long pastId = past.getLong("id");

        // The message begins with the candidate's name, followed by the text saying they cannot be
        // arranged.
        List<IntvCheckResultEntity> candates = IntvCheckHelper.checkIntvCandateState(past);
        assertEquals("bob已淘汰不可安排面试", candates.get(0).getCheckMessage());
        assertTrue(IntvCheckHelper.checkIntvState(pastId).isCheckResult());
        // Only the start-time check fails for a fresh arrangement, because day(-1) lies before
        // now.
        assertFalse(IntvCheckHelper.checkIntvStartTime(pastId).isCheckResult());
        assertTrue(IntvCheckHelper.checkIntvevlState(pastId).isCheckResult());
        // Interview status "C" and evaluation status "B" each make their check fail, once saved.
        past.set("interviewstatus", "C");
        past.set("intvevlsts", "B");
        Store.save(past);
        assertFalse(IntvCheckHelper.checkIntvState(pastId).isCheckResult());
        assertFalse(IntvCheckHelper.checkIntvevlState(pastId).isCheckResult());
    }

    @Test
    void candidateTasksOpenForChange() {
        ArgIntvHelperTest arranged = new ArgIntvHelperTest();
        arranged.arrangeOne(1);
        IntvTestData.groupRows(Store.get("tspr_argintv", arranged.argIntv.getPkValue()));
        List<DynamicObject> tasks = Store.query("tspr_appfiletask", new QFilter("argintv", "=", arranged.argIntv.getLong("id")));
        List<Long> taskIds = tasks.stream().map(task -> task.getLong("id")).collect(Collectors.toList());

        // The list form returns one row per candidate task, two here.
        assertEquals(2, IntvCheckHelper.checkAppFileIntv(taskIds).getDynamicObjectList().size());
        assertTrue(IntvCheckHelper.checkAppFileTaskStatus(arranged.argIntv.getLong("id")).isCheckResult());
        // Marking one task as evaluated and done is enough to fail the whole arrangement's status
        // check and that task's own check.
        tasks.get(0).set("intvevlstatus", "A");
        tasks.get(0).set("taskstatus", "C");
        Store.save(tasks.get(0));
        assertFalse(IntvCheckHelper.checkAppFileTaskStatus(arranged.argIntv.getLong("id")).isCheckResult());
        assertFalse(IntvCheckHelper.checkAppFileIntv(taskIds.get(0)).getResult());
    }
}
