/*
 * Supports a hire job-rank form. It builds lookup (F7) filters and switches fields on or off and
 * shown or hidden. It fills single-form and entry-row fields from an application file, its latest
 * linked job-rank record and recommendation data, and it handles field-change events and submit.
 * Submit passes entry rows through a merged verification, converts them to job-rank objects and
 * bills, and commits once. Workflow tasks are built only after a successful commit, and a
 * serialized result always goes back to the parent view. The private row helpers take a nullable
 * row index, so the same change handlers serve the single form (null) and the entry grid.
 */
package kd.tsc.tspr.business.domain.hire.jobrank;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FieldTip;
import kd.bos.form.IFormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.fieldtip.DeleteRule;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tspr.business.domain.hire.common.HireCommonKDStringHelper;
import kd.tsc.tspr.business.domain.hire.common.HireDataHelper;
import kd.tsc.tspr.business.domain.hire.common.HireFreeWorkFlowService;
import kd.tsc.tspr.business.domain.hire.common.HireQFilterService;
import kd.tsc.tspr.business.domain.hire.common.HireService;
import kd.tsc.tspr.business.domain.hire.common.HireViewService;
import kd.tsc.tspr.business.domain.hire.recommend.HireRecommendService;
import kd.tsc.tspr.common.constants.hire.HireInitDataConstants;
import kd.tsc.tspr.common.hire.HireVerifyResult;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * @Description 录用任职资格
 */
public class HireJobRankViewService {
    private static final Log logger = LogFactory.getLog(HireJobRankViewService.class);

    /**
     * Control keys: entry grid, probation panel, repeat-status tip and the probation radio panel
     * toggled by the handlers below.
     */
    public static final String KEY_ENTRYENTITY = "entryentity";
    public static final String KEY_PROBATIONFLEX = "probationflex";
    public static final String KEY_REPTIP = "reptip";
    public static final String KEY_SINGLESELECTFLEX = "singleselectflex";
    /**
     * Values stored in isprobation. handleSelectResChange treats anything other than RADIO_YES,
     * null included, as the no branch.
     */
    public static final String RADIO_YES = "1";
    public static final String RADIO_NO = "0";
    /**
     * ID_LABORRELTYPECLS is the one laborreltypecls id that turns probation off.
     * initEmployInfoModel pairs it with RADIO_NO and ID_LABRELSTATUSCLS_NO, and pairs any other id
     * with RADIO_YES and ID_LABRELSTATUSCLS_YES.
     */
    public static Long ID_LABORRELTYPECLS = 1040L;
    public static Long ID_LABRELSTATUSCLS_YES = 1010L;
    public static Long ID_LABRELSTATUSCLS_NO = 1020L;

    //     ---------------------------------- 校验 ------------------------------------------------
    //校验岗位和职位信息是否可用
    public static boolean verifyPositionAndJob(IFormView formView, IDataModel dataModel) {
        // With no application file chosen there is nothing to verify, so the check passes.
        DynamicObject appFileDy = (DynamicObject) dataModel.getValue("appfile");
        if (appFileDy == null) {
            return true;
        }
        // Only the current data entity is verified. Failures are keyed by application-file id, so
        // a missing entry for this id means the file passed.
        HireVerifyResult verifyResult = HireJobRankService.verifyPositionAndJob(Collections.singletonList(dataModel.getDataEntity()));
        List<String> fails = verifyResult.getFailReason().get(appFileDy.getLong("id"));
        if (fails != null) {
            // All reasons are joined with commas into one tip, and false tells the caller to stop.
            formView.showTipNotification(String.join(",", fails));
            return false;
        }

        return true;
    }

    //     ---------------------------------- 基础字段操作 ------------------------------------------------

    //当前单据没有被其他流程处理中排除本单据
    public static List<QFilter> handleAppFileF7(List<Long> filterAppFileId) {
        // The capacity of 3 is only a hint. The list always gets four filters, and a fifth when
        // exclusion ids are given.
        List<QFilter> appFileQFilter = Lists.newArrayListWithExpectedSize(3);
        QFilter isInProcessQFilter = AppFileListHelper.getIsInProcessQFilter();
        appFileQFilter.add(isInProcessQFilter);
        QFilter flowLockQFilter = AppFileListHelper.getFlowLockQFilter();
        appFileQFilter.add(flowLockQFilter);
        // Only files whose jobrankstatus and employapprlsatatus fall in these code lists are
        // offered. The second list holds a single-space entry as one of its values.
        QFilter jobRankStatusQFilter = new QFilter("jobrankstatus", "in", Arrays.asList("W", "S"));
        appFileQFilter.add(jobRankStatusQFilter);
        QFilter hireApprlStatusQFilter = new QFilter("employapprlsatatus", "in", Arrays.asList("F", " "));
        appFileQFilter.add(hireApprlStatusQFilter);
        // A null or empty exclusion list adds no not-in filter, so the lookup is then not narrowed
        // by id.
        if (filterAppFileId != null && !filterAppFileId.isEmpty()) {
            QFilter appFileNotInFilter = new QFilter("id", "not in", filterAppFileId);
            appFileQFilter.add(appFileNotInFilter);
        }
        return appFileQFilter;
    }

    //社保区域过滤
    public static List<QFilter> handleSocAreaF7(Long appFileId) {
        return HireQFilterService.getSocAreaFilter(appFileId);
    }

    //根据申请记录过滤职位体系
    public static List<QFilter> handleJobScmF7(Long appFileId) {
        return HireQFilterService.getJobScmFilter(appFileId);
    }

    //根据职位体系过滤职位
    public static List<QFilter> handleJobF7(Long appFileId, IDataModel dataModel) {
        DynamicObject jobScm = (DynamicObject) dataModel.getValue("jobscm");
        // With no jobscm the id stays 0 and is still passed on, so the job filter is built for id
        // 0 rather than skipped.
        Long jobScmId = 0L;
        if (jobScm != null) {
            jobScmId = jobScm.getLong("id");
        }
        return HireQFilterService.getJobFilter(jobScmId);
    }

    //根据申请记录过滤岗位
    public static List<QFilter> handlePositionF7(Long appFileId) {
        return HireQFilterService.getPositionFilter(appFileId);

    }

    //---------------------------------- 基础数据字段操作 ------------------------------------------------
    //根据职位选择 职级
    public static List<QFilter> handleJobLevelF7(IDataModel dataModel) {
        DynamicObject job = (DynamicObject) dataModel.getValue("job");

        // No job gives an empty filter list, so this method adds no restriction of its own.
        if (job != null) {
            return HireQFilterService.getLevelFilter(job);
        } else {
            return Collections.emptyList();
        }
    }

    //根据职位选择 职等
    public static List<QFilter> handleJobGradeF7(IDataModel dataModel) {
        DynamicObject job = (DynamicObject) dataModel.getValue("job");
        if (job != null) {
            return HireQFilterService.getGradeFilter(job);
        } else {
            return Collections.emptyList();
        }
    }

    //员工属性 人员岗位 岗位类型
    public static List<QFilter> handlePosttypeF7Select() {
        return HireQFilterService.getPosttypeFilter();
    }

    //员工属性 人员用工形式类别
    public static List<QFilter> handleLaborrelTypeClsF7() {
        return HireQFilterService.getLaborrelTypeClsFilter();
    }

    //根据组织过滤管理组织
    public static List<QFilter> handleJobRankAdminOrgF7(String appId, String entityNumber) {
        return HireQFilterService.getJobRankAdminOrgFilter(appId, entityNumber);
    }

    //----------------------------------  Modify  ------------------------------------------------------------------------
    //根据用工形式设置 聘用人员信息显示隐藏 以及试用期信息是否锁定
    public static void handleEmployInfoVisibleAndEnable(IFormView formView, IDataModel dataModel) {
        DynamicObject laborreltypeClsDy = (DynamicObject) dataModel.getValue("laborreltypecls");
        // The probation radio panel is disabled when no laborreltypecls is set or when the set
        // value is ID_LABORRELTYPECLS.
        if (laborreltypeClsDy == null) {
            formView.setEnable(Boolean.FALSE, new String[]{KEY_SINGLESELECTFLEX});
        } else {
            formView.setEnable(laborreltypeClsDy.getLong("id") != ID_LABORRELTYPECLS, new String[]{KEY_SINGLESELECTFLEX});
        }

        String singleRadio = (String) dataModel.getValue("isprobation");

        // Panel visibility and the must-input flags on probationnum and probationtype all follow
        // this one result, so a hidden panel never demands input.
        Boolean visibleForProbationInfo = HireJobRankService.needForProbationInfo(singleRadio);
        formView.setVisible(visibleForProbationInfo, new String[]{KEY_PROBATIONFLEX});

        DecimalEdit probationNum = (DecimalEdit) formView.getControl("probationnum");
        probationNum.setMustInput(visibleForProbationInfo);

        ComboEdit probationType = (ComboEdit) formView.getControl("probationtype");
        probationType.setMustInput(visibleForProbationInfo);
    }

    //根据岗位关联的职位 设置职位相关字段是否可用
    public static void handelPositionJobInfoVisibleAndEnableForAdd(IFormView formView, IDataModel dataModel) {
        DynamicObject positionDyn = (DynamicObject) dataModel.getValue("position");
        // A null position maps to job id 0, and the check below treats 0 as a position without a
        // job.
        Long jobId = (positionDyn == null) ? Long.valueOf(0L) : HistoryEntityUtils.getDynamicObjectFieldId(positionDyn, "job");
        if (!jobId.equals(0L)) {
            // When the position brings its own job, the job and its scheme, class, family and
            // sequence are locked, and only level and grade stay editable.
            formView.setEnable(Boolean.FALSE, new String[]{"jobscm", "job", "jobclass", "jobfamily", "jobseq"});
            formView.setEnable(Boolean.TRUE, new String[]{"joblevel", "jobgrade"});
        } else {
            //岗位未关联职位 则职位体系还是可以操作
            formView.setEnable(Boolean.TRUE, new String[]{"jobscm"});
            DynamicObject jobScmDy = (DynamicObject) dataModel.getValue("jobscm");
            // Job, level and grade open only once a scheme is picked.
            formView.setEnable(jobScmDy != null, new String[]{"job", "joblevel", "jobgrade"});
        }
        //只要岗位不为空就锁定部门
        formView.setEnable(positionDyn == null, new String[]{"dept"});
    }

    //     ---------------------------------- Logic ---------------------------------------------

    //---------------------------------- 聘用人员信息 ------------------------------------------------

    //聘用人员信息 根据申请记录初始化 聘用人员信息
    public static void initEmployInfoModel(IDataModel dataModel, DynamicObject appFileDyn) {
        // Dotted paths read the laborreltype and holdofftyp of the position that the application
        // file refers to.
        String laborrelType = "position.laborreltype";
        String posttype = "position.holdofftyp";
        DynamicObject laborreltypeclsDy = appFileDyn.getDynamicObject(laborrelType);
        DynamicObject postTypeDy = appFileDyn.getDynamicObject(posttype);
        if (laborreltypeclsDy != null) {
            Long laborreltypeclsId = laborreltypeclsDy.getLong("id");
            dataModel.setValue("laborreltypecls", laborreltypeclsId);
            // Example: a position laborreltype id of 1040 gives isprobation "0" and
            // labrelstatuscls 1020. Any other id, such as 2000, gives "1" and 1010.
            if (laborreltypeclsId.equals(ID_LABORRELTYPECLS)) {
                dataModel.setValue("isprobation", RADIO_NO);
                dataModel.setValue("labrelstatuscls", ID_LABRELSTATUSCLS_NO);
            } else {
                dataModel.setValue("isprobation", RADIO_YES);
                dataModel.setValue("labrelstatuscls", ID_LABRELSTATUSCLS_YES);
            }
        }
        // posttype is written only when present, so a null holdofftyp leaves any existing value in
        // place.
        if (postTypeDy != null) {
            dataModel.setValue("posttype", postTypeDy);
        }
    }

    //---------------------------------- 任职资格信息 ------------------------------------------------

    //初始化 任职资格信息 创建组织
    public static void initJobRankNecessaryInfo(IDataModel dataModel, DynamicObject appFileDyn) {
        dataModel.setValue("createorg", appFileDyn.getDynamicObject("createorg"));
    }


    //---------------------------------- 岗位信息和任职资格信息 ------------------------------------------------
    //用于推荐  推荐到岗位职级 通过推荐表重新读取数据
    public static void initPositionAndJobInfoModelForRecommend(IDataModel dataModel, DynamicObject appFileDyn) {
        // The cast assumes the primary key is a Long.
        Long appFileId = (Long) appFileDyn.getPkValue();
        //读取 推荐数据
        Map<Long, DynamicObject> jobRankDyInfoByRecommend = getJobRankDyInfoByRecommend(Collections.singletonList(appFileId));
        DynamicObject jobRankInfoByRec = jobRankDyInfoByRecommend.get(appFileId);
        // A fresh empty object of the form's entity type is filled from the current data entity,
        // so the view model changes only through the final copy.
        DynamicObject jobRankDy = ServiceHelperCache.getHrBaseServiceHelper(dataModel.getDataEntityType().getName()).
                generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(dataModel.getDataEntity(), jobRankDy);

        // Recommendation values overwrite the copy except for fields in getRecommendUnCopyVal.
        // With no recommendation, the form's own values pass through unchanged.
        if (jobRankInfoByRec != null) {
            HRDynamicObjectUtils.copy(jobRankInfoByRec, jobRankDy, HireInitDataConstants.getRecommendUnCopyVal());
        }
        //初始化职级等信息
        HireJobRankService.initPositionAndJobInfoModelByHireDyn(Collections.singletonList(jobRankDy));

        //拷贝至view model
        HireViewService.copyHireDyToTargetView(jobRankDy, dataModel, Collections.emptySet(), Collections.emptyMap());
    }

    //根据录用数据 初始化岗位信息 任职资格信息
    public static void initPositionAndJobInfoModelByHireDyn(IDataModel dataModel, DynamicObject hireDyn) {
        // A null hire object leaves the model untouched.
        if (hireDyn == null) {
            return;
        }
        // Initialisation runs on a new object of the same entity type filled from hireDyn, not on
        // hireDyn itself.
        DynamicObject copyDyn = ServiceHelperCache.getHrBaseServiceHelper(hireDyn.getDataEntityType().getName()).
                generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(hireDyn, copyDyn);

        HireJobRankService.initPositionAndJobInfoModelByHireDyn(Collections.singletonList(copyDyn));

        HireViewService.copyHireDyToTargetView(copyDyn, dataModel, Collections.emptySet(), Collections.emptyMap());
    }


    //---------------------------------- action 提交 ------------------------------------------------
    public static void handleSubmitForEntry(IFormView formView, IDataModel dataModel, String workFlowEntity) {
        // Two view-level checks run first. A false from either aborts submit before any conversion
        // or save.
        DynamicObjectCollection entryData = dataModel.getEntryEntity(KEY_ENTRYENTITY);
        if (!HireViewService.verifyExistAppFileVal(formView, entryData)) {
            return;
        }
        if (!HireViewService.verifyEntryHandlerVal(formView, entryData)) {
            return;
        }
        //人员  -->用户
        HireService.convertHrPersonToBosUser(entryData, "personhandler", "handler");

        //校验申请记录
        HireVerifyResult allVerifyResult = beforeOperateDataVerifyResult(entryData);

        // 转换为任职资格数据
        List<DynamicObject> jobRankDyns = convertDynCollectionToJobRankDyn(entryData, allVerifyResult);

        // Common hire fields are filled on the job-rank objects first, and the bills are then
        // converted from these filled objects.
        HireService.initHireCommonMsg(jobRankDyns, "tspr_jobrank", false);

        //转换任职资格单
        List<DynamicObject> jobRankBillDyn = HireJobRankService.convertJobRankToJobRankBill(jobRankDyns);

        //数据保存
        boolean commitResult = HireJobRankDataHelper.commitJobRankDataForTypeSend(jobRankDyns, jobRankBillDyn);
        // On a failed save, every file that passed verification moves into the failures with a
        // database-error reason. The operation result then reports every file as failed.
        if (!commitResult) {
            Set<Long> appFileNeedHandle = allVerifyResult.getSuccessAppFileId();
            allVerifyResult.getFailAppFileId().addAll(appFileNeedHandle);
            for (Long aLong : appFileNeedHandle) {
                allVerifyResult.getFailReason().put(aLong, Lists.newArrayList(HireCommonKDStringHelper.dataBaseOperateError()));
            }
            // removeAll called with the set itself empties the success set.
            allVerifyResult.getSuccessAppFileId().removeAll(allVerifyResult.getSuccessAppFileId());
        }
        //获取校验结果
        OperationResult operationResult = HireService.getOperationResult(allVerifyResult);
        //生成工作流
        if (commitResult) {
            // Workflow tasks are built from the saved bills only after a successful commit.
            HireFreeWorkFlowService.buildHireTask(jobRankBillDyn.toArray(new DynamicObject[0]), workFlowEntity);
        }

        // The serialized result goes back to the parent whether or not the save succeeded, and
        // then the form closes.
        formView.returnDataToParent(HireService.serializerOperationResult(operationResult));
        formView.close();
    }

    /**
     * Gathers the application files behind the entry rows and runs four checks: process state and
     * flow lock, job-rank status against the uninprocess codes, a version check using each row's
     * linkmodifytime, and the blacklist. The results are merged into one.
     */
    private static HireVerifyResult beforeOperateDataVerifyResult(DynamicObjectCollection entryData) {

        List<Long> appFileIds = Lists.newArrayListWithExpectedSize(entryData.size());
        //申请记录 与 关联任职资格修改时间
        Map<Long, Date> appFileIdAndLinkDate = Maps.newHashMapWithExpectedSize(entryData.size());

        entryData.forEach(entry -> {
            Long appFileId = HistoryEntityUtils.getDynamicObjectFieldId(entry, "appfile");
            // Rows without a file (id 0) are not passed to any check.
            if (!appFileId.equals(0L)) {
                appFileIds.add(appFileId);
                // If two rows name the same file, the map keeps the linkmodifytime of the later
                // row.
                appFileIdAndLinkDate.put(appFileId, entry.getDate("linkmodifytime"));
            }

        });
        HRBaseServiceHelper appFileService = new HRBaseServiceHelper("tspr_appfile");
        //读取全量数据
        DynamicObject[] appFilesArr = appFileService.loadDynamicObjectArray(appFileIds.toArray());
        List<DynamicObject> fullAppFileDyns = Arrays.asList(appFilesArr);
        //判断申请记录单 是否在 业务流程处理中 和 所属流程 是否锁定
        HireVerifyResult appFileVerify = HireService.verifyAppFileStatus(fullAppFileDyns);

        //判断申请记录 任职资格状态
        HireVerifyResult jobRankVerify = HireJobRankService.verifyAppFileJobRankStatus(fullAppFileDyns
                , HireInitDataConstants.getUnInprocessStatus(), HireJobRankKDStringHelper.inJobRankBlock());

        HireVerifyResult versionVerify = HireJobRankService.verifyAppFileLinkJobRankVersion(appFileIdAndLinkDate);

        HireVerifyResult blackListVerify = HireService.verifyAppFileBlackList(fullAppFileDyns,
                HireCommonKDStringHelper.JobRankStr(), HireCommonKDStringHelper.AppfileBlackListStr2());

        HireVerifyResult allVerify = HireService.mergeVerifyAppFileConditionResult(appFileVerify, jobRankVerify
                , versionVerify, blackListVerify);
        return allVerify;
    }


    /**
     * Builds one new tspr_jobrank object per row whose file passed verification, copying appfile,
     * handler, position, level and grade. job is copied only when the position has no job of its
     * own.
     */
    private static List<DynamicObject> convertDynCollectionToJobRankDyn(DynamicObjectCollection entryData
            , HireVerifyResult verifyResult) {
        // A null collection yields an empty list.
        if (entryData == null) {
            return Collections.emptyList();
        }

        HRBaseServiceHelper jobRankService = new HRBaseServiceHelper("tspr_jobrank");
        List<DynamicObject> jobRankDyns = Lists.newArrayListWithExpectedSize(entryData.size());
        for (DynamicObject entryDatum : entryData) {
            DynamicObject appFileDyn = entryDatum.getDynamicObject("appfile");
            // Rows without a file, or whose file failed, produce nothing, so the result can be
            // shorter than entryData.
            if (appFileDyn != null && verifyResult.getSuccessAppFileId().contains(appFileDyn.getLong("id"))) {
                DynamicObject jobRank = jobRankService.generateEmptyDynamicObject();
                jobRank.set("appfile", appFileDyn);
                jobRank.set("handler", entryDatum.getDynamicObject("handler"));
                DynamicObject positionDyn = entryDatum.getDynamicObject("position");
                jobRank.set("position", positionDyn);
                boolean positionLinkJob = HireService.judgeLinkJobByPositionDyn(positionDyn);
                if (!positionLinkJob) { //岗位关联职位时 职位由岗位带出
                    DynamicObject jobDyn = entryDatum.getDynamicObject("job");
                    jobRank.set("job", jobDyn);
                }

                jobRank.set("joblevel", entryDatum.getDynamicObject("joblevel"));
                jobRank.set("jobgrade", entryDatum.getDynamicObject("jobgrade"));
                jobRankDyns.add(jobRank);
            }
        }
        return jobRankDyns;
    }


//---------------------------------- after Binding Event ------------------------------------------------

    public static void beforeCreateNewDataForBase(IFormView formView, IDataModel dataModel) {
        // Here the appFileId custom parameter is cast to a single Long, while
        // beforeCreateNewDataForEntry reads the same key as a list.
        Long appFileId = (Long) formView.getFormShowParameter().getCustomParam("appFileId");
        dataModel.setValue("appfile", appFileId);
        dataModel.setValue("type", "D");   //设置  操作类型  初始化
        dataModel.setValue("handlestatus", "S"); //处理状态 初始化

        HRBaseServiceHelper appFileService = new HRBaseServiceHelper("tspr_appfile");
        // Only createorg and adminorg are queried. A missing file leaves both unset, but appfile,
        // type and handlestatus have already been written.
        DynamicObject appFileDyn = appFileService.queryOne("createorg,adminorg", appFileId);

        if (appFileDyn != null) {
            dataModel.setValue("createorg", appFileDyn.get("createorg"));
            dataModel.setValue("adminorg", appFileDyn.get("adminorg"));
        }

        // Captures the modifytime of the latest linked job-rank on the model.
        setLinkModifyTimeToModel(appFileId, dataModel);
    }

    //设置关联任职资格单的修改时间
    public static void setLinkModifyTimeToModel(Long appFileId, IDataModel dataModel) {
        // Only modifytime is requested for the latest job-rank of the file.
        List<String> queryColumn = Lists.newArrayListWithExpectedSize(1);
        queryColumn.add("modifytime");
        //关联任职资格单修改时间
        Map<Long, DynamicObject> appFileAndLatestJobRankDyn = HireDataHelper.getLatestHireHireDynByAppFileId("tspr_jobrank",
                Collections.singletonList(appFileId), queryColumn);

        DynamicObject linkJobRankDyn = appFileAndLatestJobRankDyn.get(appFileId);

        // With no earlier job-rank for the file, linkmodifytime keeps its current value.
        if (linkJobRankDyn != null) {
            dataModel.setValue("linkmodifytime", linkJobRankDyn.getDate("modifytime"));
        }
    }

    //附默认字段 任命信息 -->管理组织的负责人
    public static void setAdminOrgCharge(Long appFileId, IDataModel dataModel) {
        // Persons are keyed by file id. A missing entry leaves personhandler unchanged.
        Map<Long, DynamicObject> appFileIdAndPerson = HireService.getRandomDeptCharge(Collections.singletonList(appFileId));
        DynamicObject person = appFileIdAndPerson.get(appFileId);
        if (person != null) {
            dataModel.setValue("personhandler", person);
        }
    }


    public static void beforeCreateNewDataForEntry(IFormView formView, IDataModel dataModel) {
        // Unchecked cast: the appFileId parameter is read here as a list of ids.
        List<Long> appFiles = (List<Long>) formView.getFormShowParameter().getCustomParam("appFileId");
        // With no ids, no rows are created.
        if (appFiles == null || appFiles.isEmpty()) {
            return;
        }
        //新增行
        int[] rowIndex = dataModel.batchCreateNewEntryRow(KEY_ENTRYENTITY, appFiles.size());
        setJobRankValToEntry(dataModel, appFiles, rowIndex);
    }


    //为分录行填入默认值
    static void setJobRankValToEntry(IDataModel dataModel, List<Long> appFiles, int[] rowIndex) {

        // Every lookup is batched over all ids before the row loop, so each source is read once
        // rather than once per row.
        List<String> queryColumn = Lists.newArrayListWithExpectedSize(1);
        queryColumn.add("modifytime");
        //关联任职资格单修改时间
        Map<Long, DynamicObject> appFileAndLatestJobRankDyn = HireDataHelper.getLatestHireHireDynByAppFileId("tspr_jobrank",
                appFiles, queryColumn);

        //推荐信息
        Map<Long, DynamicObject> appFileAndJobRank = getJobRankDyInfoByRecommend(appFiles);
        //管理组织 的负责人
        Map<Long, DynamicObject> appFileAndPerson = HireService.getRandomDeptCharge(appFiles);

        Map<Long, Long> appFileIdAndOrgMap = HireService.getAppFileIdAndOrgMap(appFiles);

        logger.info("HireJobRankViewService.setJobRankValToEntry appFileIds,size:{}", appFiles.size());
        for (int i = 0; i < appFiles.size(); i++) {
            Long appFileId = appFiles.get(i);
            dataModel.setValue("appfile", appFileId, rowIndex[i]);

            // org is written even when the map has no entry, which sets null for that row.
            dataModel.setValue("org", appFileIdAndOrgMap.get(appFileId), rowIndex[i]);

            DynamicObject linkJobRankDyn = appFileAndLatestJobRankDyn.get(appFileId);
            if (linkJobRankDyn != null) {
                Date linkTime = linkJobRankDyn.getDate("modifytime");
                logger.info("HireJobRankViewService.setJobRankValToEntry linkTime:{}", linkTime);
                dataModel.setValue("linkmodifytime", linkTime, rowIndex[i]);
            }

            // personhandler is set unconditionally, so a file with no department charge gets null,
            // unlike setAdminOrgCharge, which skips the write.
            dataModel.setValue("personhandler", appFileAndPerson.get(appFileId), rowIndex[i]);

            DynamicObject jobRankInitData = appFileAndJobRank.get(appFileId);
            // Recommendation-derived values are applied last, after the row's base fields.
            initDataToJobRankInitEntry(dataModel, jobRankInitData, rowIndex[i]);
        }
    }

    //-------------------------  附默认字段逻辑  Start  -----------------------------------------------

    //读取推荐数据 推荐表 数据转成任职资格数据 再初始化岗位任职资格信息
    private static Map<Long, DynamicObject> getJobRankDyInfoByRecommend(List<Long> appFiles) {
        // Recommendation records are keyed by file id. Files without one are simply absent.
        Map<Long, DynamicObject> appFileIdAndRecommendDys = HireRecommendService.readRecommendDataToJobRank(appFiles);

        Map<Long, DynamicObject> appFileAndJobRank = Maps.newHashMapWithExpectedSize(appFiles.size());

        List<DynamicObject> jobRankDys = Lists.newArrayListWithExpectedSize(appFiles.size());
        HRBaseServiceHelper jobRankService = ServiceHelperCache.getHrBaseServiceHelper("tspr_jobrank");
        // Each record is copied into an empty tspr_jobrank object, minus the uncopyable fields.
        // appfile is then set explicitly, and the re-keying loop below relies on that.
        appFileIdAndRecommendDys.forEach((appFile, recDy) -> {
            DynamicObject jobRankEmptyDy = jobRankService.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(recDy,
                    jobRankEmptyDy, HireInitDataConstants.getRecommendUnCopyVal());
            jobRankEmptyDy.set("appfile", recDy.get("appfile"));
            jobRankDys.add(jobRankEmptyDy);
        });

        //初始化任命信息内容
        HireJobRankService.initPositionAndJobInfoModelByHireDyn(jobRankDys);

        // Re-keys by the file id read back from each object, so the map holds one entry per
        // recommendation record.
        for (DynamicObject jobRankDy : jobRankDys) {
            Long appFileId = HistoryEntityUtils.getDynamicObjectFieldId(jobRankDy, "appfile");
            appFileAndJobRank.put(appFileId, jobRankDy);
        }
        return appFileAndJobRank;
    }


    private static void initDataToJobRankInitEntry(IDataModel dataModel, DynamicObject jobRankDyn, int rowIndex) {
        if (jobRankDyn == null) {
            return;
        }
        // A field is copied only if it exists in both the recommendation model and the current
        // form's entity and is not in the uncopy list.
        Set<String> recFields = EntityMetadataCache.getDataEntityType("tspr_hirerecommendmodel").getAllFields().keySet();
        Set<String> initJobFields = EntityMetadataCache.getDataEntityType(dataModel.getDataEntity().getDataEntityType().getName())
                .getAllFields().keySet();

        for (String field : recFields) {
            if (HireInitDataConstants.getRecommendUnCopyVal().contains(field) || !initJobFields.contains(field)) {
                continue;
            }
            logger.info("HireJobRankViewService.initDataToJobRankInitEntry set val fileld:{}", field);
            // Each value is written into the given entry row.
            dataModel.setValue(field, jobRankDyn.get(field), rowIndex);
        }

    }
    //-------------------------  分录填入默认字段逻辑  End   ---------------------------------------

    //---------------------------------- Binding Event ------------------------------------------------
    //根据用工形式  影响试用期 和 影响单选框基础信息
    public static void handleLaborrelTypeClsChange(IFormView formView, IDataModel dataModel, Object newVal, Object oldVal) {
        DynamicObject newValue = (DynamicObject) newVal;
        DynamicObject oldValue = (DynamicObject) oldVal;
        // A null old or new value becomes id 0, so clearing the field counts as a change to 0.
        Long oldId = oldValue == null ? Long.valueOf(0L) : (Long) oldValue.getPkValue();
        Long newId = newValue == null ? Long.valueOf(0L) : (Long) newValue.getPkValue();
        // Nothing happens when the id is unchanged.
        if (!oldId.equals(newId)) {
            // ID_LABORRELTYPECLS sets "0", disables the radio and hides probation. A cleared value
            // (0) sets null and does the same. Any other id sets "1", enables the radio and shows
            // the panel. Unlike initEmployInfoModel, labrelstatuscls is not touched here.
            if (newId.equals(ID_LABORRELTYPECLS)) {
                dataModel.setValue("isprobation", "0");
                formView.setEnable(Boolean.FALSE, new String[]{"singleselectflex"});
                formView.setVisible(Boolean.FALSE, new String[]{"probationflex"});
            } else if (newId.equals(0L)) {
                dataModel.setValue("isprobation", null);
                formView.setEnable(Boolean.FALSE, new String[]{"singleselectflex"});
                formView.setVisible(Boolean.FALSE, new String[]{"probationflex"});
            } else {
                dataModel.setValue("isprobation", "1");
                formView.setEnable(Boolean.TRUE, new String[]{"singleselectflex"});
                formView.setVisible(Boolean.TRUE, new String[]{"probationflex"});
            }
        }

    }

    //根据是否签订试用期 设置试用期信息 以及 设置显示
    public static void handleSelectResChange(IFormView formView, IDataModel dataModel, Object newVal, Object oldVal) {
        String newValue = (String) newVal;
        String oldValue = (String) oldVal;
        // Runs only when the radio value actually changes.
        if (!HRStringUtils.equals(oldValue, newValue)) {
            // RADIO_YES defaults probationtype to "M", sets ID_LABRELSTATUSCLS_YES and makes
            // number and type required. Any other value clears probationnum, still resets
            // probationtype to "M", sets ID_LABRELSTATUSCLS_NO and drops the requirement.
            if (HRStringUtils.equals(newValue, RADIO_YES)) {

                dataModel.setValue("probationtype", "M");
                dataModel.setValue("labrelstatuscls", ID_LABRELSTATUSCLS_YES);
                formView.setEnable(Boolean.TRUE, new String[]{KEY_SINGLESELECTFLEX});
                formView.setVisible(Boolean.TRUE, new String[]{KEY_PROBATIONFLEX});
                DecimalEdit probationnum = (DecimalEdit) formView.getControl("probationnum");
                probationnum.setMustInput(true);

                ComboEdit probationtype = (ComboEdit) formView.getControl("probationtype");
                probationtype.setMustInput(true);
            } else {
                dataModel.setValue("labrelstatuscls", ID_LABRELSTATUSCLS_NO);
                dataModel.setValue("probationnum", null);
                dataModel.setValue("probationtype", "M");
                formView.setEnable(Boolean.TRUE, new String[]{KEY_SINGLESELECTFLEX});
                formView.setVisible(Boolean.FALSE, new String[]{KEY_PROBATIONFLEX});
                DecimalEdit probationnum = (DecimalEdit) formView.getControl("probationnum");
                probationnum.setMustInput(false);

                ComboEdit probationtype = (ComboEdit) formView.getControl("probationtype");
                probationtype.setMustInput(false);
            }
        }
    }

    public static void handleAppFileChangeForEntry(IFormView formView, IDataModel dataModel, Integer rowIndex, Object newVal, Object oldVal) {
        //----------------  附默认字段事件 Start  ------------------------
        DynamicObject appFileNew = (DynamicObject) newVal;
        // Clearing the file does not reset the row's defaults. They are refilled only when a new
        // file is chosen.
        if (appFileNew != null) {
            Long appFileId = (Long) appFileNew.getPkValue();
            // Reuses the batch filler with a one-element list and its single row index.
            setJobRankValToEntry(dataModel, Collections.singletonList(appFileId), new int[]{rowIndex});

        }
        // ----------------  附默认字段事件 End   ------------------------

        DynamicObjectCollection entryData = dataModel.getEntryEntity(KEY_ENTRYENTITY);
        // Row enablement is recomputed for this row. Then the repeat tip shows if any row's file
        // has jobrankstatus "S".
        handleAddNewAppFileEnable(entryData, rowIndex, formView);
        formView.setVisible(existJobRankSuccessStatus(entryData), new String[]{KEY_REPTIP});
    }


    /**
     * Scans all rows and stops at the first file with status "S". Rows without a file are skipped,
     * and an empty entry gives false.
     */
    public static boolean existJobRankSuccessStatus(DynamicObjectCollection entry) {
        boolean showTip = false;
        for (DynamicObject dyData : entry) {
            DynamicObject appFileDy = (DynamicObject) dyData.get("appfile");
            if (appFileDy == null) {
                continue;
            }
            String jobRankStatus = appFileDy.getString("jobrankstatus");
            if ("S".equals(jobRankStatus)) {
                showTip = true;
                break;
            }
        }
        return showTip;
    }

    /**
     * seqNo serves as both the collection index and the view row index, so the two must match.
     */
    public static void handleAddNewAppFileEnable(DynamicObjectCollection entryData, int seqNo, IFormView formView) {
        DynamicObject data = entryData.get(seqNo);

        DynamicObject appFileDy = data.getDynamicObject("appfile");
        if (appFileDy == null) { //当前选中申请记录为空时 锁定所有信息
            // appfile itself stays editable in this branch so that a file can still be picked.
            formView.setEnable(Boolean.FALSE, seqNo, new String[]{"position", "jobscm", "job", "joblevel", "jobgrade"});
        } else { //为申请记录添加 岗位字段处理
            // Once a file is set, the row's appfile locks while position and handler open.
            formView.setEnable(Boolean.FALSE, seqNo, new String[]{"appfile"});
            formView.setEnable(Boolean.TRUE, seqNo, new String[]{"position"});
            formView.setEnable(Boolean.TRUE, seqNo, new String[]{"handler"});
        }

        //岗位关联职位时 锁定职位信息
        DynamicObject position = data.getDynamicObject("position");
        // Example: a position whose job is set locks jobscm and job. With no position or no job,
        // jobscm opens, and job opens only if jobscm has a value.
        Boolean lockJobScm = position != null && position.getDynamicObject("job") != null;

        formView.setEnable(!lockJobScm, seqNo, new String[]{"jobscm"});

        DynamicObject jobScm = data.getDynamicObject("jobscm");
        formView.setEnable(jobScm != null && (!lockJobScm), seqNo, new String[]{"job"});
        DynamicObject job = data.getDynamicObject("job");

        // Level and grade depend only on whether job is set, regardless of the lock.
        formView.setEnable(job != null, seqNo, new String[]{"joblevel", "jobgrade"});
    }

    public static void handlePositionChange(IFormView formView, IDataModel dataModel, Integer rowIndex, Object newVal, Object oldVal) {
        DynamicObject positionDynNew = (DynamicObject) newVal;
        Long jobIdNew = (positionDynNew == null) ? Long.valueOf(0L) : HistoryEntityUtils.getDynamicObjectFieldId(positionDynNew, "job");

        DynamicObject positionDynOld = (DynamicObject) oldVal;
        Long jobIdOld = (positionDynOld == null) ? Long.valueOf(0L) : HistoryEntityUtils.getDynamicObjectFieldId(positionDynOld, "job");

        // Both fields are enabled first, so the lockJobInfo calls below decide the final state.
        setEnable(formView, "jobscm", true, rowIndex);
        setEnable(formView, "job", true, rowIndex);

        // A position with a job fills jobscm from that job's scheme and sets the job itself, then
        // locks both.
        if (!jobIdNew.equals(0L)) { //新岗位关联了职位
            Long jobScmId = HireDataHelper.getJobScmIdFromJobId(jobIdNew);
            setDataModel(dataModel, "jobscm", jobScmId, rowIndex);
            setDataModel(dataModel, "job", jobIdNew, rowIndex);
            lockJobInfo(true, true, rowIndex, formView);
        } else { //新岗位未关联职位 根据职位体系决定职位是否可用
            // Without a position job, jobscm stays open and job opens only if a scheme is already
            // set. getVal reads either the row or the header value.
            DynamicObject jobScm = (DynamicObject) getVal(dataModel, "jobscm", rowIndex);
            lockJobInfo(false, jobScm == null, rowIndex, formView);
        }

        // Runs last so that moving from a job-bearing position to one without a job clears jobscm
        // and job, and leaves scheme open and job locked.
        handleCleanJobInfo(jobIdOld, jobIdNew, rowIndex, formView, dataModel);

    }

    //更改岗位时 带出任命部门
    public static void handlePositionChangeForAdminOrg(IFormView formView, IDataModel dataModel, Object newVal, Object oldVal) {
        DynamicObject positionDynNew = (DynamicObject) newVal;
        DynamicObject positionDynOld = (DynamicObject) oldVal;
        // Clearing the position clears dept and unlocks it. Any new position copies its adminorg
        // into dept and locks it. Going from no position to none does nothing.
        if (positionDynOld != null && positionDynNew == null) {
            dataModel.setValue("dept", null);
            formView.setEnable(Boolean.TRUE, new String[]{"dept"});
        }

        if (positionDynNew != null) {
            dataModel.setValue("dept", positionDynNew.getDynamicObject("adminorg"));
            formView.setEnable(Boolean.FALSE, new String[]{"dept"});

        }
    }

    public static void handleJobScmChange(IFormView formView, IDataModel dataModel, Integer rowIndex, Object newVal, Object oldVal) {
        boolean needLinkChange = true; //联动改变职位
        // position is read from the header value, without the row index, even when rowIndex is
        // given.
        DynamicObject position = (DynamicObject) dataModel.getValue("position");
        if (position != null) {
            Long jobFromPosition = HistoryEntityUtils.getDynamicObjectFieldId(position, "job");
            // A position that carries a job means scheme changes must neither clear nor toggle
            // job.
            if (!jobFromPosition.equals(0L)) {
                needLinkChange = false;
            }
        }
        if (needLinkChange) {
            DynamicObject jobScmNew = (DynamicObject) newVal;
            DynamicObject jobScmOld = (DynamicObject) oldVal;
            // Null values count as id 0.
            long jobScmNewId = (jobScmNew == null) ? 0 : jobScmNew.getLong("id");
            long jobScmOldId = (jobScmOld == null) ? 0 : jobScmOld.getLong("id");

            // job is cleared only on a real id change, such as 3 to 7 or 3 to cleared, not when
            // the same scheme is selected again.
            if (jobScmNewId != jobScmOldId) {
                setDataModel(dataModel, "job", null, rowIndex);
            }
            boolean enableJob = jobScmNew != null;
            // job is enabled whenever a scheme is set, even if the id did not change.
            setEnable(formView, "job", enableJob, rowIndex);
        }

    }

    public static void handleJobChange(IFormView formView, IDataModel dataModel, Integer rowIndex, Object newVal, Object oldVal) {
        DynamicObject jobNew = (DynamicObject) newVal;
        // Level and grade are enabled only with a job, and both are cleared on every call, even
        // when the same job is set again.
        setEnable(formView, "joblevel", jobNew != null, rowIndex);
        setEnable(formView, "jobgrade", jobNew != null, rowIndex);

        setDataModel(dataModel, "joblevel", null, rowIndex);
        setDataModel(dataModel, "jobgrade", null, rowIndex);

    }

    //更改职位时 带出职位类别 职位族 职位序列
    public static void handelJobChangeForClassFamilySeq(IFormView formView, IDataModel dataModel, Object newVal, Object oldVal) {
        DynamicObject jobNew = (DynamicObject) newVal;
        DynamicObject jobOld = (DynamicObject) oldVal;
        // Clearing the job clears class, family and sequence. Any new job copies its own three
        // values. Going from no job to none does nothing.
        if (jobOld != null && jobNew == null) {
            dataModel.setValue("jobclass", null);
            dataModel.setValue("jobfamily", null);
            dataModel.setValue("jobseq", null);
        }
        if (jobNew != null) {
            dataModel.setValue("jobclass", jobNew.getDynamicObject("jobclass"));
            dataModel.setValue("jobfamily", jobNew.getDynamicObject("jobfamily"));
            dataModel.setValue("jobseq", jobNew.getDynamicObject("jobseq"));
        }
    }

    /**
     * Returns true when probation info is not needed or the number is in range. Otherwise it shows
     * an error tip on probationnum and returns false.
     */
    public static boolean handleProbationChange(IFormView formView, IDataModel dataModel) {
        String singleRadio = (String) dataModel.getValue("isprobation");
        if (!HireJobRankService.needForProbationInfo(singleRadio)) {
            return true;
        }

        String probationType = (String) dataModel.getValue("probationtype");
        // The cast assumes probationnum holds an Integer.
        Integer probationNum = (Integer) dataModel.getValue("probationnum");
        FieldTip fieldTip = null;
        // Type "M" must pass inNumRange for 1 to 6, "W" for 1 to PROBATIONNUM_WEEK_HEIGHT and "D"
        // for 1 to getProbationnumDayHeight. Other type values raise no tip.
        if ("M".equals(probationType) && !HireService.inNumRange(1, 6, probationNum)) {
            fieldTip = new FieldTip();
            fieldTip.setTip(HireJobRankKDStringHelper.probationErrorM());
        } else if ("W".equals(probationType) && !HireService.inNumRange(1, HireInitDataConstants.PROBATIONNUM_WEEK_HEIGHT, probationNum)) {
            fieldTip = new FieldTip();
            fieldTip.setTip(HireJobRankKDStringHelper.probationErrorW());
        }

        // This is a plain if, but "D" cannot match the earlier branches, so at most one tip is
        // built.
        if ("D".equals(probationType) && !HireService.inNumRange(1, HireInitDataConstants.getProbationnumDayHeight(), probationNum)) {
            fieldTip = new FieldTip();
            fieldTip.setTip(HireJobRankKDStringHelper.probationErrorD());
        }

        if (fieldTip != null) {
            //设置提示的Key，之后是否取消提示，是根据fieldKey来判断的
            fieldTip.setLevel(FieldTip.FieldTipsLevel.Error);
            fieldTip.setFieldKey("probationnum");
            //设置该提示在什么情况下消失
            DeleteRule deleteRule = new DeleteRule();
            deleteRule.setAction("isChange"); //设置data数据有变化时候提示信息消失
            deleteRule.setFields(Collections.singletonList("probationnum"));  //设置什么字段变化后消失，因为不设置默认所有字段
            fieldTip.setDeleteRule(deleteRule);
            formView.showFieldTip(fieldTip);
            return false;
        }
        return true;

    }

    //---------------------------------- private ----------------------------------------

    //更选岗位通用方法 锁定职位相关信息
    private static void lockJobInfo(boolean lockScm, boolean lockJob, Integer rowIndex, IFormView formView) {
        // The lock flags are inverted into enable flags, so true means the field is disabled.
        setEnable(formView, "jobscm", !lockScm, rowIndex);
        setEnable(formView, "job", !lockJob, rowIndex);
    }

    //更选岗位通用方法 旧岗位关联职位而新岗位未关联时 清空并锁定职位信息
    private static void handleCleanJobInfo(Long jobIdOld, Long jobIdNew, Integer rowIndex, IFormView formView, IDataModel dataModel) {
        // Only an old position with a job and a new one without triggers this. Example: old job 12
        // and new 0 clear jobscm and job, leaving jobscm enabled and job disabled.
        if (!jobIdOld.equals(0L) && jobIdNew.equals(0L)) {
            setDataModel(dataModel, "jobscm", null, rowIndex);
            setDataModel(dataModel, "job", null, rowIndex);
            lockJobInfo(false, true, rowIndex, formView);
        }
    }

    //更改 单行或信息
    private static void setDataModel(IDataModel dataModel, String key, Object val, Integer rowIndex) {
        // A null row index writes the header field, and any other value writes that entry row.
        if (rowIndex != null) {
            dataModel.setValue(key, val, rowIndex);
        } else {
            dataModel.setValue(key, val);
        }
    }

    //更改 单行或信息是否可用
    private static void setEnable(IFormView formView, String key, Boolean enable, Integer rowIndex) {
        // A null row index toggles the header control, and any other value toggles that row's
        // cell.
        if (rowIndex != null) {
            formView.setEnable(enable, rowIndex, new String[]{key});
        } else {
            formView.setEnable(enable, new String[]{key});
        }
    }

    //获取 单行或信息
    private static Object getVal(IDataModel dataModel, String key, Integer rowIndex) {
        // A null row index reads the header field, and any other value reads that entry row.
        if (rowIndex != null) {
            return dataModel.getValue(key, rowIndex);
        } else {
            return dataModel.getValue(key);
        }

    }

}
