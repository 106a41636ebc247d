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
    void arfResumeAndItsNewAttachmentsArePushedToTheCandidate() {
        DynamicObject arf = row("tstpm_arfrsm", "fullname", "Li Lei");
        DynamicObject appFile = row("tspr_appfile", "number", "AF-1", "name", "Li Lei", "arfrsm", arf);
        Long appFileId = (Long) appFile.getPkValue();
        row("tsrbd_mtdobjtable", "formtype", "7", "recrutyp", 1020L, "ecosystem", "MK", "ismainentity", false, "entitykey", "tstpm_arfeduexp");
        row("tstpm_arfeduexp", "rsm", arf.getPkValue(), "school", "A");
        row("tstpm_arfeduexp", "rsm", arf.getPkValue(), "school", "B");
        DynamicObject candidate = row("hcf_candidate", "appfileid", appFileId, "number", "AF-1");
        DynamicObject baseInfo = row("hcf_canbaseinfo", "candidate", candidate.getPkValue(), "iscurrentversion", true);
        row("tstpm_arfattachment", "arfrsm", arf.getPkValue(), "customfilename", "offer-letter.pdf");
        row("tstpm_arfattachment", "arfrsm", arf.getPkValue(), "customfilename", "diploma.pdf");
        DynamicObject offer = row("tso_offerbase", "appfile", appFileId);
        row("bos_attachment", "formid", "tso_offerbase", "pkid", String.valueOf(offer.getPkValue()), "description", "offer-letter.pdf");

        assertTrue(SyncHcfHelper.updateArfToCandidate(appFileId, false));
        ThreadPools.awaitAll();

        DynamicObject saved = Store.get("hcf_candidate", candidate.getPkValue());
        assertEquals("arf", saved.getString("apply"));
        assertEquals(3, saved.getInt("datacount"));
        List<Map<String, Object>> uploaded = AttachmentServiceHelper.getAttachments("hcf_canbaseinfo", baseInfo.getPkValue(), "attachmentpanel");
        assertEquals(1, uploaded.size());
        assertEquals("diploma.pdf", uploaded.get(0).get("name"));
    }

    @Test
    void noCandidateAndNoAddLeavesHcfAlone() {
        DynamicObject appFile = row("tspr_appfile", "number", "AF-2", "name", "Han");
        assertFalse(SyncHcfHelper.updateArfToCandidate((Long) appFile.getPkValue(), false));
    }
}
