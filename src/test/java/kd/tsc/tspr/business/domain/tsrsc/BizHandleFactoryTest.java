/*
 * Walks one employee through three lifecycle events. Each event is a handler looked up by name
 * from BizHandleFactory and given a tsrsc_msg message, and the test checks what the handler writes
 * to the application file and publishes on queues. setUp seeds an application file linked through
 * hcf_candidate to an hrpi_employee and clears the published queues. The single test then calls
 * HomConfirmService, HdmRegService and HtmRegService in order, so each step builds on the status
 * and trial rows saved before it.
 */
package kd.tsc.tspr.business.domain.tsrsc;

import static kd.tsc.tspr.business.domain.HostTestData.id;
import static kd.tsc.tspr.business.domain.HostTestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.mq.MQFactory;
import kd.bos.store.Store;
import kd.tsc.tspr.common.constants.rpc.HrmpConstants;
import kd.tsc.tspr.common.dto.response.OnbrdRespVal;
import kd.tsc.tspr.common.dto.response.ResponseDTO;

class BizHandleFactoryTest {

    /**
     * Ids are created in setUp and read by the helpers, so they are valid only after setUp has run
     * for the current test.
     */
    private long appFile;

    private long employee;

    @BeforeEach
    void setUp() {
        Store.reset();
        MQFactory.get().clear();
        // stdrsm 77 is seeded so the test can check that it is copied into the laborrelstatus
        // queue message.
        appFile = id(row("tspr_appfile", "number", "AF-4", "filestatus", "C", "stdrsm", 77L));
        long candidate = id(row("hcf_candidate", "appfileid", appFile));
        // Start date 1000 ms and end date 3000 ms bracket the trial row's real regular date of
        // 2000 ms, so each date written to the file shows which source it came from.
        employee = id(row("hrpi_employee", "candidate", candidate, "startdate", new Date(1000L), "enddate", new Date(3000L)));
    }

    @Test
    void employeeLifecycleEventsUpdateTheAppFileAndArePublished() {
        // The status class is set before the first event and switched only before the last, so
        // HdmRegService still runs with the trial status.
        setLaborRelStatus(HrmpConstants.IN_TRIAL_NUMBER);
        row("hrpi_trialperiod", "employee", employee, "probation", 3, "probationunit", "1", "regstatus", "1040",
                "realregulardate", new Date(2000L));
        // Bill id 0 means no bill; the handler is expected to move filestatus from C to E, copy
        // startdate into emptime, and publish a type B response with probation 3 and unit "1"
        // returned as "M".
        BizHandleFactory.getBizService("HomConfirmService").handle(message(0L));
        DynamicObject confirmed = Store.get("tspr_appfile", appFile);
        assertEquals("E", confirmed.getString("filestatus"));
        assertEquals(new Date(1000L), confirmed.getDate("emptime"));
        OnbrdRespVal trial = lastResponse("B").getResult();
        assertEquals(appFile, trial.getAppFileId());
        assertEquals(Integer.valueOf(3), trial.getProbationTime());
        assertEquals("M", trial.getProbationTimeUnit());
        Map<String, Object> laborRel = (Map<String, Object>) last("kd.tsc.tstpm.laborrelstatus_queue");
        assertEquals(77L, laborRel.get("stdrsm"));

        // HdmRegService is expected to write the trial row's realregulardate, 2000 ms, into
        // laborreltime and to publish it as the enroll date of a type D response.
        BizHandleFactory.getBizService("HdmRegService").handle(message(0L));
        assertEquals(new Date(2000L), Store.get("tspr_appfile", appFile).getDate("laborreltime"));
        assertEquals(new Date(2000L), lastResponse("D").getResult().getEnrollDate());

        setLaborRelStatus(HrmpConstants.HAVE_LEFT_NUMBER);
        long quitReason = 901L;
        // The quit bill's id travels as billid, and its quit reason 901 is expected back as
        // depReasonId in a type E response, with laborreltime set to the employee's end date.
        long bill = id(row("htm_quitbill", "quitreason", quitReason));
        BizHandleFactory.getBizService("HtmRegService").handle(message(bill));
        assertEquals(new Date(3000L), Store.get("tspr_appfile", appFile).getDate("laborreltime"));
        assertEquals(quitReason, lastResponse("E").getResult().getDepReasonId());
        // setUp cleared the queues, so the three events leave exactly three responses here.
        assertEquals(3, MQFactory.get().getPublished("tsc.tso.breakuponbrd_queue").size());
    }

    /**
     * Creates an hbss_laborrelstatus row of the given status class and points the employee at it,
     * saving the employee again.
     */
    private void setLaborRelStatus(long labRelStatusClsId) {
        long status = id(row("hbss_laborrelstatus", "labrelstatuscls", labRelStatusClsId));
        DynamicObject row = Store.get("hrpi_employee", employee);
        row.set("laborrelstatus", status);
        Store.save(row);
    }

    /**
     * Each call saves a new hpfs_chgrecord for the employee and bill, and puts only its id under
     * recordId in a Base64-serialized map in msgcontent; the message row itself is never saved.
     */
    private DynamicObject message(long billId) {
        long record = id(row("hpfs_chgrecord", "billid", billId, "employee", employee));
        DynamicObject message = new DynamicObject("tsrsc_msg");
        message.set("msgcontent", SerializationUtils.serializeToBase64(Collections.singletonMap("recordId", record)));
        return message;
    }

    /**
     * Takes the newest response on the breakup queue and fails the test unless its onboard type
     * matches.
     */
    private static ResponseDTO<OnbrdRespVal> lastResponse(String onboardType) {
        ResponseDTO<OnbrdRespVal> response = (ResponseDTO<OnbrdRespVal>) last("tsc.tso.breakuponbrd_queue");
        assertEquals(onboardType, response.getOnboardType());
        return response;
    }

    /**
     * An empty queue gives get(-1), which throws IndexOutOfBoundsException and fails the test.
     */
    private static Object last(String queue) {
        List<Object> published = MQFactory.get().getPublished(queue);
        return published.get(published.size() - 1);
    }
}
