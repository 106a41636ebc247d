/*
 * Checks the sync of an application file's resume into a candidate. The first test builds a resume
 * with two education rows and two attachments, where one attachment's file name already appears on
 * an offer for the same application file. It then expects a candidate, its base info and only the
 * unmatched attachment to be pushed. The second test expects false when no candidate exists and
 * adding is not allowed. setUp resets Store so each test starts from its own rows.
 */
package kd.tsc.tspr.business.domain.hcf;

import kd.tsc.tspr.business.domain.HostTestData;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.store.Store;
import kd.bos.threads.ThreadPools;

class SyncHcfHelperTest {

    private DynamicObject row(String entity, Object... nameValues) {
        return HostTestData.row(entity, nameValues);
    }

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void arfResumeAndItsNewAttachmentsArePushedToTheNewCandidate() {
        DynamicObject arf = row("tstpm_arfrsm", "fullname", "Li Lei");
        DynamicObject appFile = row("tspr_appfile", "number", "AF-1", "name", "Li Lei", "arfrsm", arf);
        Long appFileId = (Long) appFile.getPkValue();
        // Metadata row naming the education entity as a non-main entity for this form type,
        // recruitment type and ecosystem; the education rows below belong to that entity.
        row("tsrbd_mtdobjtable", "formtype", "7", "recrutyp", 1020L, "ecosystem", "MK", "ismainentity", false, "entitykey", "tstpm_arfeduexp");
        row("tstpm_arfeduexp", "rsm", arf.getPkValue(), "school", "A");
        row("tstpm_arfeduexp", "rsm", arf.getPkValue(), "school", "B");
        row("tstpm_arfattachment", "arfrsm", arf.getPkValue(), "customfilename", "offer-letter.pdf");
        row("tstpm_arfattachment", "arfrsm", arf.getPkValue(), "customfilename", "diploma.pdf");
        // The offer is bound to the same application file and carries an attachment described as
        // offer-letter.pdf, so the resume attachment with that name is expected not to be pushed;
        // only diploma.pdf should arrive.
        DynamicObject offer = row("tso_offerbase", "appfile", appFileId);
        row("bos_attachment", "formid", "tso_offerbase", "pkid", String.valueOf(offer.getPkValue()), "description", "offer-letter.pdf");

        // 新入职的候选人：先建候选人，再推送附件
        assertTrue(SyncHcfHelper.updateArfToCandidate(appFileId, true));
        // Part of the sync runs on a thread pool, so awaitAll must come before the assertions or
        // the stored candidate and uploads may not be there yet.
        ThreadPools.awaitAll();

        DynamicObject saved = Store.query("hcf_candidate").get(0);
        assertEquals(appFileId, saved.getLong("appfileid"));
        assertEquals("arf", saved.getString("apply"));
        // 3 is the count the sync is expected to record from the resume data set up above;
        // changing those rows changes it.
        assertEquals(3, saved.getInt("datacount"));
        DynamicObject baseInfo = Store.query("hcf_canbaseinfo").get(0);
        assertEquals(saved.getPkValue(), baseInfo.getLong("candidate"));
        // Uploads are read from the base info's attachment panel, not from the candidate itself.
        List<Map<String, Object>> uploaded = AttachmentServiceHelper.getAttachments("hcf_canbaseinfo", baseInfo.getPkValue(), "attachmentpanel");
        assertEquals(1, uploaded.size());
        assertEquals("diploma.pdf", uploaded.get(0).get("name"));
    }

    @Test
    void noCandidateAndNoAddLeavesHcfAlone() {
        DynamicObject appFile = row("tspr_appfile", "number", "AF-2", "name", "Han");
        // No candidate exists for this file and add is false, so the helper must report false.
        assertFalse(SyncHcfHelper.updateArfToCandidate((Long) appFile.getPkValue(), false));
    }
}
