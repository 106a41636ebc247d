/*
 * Checks urging interviewers to evaluate after an interview has started, and urging candidates to
 * reply before it starts. A successful urge stamps a time on each task, and a second urge on the
 * same day is refused with a count of people. Reply urging is also refused once the interview has
 * ended.
 */
package kd.tsc.tspr.business.domain.intv.service.urge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;
import kd.tsc.tspr.business.domain.intv.service.ArgIntvHelperTest;

class IntvUrgeHelperTest {

    /**
     * JUnit creates a new test instance for each test method by default, so each test arranges its
     * own interview.
     */
    private final ArgIntvHelperTest arranged = new ArgIntvHelperTest();

    @BeforeEach
    void setUp() {
        Store.reset();
        MQFactory.get().clear();
    }

    /**
     * Reads the candidate task ids of the current arrangement, so it can only be called after
     * arrangeOne.
     */
    private List<Long> taskIds() {
        return Store.query("tspr_appfiletask", new QFilter("argintv", "=", arranged.argIntv.getLong("id"))).stream()
            .map(task -> task.getLong("id")).collect(Collectors.toList());
    }

    @Test
    void urgeInterviewerOnceADayAfterTheStart() {
        // The day offset -1 puts the interview in the past, which evaluation urging needs.
        arranged.arrangeOne(-1);
        // Counting messages first lets the test look only at those the urge adds.
        int mails = Store.rows("msg_message").size();

        IntvUrgeResultEntity result = IntvUrgeHelper.urgeIntvevl(taskIds());

        assertTrue(result.isUtgeCheckRes());
        List<DynamicObject> sent = Store.rows("msg_message").subList(mails, Store.rows("msg_message").size());
        assertTrue(sent.stream().anyMatch(mail -> "email".equals(mail.getString("notifytype"))
            && mail.getString("params").contains("alice@example.com")));
        DynamicObject notice = sent.stream().filter(message -> "面试评价催促".equals(message.getString("tag"))).findFirst().get();
        // The notice lists the candidates whose evaluation is pending, joined by a comma.
        assertEquals("您的bob,carol面试尚未评价，请关注任务列表，及时处理", notice.getString("content"));
        // The stamped urge time is what makes the repeat call below be refused the same day.
        assertNotNull(Store.get("tspr_appfiletask", taskIds().get(0)).getDate("urgeintvevltime"));

        IntvUrgeResultEntity again = IntvUrgeHelper.urgeIntvevl(taskIds());
        assertFalse(again.isUtgeCheckRes());
        // The refusal message counts the tasks already urged today, 2 here.
        assertEquals("2人今天已催促过面试官评价", again.getShowTitileMessage());
        assertFalse(IntvUrgeHelper.urgeIntvevl(Collections.nCopies(201, taskIds().get(0))).isUtgeCheckRes());
    }

    @Test
    void urgeCandidateReplyBeforeTheStart() {
        // The day offset 1 puts the interview ahead, which reply urging needs; the queue is then
        // cleared so opNumbers holds only urge records.
        arranged.arrangeOne(1);
        MQFactory.get().clear();
        int mails = Store.rows("msg_message").size();
        int sms = Store.rows("msg_sms").size();

        IntvUrgeResultEntity result = IntvUrgeHelper.urgeAppAnswer(taskIds());

        assertTrue(result.isUtgeCheckRes());
        List<DynamicObject> sent = Store.rows("msg_message").subList(mails, Store.rows("msg_message").size());
        // Two messages and two SMS are sent, one of each per candidate.
        assertEquals(2, sent.size());
        // The message content contains formId=tssrm_answer, which refers to the reply form.
        assertTrue(sent.get(0).getString("content").contains("formId=tssrm_answer"));
        assertEquals(sms + 2, Store.rows("msg_sms").size());
        // urgeanswertime is stamped just as urgeintvevltime is for evaluations.
        assertNotNull(Store.get("tspr_appfiletask", taskIds().get(0)).getDate("urgeanswertime"));
        assertEquals(List.of("hasten_reply_intv", "hasten_reply_intv"), ArgIntvHelperTest.opNumbers());

        assertEquals("2人今天已催促过答复", IntvUrgeHelper.urgeAppAnswer(taskIds()).getShowTitileMessage());
    }

    @Test
    void noReplyUrgedAfterTheStart() {
        arranged.arrangeOne(-1);
        IntvUrgeResultEntity result = IntvUrgeHelper.urgeAppAnswer(taskIds());
        assertFalse(result.isUtgeCheckRes());
        // The refusal counts candidates whose interview has ended, 2 here.
        assertEquals("2人面试已结束", result.getShowTitileMessage());
    }
}
