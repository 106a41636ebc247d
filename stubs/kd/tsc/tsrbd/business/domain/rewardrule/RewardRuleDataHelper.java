package kd.tsc.tsrbd.business.domain.rewardrule;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;

/**
 * Stand-in for tsrbd's referral reward rules: {@code tsrbd_rewardrule} rows (recrutyp, entries entryentity,
 * entryentity1, entryentity2). An onboarding reward row limits job level and grade by the sequence of the
 * job level (hbjm_joblevelhr) and grade (hbjm_jobgradehr) rows between lowjoblevel1 and highjoblevel1,
 * lowjobgrade1 and highjobgrade1.
 */
public class RewardRuleDataHelper {

    private static final RewardRuleDataHelper INSTANCE = new RewardRuleDataHelper();

    public static RewardRuleDataHelper getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] queryRewardRuleByIds(List<Long> ids) {
        return Store.query("tsrbd_rewardrule", new QFilter("id", "in", ids)).toArray(new DynamicObject[0]);
    }

    public boolean jobLeveAndGradeWithin(DynamicObject onBoard, Long levelId, Long gradeId,
                                         ThreeTuple<DynamicObject[], DynamicObject[], DynamicObject[]> jobLevelAndGrade) {
        return within(find(jobLevelAndGrade.item2, levelId), onBoard.getDynamicObject("lowjoblevel1"), onBoard.getDynamicObject("highjoblevel1"))
                && within(find(jobLevelAndGrade.item3, gradeId), onBoard.getDynamicObject("lowjobgrade1"), onBoard.getDynamicObject("highjobgrade1"));
    }

    private static DynamicObject find(DynamicObject[] rows, Long id) {
        return Arrays.stream(rows).filter(row -> row.getLong("id") == id).findFirst().orElse(null);
    }

    private static boolean within(DynamicObject value, DynamicObject low, DynamicObject high) {
        return value != null && (low == null || value.getInt("sequence") >= low.getInt("sequence"))
                && (high == null || value.getInt("sequence") <= high.getInt("sequence"));
    }
}
