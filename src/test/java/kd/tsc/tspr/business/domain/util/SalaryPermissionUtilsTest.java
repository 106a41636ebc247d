/*
 * Checks that SalaryPermissionUtils reports the salary permission separately for each form:
 * refused with a message naming the form when no grant exists, and granted only for the form named
 * in a grant row. The store is reset first, so no grant is left over from another test.
 */
package kd.tsc.tspr.business.domain.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.store.Store;

class SalaryPermissionUtilsTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void grantedOnlyWithTheSalaryPermissionOfTheForm() {
        // A refusal returns false with a message that names the form's own title, so the two forms
        // give different texts.
        Pair<Boolean, String> refused = SalaryPermissionUtils.isHasPermission("tso_somk_offerbase");
        assertFalse(refused.getLeft());
        assertEquals("您没有“Offer管理”的“定薪”操作的功能权限。", refused.getRight());
        assertEquals("您没有“Offer申请”的“定薪”操作的功能权限。", SalaryPermissionUtils.isHasPermission("tso_offerapply").getRight());

        DynamicObject grant = new DynamicObject(PermissionServiceHelper.GRANT);
        grant.set("userid", 1L);
        grant.set("app", "tsrsc");
        grant.set("entity", "tso_somk_offerbase");
        grant.set("permitem", "2W+L22GU4FRY");
        Store.save(grant);
        // The grant names entity tso_somk_offerbase, so that form passes with an empty message,
        // while tso_offerapply has no grant of its own and stays refused.
        assertEquals(Pair.of(Boolean.TRUE, ""), SalaryPermissionUtils.isHasPermission("tso_somk_offerbase"));
        assertFalse(SalaryPermissionUtils.isHasPermission("tso_offerapply").getLeft());
    }
}
