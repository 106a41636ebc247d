/*
 * Checks that updateAdvertisementByPositionId copies a position's current fields into its adverts
 * on channel 1180 and leaves adverts on other channels unchanged. The position gets a name,
 * number, duties, requirements, head count, salary range and one work address. Two adverts with
 * stale names then point at it, and after the call the channel 1180 advert is read back field by
 * field.
 */
package kd.tsc.tspr.business.domain.advertising.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.store.Store;

/**
 * 职位审核后同步内推渠道广告
 */
class AdvertUpadteHelperTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void intrecoAdvertsFollowThePosition() {
        // The work address is saved first so the position's multi-value workaddr entry references
        // a row with an id, which the synced advert's workaddr must point to afterwards.
        DynamicObject city = Store.save(new DynamicObject("tsrbd_workaddr"));
        DynamicObject position = new DynamicObject("tspr_position");
        position.set("name", new OrmLocaleValue("测试工程师"));
        position.set("number", "P001");
        position.set("positionstatus", "C");
        position.set("posrespon", new OrmLocaleValue("测试"));
        position.set("anoposrequirement", new OrmLocaleValue("两年经验"));
        position.set("recruitnum", 3);
        position.set("salarydown", 8000L);
        position.set("salaryup", 12000L);
        position.getDynamicObjectCollection("workaddr").addNew().set("fbasedataid", city);
        // Both salary bounds are set, so the synced advert is expected not to be marked as
        // negotiable salary.
        long positionId = Store.save(position).getLong("id");

        DynamicObject intreco = new DynamicObject("tspr_adverttplex");
        intreco.set("position", positionId);
        intreco.set("channel", 1180L);
        intreco.set("name", new OrmLocaleValue("旧名称"));
        long intrecoId = Store.save(intreco).getLong("id");
        DynamicObject other = new DynamicObject("tspr_advertdetailex");
        other.set("position", positionId);
        other.set("channel", 1010L);
        other.set("name", new OrmLocaleValue("旧名称"));
        long otherId = Store.save(other).getLong("id");

        assertTrue(new AdvertUpadteHelper().updateAdvertisementByPositionId(positionId));

        // The advert was saved as tspr_adverttplex but is read through tspr_advertdetailex, and
        // the other advert is read the opposite way at the end; the test expects both names to
        // reach the same stored adverts.
        DynamicObject synced = Store.get("tspr_advertdetailex", intrecoId);
        assertEquals("测试工程师", synced.getString("name"));
        // fullname is the position name followed by its number in brackets: "测试工程师" and "P001"
        // give "测试工程师(P001)".
        assertEquals("测试工程师(P001)", synced.getString("fullname"));
        assertEquals("两年经验", synced.getString("posqual"));
        assertEquals(3, synced.getInt("recruitnum"));
        assertEquals(12000L, synced.getLong("salaryup"));
        assertFalse(synced.getBoolean("issalarynego"));
        // 未填写的工作年限、学历按不限处理
        assertTrue(synced.getBoolean("isworkexplimit"));
        assertTrue(synced.getBoolean("isedulimit"));
        assertEquals("C", synced.getString("position.positionstatus"));
        assertEquals(city.getLong("id"), synced.getDynamicObjectCollection("workaddr").get(0).getLong("fbasedataid.id"));
        // The channel 1010 advert keeps its stale name, so only channel 1180 adverts are synced.
        assertEquals("旧名称", Store.get("tspr_adverttplex", otherId).getString("name"));
        // When an advert id is passed where a position id is expected, the method returns false.
        assertFalse(new AdvertUpadteHelper().updateAdvertisementByPositionId(otherId));
    }
}
