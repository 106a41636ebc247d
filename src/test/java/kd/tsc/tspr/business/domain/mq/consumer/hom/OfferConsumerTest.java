/*
 * Exercises the offer induction consumer for its two message types, both sent as
 * InductionCommModel on one queue. Terminate marks the app file F and writes a break-up notice to
 * the message-centre outbox, while launch gathers candidate, contact, offer and position data into
 * an onboarding request in the same outbox. Publishing runs the consumer before the assertions,
 * and acks record how each message ended.
 */
package kd.tsc.tspr.business.domain.mq.consumer.hom;

import static kd.tsc.tspr.business.domain.HostTestData.id;
import static kd.tsc.tspr.business.domain.HostTestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.store.Store;
import kd.tsc.tspr.business.domain.offer.mq.model.InductionCommModel;
import kd.tsc.tspr.business.domain.offer.mq.model.InductionOfferDataBo;
import kd.tsc.tspr.business.domain.offer.mq.model.LaunchInductionInfo;
import kd.tsc.tspr.business.domain.offer.mq.model.StopInductionInfo;
import kd.tsc.tsrbs.business.domain.util.MsgCenterUtils;

class OfferConsumerTest {

    private static final String QUEUE = "kd.tsc.tspr.offer_induction_queue";

    @BeforeEach
    void setUp() {
        Store.reset();
        MQFactory.get().clear();
    }

    @Test
    void terminateBreaksUpTheAppFileAndTellsOnboarding() {
        // The app file begins in status C, so the later F shows that terminate changed it.
        long appFile = id(row("tspr_appfile", "number", "AF-1", "filestatus", "C"));
        StopInductionInfo stop = new StopInductionInfo();
        stop.setAppfileId(appFile);
        // Only the reason text is checked downstream, where it becomes breakupRemarks, and the two
        // ids are not asserted.
        stop.setEndTypeId(7L);
        stop.setEndIdcReasonId(8L);
        stop.setEndIdcReasonStr("declined");
        InductionCommModel model = new InductionCommModel();
        model.setMessageType(InductionCommModel.MessageType.TERMINATE_INDUCTION.getCode());
        model.setStopInductionInfo(stop);

        MQFactory.get().createSimplePublisher("tsc", QUEUE).publish(model);
        // A payload that is not a model must be denied, which gives the ack sequence ack then
        // deny.
        MQFactory.get().createSimplePublisher("tsc", QUEUE).publish("not a model");

        assertEquals("F", Store.get("tspr_appfile", appFile).getString("filestatus"));
        // Terminate reports through the message-centre outbox, not a queue, and the content JSON
        // holds breakUpOnbrdInfo as a nested JSON string, hence the double parse.
        DynamicObject published = Store.rows(MsgCenterUtils.OUTBOX).get(0);
        assertEquals("MP20220824001006", published.getString("msgpubno"));
        JSONObject breakUp = JSON.parseObject(JSON.parseObject(published.getString("content")).getString("breakUpOnbrdInfo"));
        assertEquals("C", breakUp.getString("onboardType"));
        assertEquals(appFile, breakUp.getJSONObject("result").getLongValue("appFileId"));
        assertEquals("declined", breakUp.getJSONObject("result").getString("breakupRemarks"));
        assertEquals(Arrays.asList("ack", "deny"), acks());
    }

    @Test
    void launchStartsOnboardingInHom() {
        long appFile = id(row("tspr_appfile", "number", "AF-2", "name", "王五", "filestatus", "C"));
        // The candidate row points at the app file and the contact row points at the candidate,
        // which is the chain the request's candidateId and phone are expected to follow.
        long candidate = id(row("hcf_candidate", "appfileid", appFile, "iscurrentversion", true));
        row("hcf_cancontactinfo", "candidate", candidate, "iscurrentversion", true, "phone", "13800138000", "peremail", "w@example.com");
        long job = id(row("hbjm_jobhr", "name", "engineer"));
        // The position is given a job so that the request can report both the position id and the
        // job id taken from it.
        DynamicObject position = row("hbpm_positionhr", "job", job);
        InductionOfferDataBo offer = new InductionOfferDataBo();
        offer.setNumber("OF-9");
        // The unit given here as M must come out as 1 in the request, so the consumer converts it
        // rather than copying it.
        offer.setPperiodtermunit("M");
        // The text flag 1 is expected to become the boolean havePeriodTerm true.
        offer.setIsHavePeriodTerm("1");
        offer.setPeposition(position);
        LaunchInductionInfo launch = new LaunchInductionInfo();
        launch.setAppfileId(appFile);
        launch.setInductionOfferDataBo(offer);
        InductionCommModel model = new InductionCommModel();
        model.setMessageType(InductionCommModel.MessageType.LAUNCH_INDUCTION.getCode());
        model.setLaunchInductionInfo(launch);

        // Launch is published alone, so exactly one ack is expected.
        MQFactory.get().createSimplePublisher("tsc", QUEUE).publish(model);

        assertEquals(Arrays.asList("ack"), acks());
        DynamicObject published = Store.rows(MsgCenterUtils.OUTBOX).get(0);
        assertEquals("MP20220808001004", published.getString("msgpubno"));
        // The title is the app file number followed by a fixed suffix.
        assertEquals("AF-2发起入职", published.getString("title"));
        JSONObject request = JSON.parseObject(JSON.parseObject(published.getString("content")).getString("onboard_req"));
        assertEquals(candidate, request.getLongValue("candidateId"));
        assertEquals("13800138000", request.getString("phone"));
        assertEquals("OF-9", request.getString("offerNumber"));
        assertEquals("1", request.getString("pperiodtermunit"));
        assertTrue(request.getBooleanValue("havePeriodTerm"));
        assertEquals(id(position), request.getLongValue("peposition"));
        assertEquals(job, request.getLongValue("pejob"));
        assertEquals("王五", request.getString("appFileName"));
        // Launch leaves the app file status at C, unlike terminate.
        assertEquals("C", Store.get("tspr_appfile", appFile).getString("filestatus"));
    }

    /**
     * Reduces each recorded ack to its kind by cutting at the first colon, so ack:queue-1 becomes
     * ack, and an entry without a colon would make substring throw.
     */
    private static List<String> acks() {
        return MQFactory.get().getAcks().stream().map(ack -> ack.substring(0, ack.indexOf(':'))).collect(Collectors.toList());
    }
}
