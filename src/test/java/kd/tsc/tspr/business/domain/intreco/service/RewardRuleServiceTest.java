/*
 * Tests reward generation for internal referrals against the in-memory Store. Before every test,
 * setUp rebuilds one reward rule and links it to a position-management row, so no test sees
 * another's rows. Each test creates referral records whose application file sits at a chosen stage
 * and status. It passes those files to RewardRuleService or IntrecoBusinessHelper and then checks
 * the detail rows and totals that were written. referral and appFileOf connect a referral record
 * to its application file, which is the input the service takes.
 */
package kd.tsc.tspr.business.domain.intreco.service;

import static kd.tsc.tspr.business.domain.HostTestData.id;
import static kd.tsc.tspr.business.domain.HostTestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Store;
import kd.tsc.tsrbd.common.enums.TSRBDPreDataEnum;

/**
 * 按职位奖励规则生成推荐奖励明细；手工发放奖励
 */
class RewardRuleServiceTest {

    /**
     * stage and status form the pair that the rule's money entry is keyed on, so referrals created
     * with this pair are the ones expected to earn the money reward.
     */
    private DynamicObject stage;
    private DynamicObject status;
    private DynamicObject rule;
    private DynamicObject manage;

    @BeforeEach
    void setUp() {
        // The reset has to run before any row is built, so queries such as
        // Store.query("tspr_rrecord_detail") return only rows made by the current test.
        Store.reset();
        stage = row("tsrbd_recrustgnew", "name", "面试");
        status = row("tsrbd_recrustatnew", "name", "面试通过");
        DynamicObject process = row("tsrbd_rqmtproc", "name", "社招流程");
        rule = new DynamicObject("tsrbd_rewardrule");
        rule.set("recrutyp", row("tsrbd_recrutyp", "name", "社招"));
        // The money entry pays item "A" with value 300 at this stage and status, and the first
        // test expects exactly 300 in both detailreward and totalcost.
        DynamicObject money = rule.getDynamicObjectCollection("entryentity").addNew();
        money.set("recrustgnew", stage);
        money.set("recrustatnew", status);
        money.set("rewarditem", "A");
        money.set("rewardval", new BigDecimal("300"));
        money.set("currency", row("bd_currency", "sign", "¥"));
        // The rule's second entry names the same recruitment process that manage uses, and the
        // rule is saved only after all its entries are filled.
        rule.getDynamicObjectCollection("entryentity2").addNew().set("rqmtproc", process);
        Store.save(rule);
        // manage joins the position, the rule and the process, and referral records reference it
        // through manageinfo and position, which are the only links from a referral to the rule in
        // this data.
        manage = row("tspr_positionmanage", "position", row("tspr_position", "name", "架构师"),
                "rewardrule", rule, "recruproc", process);
    }

    /**
     * Each call makes a new application file at the given stage and status, plus a referral with
     * reward and rewardpoint at 0, and returns the referral id, so two calls give two independent
     * referrals.
     */
    private long referral(DynamicObject appStage, DynamicObject appStatus) {
        DynamicObject appFile = row("tspr_appfile", "recrustg", appStage, "recrustat", appStatus);
        return id(row("tspr_intreco_record", "canappfile", appFile, "manageinfo", manage,
                "position", manage.get("position"), "reward", 0, "rewardpoint", 0));
    }

    /**
     * Reloads the saved referral and returns its application file, which is the form that
     * addRewardDetailByAppfile takes as input.
     */
    private static DynamicObject appFileOf(long recordId) {
        return Store.get("tspr_intreco_record", recordId).getDynamicObject("canappfile");
    }

    @Test
    void rewardDetailFromTheRuleAtTheCandidateStageOnce() {
        long record = referral(stage, status);
        DynamicObject[] appFiles = {appFileOf(record)};

        // The service is called twice with the same file, and the assertion below expects a single
        // detail row, so a repeat call must not add a second reward.
        RewardRuleService.getInstance().addRewardDetailByAppfile(appFiles);
        RewardRuleService.getInstance().addRewardDetailByAppfile(appFiles);

        List<DynamicObject> details = Store.query("tspr_rrecord_detail");
        assertEquals(1, details.size());
        assertEquals("A", details.get(0).getString("rewardtype"));
        assertEquals(300, details.get(0).getInt("detailreward"));
        assertEquals(stage.getPkValue(), details.get(0).getLong("recrustg"));
        assertEquals(record, details.get(0).getLong("recommendrecprd.id"));
        DynamicObject saved = Store.get("tsirp_intreco_record", record);
        assertEquals(300, saved.getInt("totalcost"));
        assertEquals("B", saved.getString("givestate"));

        // The position lookup is expected to resolve back to the same rule through manage, so the
        // pair's left value must equal the rule's pk.
        Pair<Long, DynamicObject> byPosition = RewardRuleService.getInstance()
                .getRewardResultByPos(manage.getDynamicObject("position"));
        assertEquals(rule.getPkValue(), byPosition.getLeft());
    }

    @Test
    void onboardRewardOnlyWithinTheRuleJobLevelRange() {
        // The onboarding stage is created with the preset id from TSRBDPreDataEnum, and for it the
        // test expects points to depend on the job level of the candidate's offer.
        DynamicObject onboard = row("tsrbd_recrustgnew", "id", TSRBDPreDataEnum.RECRUSTGNEW_ONBOARD.getId(), "name", "入职");
        // The rule's range runs from sequence 1 to sequence 5, so high at 5 lies on the upper
        // bound and above at 6 lies just outside it.
        DynamicObject low = row("hbjm_joblevelhr", "sequence", 1);
        DynamicObject high = row("hbjm_joblevelhr", "sequence", 5);
        DynamicObject above = row("hbjm_joblevelhr", "sequence", 6);
        DynamicObject grade = row("hbjm_jobgradehr", "sequence", 1);
        // The points entry switches on the job-level check with the range low..high, and the rule
        // is saved again so the added entry is stored.
        DynamicObject points = rule.getDynamicObjectCollection("entryentity1").addNew();
        points.set("recrustgnew1", onboard);
        points.set("recrustatnew1", status);
        points.set("jobscmhrswitch1", true);
        points.set("lowjoblevel1", low);
        points.set("highjoblevel1", high);
        points.set("rewarditem1", "B");
        points.set("rewardval1", new BigDecimal("50"));
        Store.save(rule);
        long inRange = referral(onboard, status);
        long outOfRange = referral(onboard, status);
        // Both offers are valid and keyed by the application file's pk. The inRange offer is at
        // level 5 and is expected to earn points, while the outOfRange offer at level 6 is
        // expected to earn none.
        row("tso_offerbase", "appfile", appFileOf(inRange).getPkValue(), "isinvalid", false, "joblevel", high, "jobgrade", grade);
        row("tso_offerbase", "appfile", appFileOf(outOfRange).getPkValue(), "isinvalid", false, "joblevel", above, "jobgrade", grade);

        // Both files go through one call, and only inRange is expected to yield a detail row, with
        // 50 points and the high job level.
        RewardRuleService.getInstance().addRewardDetailByAppfile(new DynamicObject[]{appFileOf(inRange), appFileOf(outOfRange)});

        List<DynamicObject> details = Store.query("tspr_rrecord_detail");
        assertEquals(1, details.size());
        assertEquals(inRange, details.get(0).getLong("recommendrecprd.id"));
        assertEquals(50, details.get(0).getInt("detailpoint"));
        assertEquals(high.getPkValue(), details.get(0).getLong("joblevel"));
        assertEquals(50, Store.get("tsirp_intreco_record", inRange).getInt("totalpoint"));
    }

    @Test
    void manualGrantSetsTheGivenReward() {
        long record = referral(stage, status);
        // Rewards are generated before the manual grant, so the record already carries the 300
        // cost that the grant must keep.
        RewardRuleService.getInstance().addRewardDetailByAppfile(new DynamicObject[]{appFileOf(record)});
        Map<String, Object> grant = new HashMap<>();
        grant.put("reward", 300);
        // The grant carries a negative point value, and the assertions expect rewardpoint to read
        // back as 0 while reward and totalcost read back as 300.
        grant.put("rewardpoint", -1);
        grant.put("givestate", "A");

        IntrecoBusinessHelper.giveRewardByIds(new Object[]{record}, grant);

        DynamicObject given = IntrecoBusinessHelper.getIntrecoRecordDyById(record);
        assertEquals(300, given.getInt("reward"));
        assertEquals(300, given.getInt("totalcost"));
        assertEquals(0, given.getInt("rewardpoint"));
        assertEquals("A", given.getString("givestate"));
    }
}
