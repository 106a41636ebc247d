/*
 * Checks that the service cache returns one shared instance per class, and that the home-page
 * lists and counts depend on the current user in RequestContext. The same arrangement is read
 * first as the arranger and then, after switching the user id, as its interviewer.
 */
package kd.tsc.tspr.business.domain.intv.service.home;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.time.LocalDate;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.store.Store;
import kd.tsc.tspr.business.domain.intv.service.ArgIntvHelperTest;
import kd.tsc.tspr.business.domain.intv.service.IntvAppfileTaskHelper;
import kd.tsc.tspr.business.domain.intv.service.IntvTestData;

class TssrmServiceCacheTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @AfterEach
    void tearDown() {
        // Sets the current user back to the arranger, undoing the switch made in the test, so
        // tests that follow start as the arranger again.
        RequestContext.get().setCurrUserId(IntvTestData.ARRANGER);
    }

    @Test
    void homeListsOfArrangerAndInterviewer() {
        ArgIntvHelperTest arranged = new ArgIntvHelperTest();
        arranged.arrangeOne(0);
        String today = LocalDate.now().toString();
        ArgIntvServiceImp argIntvService = (ArgIntvServiceImp) TssrmServiceCache.get(ArgIntvServiceImp.class);
        // A second lookup must return the very same object, not a new service.
        assertSame(argIntvService, TssrmServiceCache.get(ArgIntvServiceImp.class));

        assertEquals(1, argIntvService.listArgIntv("myarrange", new Date()).size());
        assertEquals(0, argIntvService.listArgIntv("myresponsible", new Date()).size());
        // String bounds are inclusive, so today..today finds today's arrangement.
        assertEquals(1, argIntvService.listArgIntv("myarrange", today, today).length);
        // A range from tomorrow back to today finds nothing.
        assertEquals(0, argIntvService.listArgIntv("myarrange", LocalDate.now().plusDays(1).toString(), today).length);
        // The arranger's trace count is 2 here; the same call gives 0 once the interviewer is
        // current, so the count follows the user.
        assertEquals(2, IntvAppfileTaskHelper.getInstance().getTraceNum(null, null));

        // From here on, every list is filtered for the interviewer, not the arranger.
        RequestContext.get().setCurrUserId(arranged.intver.getLong("id"));
        assertEquals(1, argIntvService.listArgIntv("myresponsible", new Date()).size());
        IntvEvlServiceImp evlService = (IntvEvlServiceImp) TssrmServiceCache.get(IntvEvlServiceImp.class);
        assertEquals(2, evlService.listTodayIntvEvl().length);
        // The string range and the Date form of listIntvTask must agree, both giving 2.
        assertEquals(2, evlService.listIntvTask(today, today).length);
        assertEquals(2, evlService.listIntvTask(new Date()).length);
        assertEquals(0, IntvAppfileTaskHelper.getInstance().getTraceNum(null, null));
    }
}
