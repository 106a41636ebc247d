/*
 * Creates reward detail rows for referred candidates when they reach a recruitment stage and
 * status, and adds each reward to the totals on the candidate's referral record.
 * addRewardDetailByAppfile runs the flow: it pairs candidates with referral records, drops
 * candidates that already have a detail for their current stage and status, loads the reward rules
 * named in each record's manageinfo, and picks a matching rule entry. Candidates at the onboarding
 * stage use a separate entry set, which can also check the job level and grade that a dispatch
 * service call returns from offer data. New details and updated referral records are saved in two
 * batches. getRewardResultByPos separately finds a rule entry from a position's management info by
 * recruitment process.
 */
package kd.tsc.tspr.business.domain.intreco.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.position.service.PositionManageServiceHelper;
import kd.tsc.tsrbd.business.domain.rewardrule.RewardRuleDataHelper;
import kd.tsc.tsrbd.common.entity.RewardResult;
import kd.tsc.tsrbd.common.enums.TSRBDPreDataEnum;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 奖励规则操作
 *
 */
public class RewardRuleService {

    private static final String MODULE = RewardRuleService.class.getName();

    /**
     * The constructor is private, so the instance held by RewardRuleServiceHolder is the only one
     * and getInstance is the only way to reach it.
     */
    private RewardRuleService() {
    }

    /**
     * Both helpers are fetched once and shared by every caller of the single service instance.
     */
    private RewardRuleDataHelper rewardRuleDataService = RewardRuleDataHelper.getInstance();
    private RRecordDetailHelper rRecordDetailHelper = RRecordDetailHelper.getInstance();

    private static class RewardRuleServiceHolder {
        /**
         * The JVM initializes this holder class on the first getInstance call, so the instance is
         * created lazily, and class initialization guarantees it is created once even under
         * concurrent calls.
         */
        private static final RewardRuleService REWARD_RULE_SERVICE = new RewardRuleService();
    }

    public static RewardRuleService getInstance() {
        return RewardRuleServiceHolder.REWARD_RULE_SERVICE;
    }

    /**
     * 基于候选人生成奖励明细
     *
     * @param appFiles 候选人
     */
    public void addRewardDetailByAppfile(DynamicObject[] appFiles) {
        // 查询所有有推荐记录的候选人
        DynamicObject[] recommendRecords = RecommendRecordHelper.queryByAppfileId(appFiles);
        // No candidate in the batch has a referral record, so nothing is created or saved.
        if (HRObjectUtils.isEmpty(recommendRecords)) {
            return;
        }
        // 过滤有推荐记录的候选人
        Pair<List<DynamicObject>, Map<Long, DynamicObject>> filterAppFiles = filterHasRecommendAppFile(appFiles, recommendRecords);

        // 有推荐记录的候选人
        List<DynamicObject> intrecoAppFiles = filterAppFiles.getLeft();
        // Referral records exist, but none of them point to a candidate in the given array.
        if (CollectionUtils.isEmpty(intrecoAppFiles)) {
            return;
        }
        // 候选人+推荐数据
        Map<Long, DynamicObject> appFileMappingRecommend = filterAppFiles.getRight();
        // 过滤出无当前推荐阶段+推荐状态的候选人
        List<DynamicObject> hasNoRDetailAppFiles = filterHasRecordDetailAppFile(intrecoAppFiles, appFileMappingRecommend);
        // Every remaining candidate already has a detail for its current stage and status, so
        // running the same stage again creates no duplicate rewards.
        if (CollectionUtils.isEmpty(hasNoRDetailAppFiles)) {
            return;
        }
        // 是否入职阶段数据
        Object stage = hasNoRDetailAppFiles.get(0).get("recrustg");
        // 候选人对应offer信息
        // 候选人id => 级别、职等id的映射
        Map<Long, Map<String, Object>> offerMapping = Maps.newHashMapWithExpectedSize(hasNoRDetailAppFiles.size());
        // 是否是入职阶段
        boolean isOnBoard = isOnboardData(stage);
        // Offer data is needed only at the onboarding stage, and the whole batch is treated as one
        // stage taken from the first candidate. Otherwise offerMapping stays an empty map.
        if (isOnBoard) {
            // The remote offer service takes candidate ids as strings. Its result is used as a map
            // from candidate id to a map holding joblevel, jobgrade and jobscm ids.
            List<String> reqOfferAppFileIds = hasNoRDetailAppFiles.stream().map(af -> String.valueOf(af.getLong("id"))).collect(Collectors.toList());
            offerMapping = (Map<Long, Map<String, Object>>) DispatchServiceHelper.invokeBizService("tsc",
                    "tso", "offerBaseServiceApi", "getOfferJobInfoBatch", new Object[]{reqOfferAppFileIds});
        }

        // 有推荐明细的rewardruleid
        List<Long> rewardRuleIds = appFileMappingRecommend.values().stream().map(recommend -> recommend.getDynamicObject("manageinfo").getLong("rewardrule.id")).collect(Collectors.toList());
        // 查询奖励规则
        DynamicObject[] rewardRules = rewardRuleDataService.queryRewardRuleByIds(rewardRuleIds);
        // None of the referenced rule ids resolved to a rule, so no candidate can be matched.
        if (ArrayUtils.isEmpty(rewardRules)) {
            return;
        }
        // 当前的候选人有无奖励规则
        Map<Long, RewardResult> appFileMapReward = mapAppFileToRewardRule(rewardRules, hasNoRDetailAppFiles, offerMapping, appFileMappingRecommend, isOnBoard);

        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(appFileMapReward.size());

        List<DynamicObject> recommendRecordList = Lists.newArrayListWithExpectedSize(appFileMapReward.size());
        // A candidate whose stage and status matched no rule entry maps to null and is skipped. A
        // candidate whose rule failed to load is not in the map at all.
        for (Map.Entry<Long, RewardResult> rewardProcessEntry : appFileMapReward.entrySet()) {
            Long appFileId = rewardProcessEntry.getKey();
            RewardResult rewardResult = rewardProcessEntry.getValue();
            if (null == rewardResult) {
                continue;
            }
            DynamicObject recommendRecord = appFileMappingRecommend.get(appFileId);
            // The referral record is changed in place by updateTotalAmount, so the same object
            // collected here is the one saved later with its new totals.
            result.add(setValueToDetail(recommendRecord, rewardResult, offerMapping, isOnBoard));
            recommendRecordList.add(updateTotalAmount(recommendRecord, rewardResult));
        }
        if (CollectionUtils.isNotEmpty(result)) {
            // Details are saved before the referral totals. If the second save fails, the details
            // stay saved while the totals do not.
            rRecordDetailHelper.save(result.toArray(new DynamicObject[result.size()]));
        }
        if (CollectionUtils.isNotEmpty(recommendRecordList)) {
            // 更新总收益数据
            RecommendRecordHelper.save(recommendRecordList);
        }
    }

    /**
     * 该变推荐记录中的总收益数据
     *
     * @param recommendRecord 推荐记录
     * @param rewardResult    奖励规则
     * @return 推荐记录
     */
    private DynamicObject updateTotalAmount(DynamicObject recommendRecord, RewardResult rewardResult) {
        // The running totals are read as ints, so fractional parts of stored values are dropped
        // before the new reward is added.
        int totalcost = recommendRecord.getInt("totalcost");
        int totalpoint = recommendRecord.getInt("totalpoint");
        if (!HRObjectUtils.isEmpty(rewardResult)) {
            String item = rewardResult.getRewardItem();
            // Reward item "A" adds to totalcost and replaces rewardcurrency with this result's
            // currency. Item "B" adds to totalpoint. intValue truncates the value: a reward of
            // 150.75 adds 150.
            if (HRStringUtils.equals(item, "A")) {
                totalcost += rewardResult.getRewardVal().intValue();
                recommendRecord.set("rewardcurrency", rewardResult.getCurrencyId());
            } else if (HRStringUtils.equals(item, "B")) {
                totalpoint += rewardResult.getRewardVal().intValue();
            }
            int reward = recommendRecord.getInt("reward");
            int rewardpoint = recommendRecord.getInt("rewardpoint");
            // givestate compares the recorded reward and rewardpoint with the new totals. It is A
            // when both equal their totals, B when both are zero, and C otherwise. The checks run
            // in that order, so zero recorded against zero totals gives A. Example: reward 100
            // against totalcost 200, with both point values 0, gives C.
            if (reward == totalcost && rewardpoint == totalpoint) {
                recommendRecord.set("givestate", "A");
            } else if (reward == 0 && rewardpoint == 0) {
                recommendRecord.set("givestate", "B");
            } else {
                recommendRecord.set("givestate", "C");
            }
            recommendRecord.set("totalcost", totalcost);
            recommendRecord.set("totalpoint", totalpoint);
        }
        return recommendRecord;
    }

    /**
     * 过滤出无当前推荐阶段与推荐状态对应的奖励明细
     *
     * @param intrecoAppFiles          有推荐的候选人
     * @param appFileMappingRecommend  候选人映射推荐记录主表
     * @return 无当前推荐阶段与推荐状态对应的奖励明细的候选人
     */
    private List<DynamicObject> filterHasRecordDetailAppFile(List<DynamicObject> intrecoAppFiles,
                                                             Map<Long, DynamicObject> appFileMappingRecommend) {
        // 所有候选人的阶段与状态相同，直接取第一个候选人的阶段为当前阶段
        long stageId = getId(intrecoAppFiles.get(0).get("recrustg"));
        long statusId = getId(intrecoAppFiles.get(0).get("recrustat"));
        // recrustg and recrustat may hold a loaded object or a raw id, and getId accepts either.
        DynamicObject[] recordDetails = rRecordDetailHelper.queryByStageStatus(intrecoAppFiles, appFileMappingRecommend, stageId, statusId);
        // 已生成过当前阶段与推荐状态的候选人id
        Map<Long, DynamicObject> appFileMappingRecordDetails = Arrays.stream(recordDetails).collect(HashMap::new, (map, rd) -> map.put(rd.getLong("recommendrecprd.canappfile.id"), rd), HashMap::putAll);
        // 过滤掉已生成明细的候选人
        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(intrecoAppFiles.size());
        for (DynamicObject appFile : intrecoAppFiles) {
            DynamicObject recordDetail = appFileMappingRecordDetails.get(appFile.getLong("id"));
            // A candidate counts as already rewarded only if the query returned a detail for its
            // id at this stage and status.
            if (HRObjectUtils.isEmpty(recordDetail)) {
                result.add(appFile);
            }
        }
        return result;
    }

    /**
     * 候选人对应奖励规则
     *
     * @param rewardRules          奖励规则
     * @param hasNoRDetailAppFiles 有推荐信息的候选人
     * @param appFileMappingOffer  候选人对应的offer职级、职等(入职环节使用)
     * @param appFileMappingRecommend 候选人对应推荐记录主表
     * @param isOnBoard            是否是入职环节
     * @return 候选人对应RewardRule结果
     */
    private Map<Long, RewardResult> mapAppFileToRewardRule(DynamicObject[] rewardRules,
                                                           List<DynamicObject> hasNoRDetailAppFiles,
                                                           Map<Long, Map<String, Object>> appFileMappingOffer,
                                                           Map<Long, DynamicObject> appFileMappingRecommend,
                                                           boolean isOnBoard) {
        int size = hasNoRDetailAppFiles.size();
        // Rules are indexed by id so each candidate can look up its rule directly. A duplicate id
        // keeps the later rule.
        Map<Long, DynamicObject> rewardRuleOfId = Arrays.stream(rewardRules).collect(HashMap::new, (map, rr) -> map.put(rr.getLong("id"), rr), HashMap::putAll);
        Map<Long, RewardResult> result = Maps.newHashMapWithExpectedSize(size);
        // 职级、职等更新
        ThreeTuple<DynamicObject[], DynamicObject[], DynamicObject[]> jobLevelAndGrade = null;

        // 是否是入职阶段
        if (isOnBoard) {
            // Level, grade and job data are loaded once for the whole batch rather than once per
            // candidate.
            jobLevelAndGrade = getJobLevelAndGrade(appFileMappingOffer);
        }
        for (DynamicObject appFile : hasNoRDetailAppFiles) {
            long appFileId = appFile.getLong("id");
            // Every candidate here came from filterHasRecommendAppFile, so it always has a
            // referral record in the map.
            DynamicObject recommend = appFileMappingRecommend.get(appFileId);
            long rewardRuleId = recommend.getDynamicObject("manageinfo").getLong("rewardrule.id");
            DynamicObject rewardRule = rewardRuleOfId.get(rewardRuleId);
            // A candidate whose rule did not load gets no map entry at all, which differs from the
            // null entry stored when no rule entry matches.
            if (HRObjectUtils.isEmpty(rewardRule)) {
                continue;
            }
            // 候选人阶段
            Object stage = appFile.get("recrustg");
            // 候选人状态
            Object status = appFile.get("recrustat");
            RewardResult rewardProcess;
            // Onboarding uses the rule's entryentity1 rows together with the offer data. Every
            // other stage uses the entryentity rows, matched on stage and status only.
            if (isOnBoard) {
                DynamicObjectCollection onBoards = rewardRule.getDynamicObjectCollection("entryentity1");
                Map<String, Object> offerResult = appFileMappingOffer.get(appFileId);
                rewardProcess = getOnBoardBySta(onBoards, stage, status, rewardRule, offerResult, jobLevelAndGrade);
            } else {
                DynamicObjectCollection processes = rewardRule.getDynamicObjectCollection("entryentity");
                rewardProcess = getProcessBySta(processes, stage, status, rewardRule);
            }
            // rewardProcess may be null here, and the caller skips null values.
            result.put(appFileId, rewardProcess);
        }
        return result;
    }

    /**
     * 职级和职等id
     *
     * @param appFileMappingOffer 候选人id => 级别、职等id的映射
     * @return 级别、职等
     */
    private ThreeTuple<DynamicObject[], DynamicObject[], DynamicObject[]> getJobLevelAndGrade
    (Map<Long, Map<String, Object>> appFileMappingOffer) {
        // 职等id
        HRBaseServiceHelper gradeHelper = new HRBaseServiceHelper("hbjm_jobgradehr");
        // 级别id
        HRBaseServiceHelper levelHelper = new HRBaseServiceHelper("hbjm_joblevelhr");
        // 序列、职位
        HRBaseServiceHelper jobscmhrHelper = new HRBaseServiceHelper("hbjm_jobscmhr");

        Collection<Map<String, Object>> gradeAndLevels = appFileMappingOffer.values();
        List<Long> jobGradeIds = Lists.newArrayListWithExpectedSize(appFileMappingOffer.size());
        List<Long> jobLevelIds = Lists.newArrayListWithExpectedSize(appFileMappingOffer.size());
        List<Long> jobScmIds = Lists.newArrayListWithExpectedSize(appFileMappingOffer.size());
        // Null and zero ids are skipped, so they never reach the "in" filters below.
        for (Map<String, Object> gradeAndLevel : gradeAndLevels) {
            Long jobLevelId = (Long) gradeAndLevel.get("joblevel");
            Long jobGradeId = (Long) gradeAndLevel.get("jobgrade");
            Long jobScmId = (Long) gradeAndLevel.get("jobscm");
            if (null != jobGradeId && jobGradeId != 0L) {
                jobGradeIds.add(jobGradeId);
            }
            if (null != jobLevelId && jobLevelId != 0L) {
                jobLevelIds.add(jobLevelId);
            }
            if (null != jobScmId && jobScmId != 0L) {
                jobScmIds.add(jobScmId);
            }
        }
        // Each of the three tables is loaded in one query using the collected id list.
        DynamicObject[] jobGrades = gradeHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", jobGradeIds)});
        DynamicObject[] jobLevels = levelHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", jobLevelIds)});
        DynamicObject[] jobScmhrs = jobscmhrHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", jobScmIds)});
        // The tuple holds jobs first, then levels, then grades. This order must match how
        // jobLeveAndGradeWithin reads the tuple.
        return new ThreeTuple<>(jobScmhrs, jobLevels, jobGrades);
    }


    /**
     * 入职环节，根据阶段ID和状态ID，从入职环节奖励设置中，返回对应的设置
     *
     * @param onBoardCollection 入职环节奖励集合
     * @param stage             当前状态的阶段ID或者阶段对象
     * @param status            当前状态的状态ID或者阶段对象
     * @param rewardRule        当前状态的奖励
     * @param offerResult       offer中级别和职等
     * @param jobLevelAndGrade  系统中级别和职等
     * @return 入职环节奖励设置对应的实体
     */
    private RewardResult getOnBoardBySta(DynamicObjectCollection onBoardCollection, Object stage, Object status,
                                         DynamicObject rewardRule, Map<String, Object> offerResult,
                                         ThreeTuple<DynamicObject[], DynamicObject[], DynamicObject[]> jobLevelAndGrade) {

        long appFileStageId = getId(stage);
        long appFileStatusId = getId(status);

        // Entries are checked in collection order, and the first entry that matches both stage and
        // status and passes the level and grade check is used.
        for (DynamicObject onBoard : onBoardCollection) {
            long stat = onBoard.getLong("recrustatnew1.id");
            long stg = onBoard.getLong("recrustgnew1.id");
            boolean isMatch = false;
            // 阶段与状态匹配
            if (appFileStageId == stg && appFileStatusId == stat) {
                // 级别、职等是否限制
                boolean flag = onBoard.getBoolean("jobscmhrswitch1");
                // When jobscmhrswitch1 is on, the entry applies only if the offer's level and
                // grade pass the check in isMatchLevelAndGrade. When it is off, matching stage and
                // status is enough.
                if (flag) {
                    // 级别、职等要对应上
                    isMatch = isMatchLevelAndGrade(offerResult, jobLevelAndGrade, onBoard);
                } else {
                    isMatch = true;
                }
            }
            // 匹配
            if (isMatch) {
                // The result carries the entry along with the rule's id and recruitment type,
                // which later fill the detail's rewardrule and reccategory.
                return RewardResult.rewardResultByOnBoard(onBoard, rewardRule.getLong("id"), rewardRule
                        .getLong("recrutyp.id"));
            }
        }
        // No entry matched, so the candidate gets no reward at this step.
        return null;
    }

    private boolean isMatchLevelAndGrade(Map<String, Object> offerResult, ThreeTuple<DynamicObject[],
            DynamicObject[], DynamicObject[]> jobLevelAndGrade, DynamicObject onBoard) {
        boolean isMatch = false;
        // offerResult is null when the offer service returned nothing for the candidate.
        // MapUtils.isNotEmpty treats null as empty, so that case never matches.
        if (MapUtils.isNotEmpty(offerResult) && offerResult.containsKey("joblevel") && offerResult.containsKey("jobgrade")) {
            Long jobLevelId = (Long) offerResult.get("joblevel");
            Long jobGradeId = (Long) offerResult.get("jobgrade");

            // Both ids must be non-null and non-zero before the range check runs. The offer's
            // jobscm value is not used in this check.
            if (isValidData(jobLevelId, jobGradeId) && rewardRuleDataService.jobLeveAndGradeWithin(onBoard,
                    jobLevelId, jobGradeId, jobLevelAndGrade)) {
                isMatch = true;
            }
        }
        return isMatch;
    }

    private boolean isValidData(Long jobLevelId, Long jobGradeId) {
        return null != jobGradeId && jobGradeId != 0L && null != jobLevelId && jobLevelId != 0L;
    }

    /**
     * 根据阶段ID和状态ID，从中奖励设置中，返回对应的设置
     *
     * @param processCollection 奖励集合
     * @param stage             当前状态的阶段ID或者阶段对象
     * @param status            当前状态的状态ID或者阶段对象
     * @param rewardRule        当前状态的奖励
     * @return 奖励设置对应的实体
     */
    private RewardResult getProcessBySta(DynamicObjectCollection processCollection, Object stage, Object status,
                                         DynamicObject rewardRule) {
        long appFileStageId = getId(stage);
        long appFileStatusId = getId(status);

        // As in getOnBoardBySta, the first entry matching stage and status wins, and there is no
        // level or grade condition.
        for (DynamicObject process : processCollection) {
            long stat = process.getLong("recrustatnew.id");
            long stg = process.getLong("recrustgnew.id");
            if (appFileStageId == stg && appFileStatusId == stat) {
                return RewardResult.rewardResultByProcess(process, rewardRule.getLong("id"),
                        rewardRule.getLong("recrutyp.id"));
            }
        }
        return null;
    }

    /**
     * baseData must be either a DynamicObject, whose id is read, or a non-null Long. Any other
     * type causes a ClassCastException, and null causes a NullPointerException on unboxing.
     */
    private long getId(Object baseData) {
        long id;
        if (baseData instanceof DynamicObject) {
            id = ((DynamicObject) baseData).getLong("id");
        } else {
            id = (Long) baseData;
        }
        return id;
    }

    /**
     * 对候选人奖励进行赋值
     *
     * @param recommendRecord 推荐记录
     * @param rewardResult    奖励规则获取到的奖励意向
     * @param offerMapping    offer的级别、职等（入职环节使用）
     * @return 赋值后的奖励动态对象
     */
    private DynamicObject setValueToDetail(DynamicObject recommendRecord, RewardResult rewardResult,
                                           Map<Long, Map<String, Object>> offerMapping, boolean isOnBoard) {
        // The detail starts from the reward result and the referral record. Offer level and grade
        // are added only for onboarding.
        DynamicObject recordDetail = genRecordDetailByProcess(rewardResult, recommendRecord);
        if (isOnBoard) {
            // offerMapping is keyed by candidate id, which matches the referral record's
            // canappfile id. Without an offer entry, joblevel and jobgrade stay unset.
            Map<String, Object> value = offerMapping.get(recommendRecord.getLong("canappfile.id"));
            if (MapUtils.isNotEmpty(value)) {
                recordDetail.set("joblevel", value.get("joblevel"));
                recordDetail.set("jobgrade", value.get("jobgrade"));
            }
        }
        return recordDetail;
    }

    /**
     * 是否是入职阶段
     *
     * @param recrustg 当前阶段
     * @return T/F
     */
    private boolean isOnboardData(Object recrustg) {
        long stageId = getId(recrustg);
        // Only the preset onboarding stage id counts. Any other stage uses the regular entry set.
        if (TSRBDPreDataEnum.RECRUSTGNEW_ONBOARD.getId() == stageId) {
            return true;
        }
        return false;
    }

    /**
     * 过滤有推荐记录的候选人
     *
     * @param appFiles         待操作候选人
     * @param recommendRecords 推荐记录
     * @return pair, left => 有推荐记录的候选人 right => 候选人id映射的推荐记录
     */
    private Pair<List<DynamicObject>, Map<Long, DynamicObject>>
    filterHasRecommendAppFile(DynamicObject[] appFiles, DynamicObject[] recommendRecords) {
        // 有推荐记录的候选人
        List<DynamicObject> target = Lists.newArrayListWithExpectedSize(recommendRecords.length);
        Map<Long, DynamicObject> appFileMappingRecommend = Maps.newHashMapWithExpectedSize(recommendRecords.length);
        // Each referral record is matched to the first candidate with the same id. Two records for
        // one candidate add that candidate twice, and the map keeps the later record.
        for (DynamicObject recommendRecord : recommendRecords) {
            long appFileId = recommendRecord.getLong("canappfile.id");
            for (DynamicObject appFile : appFiles) {
                long id = appFile.getLong("id");
                if (id == appFileId) {
                    target.add(appFile);
                    appFileMappingRecommend.put(id, recommendRecord);
                    break;
                }
            }
        }
        return Pair.of(target, appFileMappingRecommend);
    }

    /**
     * 由奖励信息以及推荐记录生成奖励明细
     *
     * @param rewardProcess 奖励信息
     * @param recommend     推荐记录
     * @return 奖励明细
     */
    private DynamicObject genRecordDetailByProcess(RewardResult rewardProcess, DynamicObject recommend) {
        // The detail starts as a new empty object from the detail helper, so only the fields set
        // below are filled.
        DynamicObject recordDetail = rRecordDetailHelper.generateEmptyDynamicObject();
        recordDetail.set("recrustg", rewardProcess.getRecruStgNew());
        recordDetail.set("recrustat", rewardProcess.getRecruStatNew());
        String rewardType = rewardProcess.getRewardItem();
        recordDetail.set("rewardtype", rewardType);
        // Reward type A fills detailreward and detailcurrency, and type B fills detailpoint. This
        // matches the split in updateTotalAmount, so the detail and the totals stay consistent.
        if (HRStringUtils.equals(rewardType, "A")) {
            recordDetail.set("detailreward", rewardProcess.getRewardVal());
            recordDetail.set("detailcurrency", rewardProcess.getCurrencyId());
        } else if (HRStringUtils.equals(rewardType, "B")) {
            recordDetail.set("detailpoint", rewardProcess.getRewardVal());
        }
        // The detail links to the referral record by id, while manageinfo and position are copied
        // from the record itself.
        recordDetail.set("recommendrecprd", recommend.getLong("id"));
        recordDetail.set("manageinfo", recommend.getDynamicObject("manageinfo"));
        recordDetail.set("position", recommend.get("position"));
        // reccategory takes the recruitment type of the matched rule, not a value from the
        // referral record.
        recordDetail.set("reccategory", rewardProcess.getRecruTyp());
        recordDetail.set("rewardrule", rewardProcess.getId());
        return recordDetail;
    }

    /**
     * 获取奖励信息，通过榜单岗位获取对应的岗位拟化信息，从而在拟化信息中找到对应的奖励规则和流程
     *
     * @param position 榜单岗位
     * @return 规则ID以及流程实体
     */
    public Pair<Long, DynamicObject> getRewardResultByPos(DynamicObject position) {
        // 位置信息的岗位拟化
        DynamicObject manageInfo = PositionManageServiceHelper.getManageInfoByPositionBo(position.getLong("id"));
        // A position without management info yields null, the same result as when no entry
        // matches.
        if (HRObjectUtils.isEmpty(manageInfo)) {
            return null;
        }
        // 奖励规则
        DynamicObject rewardRule = manageInfo.getDynamicObject("rewardrule");
        if (!HRObjectUtils.isEmpty(rewardRule)) {
            DynamicObjectCollection rewardResults = rewardRule.getDynamicObjectCollection("entryentity2");
            // The management info's recruitment process decides which entryentity2 row applies.
            long posRecProcId = manageInfo.getLong("recruproc.id");
            // The first entryentity2 row whose rqmtproc equals the position's process is returned,
            // paired with the rule id.
            for (DynamicObject rewardResult : rewardResults) {
                long recProcId = rewardResult.getLong("rqmtproc.id");
                if (recProcId == posRecProcId) {
                    return Pair.of(rewardRule.getLong("id"), rewardResult);
                }
            }
        }
        // Null means either no rule is set or no entry matches the position's recruitment process.
        return null;
    }


}
