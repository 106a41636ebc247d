/*
 * Validates and prepares job-rank records tied to application files. Each verify method puts every
 * application id it sees into either the success list or the fail list of a HireVerifyResult, with
 * reason messages stored under the failing id. Job-rank records are copied into new
 * tspr_jobrankbillmodel bills with freshly generated ids. Completed bills are stamped and then
 * copied back onto the loaded tspr_jobrank records, which are normalised by the same position, job
 * and probation rules used on save. getSuccessJobRankForHireDomain fills target objects from each
 * application's successful job rank, then derives job classification fields from jobs fetched in
 * one query by getJobInfoByHireDy.
 */
package kd.tsc.tspr.business.domain.hire.jobrank;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.hire.common.HireDataHelper;
import kd.tsc.tspr.business.domain.hire.common.HireService;
import kd.tsc.tspr.common.constants.hire.HireInitDataConstants;
import kd.tsc.tspr.common.hire.HireVerifyResult;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 任职信息服务
 */
public class HireJobRankService {

    private static final Logger logger = LoggerFactory.getLogger(HireJobRankService.class);

    /**
     * Returns true only when the radio value is exactly "1". Null or any other value, such as "0",
     * means probation details are not needed, and convertProbationValSave then clears them.
     */
    public static boolean needForProbationInfo(String radioValue) {
        return HRStringUtils.equals(radioValue, "1");
    }

    /**
     * 版本校验
     * 传入时间与数据库中最新版本的修改时间都为空时放行，否则两者必须一致
     */
    public static HireVerifyResult verifyAppFileLinkJobRankVersion(Map<Long, Date> appFileIdAndJobRankModifyDate) {

        // A null map is treated as empty, so the method returns a result with no successes and no
        // failures instead of throwing.
        if (appFileIdAndJobRankModifyDate == null) {
            appFileIdAndJobRankModifyDate = Collections.emptyMap();
        }

        HireVerifyResult appFileResult = new HireVerifyResult();


        // Collects the keys so the latest versions for all applications are read in one call,
        // fetching only the modifytime column.
        List<Long> appFileIds = Lists.newArrayListWithExpectedSize(appFileIdAndJobRankModifyDate.size());
        appFileIdAndJobRankModifyDate.forEach((appFileId, time) -> {
            appFileIds.add(appFileId);
        });
        List<String> column = Lists.newArrayListWithExpectedSize(1);
        column.add("modifytime");
        // Maps an application id to its latest tspr_jobrank record. An application without such a
        // record has no entry and is looked up as null below.
        Map<Long, DynamicObject> appFileIdAndJobRankDyn =
                HireDataHelper.getLatestHireHireDynByAppFileId("tspr_jobrank", appFileIds, column);

        Iterator<Map.Entry<Long, Date>> it = appFileIdAndJobRankModifyDate.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Date> entry = it.next();
            Long appFileId = entry.getKey();
            Date verifyDate = entry.getValue();
            logger.info("HireJobRankService.verifyAppFileLinkJobRankVersion verify appFileId,verifyDate,{},{}", appFileId, verifyDate);
            DynamicObject jobRankDyn = appFileIdAndJobRankDyn.get(appFileId);

            // No expected time and no stored record count as matching versions.
            if (verifyDate == null && jobRankDyn == null) {
                appFileResult.getSuccessAppFileId().add(appFileId);
                logger.info("HireJobRankService.verifyAppFileLinkJobRankVersion  verifyDate and dbversion is null");
                continue;
            }
            // A missing side becomes 0 so the comparison still runs. For example, a supplied date
            // with no stored record compares its milliseconds against 0 and fails. A stored record
            // with a null supplied date fails the same way.
            Long verifyTimestamp = verifyDate == null ? 0 : verifyDate.getTime();
            Long jobRankModifyTime = jobRankDyn == null ? 0 : jobRankDyn.getDate("modifytime")
                    .getTime();

            logger.info("HireJobRankService.verifyAppFileLinkJobRankVersion " +
                    " verifyTimestamp , jobRankModifyTime:{},{}", verifyTimestamp, jobRankModifyTime);

            // The millisecond values must match exactly, so any later save of the record makes the
            // caller's copy stale. The application then fails with the data-version-changed
            // message.
            if (!verifyTimestamp.equals(jobRankModifyTime)) {
                appFileResult.getFailAppFileId().add(appFileId);
                appFileResult.getFailReason().put(appFileId, Lists.newArrayList(HireJobRankKDStringHelper.dataVersionChange()));
            } else {
                appFileResult.getSuccessAppFileId().add(appFileId);
            }
        }
        return appFileResult;
    }


    public static HireVerifyResult verifyAppFileJobRankStatus(List<DynamicObject> appFileDyns, Set<String> verifyStatus,
                                                              String tipMsg) {
        // An application passes only if its jobrankstatus string is in verifyStatus. Every other
        // application fails, with the caller-supplied tipMsg as its single reason.
        HireVerifyResult appFileResult = new HireVerifyResult();
        List<Long> appFileIds = Lists.newArrayListWithExpectedSize(appFileDyns.size());
        appFileDyns.forEach(appFileDyn -> {
            appFileIds.add(appFileDyn.getLong("id"));
        });

        for (DynamicObject appFileDyn : appFileDyns) {
            String jobRankStatus = appFileDyn.getString("jobrankstatus");
            Long appFileId = appFileDyn.getLong("id");
            if (!verifyStatus.contains(jobRankStatus)) {
                appFileResult.getFailAppFileId().add(appFileId);
                appFileResult.getFailReason().put(appFileId, Lists.newArrayList(tipMsg));
            } else {
                appFileResult.getSuccessAppFileId().add(appFileId);
            }
        }

        return appFileResult;
    }


    /**
     * 试用期校验
     */
    public static HireVerifyResult verifyProbation(List<DynamicObject> jobRankDyns) {
        // Only records whose isprobation is "1" are checked, in order: a zero count is tested
        // first, then the count range for the unit "M", "W" or "D". The first failing check adds
        // one reason and skips the rest. Records with any other isprobation value, and units other
        // than these three, pass without checks.
        HireVerifyResult appFileResult = new HireVerifyResult();

        for (DynamicObject jobRankDyn : jobRankDyns) {

            Long appFileId = jobRankDyn.getLong("appfile.id");

            Integer probationNum = jobRankDyn.getInt("probationnum");
            String probationType = jobRankDyn.getString("probationtype");//试用期单位
            String singleRadio = jobRankDyn.getString("isprobation");
            if (HRStringUtils.equals(singleRadio, "1")) {

                if (probationNum.equals(0)) {
                    appFileResult.getFailAppFileId().add(appFileId);
                    appFileResult.getFailReason().put(appFileId, Lists.newArrayList(HireJobRankKDStringHelper.probationVerify()));
                    continue;
                }

                // For example, unit "M" with count 7 fails here, because the upper bound passed to
                // inNumRange is 6.
                if ("M".equals(probationType)
                        && !HireService.inNumRange(1, 6, probationNum)) {
                    appFileResult.getFailAppFileId().add(appFileId);
                    appFileResult.getFailReason().put(appFileId, Lists.newArrayList(HireJobRankKDStringHelper.probationVerifyMonth()));
                    continue;
                }

                // The week and day upper bounds are read from HireInitDataConstants instead of
                // being fixed here.
                if ("W".equals(probationType)
                        && !HireService.inNumRange(1, HireInitDataConstants.getProbationnumWeekHeight(), probationNum)) {
                    appFileResult.getFailAppFileId().add(appFileId);
                    appFileResult.getFailReason().put(appFileId, Lists.newArrayList(HireJobRankKDStringHelper.probationVerifyWeek()));
                    continue;
                }

                if ("D".equals(probationType)
                        && !HireService.inNumRange(1, HireInitDataConstants.getProbationnumDayHeight(), probationNum)) {
                    appFileResult.getFailAppFileId().add(appFileId);
                    appFileResult.getFailReason().put(appFileId, Lists.newArrayList(HireJobRankKDStringHelper.probationVerifyDay()));
                    continue;
                }
            }

            // Reached by records that skip every check or pass them all.
            appFileResult.getSuccessAppFileId().add(appFileId);

        }
        return appFileResult;

    }


    /**
     * 选择的岗位只能与职位和组织对应
     */
    public static HireVerifyResult verifyPositionAndJob(List<DynamicObject> jobRankDyns) {
        HireVerifyResult appFileResult = new HireVerifyResult();

        for (DynamicObject jobRankDyn : jobRankDyns) {
            DynamicObject position = jobRankDyn.getDynamicObject("position");//关联标准岗位
            DynamicObject job = jobRankDyn.getDynamicObject("job");//职位
            Long appFileId = jobRankDyn.getLong("appfile.id");//申请
            DynamicObject deptDy = jobRankDyn.getDynamicObject("dept");
            List<String> failReasons = Lists.newArrayList();
            boolean passCheck = true;
            // With a position, the chosen job and dept are compared against the position's own job
            // and admin org. Without a position, both job and dept are required, and if both are
            // missing both reasons are reported together.
            if (position != null) {//选择了岗位
                passCheck = verifyJobAndDeptMatchPosition(position, job, deptDy, failReasons);
            } else {
                if (job == null) {
                    failReasons.add(HireJobRankKDStringHelper.positionAndJobAtLeastOne());
                    passCheck = false;
                }
                if (deptDy == null) {
                    failReasons.add(HireJobRankKDStringHelper.jobRankAdminOrgMustInput());
                    passCheck = false;
                }

            }
            // All reasons gathered for the record are stored as one list under its application id.
            if (!passCheck) {
                appFileResult.getFailAppFileId().add(appFileId);
                appFileResult.getFailReason().put(appFileId, failReasons);
            } else {
                appFileResult.getSuccessAppFileId().add(appFileId);
            }
        }
        return appFileResult;
    }

    /**
     * Compares ids only where both the position's value and the chosen value are present, so an
     * empty side never causes a failure. A job mismatch and an org mismatch can both be reported
     * in one call, appended to the caller's list.
     */
    private static boolean verifyJobAndDeptMatchPosition(DynamicObject position, DynamicObject job, DynamicObject deptDy,
                                                         List<String> failReasons) {
        DynamicObject jobFromPosition = position.getDynamicObject("job");
        DynamicObject adminFromPosition = position.getDynamicObject("adminorg");

        boolean passCheck = true;
        if (jobFromPosition != null && job != null) {
            if (jobFromPosition.getLong("id") != job.getLong("id")) {
                failReasons.add(HireJobRankKDStringHelper.linkPositionSelectJobError());
                passCheck = false;
            }
        }

        if (adminFromPosition != null && deptDy != null) {
            if (adminFromPosition.getLong("id") != deptDy.getLong("id")) {
                failReasons.add(HireJobRankKDStringHelper.linkPositionSelectAdminOrgError());
                passCheck = false;
            }
        }
        return passCheck;
    }

    /**
     * Builds one new bill per job-rank record by copying its fields. It then sets a fresh id, a
     * separately generated number as billno, the workflow flag and the source record's primary key
     * as jobrank. Null or empty input returns an empty list without calling the ORM. Each source
     * needs an appfile, whose name plus the task-name text becomes the bill name.
     */
    public static List<DynamicObject> convertJobRankToJobRankBill(List<DynamicObject> jobRanks) {

        if (jobRanks == null || jobRanks.isEmpty()) {
            return Collections.emptyList();
        }

        List<DynamicObject> jobRankBills = Lists.newArrayListWithExpectedSize(jobRanks.size());
        HRBaseServiceHelper jobRankBillService = new HRBaseServiceHelper("tspr_jobrankbillmodel");
        // Two id batches of the same size are drawn. Index i of each batch goes to record i, so
        // the id and the bill number of one bill are generated independently.
        long[] genLongIds = ORM.create().genLongIds("tspr_jobrankbillmodel", jobRanks.size());

        long[] genLongIdsForBillNo = ORM.create()
                .genLongIds("tspr_jobrankbillmodel", jobRanks.size());

        for (int i = 0; i < jobRanks.size(); i++) {

            DynamicObject jobRank = jobRanks.get(i);
            DynamicObject jobRankBill = jobRankBillService.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(jobRank, jobRankBill);
            // Setting id after the copy makes the bill keep the generated id, whatever the copy
            // wrote.
            jobRankBill.set("id", genLongIds[i]);

            jobRankBill.set("billno", genLongIdsForBillNo[i]);
            jobRankBill.set("isexistsworkflow", Boolean.TRUE);

            jobRankBill.set("jobrank", jobRank.getPkValue());
            String billName = HireJobRankKDStringHelper.jobRankTaskName();

            DynamicObject appFileDyn = jobRank.getDynamicObject("appfile");

            jobRankBill.set("name", appFileDyn.getString("name") + billName);

            jobRankBills.add(jobRankBill);

        }
        return jobRankBills;
    }


    /**
     * Returns the application ids that occur more than once, each reported once. For example, ids
     * [5, 7, 5, 5] give {5}.
     */
    public static Set<Long> repeatAppFileId(List<DynamicObject> jobRankDyns) {
        Set<Long> repeatAppFileId = Sets.newHashSetWithExpectedSize(jobRankDyns.size());
        Set<Long> appFileIds = Sets.newHashSetWithExpectedSize(jobRankDyns.size());

        for (DynamicObject jobRankDyn : jobRankDyns) {
            Long appFileId = jobRankDyn.getLong("appfile.id");
            if (appFileIds.contains(appFileId)) {
                repeatAppFileId.add(appFileId);
            } else {
                appFileIds.add(appFileId);
            }
        }

        return repeatAppFileId;
    }


    public static void convertProbationValSave(DynamicObject jobRank) {

        // Probation type and count are cleared unless isprobation is "1", so records that need no
        // probation are saved without leftover probation values.
        String singleRadio = jobRank.getString("isprobation");
        Boolean visibleForProbationInfo =
                HireJobRankService.needForProbationInfo(singleRadio);

        if (!visibleForProbationInfo) {
            jobRank.set("probationtype", null);
            jobRank.set("probationnum", null);
        }
    }

    public static void convertPositionAndJobValSave(DynamicObject jobRank) {
        // Without a position nothing changes. With one, dept is cleared if the entity has that
        // field, and job is also cleared when the position's job id is neither null nor 0.
        DynamicObject position = jobRank.getDynamicObject("position");
        //任职岗位关联了职位时，不保存所选职位；否则保存任职信息里所选择的职位

        boolean needSaveJobMsg = true;
        if (position != null) { //有任职岗位时才处理
            // The entity's field names let setValIfDyExistName skip entities that have no dept
            // field.
            Set<String> allFields = EntityMetadataCache.getDataEntityType(jobRank.getDataEntityType()
                    .getName()).getAllFields().keySet();
            Long jobIdFromPosition = HistoryEntityUtils.getDynamicObjectFieldId(position, "job");
            if (jobIdFromPosition != null && !jobIdFromPosition.equals(0L)) {
                needSaveJobMsg = false;
            }

            //清空部门的值，只有具有此字段时才设置
            HireService.setValIfDyExistName(jobRank, "dept", null, allFields);
        }

        logger.info("HireJobRankService.convertPositionAndJobValSave position is link job:{}", needSaveJobMsg);

        if (!needSaveJobMsg) {
            jobRank.set("job", null);
        }
    }


    /**
     * Marks every bill as handled by the current user, using one timestamp for all bills, and sets
     * handlestatus to "S". All bills are then passed to copyHireSalaryExptValToHireDyn with the
     * configured uncopied values and an empty map.
     */
    public static void updateJobRankBillInfoForComplete(DynamicObject[] jobRankBills) {
        Long userId = TSCRequestContext.getUserId();
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());

        for (DynamicObject jobRankBill : jobRankBills) {
            jobRankBill.set("handler", userId);
            jobRankBill.set("handletime", now);
            jobRankBill.set("modifier", userId);
            jobRankBill.set("modifytime", now);
            jobRankBill.set("handlestatus", "S");


            //不试用期
            String singleRadio = jobRankBill.getString("isprobation");
            // Only the exact value "0" clears the fields here, so a null isprobation keeps them.
            // convertProbationValSave instead clears for anything other than "1".
            if (HRStringUtils.equals(singleRadio, "0")) {
                jobRankBill.set("probationnum", null);
                jobRankBill.set("probationtype", null);
            }
        }
        HireService.copyHireSalaryExptValToHireDyn(Lists.newArrayList(jobRankBills),
                HireInitDataConstants.getSalaryexptUnCopyVal(), Collections.emptyMap());

    }


    public static DynamicObject[] getUpdateJobRankBaseByJobRankBill(DynamicObject[] jobRankBills,
                                                                    Set<String> ignoreKeys, Map<String, String> transKeyMap) {
        // One tspr_jobrank id is taken per bill, from its jobrank field, so all records load in a
        // single call. The returned records are not saved here.
        Long[] jobRankBaseIds = new Long[jobRankBills.length];
        for (int i = 0; i < jobRankBills.length; i++) {
            jobRankBaseIds[i] = HistoryEntityUtils.getDynamicObjectFieldId(jobRankBills[i], "jobrank");
        }

        DynamicObject[] jobRankBaseDys =
                ServiceHelperCache.getHrBaseServiceHelper("tspr_jobrank").loadDynamicObjectArray(jobRankBaseIds);

        //单据与基础数据关联了同一申请时才复制
        for (DynamicObject jobRankBill : jobRankBills) {
            Long appFileIdBill = HistoryEntityUtils.getDynamicObjectFieldId(jobRankBill, "appfile");
            for (DynamicObject jobRankBaseDy : jobRankBaseDys) {
                Long appFileIdBase = HistoryEntityUtils.getDynamicObjectFieldId(jobRankBaseDy, "appfile");
                // Zero ids are excluded so records without an application are never paired. The
                // nested loop compares every bill with every loaded record; for example, 3 bills
                // and 3 records make 9 comparisons.
                if (appFileIdBill != 0 && appFileIdBase != 0 && appFileIdBill.equals(appFileIdBase)) {
                    HRDynamicObjectUtils.copy(jobRankBill, jobRankBaseDy, ignoreKeys, transKeyMap);
                }
            }
        }
        //处理岗位、职位及试用期字段
        for (DynamicObject jobRankBaseDy : jobRankBaseDys) {
            // Normalising after the copy clears values that came from the bill by the same rules
            // as a normal save.
            HireJobRankService.convertPositionAndJobValSave(jobRankBaseDy);
            HireJobRankService.convertProbationValSave(jobRankBaseDy);
        }
        return jobRankBaseDys;
    }


    public static void initPositionAndJobInfoModelByHireDyn(List<DynamicObject> hireDyns) {

        // Dept comes from the position's admin org, and the job classification fields come from
        // the job. All jobs are fetched together before the loop.
        if (hireDyns == null || hireDyns.isEmpty()) {
            return;
        }

        Map<Long, DynamicObject> jobInfo = getJobInfoByHireDy(hireDyns);

        for (DynamicObject hireDyn : hireDyns) {
            if (hireDyn == null) {
                continue;
            }

            // The field set is read per record, because the objects in the list may have different
            // entity types.
            Set<String> allFields = EntityMetadataCache.getDataEntityType(hireDyn.getDataEntityType()
                    .getName()).getAllFields().keySet();

            DynamicObject positionDyn = hireDyn.getDynamicObject("position");
            if (positionDyn != null) {
                logger.info("HireJobRankService.initPositionAndJobInfoModelByHireDyn position is not null:");
                HireService.setValIfDyExistName(hireDyn, "dept", positionDyn.getDynamicObject("adminorg"),
                        allFields);
            }

            // The job is taken from the position when the position has a non-zero job id,
            // otherwise from the record's own job field. For example, a position with job 12 uses
            // 12 even if the record chose another job.
            Long jobId = positionDyn == null ? Long.valueOf(0L) : HistoryEntityUtils.getDynamicObjectFieldId(positionDyn, "job");
            logger.info("HireJobRankService.initPositionAndJobInfoModelByHireDyn position is link job:{}",
                    !jobId.equals(0L));
            jobId = jobId.equals(0L) ? HistoryEntityUtils.getDynamicObjectFieldId(hireDyn, "job") :
                    jobId;

            // An id not found in the prefetched map, including 0, leaves the job and
            // classification fields unchanged.
            DynamicObject jobDy = jobInfo.get(jobId);
            if (jobDy != null) {
                HireService.setValIfDyExistName(hireDyn, "job", jobDy, allFields);
                HireService.setValIfDyExistName(hireDyn, "jobscm", jobDy.getDynamicObject("jobscm"),
                        allFields);
                HireService.setValIfDyExistName(hireDyn, "jobseq", jobDy.getDynamicObject("jobseq"),
                        allFields);
                HireService.setValIfDyExistName(hireDyn, "jobfamily", jobDy.getDynamicObject("jobfamily"),
                        allFields);
                HireService.setValIfDyExistName(hireDyn, "jobclass", jobDy.getDynamicObject("jobclass"),
                        allFields);
            }
        }

    }

    /**
     * 一次性查询出职位的信息，减少查询次数
     */
    public static Map<Long, DynamicObject> getJobInfoByHireDy(List<DynamicObject> hireDys) {
        if (hireDys == null || hireDys.isEmpty()) {
            return Collections.emptyMap();
        }

        // Gathers both the record's own job id and its position's job id, so every id that
        // initPositionAndJobInfoModelByHireDyn may look up is fetched. Duplicates and zeros go
        // into the in filter as collected.
        List<Long> jobId = Lists.newArrayListWithExpectedSize(hireDys.size());
        for (DynamicObject hireDyn : hireDys) {
            jobId.add(HistoryEntityUtils.getDynamicObjectFieldId(hireDyn, "job"));
            DynamicObject position = hireDyn.getDynamicObject("position");
            if (position != null) {
                jobId.add(HistoryEntityUtils.getDynamicObjectFieldId(position, "job"));
            }
        }
        HRBaseServiceHelper dbServiceHbssJob = new HRBaseServiceHelper("hbjm_jobhr");
        // Only the four classification columns are requested. Each result's id is then read to key
        // the map.
        DynamicObject[] jobDyns = dbServiceHbssJob.query("jobscm,jobclass,jobfamily,jobseq",
                new QFilter("id", "in", jobId).toArray());

        Map<Long, DynamicObject> jobIdAndDynMap =
                Maps.newHashMapWithExpectedSize(jobDyns.length);

        for (DynamicObject jobDyn : jobDyns) {
            jobIdAndDynMap.put(jobDyn.getLong("id"), jobDyn);
        }

        return jobIdAndDynMap;

    }

    public static Map<Long, Boolean> getSuccessJobRankForHireDomain(List<DynamicObject> targetDys,
                                                                    Set<String> ignoreKey, Map<String, String> transKey) {
        // For each target, the successful tspr_jobrank record of its application is copied onto
        // it. When none exists, an empty new record with probationtype "M" is copied instead. The
        // result maps each application id to whether a real record was found.
        Map<Long, Boolean> existJobRank = Maps.newHashMapWithExpectedSize(targetDys.size());

        List<Long> appFileIds = Lists.newArrayListWithExpectedSize(targetDys.size());
        for (DynamicObject targetDy : targetDys) {
            appFileIds.add(HistoryEntityUtils.getDynamicObjectFieldId(targetDy, "appfile"));
        }

        Map<Long, DynamicObject> successHireDyn =
                HireDataHelper.getSuccessHireDyn("tspr_jobrank", appFileIds);

        HRBaseServiceHelper jobRankService = ServiceHelperCache.getHrBaseServiceHelper("tspr_jobrank");
        for (DynamicObject targetDy : targetDys) {
            Long appFileId = HistoryEntityUtils.getDynamicObjectFieldId(targetDy, "appfile");

            DynamicObject jobRankDy = successHireDyn.get(appFileId);
            // Set to TRUE first, and changed to FALSE only when no successful record exists.
            existJobRank.put(appFileId, Boolean.TRUE);
            if (jobRankDy == null) {
                jobRankDy = jobRankService.generateEmptyDynamicObject();
                jobRankDy.set("probationtype", "M");
                logger.info("HireJobRankService.getSuccessJobRankForHireDomain generateEmptyDynamicObject");
                existJobRank.put(appFileId, Boolean.FALSE);
            }
            HRDynamicObjectUtils.copy(jobRankDy, targetDy, ignoreKey, transKey);
        }

        // Runs after all copies, so a count of 0, such as the one from the empty default record,
        // is stored as null.
        for (DynamicObject targetDy : targetDys) {
            //试用期时长为0时置空
            Long num = targetDy.getLong("probationnum");
            num = num == 0 ? null : num;
            targetDy.set("probationnum", num);
        }

        // Job and dept are derived from the copied position and job values, so this call must
        // follow the copy.
        HireJobRankService.initPositionAndJobInfoModelByHireDyn(Lists.newArrayList(targetDys));
        return existJobRank;
    }
}
