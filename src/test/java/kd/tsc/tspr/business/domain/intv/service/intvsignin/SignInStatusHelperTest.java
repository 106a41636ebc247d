/*
 * Follows a candidate's on-site sign-in by phone. It finds the candidate's application files from
 * the phone number, picks the arranged one, and reads its method, position and candidate flag. It
 * then updates the sign-in status and checks the saved task, the notices sent and the operation
 * record published.
 */
package kd.tsc.tspr.business.domain.intv.service.intvsignin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;
import kd.tsc.tspr.business.domain.intv.service.ArgIntvHelperTest;
import kd.tsc.tspr.business.domain.intv.service.IntvTestData;

class SignInStatusHelperTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        MQFactory.get().clear();
    }

    @Test
    void candidateSignsInByPhoneOnTheDay() {
        ArgIntvHelperTest arranged = new ArgIntvHelperTest();
        arranged.arrangeOne(0);
        IntvTestData.groupRows(Store.get("tspr_argintv", arranged.argIntv.getPkValue()));
        // The queue is cleared again after arranging, so opNumbers at the end holds only what
        // sign-in publishes.
        MQFactory.get().clear();
        String phone = arranged.appFile.getString("phone");

        IntvGroupCandidateHelper groupHelper = new IntvGroupCandidateHelper();
        // The phone number stored on the arranged file leads back to its application file ids.
        List<Long> appFileIds = groupHelper.selectAppfileIdList(phone);
        assertEquals(1, groupHelper.selectCandidate(appFileIds).length);
        Long appFileId = groupHelper.selectAppfileID(appFileIds);
        assertEquals(arranged.appFile.getLong("id"), appFileId);
        IntvMethodHelper methodHelper = new IntvMethodHelper();
        // The flag is read before the update because updateSignInStatus takes it as an argument.
        int candidateFlag = methodHelper.getCandidateFlag(appFileId);
        assertEquals("现场面试", methodHelper.getIntvMethod(appFileId));
        assertEquals("Java developer", new IntvPositionHelper().selectIntvPositionById(appFileId));

        new SignInStatusHelper().updateSignInStatus(appFileId, candidateFlag);

        DynamicObject task = Store.query("tspr_appfiletask", new QFilter("application", "=", appFileId)).get(0);
        // Sign-in status "B" with a sign-in time set marks the candidate as arrived.
        assertEquals("B", task.getString("signinstatus"));
        assertNotNull(task.getDate("signintime"));
        // The notice title is the round name followed by the arrival text; exactly two such
        // notices are expected.
        List<DynamicObject> notices = Store.query("msg_message", new QFilter("title", "=", "First round 候选人已到场"));
        assertEquals(2, notices.size());
        // The content begins with the candidate's name, then the signed-in text.
        assertTrue(notices.get(0).getString("content").startsWith("bob 已签到"));
        // The sign-in publishes one operation record, numbered sign_in_intv.
        assertEquals(List.of("sign_in_intv"), ArgIntvHelperTest.opNumbers());
    }
}
