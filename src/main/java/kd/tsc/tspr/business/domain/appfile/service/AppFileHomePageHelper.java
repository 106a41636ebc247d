/*
 * Computes recruitment home-page figures for one recruitment process: count maps and candidate id
 * sets for the screening, interview, hiring and offer stages, each split into "begin", "in" and
 * "end" buckets. Each public entry point turns a time-range code into an optional start date
 * through DateUtils. It then builds QFilter arrays that combine a position-permission filter from
 * AppFilePositionHelper with the process id and, when a date exists, a lower time bound. With
 * these it queries application files, resume-filter records or interview arrangements. The count
 * methods and the id-set methods call the same filter builders, and the offer buckets are fetched
 * through a remote business-service call instead of a local query.
 */
package kd.tsc.tspr.business.domain.appfile.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.LocalDate;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tsrbd.common.enums.DatePeriodEnum;
import kd.tsc.tsrbd.common.utils.DateUtils;

/**
 * Description:
 * 投递简历相关计算
 */
public class AppFileHomePageHelper {

    private static final Log logger = LogFactory.getLog(AppFileHomePageHelper.class);

    /**
     * Shared helper for the tspr_appfile entity, used by the hiring methods; the screening methods
     * that read this entity build their own local helper instead.
     */
    private static final HRBaseServiceHelper APP_FILE_HELPER = new HRBaseServiceHelper("tspr_appfile");

    /**
     * Helper for interview-arrangement records, used to find which application files already
     * appear as interview candidates.
     */
    private static final HRBaseServiceHelper INTV_HELPER = new HRBaseServiceHelper("tspr_argintv");

    /**
     * Helper for resume-filter records, whose "appfile" field links each record back to an
     * application file.
     */
    private static final HRBaseServiceHelper FILTER_HELPER = new HRBaseServiceHelper("tspr_resumefilter");
    /**
     * 关联候选人字段
     */
    private static final String KEY_INTVCANDATE = "intvcandate.fbasedataid";
    /**
     * 安排面试-查询名单字段
     */
    private static final String INTV_SELECTPROPS = "intvcandate.fbasedataid,intvcandate.fbasedataid.intvprogress" +
            ",intvcandate.fbasedataid.intvevalresult,arrangeantime";
    /**
     * 安排面试-查询过滤名单字段
     */
    private static final String INTV_FILTER_PROPS = "intvcandate.fbasedataid.recruproc";

    /**
     * Key under which a candidate's interview progress is read from grouped rows and stored in the
     * maps built by getIntvAppFilesInfos; the code treats "A" as the in-progress bucket and "C" as
     * finished.
     */
    private static final String KEY_INTV_PROGRESS = "intvcandate.fbasedataid.intvprogress";

    /**
     * Key for the candidate's interview evaluation result; only "A" combined with progress "C"
     * puts a candidate in the finished / to-be-advanced bucket.
     */
    private static final String KEY_INTV_RESULT = "intvcandate.fbasedataid.intvevalresult";

    /**
     * Sort for the interview query: grouped by candidate, newest arrangement time first.
     */
    private static final String INTV_ORDER_PROPS = "intvcandate.fbasedataid,arrangeantime desc";

    /**
     * Process field on application files, used both as a filter field and as the left join column
     * matched against the process id.
     */
    private static final String POS_RECR = "recruproc";

    /**
     * Private constructor: the class is only used through its static methods.
     */
    private AppFileHomePageHelper() {

    }


    /**
     * 筛选的--筛选名单信息
     *
     * @param isRecruitMag    是否是招聘管理员
     * @param recruitProcId   招聘流程id
     * @param timeRangeType   时间范围类型
     * @param currentOrgId 当前组织id
     * @return 待筛选、已送筛、已反馈的数量
     */
    public static Map<String, Integer> getFilterCandidateData(boolean isRecruitMag,
                                                              Long recruitProcId,
                                                              String timeRangeType,
                                                              Long currentOrgId) {
        logger.info("getFilterCandidateData start {} {} {} {}",isRecruitMag,recruitProcId,timeRangeType,currentOrgId);

        Map<String, Integer> result = Maps.newHashMapWithExpectedSize(4);

        // Resolves the range code to a start date; when the result is null, every filter builder
        // below leaves out its time bound.
        LocalDate localDate = DateUtils.getByPeriod(DatePeriodEnum.getByCode(timeRangeType));

        HRBaseServiceHelper appFileHelper = new HRBaseServiceHelper("tspr_appfile");

        // Position permission, process id and, with a start date, createtime >= that date select
        // the candidate application files.
        QFilter[] qFilters = getTobeFilterWaitedQFilter(isRecruitMag, recruitProcId, localDate, currentOrgId);

        // Both data sets sit in one try-with-resources so they are closed even if the join or
        // count throws; rightJobDataSet holds the process's first-stage, first-status rows.
        try (DataSet dataSet = appFileHelper.queryDataSet(
                "AppFileDataHelper.getFilterCandidateData.p",
                //候选人id,需求阶段,职位状态
                "id,recrustg,recrustat,recruproc", qFilters);
             DataSet rightJobDataSet = getDataSetFirstStageAndStatusProc(recruitProcId)
        ) {

            // The inner join keeps only files whose process, stage and status all equal the first
            // stage and first status of the process; e.g. a file at stage S1 status J1 stays while
            // the process's first entry is S1/J1, and drops out once it moves to any other stage
            // or status.
            try (
                    DataSet t = dataSet.join(rightJobDataSet, JoinType.INNER)
                            .on("recruproc", "id")
                            .on("recrustg", "entryentity.rqmtstg")
                            .on("recrustat", "entryentity.subentryentity.jobstatus")
                            .select(new String[]{"id"}, new String[]{})
                            .finish()
            ) {
                // Counts distinct ids, so a file matched by several joined rows is still counted
                // once.
                int beginCount = t.count("id", true);
                //获取待筛选
                result.put("begin", beginCount);
            }


        }

        HRBaseServiceHelper filterHelper = new HRBaseServiceHelper("tspr_resumefilter");
        // qFilters is reassigned to the sent-for-screening conditions and reused below for the
        // feedback count, so "in" and "end" are drawn from the same resume-filter records.
        qFilters = getFilterSentQFilter(isRecruitMag, recruitProcId, localDate, currentOrgId);

        //获取已送筛
        try (DataSet dataSet = filterHelper.queryDataSet("AppFileDataHelper.getFilterCandidateData.f",
                "appfile", qFilters)) {
            // Distinct appfile count: several resume-filter records for one application file count
            // as one.
            int inCount = dataSet.count("appfile", true);
            result.put("in", inCount);
        }

        //已反馈
        List<Map<String, Object>> firstRowList = getFilterFinishedList(qFilters);
        // getFilterFinishedList keeps only each file's latest record, so a file counts as fed back
        // only when that latest status is "3", not when some older record had it.
        long endCount = firstRowList.stream().filter(stat -> "3".equals(stat.get("filterfeedbackstatus"))).count();
        result.put("end", (int) endCount);

        return result;
    }


    /**
     * 用户安排面试界面展示的名单信息
     *
     * @param isRecruitMag    true 是面试官 否 同事
     * @param recruitProcId   招聘流程id
     * @param timeRangeType   时间范围类型
     * @param currentOrgId 当前组织id
     * @return 待安排、进行中、已结束的数量
     */
    public static Map<String, Integer> getInterviewCandidateData(boolean isRecruitMag,
                                                                 Long recruitProcId,
                                                                 String timeRangeType,
                                                                 Long currentOrgId) {
        logger.info("getInterviewCandidateData {},{},{},{}",isRecruitMag,recruitProcId,timeRangeType,currentOrgId);

        Map<String, Integer> result = Maps.newHashMapWithExpectedSize(4);

        LocalDate localDate = DateUtils.getByPeriod(DatePeriodEnum.getByCode(timeRangeType));


        // Resume-filter records with conclusion "1" under the visible positions and this process;
        // one file can have several such records, so the set below removes repeats.
        DynamicObjectCollection appFiles = FILTER_HELPER
                .queryOriginalCollection("appfile",
                        getQFilterToBeArranged(isRecruitMag, recruitProcId, localDate,currentOrgId));


        Set<Long> appFileIds = appFiles
                .stream()
                .map(dy -> dy.getLong("appfile"))
                .collect(Collectors.toSet());


        //获取待安排

        logger.info("getInterviewCandidateData.appFileIds:{}", appFileIds);


        // Looks up which of those files already appear as interview candidates; the "in" condition
        // limits the rows to appFileIds.
        try (DataSet dataSet = INTV_HELPER.queryDataSet("AppFileDataHelper.getInterviewCandidateData.begin",
                "intvcandate.fbasedataid",
                new QFilter[]{new QFilter("intvcandate.fbasedataid", "in", appFileIds)})) {
            int interviewedCount = dataSet.count("intvcandate.fbasedataid", true);
            // The distinct interviewed ids are a subset of appFileIds, so the difference cannot go
            // negative; e.g. 10 passed files of which 4 already have an arrangement give begin =
            // 6.
            result.put("begin", appFileIds.size() - interviewedCount);
        }


        // Grouped candidate/progress/result triples taken from interview arrangements, filtered by
        // the candidate's position and the arrangement time rather than by the screening records
        // used for "begin".
        Set<Map<String, Object>> interviewerInfoSet = getIntvAppFilesInfos(isRecruitMag, recruitProcId,
                localDate, currentOrgId);

        //进行中
        long inCount = interviewerInfoSet.stream().
                filter(map -> "A".equals(map.get(KEY_INTV_PROGRESS)))
                .count();

        logger.info("getIntvAppFilesInfos.set:{}", interviewerInfoSet);

        result.put("in", (int) inCount);

        //已结束
        long endCount = interviewerInfoSet.stream()
                .filter(map -> "C".equals(map.get(KEY_INTV_PROGRESS)))
                .filter(map -> "A".equals(map.get(KEY_INTV_RESULT)))
                .count();


        result.put("end", (int) endCount);
        return result;
    }


    /**
     * 获取待通知面试候选人id列表
     *
     * @param isRecruitMag    true 是面试官 否 同事
     * @param recruitProcId   招聘流程id
     * @param timeRangeType   时间范围类型
     * @param orgId 当前组织id
     * @return 尚未安排面试的候选人id
     */
    public static Set<Long> queryTobeArrangedAppFileIdList(boolean isRecruitMag,
                                                           Long recruitProcId,
                                                           String timeRangeType,
                                                           Long orgId) {

        logger.info("queryTobeArrangedAppFileIdList start {} {} {}",isRecruitMag,recruitProcId,timeRangeType,orgId);


        LocalDate localDate = DateUtils.getByPeriod(DatePeriodEnum.getByCode(timeRangeType));

        // Same passed-screening selection as the "begin" interview count, but returning the ids
        // themselves.
        DynamicObjectCollection appFileDyos = FILTER_HELPER
                .queryOriginalCollection("appfile",
                        getQFilterToBeArranged(isRecruitMag, recruitProcId, localDate,orgId));


        //所有待安排面试的候选人
        Set<Long> appFileIds = appFileDyos
                .stream()
                .map(dy -> dy.getLong("appfile"))
                .collect(Collectors.toSet());


        // Each row is one interview-candidate link; removing its id leaves only passed files with
        // no arrangement, and repeated ids do no harm because removing an absent element changes
        // nothing.
        try (
                DataSet dataSet = INTV_HELPER.queryDataSet("AppFileDataHelper.getInterviewCandidateData.queryTobeArrangedAppFileIdList",
                        "intvcandate.fbasedataid",
                        new QFilter[]{new QFilter("intvcandate.fbasedataid", "in", appFileIds)})

        )
        {
            //去掉已安排过面试的候选人
            for (Row row : dataSet) {
                Long id = row.getLong("intvcandate.fbasedataid");
                appFileIds.remove(id);
            }
        }

        logger.debug("queryTobeArrangedAppFileIdList result {}", appFileIds);

        return appFileIds;
    }





    /**
     * Conditions for resume-filter records with feedback conclusion "1" under the visible
     * positions and the given process; the paths start from the resume-filter entity, so the
     * process is reached via appfile.recruproc, and createtime >= localDate is added only when
     * localDate is non-null.
     */
    private static QFilter[] getQFilterToBeArranged(boolean isRecruitMag,
                                                    Long recruitProcId,
                                                    LocalDate localDate,
                                                    Long orgId) {
        if (localDate != null) {
            return new QFilter[]{
                    //筛选人在招聘职位
                    AppFilePositionHelper.getPositionRightQFilter("recruitmentposition", isRecruitMag,orgId),
                    //在当前招聘流程下
                    new QFilter("appfile.recruproc",
                            "=", recruitProcId),
                    //在时间范围内
                    new QFilter("createtime", ">=",
                            localDate),
                    //已通过的筛选人
                    new QFilter("filterfeedbackconclusion", "=",
                            "1")
            };
        } else {
            return new QFilter[]{
                    //筛选人在招聘职位
                    AppFilePositionHelper.getPositionRightQFilter("recruitmentposition", isRecruitMag,orgId),
                    //在当前招聘流程下
                    new QFilter("appfile.recruproc",
                            "=", recruitProcId),
                    //已通过的筛选人
                    new QFilter("filterfeedbackconclusion", "=",
                            "1")
            };
        }
    }

    /**
     * 获取安排面试的候选人及其面试进度和面试结果
     *
     * @param isRecruitMag  -
     * @param recruitProcId -
     * @param localDate -
     * @param orgId  -
     * @return -
     */
    private static Set<Map<String, Object>> getIntvAppFilesInfos(boolean isRecruitMag,
                                                                 Long recruitProcId,
                                                                 LocalDate localDate,
                                                                 Long orgId) {
        // Selects interview arrangements whose candidate passes the position-permission filter and
        // belongs to the process; the candidate's position path is built from KEY_INTVCANDATE.
        HRBaseServiceHelper interViewHelper = new HRBaseServiceHelper("tspr_argintv");
        QFilter[] qfilters;
        // With a start date, only arrangements made on or after it are read.
        if (localDate != null) {
            qfilters = new QFilter[]{
                    AppFilePositionHelper.getPositionRightQFilter(KEY_INTVCANDATE + ".position", isRecruitMag,orgId),
                    new QFilter(INTV_FILTER_PROPS, "=", recruitProcId),
                    new QFilter("arrangeantime", ">=", localDate)
            };
        } else {
            qfilters = new QFilter[]{
                    AppFilePositionHelper.getPositionRightQFilter(KEY_INTVCANDATE + ".position", isRecruitMag,orgId),
                    new QFilter(INTV_FILTER_PROPS, "=", recruitProcId)
            };

        }

        // Grouping on candidate, progress and result collapses a candidate's many arrangement
        // rows; since progress and result are read through the candidate itself, a candidate
        // interviewed three times yields one triple. Both data sets close when the method returns.
        try (DataSet dataSet = interViewHelper.queryDataSet("AppFileDataHelper.getInterviewCandidateData.in", INTV_SELECTPROPS, qfilters, INTV_ORDER_PROPS);
             DataSet t = dataSet.groupBy(new String[]{"intvcandate.fbasedataid", "intvcandate.fbasedataid.intvprogress", "intvcandate.fbasedataid.intvevalresult"}).finish()) {
            Iterator<Row> rowIterator = t.iterator();
            Set<Map<String, Object>> resSet = Sets.newHashSet();
            while (rowIterator.hasNext()) {
                Row row = rowIterator.next();
                Long id = row.getLong(KEY_INTVCANDATE);


                // Each map stores the candidate id and its progress and result strings under the
                // same keys the callers filter on.
                Map<String, Object> objectMap = Maps.newHashMapWithExpectedSize(3);

                objectMap.put(KEY_INTVCANDATE, id);
                objectMap.put(KEY_INTV_PROGRESS, row.getString("intvcandate.fbasedataid.intvprogress"));
                objectMap.put(KEY_INTV_RESULT, row.getString("intvcandate.fbasedataid.intvevalresult"));

                // Maps with equal contents are equal, so the set also drops any repeated triple.
                resSet.add(objectMap);
            }
            return resSet;
        }
    }

    /**
     * 筛选的--待筛选的候选人列表
     *
     * @param isRecruitMag  -
     * @param recruitProcId -
     * @param timeRangeType   -
     * @param currentOrgId -
     * @return -
     */
    public static Set<Long> queryTobeFilterWaitedAppFileIdSet(boolean isRecruitMag,
                                                              Long recruitProcId,
                                                              String timeRangeType,
                                                              Long currentOrgId) {
        logger.info("queryTobeFilterWaitedAppFileIdSet start {} {} {} {}}",isRecruitMag,recruitProcId,timeRangeType,currentOrgId);

        Set<Long> appFileIdSet = Sets.newHashSet();

        LocalDate localDate = DateUtils.getByPeriod(DatePeriodEnum.getByCode(timeRangeType));

        HRBaseServiceHelper appFileHelper = new HRBaseServiceHelper("tspr_appfile");

        // Same conditions and the same first-stage join as the "begin" screening count, so this
        // set and that count describe the same files.
        QFilter[] qFilters = getTobeFilterWaitedQFilter(isRecruitMag, recruitProcId, localDate,currentOrgId);

        try (DataSet dataSet = appFileHelper.queryDataSet(
                "AppFileDataHelper.getFilterCandidateData.p",
                //候选人id,需求阶段,职位状态
                "id,recrustg,recrustat,recruproc", qFilters);
             DataSet rightJobDataSet = getDataSetFirstStageAndStatusProc(recruitProcId)
        ) {

            try (
                    DataSet t = dataSet.join(rightJobDataSet, JoinType.INNER)
                            .on("recruproc", "id")
                            .on("recrustg", "entryentity.rqmtstg")
                            .on("recrustat", "entryentity.subentryentity.jobstatus")
                            .select(new String[]{"id"}, new String[]{})
                            .finish()
            ) {
                // Collects the ids of the joined rows; the set ignores repeats just as the
                // distinct count does.
                t.forEach(row -> appFileIdSet.add(row.getLong("id")));
            }


        }


        return appFileIdSet;
    }

    /**
     * 查询招聘流程的第一个阶段及其第一个状态
     *
     * @param recruitProcId 招聘流程id
     * @return 招聘流程id、阶段、状态
     */
    public static DataSet getDataSetFirstStageAndStatusProc(Long recruitProcId) {
        // Returns an open DataSet that the caller owns and must close, as both callers here do
        // with try-with-resources. The seq = 1 conditions on the stage entry and its sub-entry
        // restrict rows to the first stage and that stage's first job status.
        HRBaseServiceHelper procHelper = new HRBaseServiceHelper("tsrbd_rqmtproc");
        return procHelper.queryDataSet("AppFileDataHelper.getFilterCandidateData.r",
                "id,entryentity.rqmtstg,entryentity.subentryentity.jobstatus",
                new QFilter[]{new QFilter("entryentity.seq", "=", 1),
                        new QFilter("entryentity.subentryentity.seq", "=", 1),
                        new QFilter("id", "=", recruitProcId)});
    }

    /**
     * 获取待筛选的条件
     *
     * @param isRecruitMag  -
     * @param recruitProcId -
     * @param localDate -
     * @param currentOrgId -
     * @return -
     */
    public static QFilter[] getTobeFilterWaitedQFilter(boolean isRecruitMag,
                                                        Long recruitProcId,
                                                        LocalDate localDate,
                                                        Long currentOrgId) {
        //筛选人在招聘职位
        QFilter positionRightQFilter = AppFilePositionHelper.getPositionRightQFilter("position", isRecruitMag,currentOrgId);
        //在当前招聘流程下
        QFilter recProcQFilter = new QFilter(POS_RECR, "=", recruitProcId);


        // Field paths are direct here (position, recruproc, createtime) because this filter is
        // applied to the application-file entity itself.
        QFilter[] qFilters;
        if (localDate != null) {
            qFilters = new QFilter[]{positionRightQFilter,
                    recProcQFilter,
                    //在时间范围内
                    new QFilter("createtime", ">=", localDate)
            };
        } else {
            qFilters = new QFilter[]{positionRightQFilter,
                    recProcQFilter};
        }
        return qFilters;
    }





    /**
     * 筛选的--已送筛人列表
     *
     * @param isRecruitMag  -
     * @param recruitProcId -
     * @param timeRangeType   -
     * @param currentOrgId -
     * @return -
     */
    public static Set<Long> queryFilterSentAppFileIdSet(boolean isRecruitMag,
                                                        Long recruitProcId,
                                                        String timeRangeType,
                                                        Long currentOrgId) {
        logger.info("queryFilterSentAppFileIdSet start {} {} {} {}}",isRecruitMag,recruitProcId,timeRangeType,currentOrgId);

        Set<Long> appFileIdSet = Sets.newHashSet();

        LocalDate localDate = DateUtils.getByPeriod(DatePeriodEnum.getByCode(timeRangeType));

        HRBaseServiceHelper filterHelper = new HRBaseServiceHelper("tspr_resumefilter");
        // Same conditions as the "in" screening count.
        QFilter[] qFilters = getFilterSentQFilter(isRecruitMag, recruitProcId, localDate,currentOrgId);

        //获取已送筛
        try (DataSet dataSet = filterHelper.queryDataSet("AppFileDataHelper.queryFilterSentAppFileIdSet.f",
                "appfile", qFilters)) {
            // A file with several resume-filter records adds its id only once.
            dataSet.forEach(row -> appFileIdSet.add(row.getLong("appfile")));
        }

        return appFileIdSet;
    }

    /**
     * 获取已送筛的条件
     *
     * @param isRecruitMag  -
     * @param recruitProcId -
     * @param localDate -
     * @param currentOrgId -
     * @return -
     */
    public static QFilter[] getFilterSentQFilter(boolean isRecruitMag,
                                                  Long recruitProcId,
                                                  LocalDate localDate,
                                                  Long currentOrgId) {

        // Besides position, process and the optional createtime bound, appfile != 0 keeps only
        // resume-filter records that are linked to an application file.
        if (localDate != null) {
            return new QFilter[]{
                    //筛选人在招聘职位
                    AppFilePositionHelper.getPositionRightQFilter("recruitmentposition", isRecruitMag,currentOrgId),
                    //在当前招聘流程下
                    new QFilter("appfile.recruproc",
                            "=", recruitProcId),
                    //在时间范围内
                    new QFilter("createtime", ">=",
                            localDate),
                    //已关联候选人
                    new QFilter("appfile", "!=",0L)

            };
        } else {
            return new QFilter[]{
                    //筛选人在招聘职位
                    AppFilePositionHelper.getPositionRightQFilter("recruitmentposition", isRecruitMag,currentOrgId),
                    //在当前招聘流程下
                    new QFilter("appfile.recruproc",
                            "=", recruitProcId),
                    //已关联候选人
                    new QFilter("appfile", "!=",0L)

            };
        }
    }


    /**
     * 筛选的--已反馈的筛选人列表
     *
     * @param isRecruitMag  -
     * @param recruitProcId -
     * @param timeRangeType   -
     * @param currentOrgId -
     * @return -
     */
    public static Set<Long> queryFilterFinishedAppFileIdSet(boolean isRecruitMag,
                                                            Long recruitProcId,
                                                            String timeRangeType,
                                                            Long currentOrgId) {
        logger.info("queryFilterFinishedAppFileIdSet start {} {} {} {}}",isRecruitMag,recruitProcId,timeRangeType,currentOrgId);

        LocalDate localDate = DateUtils.getByPeriod(DatePeriodEnum.getByCode(timeRangeType));

        // Reuses the sent-for-screening conditions, so every fed-back file is also in the sent set
        // built from the same arguments.
        QFilter[] qFilters = getFilterSentQFilter(isRecruitMag, recruitProcId, localDate,currentOrgId);
        // The (Long) cast below matches the Long that getFilterFinishedList stores under
        // "appfile".
        List<Map<String, Object>> firstRowList = getFilterFinishedList(qFilters);
        //已反馈
        return firstRowList.stream().filter(stat -> "3".equals(stat.get("filterfeedbackstatus"))).map(map -> (Long) map.get("appfile")).collect(Collectors.toSet());
    }


    /**
     * 查询已送筛数据中每个候选人最新的筛选状态
     *
     * @param qFilters 筛选条件
     * @return 候选人id及筛选反馈状态
     */
    public static List<Map<String, Object>> getFilterFinishedList(QFilter[] qFilters) {
        // LinkedList gives direct access to the last kept entry, which the duplicate check
        // compares against.
        LinkedList<Map<String, Object>> firstRowList = new LinkedList<>();
        HRBaseServiceHelper filterHelper = new HRBaseServiceHelper("tspr_resumefilter");
        // createtime is selected so the sort can use it; only appfile and filterfeedbackstatus go
        // into the result maps.
        String selectProps = "id,appfile,filterfeedbackstatus,createtime";

        // Sorting by appfile puts each file's records together, newest first, with the higher
        // status string first on equal times; e.g. records (file 7, day 2, "1") and (file 7, day
        // 1, "3") keep only the day-2 row, so file 7 is not counted as fed back.
        try (DataSet dataSet = filterHelper.queryDataSet("AppFileDataHelper.getFilterCandidateData.fi", selectProps,  qFilters,
                "appfile,createtime DESC,filterfeedbackstatus DESC")) {
            for (Row row : dataSet) {
                // Equal appfile values are adjacent after the sort, so comparing with the last
                // kept entry is enough to skip every row after a file's first.
                Long appFileId = row.getLong("appfile");
                //按候选人排序，只取每个候选人的第一行
                if (!firstRowList.isEmpty() && HRObjectUtils.equals(firstRowList.getLast().get("appfile"), appFileId)) {
                    continue;
                }
                Map<String, Object> objectMap = Maps.newHashMapWithExpectedSize(2);
                objectMap.put("appfile", appFileId);
                objectMap.put("filterfeedbackstatus", row.getString("filterfeedbackstatus"));
                firstRowList.add(objectMap);
            }
        }
        return firstRowList;
    }

    /**
     * 面试的--面试进行中的候选人列表
     *
     * @param isRecruitMag  -
     * @param recruitProcId -
     * @param timeRangeType   -
     * @param currentOrgId -
     * @return -
     */
    public static Set<Long> queryTobeInterviewedAppFileIdList(boolean isRecruitMag,
                                                              Long recruitProcId,
                                                              String timeRangeType,
                                                              Long currentOrgId) {
        logger.info("queryTobeInterviewedAppFileIdList {},{},{},{}",isRecruitMag,recruitProcId,timeRangeType,currentOrgId);


        LocalDate localDate = DateUtils.getByPeriod(DatePeriodEnum.getByCode(timeRangeType));
        // Uses the same grouped triples as the "in" interview count and the same "A" progress
        // test.
        Set<Map<String, Object>> firstRowList = getIntvAppFilesInfos(isRecruitMag, recruitProcId, localDate,currentOrgId);
        logger.info("queryTobeInterviewedAppFileIdList.resSet:{}", firstRowList);


        //进行中的id
        return firstRowList
                .stream()
                .filter(map -> "A".equals(map.get(KEY_INTV_PROGRESS)))
                .map(map -> (Long) map.get(KEY_INTVCANDATE))
                .collect(Collectors.toSet());
    }

    /**
     * 用于查询 待推进的候选人
     *
     * @param isRecruitMag  是否为招聘管理员
     * @param recruitProcId 招聘流程
     * @param timeRangeType   时间
     * @param currentOrgId 默认组织
     * @return 待推进的候选人id
     */
    public static Set<Long> queryToBeAdvancedAppFileIdList(boolean isRecruitMag,
                                                           Long recruitProcId,
                                                           String timeRangeType,
                                                           Long currentOrgId) {


        LocalDate localDate = DateUtils.getByPeriod(DatePeriodEnum.getByCode(timeRangeType));
        // Same selection as the "end" interview count: progress "C" together with result "A".
        Set<Map<String, Object>> firstRowList = getIntvAppFilesInfos(isRecruitMag, recruitProcId, localDate,currentOrgId);

        Set<Long> appFileIds = firstRowList
                .stream()
                .filter(map -> "C".equals(map.get(KEY_INTV_PROGRESS)) && "A".equals(map.get(KEY_INTV_RESULT)))
                //结束且通过需参评
                .map(map -> (Long) map.get(KEY_INTVCANDATE))
                .collect(Collectors.toSet());

        logger.debug("queryToBeAdvancedAppFileIdList result {}", appFileIds);

        return appFileIds;
    }

    /**
     * 聘用的--聘用信息
     *
     * @param isRecruitMag  -
     * @param recruitProcId -
     * @param timeRangeType   -
     * @param currentOrgId -
     * @return -
     */
    public static Map<String, Integer> getHireCandidateData(boolean isRecruitMag,
                                                            Long recruitProcId,
                                                            String timeRangeType,
                                                            Long currentOrgId) {
        logger.info("getHireCandidateData {},{},{},{}",isRecruitMag,recruitProcId,timeRangeType,currentOrgId);
        LocalDate localDate = DateUtils.getByPeriod(DatePeriodEnum.getByCode(timeRangeType));
        Map<String, Integer> result = Maps.newHashMapWithExpectedSize(4);
        // Each hire bucket is the row count of an id query on application files; the three filter
        // builders differ in their approval-status sets and time conditions.
        QFilter[] waitedHireQFilter = getWaitedHireQFilter(isRecruitMag, recruitProcId, localDate,currentOrgId);
        //获取待聘用
        int begin = APP_FILE_HELPER.queryOriginalArray("id", waitedHireQFilter).length;
        result.put("begin", begin);


        //获取聘用审批
        QFilter[] hireAuditingQFilter = getHireAuditingQFilter(isRecruitMag, recruitProcId, localDate,currentOrgId);
        int in = APP_FILE_HELPER.queryOriginalArray("id",hireAuditingQFilter).length;
        result.put("in", in);


        //已聘用
        QFilter[] hireAuditedQFilter = getHireAuditedQFilter(isRecruitMag, recruitProcId, localDate,currentOrgId);
        int end = APP_FILE_HELPER.queryOriginalArray("id",
                hireAuditedQFilter).length;
        result.put("end", end);

        // Logs the three filter arrays after all three queries have run.
        logger.info("getHireCandidateData.genQfilter:{},{},{}",waitedHireQFilter,hireAuditingQFilter,hireAuditedQFilter);

        return result;
    }



    /**
     * 获取待聘用的列表id
     *
     * @param isRecruitMag  是否是招聘管理员
     * @param recruitProcId 招聘流程id
     * @param timeRangeType   单据日期代号
     * @param currentOrgId 默认组织
     * @return -
     */
    public static Set<Long> getWaitedHireAppFileIdSet(boolean isRecruitMag,
                                                      Long recruitProcId,
                                                      String timeRangeType,
                                                      Long currentOrgId) {
        logger.info("getWaitedHireAppFileIdSet {},{},{},{}",isRecruitMag,recruitProcId,timeRangeType,currentOrgId);


        LocalDate localDate = DateUtils.getByPeriod(DatePeriodEnum.getByCode(timeRangeType));

        // Same filter as the "begin" hire count; the set drops any repeated id.
        DynamicObjectCollection collection = APP_FILE_HELPER.queryOriginalCollection("id", getWaitedHireQFilter(isRecruitMag, recruitProcId, localDate,currentOrgId));
        return collection.stream()
                .map(dyo -> dyo.getLong("id"))
                .collect(Collectors.toSet());
    }


    /**
     * 获取待聘用的qfilter
     *
     * @param isRecruitMag  -
     * @param recruitProcId -
     * @param localDate -
     * @param currentOrgId 当前组织
     * @return -
     */
    public static QFilter[] getWaitedHireQFilter(boolean isRecruitMag,
                                                 Long recruitProcId,
                                                 LocalDate localDate,
                                                 Long currentOrgId) {
        //聘用审批结果不存在或为已聘
        QFilter hireStatusQFilter = new QFilter("employapprlsatatus", "in", Lists.newArrayList(
                " "
                , "F"
        ));
        //聘用反馈结果Y、W、U
        QFilter fbQFilter = new QFilter("empolyfeedbackresult", "in", new String[]{"Y", "W", "U"});
        //非待评定的聘用定级
        QFilter jRQFilter = new QFilter("jobrankstatus", "!=", "W");
        QFilter salQFilter = new QFilter("setsalarystatus", "!=", "W");
        // With a start date, each of the three alternatives is tied to its own timestamp
        // (employrecomnewesttime, lasthirejobrankstarttime, lasthiresalarystartime), so a file
        // qualifies when any one of them falls inside the range.
        if (localDate != null) {
            fbQFilter.and(new QFilter("employrecomnewesttime", ">=", localDate));
            jRQFilter.and(new QFilter("lasthirejobrankstarttime", ">=", localDate));
            salQFilter.and(new QFilter("lasthiresalarystartime", ">=", localDate));
        }

        // Final condition: position AND process AND (feedback OR rank OR salary alternative) AND
        // approval status blank or "F". The hire buckets use disjoint approval-status sets (this
        // one, A/B/D/G and C/E), so a file matches at most one of them; e.g. feedback "Y" with
        // approval "A" is left out here.
        return new QFilter[]{AppFilePositionHelper.getPositionRightQFilter("position", isRecruitMag,currentOrgId),
                new QFilter("recruproc", "=", recruitProcId),
                fbQFilter
                        .or(jRQFilter)
                        .or(salQFilter),
                hireStatusQFilter};
    }

    /**
     * 获取聘用审批中的列表id
     *
     * @param isRecruitMag  是否是招聘管理员
     * @param recruitProcId 招聘流程id
     * @param timeRangeType   单据日期代号
     * @param currentOrgId 默认组织
     * @return -
     */
    public static Set<Long> getHireAuditingAppFileIdSet(boolean isRecruitMag,
                                                        Long recruitProcId,
                                                        String timeRangeType,
                                                        Long currentOrgId) {
        logger.info("getHireAuditingAppFileIdSet {},{},{},{}",isRecruitMag,recruitProcId,timeRangeType,currentOrgId);

        LocalDate localDate = DateUtils.getByPeriod(DatePeriodEnum.getByCode(timeRangeType));

        DynamicObjectCollection collection = APP_FILE_HELPER.queryOriginalCollection("id", getHireAuditingQFilter(isRecruitMag, recruitProcId, localDate,currentOrgId));
        return collection.stream()
                .map(dyo -> dyo.getLong("id"))
                .collect(Collectors.toSet());
    }

    /**
     * 获取聘用审批中的qfilter
     *
     * @param isRecruitMag  -
     * @param recruitProcId -
     * @param localDate -
     * @param currentOrgId 当前组织
     * @return -
     */
    public static QFilter[] getHireAuditingQFilter(boolean isRecruitMag,
                                                    Long recruitProcId,
                                                    LocalDate localDate,
                                                    Long currentOrgId) {
        //审批结果类型为审批中、待提交、撤销拒绝、拒绝
        QFilter qFilter = new QFilter("employapprlsatatus", "in", new String[]{"A", "B", "D", "G"});
        // With a start date, only files whose latest approval time is on or after it qualify.
        if (localDate != null) {
            qFilter.and(new QFilter("employapprlnewesttime", ">=", localDate));

        }


        return new QFilter[]{AppFilePositionHelper.getPositionRightQFilter("position", isRecruitMag,currentOrgId),
                new QFilter("recruproc", "=", recruitProcId),
                qFilter};
    }

    /**
     * 获取已聘用的列表id
     *
     * @param isRecruitMag  是否是招聘管理员
     * @param recruitProcId 招聘流程id
     * @param timeRangeType   单据日期代号
     * @param currentOrgId 默认组织
     * @return -
     */
    public static Set<Long> getHireAuditedAppFileIdSet(boolean isRecruitMag,
                                                       Long recruitProcId,
                                                       String timeRangeType,
                                                       Long currentOrgId) {
        logger.info("getHireAuditedAppFileIdSet {},{},{},{}",isRecruitMag,recruitProcId,timeRangeType,currentOrgId);

        LocalDate localDate = DateUtils.getByPeriod(DatePeriodEnum.getByCode(timeRangeType));

        DynamicObjectCollection collection = APP_FILE_HELPER.queryOriginalCollection("id", getHireAuditedQFilter(isRecruitMag, recruitProcId, localDate,currentOrgId));
        return collection.stream()
                .map(dyo -> dyo.getLong("id"))
                .collect(Collectors.toSet());
    }

    /**
     * 获取已聘用的qfilter
     *
     * @param isRecruitMag  -
     * @param recruitProcId -
     * @param localDate -
     * @param currentOrgId 默认组织
     * @return -
     */
    public static QFilter[] getHireAuditedQFilter(boolean isRecruitMag,
                                                  Long recruitProcId,
                                                  LocalDate localDate,
                                                  Long currentOrgId) {
        //审批结果类型为跟办已，归档已
        QFilter qFilter = new QFilter("employapprlsatatus", "in", new String[]{"C", "E"});
        // Uses the same approval timestamp as the auditing filter, so the auditing and hired
        // buckets share one time basis and differ only by status value.
        if (localDate != null) {
            qFilter.and(new QFilter("employapprlnewesttime", ">=", localDate));

        }


        return new QFilter[]{AppFilePositionHelper.getPositionRightQFilter("position", isRecruitMag,currentOrgId),
                new QFilter("recruproc", "=", recruitProcId),
                qFilter};
    }

    /**
     * OFFER-待发
     *
     * @param isRecruitMag  -
     * @param recruitProcId -
     * @param timeRangeType   -
     * @param currentOrgId --
     * @return -
     */
    @SuppressWarnings("unchecked")
    public static Collection<Long> getOfferWaitedIds(boolean isRecruitMag,
                                                     Long recruitProcId,
                                                     String timeRangeType,
                                                     Long currentOrgId) {
        try {
            logger.info("getOfferWaitedIds.params:{},{},{},{}",isRecruitMag,recruitProcId,timeRangeType,currentOrgId);

            // Calls the offer service with the negated flag first, then the process id, the raw
            // range code (not a resolved date) and the org id; the result is cast to
            // Collection<Long> without checking element types.
            Object invokeBizService = DispatchServiceHelper.invokeBizService("tsc",
                    "tso",
                    "offerBaseServiceApi",
                    "getPreApplyOfferList",
                    new Object[]{!isRecruitMag, recruitProcId, timeRangeType, currentOrgId});
            return (Collection<Long>) invokeBizService;
        } catch (Exception e) {
            logger.error("getOfferWaitedIds.error", e);
            return Sets.newHashSet();
        }
    }

    /**
     * OFFER-审批中
     *
     * @param isRecruitMag  -
     * @param recruitProcId -
     * @param timeRangeType   -
     * @param currentOrgId -
     * @return -
     */
    @SuppressWarnings("unchecked")
    public static Collection<Long> getOfferInIds(boolean isRecruitMag,
                                                 Long recruitProcId,
                                                 String timeRangeType,
                                                 Long currentOrgId) {

        try {
            logger.info("getOfferInIds.params:{},{},{},{}",isRecruitMag,recruitProcId,timeRangeType,currentOrgId);


            // Same argument order as the pending-offer call, asking the service for offers under
            // approval.
            Object invokeBizService = DispatchServiceHelper.invokeBizService("tsc",
                    "tso",
                    "offerBaseServiceApi",
                    "getApplyingOfferList",
                    new Object[]{!isRecruitMag, recruitProcId, timeRangeType, currentOrgId});
            return (Collection<Long>) invokeBizService;
        } catch (Exception e) {
            logger.error("getOfferInIds.error", e);
            return Sets.newHashSet();
        }


    }

    /**
     * offer-已发
     *
     * @param isRecruitMag  -
     * @param recruitProcId -
     * @param timeRangeType   -
     * @param currentOrgId -
     * @return -
     */
    @SuppressWarnings("unchecked")
    public static Collection<Long> getOfferDoneIds(boolean isRecruitMag,
                                                   Long recruitProcId,
                                                   String timeRangeType,
                                                   Long currentOrgId) {

        try {
            logger.info("getOfferDoneIds.params:{},{},{},{}",isRecruitMag,recruitProcId,timeRangeType,currentOrgId);

            // Same argument order as the pending-offer call, asking the service for offers already
            // sent.
            Object invokeBizService = DispatchServiceHelper.invokeBizService("tsc",
                    "tso",
                    "offerBaseServiceApi",
                    "getAlrSendOfferList",
                    new Object[]{!isRecruitMag, recruitProcId, timeRangeType, currentOrgId});

            return (Collection<Long>) invokeBizService;
        } catch (Exception e) {
            logger.error("getOfferDoneIds.error", e);
            return Sets.newHashSet();
        }
    }




}
