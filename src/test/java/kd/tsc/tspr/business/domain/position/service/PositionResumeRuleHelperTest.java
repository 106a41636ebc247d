/*
 * Covers the resume distribution rules that follow a position's lifecycle, checking the rows in
 * tspr_positionrule and the messages published to kd.tsc.tspr.positionrule. afterPositionEffect
 * creates preset rules for positions that have a manage row and enables them when a delivery
 * mailbox is linked. afterStatusPosition and savePositionManage then disable or re-enable those
 * rules, and addOneAfterPositionExist adds a manual rule once its keywords pass
 * checkKeywordInclude. Store and MQ are cleared before each test, and tests clear MQ again after
 * setup so message counts cover only the step under test.
 */
package kd.tsc.tspr.business.domain.position.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;
import kd.sdk.tsc.common.vo.BizResult;
import kd.tsc.tsrbs.common.enums.rsm.RsmAssignTypeEnum;

/**
 * 职位生效生成默认简历分配规则，职位状态与招聘需求变化启停规则，手动添加规则与关键词校验
 */
class PositionResumeRuleHelperTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        // Published messages and acks would otherwise carry over between tests and break the exact
        // counts asserted below.
        MQFactory.get().clear();
    }

    /**
     * Returns a position's rules sorted by distrimode, so the A rule comes before the B rule in
     * assertions.
     */
    private static List<DynamicObject> rules(long positionId) {
        return Store.query("tspr_positionrule", new QFilter("positionid", "=", positionId)).stream()
                .sorted(Comparator.comparing(rule -> rule.getString("distrimode"))).collect(Collectors.toList());
    }

    @Test
    void positionEffectAddsPresetRulesAndCommitsPortrait() {
        // Cities 深圳, 上海, 深圳: the B rule keyword below lists 深圳 once, so repeated cities are
        // dropped and first-appearance order is kept.
        DynamicObject withMail = PositionTestData.position("P001", "Java工程师", "A", "深圳", "上海", "深圳");
        DynamicObject noMail = PositionTestData.position("P002", "测试工程师", "A", "北京");
        DynamicObject noManage = PositionTestData.position("P003", "产品经理", "A", "广州");
        PositionTestData.manage(withMail.getLong("id"), 11L);
        PositionTestData.manage(noMail.getLong("id"));

        // The three positions cover three cases: manage row with mail 11, manage row without mail,
        // and no manage row at all.
        PositionOperateService.getInstance().afterPositionEffect(new DynamicObject[]{withMail, noMail, noManage});

        List<DynamicObject> rules = rules(withMail.getLong("id"));
        assertEquals(2, rules.size());
        // The A rule uses the position number as keyword and is preset; the B rule joins the name
        // and distinct cities with 、 and is not preset.
        assertEquals("A", rules.get(0).getString("distrimode"));
        assertEquals("P001", rules.get(0).getString("keyword"));
        assertEquals("1", rules.get(0).getString("issyspreset"));
        assertEquals("B", rules.get(1).getString("distrimode"));
        assertEquals("Java工程师、深圳、上海", rules.get(1).getString("keyword"));
        assertEquals("0", rules.get(1).getString("issyspreset"));
        assertTrue(rules.stream().allMatch(rule -> "1".equals(rule.getString("enable"))));
        // Without a linked mailbox the rules exist but are disabled; without a manage row no rule
        // is created.
        assertTrue(rules(noMail.getLong("id")).stream().allMatch(rule -> "0".equals(rule.getString("enable"))));
        assertTrue(rules(noManage.getLong("id")).isEmpty());
        // 启用的规则发消息按规则分配简历
        assertEquals(1, MQFactory.get().getPublished("kd.tsc.tspr.positionrule").size());
        assertEquals(1, MQFactory.get().getAcks().size());
        // 画像提交到AI引擎
        assertEquals(3, Store.query("tsai_positionlabel").size());
        DynamicObject label = Store.query("tsai_positionlabel", new QFilter("positionid", "=", withMail.getLong("id"))).get(0);
        assertTrue(label.getString("label").contains("Java工程师"));
    }

    @Test
    void statusChangeTurnsRulesOnAndOff() {
        DynamicObject position = PositionTestData.position("P001", "Java工程师", "A", "深圳");
        long positionId = position.getLong("id");
        // Before afterPositionEffect runs there are no rules, so the helper fails with message "no
        // rules".
        BizResult noRules = PositionResumeRuleHelper.statusChange(positionId, "A", true);
        assertFalse(noRules.getSuccess());
        assertEquals("no rules", noRules.getMessage());

        PositionTestData.manage(positionId, 11L);
        PositionOperateService.getInstance().afterPositionEffect(new DynamicObject[]{position});
        // Drops the message from the effect step so the count after resuming reflects the status
        // change alone.
        MQFactory.get().clear();

        // 暂停
        PositionOperateService.getInstance().afterStatusPosition(new DynamicObject[]{position}, "E");
        assertTrue(rules(positionId).stream().allMatch(rule -> "0".equals(rule.getString("enable"))));
        // Requesting E again right after the pause is reported as "status no change".
        BizResult noChange = PositionResumeRuleHelper.statusChange(positionId, "E", true);
        assertEquals("status no change", noChange.getMessage());

        // 恢复正常
        PositionOperateService.getInstance().afterStatusPosition(new DynamicObject[]{position}, "A");
        assertTrue(rules(positionId).stream().allMatch(rule -> "1".equals(rule.getString("enable"))));
        // Returning to A re-enables the rules and publishes one distribution message, as the
        // effect step did.
        assertEquals(1, MQFactory.get().getPublished("kd.tsc.tspr.positionrule").size());

        // 招聘需求去掉投递邮箱
        DynamicObject manage = Store.query("tspr_positionmanage").get(0);
        PositionManageService.getInstance().savePositionManage(new DynamicObject[]{manage});
        // After savePositionManage on this manage row, every rule of the position is disabled
        // again although the position status is still A.
        assertTrue(rules(positionId).stream().allMatch(rule -> "0".equals(rule.getString("enable"))));
    }

    @Test
    void addManualRuleAfterKeywordCheck() {
        DynamicObject position = PositionTestData.position("P001", "Java工程师", "A", "深圳", "上海");
        long positionId = position.getLong("id");
        PositionTestData.manage(positionId, 11L);
        PositionOperateService.getInstance().afterPositionEffect(new DynamicObject[]{position});
        MQFactory.get().clear();

        // 深圳、Java工程师 holds the same items as the generated B keyword in another order, so the
        // check returns KEYWORD_INCLUDE_CODE with the existing keyword as data and no rule is
        // added.
        BizResult included = PositionResumeRuleHelper.addOneAfterPositionExist(positionId, RsmAssignTypeEnum.EMAIL, "深圳、Java工程师");
        assertEquals(PositionResumeRuleHelper.KEYWORD_INCLUDE_CODE, included.getCode());
        assertEquals("Java工程师、深圳、上海", included.getData());
        assertEquals(2, rules(positionId).size());

        // 后端、深圳 overlaps only partly, so the rule is added, enabled and not preset, and one
        // message is published.
        BizResult added = PositionResumeRuleHelper.addOneAfterPositionExist(positionId, RsmAssignTypeEnum.EMAIL, "后端、深圳");
        assertTrue(added.getSuccess());
        List<DynamicObject> rules = rules(positionId);
        assertEquals(3, rules.size());
        DynamicObject manual = rules.stream().filter(rule -> "后端、深圳".equals(rule.getString("keyword"))).findFirst().get();
        assertEquals("1", manual.getString("enable"));
        assertEquals("0", manual.getString("issyspreset"));
        assertEquals(1, MQFactory.get().getPublished("kd.tsc.tspr.positionrule").size());
    }

    @Test
    void checkKeywordOverlap() {
        // The same items in the same order give KEYWORD_REPEAT_CODE; the same items reordered give
        // KEYWORD_INCLUDE_CODE.
        assertEquals(PositionResumeRuleHelper.KEYWORD_REPEAT_CODE,
                PositionResumeRuleHelper.checkKeywordInclude("Java、深圳", "Java、深圳").getCode());
        assertEquals(PositionResumeRuleHelper.KEYWORD_INCLUDE_CODE,
                PositionResumeRuleHelper.checkKeywordInclude("深圳、Java", "Java、深圳").getCode());
        // Java、深圳、后端 contains both existing items and adds one more, giving KEYWORD_INCLUDED_CODE
        // with the existing keyword as data.
        BizResult included = PositionResumeRuleHelper.checkKeywordInclude("Java、深圳、后端", "Java、深圳");
        assertEquals(PositionResumeRuleHelper.KEYWORD_INCLUDED_CODE, included.getCode());
        assertEquals("Java、深圳", included.getData());
        // Sharing only Java is a partial overlap, which the check accepts.
        assertTrue(PositionResumeRuleHelper.checkKeywordInclude("Java、北京", "Java、深圳").getSuccess());
    }
}
