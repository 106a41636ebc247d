/*
 * Checks that WorkFlowHelper treats a bill's workflow as open only when a wf_processdefinition row
 * names that bill in entrabill with enable set to "enable".
 */
package kd.tsc.tspr.business.domain.workflow.service;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Store;

class WorkFlowHelperTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void openOnlyWithAnEnabledProcessDefinitionOfTheBill() {
        assertFalse(WorkFlowHelper.checkWorkFlowIsOpen("tspr_hirejobrank"));
        saveDefinition("tspr_hirejobrank", "disable");
        saveDefinition("tspr_hiresalary", "enable");
        // A disabled definition for this bill, and an enabled one for a different bill, both leave
        // it closed.
        assertFalse(WorkFlowHelper.checkWorkFlowIsOpen("tspr_hirejobrank"));
        assertTrue(WorkFlowHelper.checkWorkFlowIsOpen("tspr_hiresalary"));
    }

    private static void saveDefinition(String bill, String enable) {
        DynamicObject definition = new DynamicObject("wf_processdefinition");
        definition.set("entrabill", bill);
        definition.set("enable", enable);
        Store.save(definition);
    }
}
