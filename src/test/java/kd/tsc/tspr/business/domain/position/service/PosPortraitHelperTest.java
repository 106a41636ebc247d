/*
 * Tests PosPortraitHelper's portrait operations and the position JSON handed to the AI engine. The
 * button operation only generates a label JSON, SAVE stores it in tsai_positionlabel unless a
 * cached status marks the portrait as being edited, and COMMIT also stores one. The second test
 * builds category, hold-off type, education, salary and city data and checks the JSON fields
 * derived from them.
 */
package kd.tsc.tspr.business.domain.position.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;
import kd.sdk.tsc.common.vo.BizResult;
import kd.tsc.tspr.business.domain.position.service.enums.PosPortraitOperateEnum;

/**
 * 职位画像（生成、保存、提交到AI引擎）与职位信息json
 */
class PosPortraitHelperTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    /**
     * Reads the label text of the first stored row for the position.
     */
    private static String label(long positionId) {
        return Store.query("tsai_positionlabel", new QFilter("positionid", "=", positionId)).get(0).getString("label");
    }

    @Test
    void portraitButtonSaveAndCommit() {
        DynamicObject position = PositionTestData.position("P001", "Java工程师", "A", "深圳");
        long positionId = position.getLong("id");
        // The position JSON is generated once and fed to every operation below.
        String positionJson = PositionDataHelper.generatePositionJsonString(position);
        PosPortraitHelper helper = new PosPortraitHelper();

        BizResult portrait = helper.operate(positionId, positionJson, PosPortraitOperateEnum.POS_PORTRAIT_BTN);
        JSONObject labels = JSON.parseObject((String) portrait.getData());
        assertEquals("Java工程师", labels.getString("title"));
        assertEquals("深圳", labels.getJSONArray("city").getString(0));
        // The portrait button returns labels without storing anything.
        assertTrue(Store.query("tsai_positionlabel").isEmpty());

        // 画像编辑中不允许保存
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache()
                .put(PosPortraitHelper.CACHE_KEY_PREFIX_PORTRAIT_STATUS + positionId, "edit", 1, TimeUnit.DAYS);
        BizResult editing = helper.operates(Collections.singletonMap(positionId, positionJson), PosPortraitOperateEnum.SAVE);
        assertFalse(editing.getSuccess());
        assertEquals(PosPortraitHelper.CODE_SAVE_PORTRAIT_FIRST, editing.getCode());
        // The edit flag is removed, or the following SAVE would fail with the same code.
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache()
                .remove(PosPortraitHelper.CACHE_KEY_PREFIX_PORTRAIT_STATUS + positionId);

        assertTrue(helper.operate(positionId, positionJson, PosPortraitOperateEnum.SAVE).getSuccess());
        // SAVE stores exactly the labels the button produced.
        assertEquals(labels, JSON.parseObject(label(positionId)));

        DynamicObject other = PositionTestData.position("P002", "测试工程师", "A", "北京");
        // COMMIT stores a label even for a position that never went through the button step.
        helper.operate(other.getLong("id"), PositionDataHelper.generatePositionJsonString(other), PosPortraitOperateEnum.COMMIT);
        assertEquals("测试工程师", JSON.parseObject(label(other.getLong("id"))).getString("title"));
    }

    @Test
    void positionJsonForAiEngine() {
        // A three-level category chain linked by parent, which the JSON reports as first, second
        // and third class.
        DynamicObject first = PositionTestData.save("tsrbd_poscat", "name", "技术");
        DynamicObject second = PositionTestData.save("tsrbd_poscat", "name", "研发", "parent", first);
        DynamicObject third = PositionTestData.save("tsrbd_poscat", "name", "后端开发", "parent", second);
        DynamicObject holdOffType = new DynamicObject("tsrbd_holdofftyp");
        // The hold-off type is saved with an explicit id, and the expected position_type and
        // is_full_time Y come from it.
        holdOffType.set("id", 1010L);
        holdOffType.set("name", "全职任职");
        // The extra city arguments give the position two work addresses, which the size check of 2
        // counts.
        DynamicObject position = PositionTestData.position("P001", "Java工程师", "A", "深圳", "深圳", "上海");
        position.set("poscategory", third);
        position.set("holdofftyp", Store.save(holdOffType));
        position.set("education", PositionTestData.save("tsrbd_education", "name", "本科"));
        position.set("salarydown", 10000);
        position.set("salaryup", 20000);
        position.set("anoposrequirement", "熟悉Spring");
        // The position is saved before the JSON is generated because generation takes ids and
        // loads the rows itself.
        Store.save(position);

        Map<Long, String> jsonMap = PositionDataHelper.generatePositionInfosJsonString(Collections.singletonList(position.getLong("id")));

        JSONObject json = JSON.parseObject(jsonMap.get(position.getLong("id")));
        assertEquals("Java工程师", json.getString("title"));
        assertEquals("技术", json.getJSONObject("job_category").getString("first_class"));
        assertEquals("研发", json.getJSONObject("job_category").getString("second_class"));
        assertEquals("后端开发", json.getJSONObject("job_category").getString("third_class"));
        assertEquals(2, json.getJSONArray("work_address").size());
        assertEquals("全职", json.getString("position_type"));
        assertEquals("Y", json.getString("is_full_time"));
        assertEquals("本科", json.getString("minimum_education"));
        // The salary is set as a number but read back as the string 10000.
        assertEquals("10000", json.getJSONObject("salary").getString("down"));
        assertEquals("熟悉Spring", json.getString("raw_text"));
    }
}
