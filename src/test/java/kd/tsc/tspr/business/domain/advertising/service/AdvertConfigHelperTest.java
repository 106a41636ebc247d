/*
 * Checks AdvertConfigHelper against the in-memory Store. The first test loads three audit
 * configurations in turn and checks how each one decides which channels need approval. The second
 * checks that an advert workflow counts only while its process definition is enabled.
 */
package kd.tsc.tspr.business.domain.advertising.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.store.Store;

/**
 * 广告审批配置与广告审批流是否存在
 */
class AdvertConfigHelperTest {

    /**
     * Store.reset clears the config and process-definition rows, so the two tests never see each
     * other's data.
     */
    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void auditConfigurationByChannel() {
        // With no audit configuration stored yet, isAllAudit throws KDBizException instead of
        // returning a default.
        assertThrows(KDBizException.class, AdvertConfigHelper::isAllAudit);

        // Mode "2" with channels 1010 and 1030: only the listed channels need approval, so 1010
        // does and 1020 does not.
        AdvertTestData.auditConf("2", 1010L, 1030L);
        assertTrue(AdvertConfigHelper.needAuditByChannel(1010L));
        assertFalse(AdvertConfigHelper.needAuditByChannel(1020L));
        assertFalse(AdvertConfigHelper.isAllAudit());
        // For the request [1010, 1020] the result flags that some channel needs approval and keeps
        // only the configured one, [1010].
        Pair<Boolean, List<Long>> conf = AdvertConfigHelper.getConfByChannel(Arrays.asList(1010L, 1020L));
        assertTrue(conf.getLeft());
        assertEquals(Arrays.asList(1010L), conf.getRight());
        // 页面上的免审批渠道与后台配置不一致时，按后台配置修正
        Pair<Boolean, List<Long>> change = AdvertConfigHelper.isAuditChannelChange(Arrays.asList(1020L),
                new ArrayList<>(Arrays.asList(1010L)));
        // 1010 was exempt on the page and 1020 was asked about. 1020 lies outside the config, so a
        // change is reported and [1020] is returned.
        assertTrue(change.getLeft());
        assertEquals(Arrays.asList(1020L), change.getRight());

        Store.reset();
        AdvertTestData.auditConf("3");
        // Mode "3": no channel needs approval, and getConfByChannel returns false with a null list
        // rather than an empty one.
        assertFalse(AdvertConfigHelper.needAuditByChannel(1010L));
        assertFalse(AdvertConfigHelper.getConfByChannel(Arrays.asList(1010L)).getLeft());
        assertNull(AdvertConfigHelper.getConfByChannel(Arrays.asList(1010L)).getRight());
        // 全部免审批：已在免审批列表中的渠道不算变化，也不改动传入的列表
        List<Long> notAudit = new ArrayList<>(Arrays.asList(1010L));
        assertFalse(AdvertConfigHelper.isAuditChannelChange(Arrays.asList(1010L), notAudit).getLeft());
        assertEquals(Arrays.asList(1010L), notAudit);
        // A channel not yet exempt comes back in the result, here [1010, 1020], while notAudit
        // still holds only 1010 afterwards.
        assertEquals(Arrays.asList(1010L, 1020L), AdvertConfigHelper.isAuditChannelChange(Arrays.asList(1010L, 1020L), notAudit).getRight());
        assertEquals(Arrays.asList(1010L), notAudit);
        // A null exempt list is accepted, and the requested channels come back as the result.
        assertEquals(Arrays.asList(1010L), AdvertConfigHelper.isAuditChannelChange(Arrays.asList(1010L), null).getRight());

        Store.reset();
        AdvertTestData.auditConf("1");
        assertTrue(AdvertConfigHelper.isAllAudit());
        assertEquals(Arrays.asList(1010L, 1020L), AdvertConfigHelper.getConfByChannel(Arrays.asList(1010L, 1020L)).getRight());
        // 全部需审批：清空免审批渠道
        Pair<Boolean, List<Long>> allAudit = AdvertConfigHelper.isAuditChannelChange(Arrays.asList(1010L), Arrays.asList(1020L));
        // Mode "1": even the non-empty exempt list [1020] is reported as changed and replaced by
        // an empty list.
        assertTrue(allAudit.getLeft());
        assertTrue(allAudit.getRight().isEmpty());
    }

    @Test
    void advertWorkFlowIsAnEnabledProcessDefinition() {
        // Before advertFlow creates a process definition, no advert workflow is found.
        assertFalse(AdvertConfigHelper.isHasAdvertWorkFlow());
        AdvertTestData.advertFlow();
        DynamicObject procDef = Store.query(WorkflowServiceHelper.PROCDEF).get(0);
        // The enable field is changed on the saved definition: "disable" hides the flow and
        // "enable" makes isHasAdvertWorkFlow return true.
        procDef.set("enable", "disable");
        Store.save(procDef);
        assertFalse(AdvertConfigHelper.isHasAdvertWorkFlow());
        procDef.set("enable", "enable");
        Store.save(procDef);
        assertTrue(AdvertConfigHelper.isHasAdvertWorkFlow());
    }
}
