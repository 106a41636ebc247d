package kd.tsc.tsrbd.common.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for tsrbd's reward of a referral rule at a stage and status: the rule, its recruitment type,
 * the stage and status, the reward item ("A" money, "B" points), its value and currency. Read from a row
 * of the rule's process entry (entryentity: recrustgnew, recrustatnew, rewarditem, rewardval, currency) or
 * onboarding entry (entryentity1: the same fields ending in 1).
 */
public class RewardResult {

    private final long id;
    private final long recruTyp;
    private final Long recruStgNew;
    private final Long recruStatNew;
    private final String rewardItem;
    private final Number rewardVal;
    private final Long currencyId;

    private RewardResult(DynamicObject row, String suffix, long ruleId, long recruTypId) {
        this.id = ruleId;
        this.recruTyp = recruTypId;
        this.recruStgNew = row.getLong("recrustgnew" + suffix + ".id");
        this.recruStatNew = row.getLong("recrustatnew" + suffix + ".id");
        this.rewardItem = row.getString("rewarditem" + suffix);
        this.rewardVal = row.getBigDecimal("rewardval" + suffix);
        this.currencyId = row.getLong("currency" + suffix + ".id");
    }

    public static RewardResult rewardResultByOnBoard(DynamicObject onBoard, long ruleId, long recruTypId) {
        return new RewardResult(onBoard, "1", ruleId, recruTypId);
    }

    public static RewardResult rewardResultByProcess(DynamicObject process, long ruleId, long recruTypId) {
        return new RewardResult(process, "", ruleId, recruTypId);
    }

    public long getId() {
        return id;
    }

    public long getRecruTyp() {
        return recruTyp;
    }

    public Long getRecruStgNew() {
        return recruStgNew;
    }

    public Long getRecruStatNew() {
        return recruStatNew;
    }

    public String getRewardItem() {
        return rewardItem;
    }

    public Number getRewardVal() {
        return rewardVal;
    }

    public Long getCurrencyId() {
        return currencyId;
    }
}
