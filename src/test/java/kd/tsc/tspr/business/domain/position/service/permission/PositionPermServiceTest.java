/*
 * Checks which positions a user may see through grants, security levels and delivery ownership,
 * using rows saved to the Store and the current user set on RequestContext. Each test position
 * gets a create org, one admin org and a manage row with a security level and an optional delivery
 * owner, and its manage info is then set on the position. The current user is set back to 1 after
 * each test so a changed user does not carry into later tests.
 */
package kd.tsc.tspr.business.domain.position.service.permission;

import kd.tsc.tspr.business.domain.HostTestData;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Store;
import kd.tsc.tspr.business.domain.position.service.PositionBillDataHelper;
import kd.tsc.tspr.business.domain.position.service.PositionDataHelper;
import kd.tsc.tspr.business.domain.position.service.PositionManageService;
import kd.tsc.tspr.business.domain.position.service.PositionPermHelper;
import kd.tsc.tspr.business.domain.position.service.enums.PositionPermEnum;
import kd.tsc.tspr.common.constants.position.PositionManageConstants;

/**
 * 职位数据权限（行政组织、创建组织、密级、交付负责人）
 */
class PositionPermServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @AfterEach
    void tearDown() {
        RequestContext.get().setCurrUserId(1L);
    }

    private static DynamicObject save(String entity, Object... fieldValues) {
        return HostTestData.row(entity, fieldValues);
    }

    /**
     * Saves an enabled security user with one level entry for the position security function; with
     * level 1030, positions at seclevel 1050 are visible and those at 1020 are not, per the
     * assertions below.
     */
    private static void secUser(long userId, long userLevel) {
        DynamicObject secUser = new DynamicObject("tsrbd_secuser");
        secUser.set("userid", userId);
        secUser.set("status", "1");
        DynamicObject level = secUser.getDynamicObjectCollection("tsrbd_levelentry").addNew();
        level.set("functionlevel", PositionManageConstants.SECLEVEL_NUMBER);
        level.set("userlevel", userLevel);
        Store.save(secUser);
    }

    private static long position(long createOrg, long adminOrg, long secLevel, long posPrin) {
        DynamicObject position = new DynamicObject("tspr_position");
        position.set("createorg", createOrg);
        position.set("creator", 2L);
        position.getDynamicObjectCollection("adminorgs").addNew().set("fbasedataid", adminOrg);
        long positionId = Store.save(position).getLong("id");
        DynamicObject manage = new DynamicObject("tspr_positionmanage");
        manage.set("position", positionId);
        manage.set("seclevel", secLevel);
        // 0 stands for no delivery owner, in which case no posprin row is added.
        if (posPrin != 0L) {
            manage.getDynamicObjectCollection("posprin").addNew().set("fbasedataid", posPrin);
        }
        Store.save(manage);
        // Sets the position's manageinfo from the manage row before any permission query runs.
        PositionManageService.getInstance().setPositionManageToPosition(positionId);
        return positionId;
    }

    @Test
    void positionsVisibleByGrantsSecLevelAndDelivery() {
        RequestContext.get().setCurrUserId(7L);
        // User 7 has a position grant only for admin org 501; the second grant is for a different
        // app and entity.
        save("perm_grant", "userid", 7L, "app", "tssrm", "entity", "tssrm_position_add", "permitem", "47150e89000000ac", "orgid", 501L);
        save("perm_grant", "userid", 7L, "app", "tsrbs", "entity", "tssrm_appfile", "permitem", "x", "orgid", 100L);
        save("tsrbd_secconf", "page", PositionManageConstants.SECLEVEL_NUMBER, "enable", "1");
        secUser(7L, 1030L);
        secUser(8L, 1030L);
        // Each of the next positions differs from this one (create org 100, admin org 501,
        // seclevel 1050) in one field: admin org 502, create org 200 or seclevel 1020; the last
        // matches none but has user 7 as delivery owner.
        long visible = position(100L, 501L, 1050L, 0L);
        long otherAdminOrg = position(100L, 502L, 1050L, 0L);
        long otherOrg = position(200L, 501L, 1050L, 0L);
        long higherSecLevel = position(100L, 501L, 1020L, 0L);
        long delivery = position(200L, 502L, 1020L, 7L);

        PositionPermService service = PositionPermService.getInstance(null);
        // 后创建的服务不改变先创建的服务的过滤条件
        PositionPermService.getInstance(null);
        // The list holds the fully matching position plus the one user 7 delivers, in creation
        // order; hasPositionPerm is true for the first and false for the delivery-only one.
        assertEquals(Arrays.asList(visible, delivery), service.listHavePermPosition());
        assertTrue(PositionDataHelper.hasPositionPerm(visible));
        assertFalse(PositionDataHelper.hasPositionPerm(delivery));
        assertFalse(PositionDataHelper.hasPositionPerm(otherAdminOrg) || PositionDataHelper.hasPositionPerm(otherOrg)
                || PositionDataHelper.hasPositionPerm(higherSecLevel));
        // Both checks fail for user 7 and pass for superuser 9 further down.
        assertFalse(PositionPermHelper.verifyPositionPerm("query_donothing"));
        assertFalse(PositionBillDataHelper.checkSubmitPerm());

        // 无授权的用户只能看到负责交付的职位
        RequestContext.get().setCurrUserId(8L);
        // User 8 has a security level but no grants and delivers nothing, so the list is empty.
        assertEquals(Collections.emptyList(), PositionPermService.getInstance(null).listHavePermPosition());

        // 超级用户不过滤，仅交付负责人时仍按负责人过滤
        save("perm_superuser", "userid", 9L);
        RequestContext.get().setCurrUserId(9L);
        // A superuser with no permission list gets a null filter, while restricting to DELIVERY
        // still produces one.
        assertNull(PositionPermService.getInstance(null).getHavePermPositionQFilter());
        assertNotNull(PositionPermService.getInstance(Collections.singletonList(PositionPermEnum.DELIVERY)).getHavePermPositionQFilter());
        assertTrue(PositionPermHelper.verifyPositionPerm("query_donothing", "tssrm_position_add"));
        assertTrue(PositionBillDataHelper.checkSubmitPerm());
    }

    @Test
    void hrBusinessUnitOfAdminOrgs() {
        DynamicObject hrbu = save("bos_org", "name", "深圳HRBU");
        // Maps admin org 501 to this HR business unit for org function 1280; 502 has no strategy
        // row.
        save("hrcs_manageorgstrategy", "adminorg", 501L, "orgfunction", 1280L, "hrbu", hrbu);

        PositionPermService service = PositionPermService.getInstance(null);

        assertEquals(hrbu.getLong("id"), service.getOrgByAdminOrg(Arrays.asList(501L, 502L)).get(501L));
        // An admin org without a strategy maps to 0 rather than being left out of the map.
        assertEquals(0L, service.getOrgByAdminOrg(Arrays.asList(501L, 502L)).get(502L));
    }
}
