/*
 * Checks the operation-record texts built for a candidate's accept and refuse replies and for an
 * automatic overall result. Each service call publishes to the record queue. The test flattens
 * what was published and compares texts, operator, business entity, object id and operation
 * numbers in publish order.
 */
package kd.tsc.tspr.business.domain.intv.service.oprecord;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mq.MQFactory;
import kd.bos.store.Store;
import kd.tsc.tspr.business.domain.intv.service.IntvTestData;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;

class IntvOpRecordServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        MQFactory.get().clear();
    }

    /**
     * Saves a recruitment-reason row with only a description, so it can be referenced as base data
     * in the refusal reasons.
     */
    private static DynamicObject reason(String description) {
        DynamicObject reason = new DynamicObject("tsrbd_recrursn");
        reason.set("description", description);
        return Store.save(reason);
    }

    @Test
    void candidateRepliesAndAutomaticResult() {
        IntvTestData.arranger();
        DynamicObject appFile = IntvTestData.appFile("bob");
        IntvOpRecordService service = IntvOpRecordService.getInstance();
        DynamicObjectCollection reasons = new DynamicObjectCollection();
        // Each reason is added as a multi-select entry holding the saved row in fbasedataid.
        reasons.addNew().set("fbasedataid", reason("时间冲突"));
        reasons.addNew().set("fbasedataid", reason("其他原因不能参加"));

        // Three calls, three records, read back in the order they were published.
        service.replyAcceptOR(appFile, "First round");
        service.replyRefuseOR(appFile, reasons, "出差", "Second round");
        service.autoPathOR(appFile, "通过", "Third round");

        // Each published item on the queue is a list of records, so the lists are flattened and
        // each element is cast.
        List<OprecordMessageModel> records = MQFactory.get().getPublished(OprecordMQ.QUEUE).stream()
            .flatMap(list -> ((List<?>) list).stream()).map(OprecordMessageModel.class::cast).collect(Collectors.toList());
        // The refusal text joins the reason descriptions with "；" and appends the free text after
        // "，": 时间冲突 + "；" + 其他原因不能参加 + "，" + 出差.
        assertEquals(List.of("bob答复面试：First round，参加", "bob答复面试：Second round，不参加，原因：时间冲突；其他原因不能参加，出差",
            "bob的面试总评：Third round，总评：通过"), records.stream().map(OprecordMessageModel::getOprtext).collect(Collectors.toList()));
        // The automatic result is recorded under the operator name 系统 instead of a user.
        assertEquals("系统", records.get(2).getOperatorname());
        // Records point at the application file through bizentry tspr_appfile and the file's id.
        assertEquals("tspr_appfile", records.get(0).getBizentry());
        assertEquals(appFile.getLong("id"), records.get(0).getBizobj());
        // Both replies share reply_intv; the overall result uses general_eva_intv.
        assertEquals(List.of("reply_intv", "reply_intv", "general_eva_intv"),
            records.stream().map(OprecordMessageModel::getOpnumber).collect(Collectors.toList()));
    }
}
