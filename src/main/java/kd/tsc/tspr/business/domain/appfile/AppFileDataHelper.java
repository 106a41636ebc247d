/*
 * Reads and writes application-file records of the tspr_appfile entity and relays them to other
 * services. It builds offer-creation requests and sends them to a remote offer service. It then
 * writes the returned offer, induction and in-process states back and pushes accepted offers from
 * one source system to the candidate service. Most write paths load records with only the needed
 * properties through AppFileHelper, set fields on them and save the whole array in one update
 * call. Offer updates run inside a required transaction, and candidate syncing starts only after
 * that transaction has closed without error.
 */
package kd.tsc.tspr.business.domain.appfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.appfile.service.AppFileFilterHelper;
import kd.tsc.tspr.business.domain.appfile.service.AppFileOfferHelper;
import kd.tsc.tspr.business.domain.appfile.service.AppFileStdRsmHelper;
import kd.tsc.tspr.business.domain.hcf.SyncHcfHelper;
import kd.tsc.tspr.common.constants.api.QueryObject;
import kd.tsc.tsrbd.common.enums.TSRBDPreDataEnum;
import kd.tsc.tsrbs.business.domain.rsm.common.RsmCommonService;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.common.utils.TSCBaseUtils;

public class AppFileDataHelper {

    private static final Log logger = LogFactory.getLog(AppFileDataHelper.class);


    private AppFileDataHelper() {
    }

    public static DynamicObject queryAppFileById(Object appFileId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tspr_appfile");
        return helper.queryOne(appFileId);
    }

    /**
     * 查询是否有重复的申请档案
     *
     * @param mid       人员ID
     * @param appFileId 申请档案ID
     */
    public static int queryOtherAppCount(Long mid, Long appFileId) {
        return AppFileStdRsmHelper.queryOtherAppCount(mid, appFileId);
    }

    /**
     * Returns true when the result grants every organization or at least one listed organization;
     * a null result, or a null or empty organization list without all-org permission, yields
     * false.
     */
    public static boolean verifyPermOrgResult(HasPermOrgResult orgResult) {
        boolean verifyPerm = false;
        if (orgResult == null) {
            return false;
        }
        if (orgResult.hasAllOrgPerm()) {
            verifyPerm = true;
        } else {
            // 判断是否具有组织
            verifyPerm =
                    orgResult.getHasPermOrgs() != null && !orgResult.getHasPermOrgs().isEmpty();
        }
        return verifyPerm;
    }

    public static void updateAppFileFilterFeedBackData(List<Long> appFileIdList) {
        AppFileFilterHelper.updateAppFileFilterFeedBackData(appFileIdList);
    }

    /**
     * Only entities that pass AppFileOfferHelper.validateOfferStatus become request maps carrying
     * the file id, creating org, contact data and resume attributes. The whole list goes as one
     * JSON string to createOfferBatch, even when no entity qualified. A non-empty reply is written
     * back through updateOfferStatus and then returned; a null or blank reply returns an empty
     * list and changes nothing.
     */
    public static List<Map<String, Object>> offerInit(DynamicObject[] dataEntities) {
        List<Map<String, Object>> offerCreateReqVos = Lists.newArrayList();
        for (DynamicObject dataEntity : dataEntities) {
            if (AppFileOfferHelper.validateOfferStatus(dataEntity)) {
                Map<String, Object> offerCreateReqVo = Maps.newHashMap();
                offerCreateReqVo.put("appFileId", dataEntity.getLong("id"));
                offerCreateReqVo.put("busunitId", dataEntity.getLong("createorg.id"));
                offerCreateReqVo.put("busunitName", dataEntity.getString("createorg.name"));
                offerCreateReqVo.put("phone", dataEntity.getString("phone"));
                offerCreateReqVo.put("email", dataEntity.getString("email"));
                offerCreateReqVo.put("age", dataEntity.getInt("appres.age"));
                offerCreateReqVo.put("gender", dataEntity.getLong("appres.gender.id"));
                offerCreateReqVo.put("nationality", dataEntity.getString("appres.natreg.name"));
                offerCreateReqVo.put("nationalityId", dataEntity.getLong("appres.natreg.id"));
                offerCreateReqVo.put("userName", dataEntity.getString("name"));
                offerCreateReqVo.put("workage", dataEntity.getInt("appres.workingyears"));

                offerCreateReqVos.add(offerCreateReqVo);
            }
        }

        Object obj = DispatchServiceHelper.invokeBizService("tsc", "tso", "socialOfferServiceApi", "createOfferBatch", new Object[]{SerializationUtils.toJsonString(offerCreateReqVos)});

        // The reply is parsed as a JSON array of maps, and updateOfferStatus reads the appFileId,
        // offerStatus, inductionStatus and appfileInProcess keys from each element.
        if (obj != null && HRStringUtils.isNotEmpty(obj.toString())) {
            ArrayList<Map<String, Object>> returnData = (ArrayList<Map<String, Object>>) SerializationUtils.fromJsonString(obj.toString(), ArrayList.class);
            updateOfferStatus(returnData);
            return returnData;
        }
        return Lists.newArrayList();
    }

    /**
     * Splits the maps into four lists that share one index per file. Entries without appFileId are
     * dropped from all four together, which keeps the indexes aligned. The id may arrive as any
     * type, because its string form is parsed to a long.
     */
    public static void updateOfferStatus(List<Map<String, Object>> appFileIdOfferStatusList) {
        logger.info("updateOfferStatus.appFileList.data:{}", appFileIdOfferStatusList);
        List<Long> appFileIdList = Lists.newArrayListWithCapacity(appFileIdOfferStatusList.size());
        List<Object> offerStatusList = Lists.newArrayListWithCapacity(appFileIdOfferStatusList.size());
        List<Object> inductionStatusList = Lists.newArrayListWithCapacity(appFileIdOfferStatusList.size());
        List<Object> isDisCardList = Lists.newArrayListWithCapacity(appFileIdOfferStatusList.size());
        for (Map<String, Object> data : appFileIdOfferStatusList) {
            Object appFileId = data.get("appFileId");
            if (Objects.nonNull(appFileId)) {
                appFileIdList.add(Long.parseLong(appFileId.toString()));
                offerStatusList.add(data.get("offerStatus"));
                inductionStatusList.add(data.get("inductionStatus"));
                isDisCardList.add(data.get("appfileInProcess"));
            }
        }
        // Offer status, in-process reversion and induction status are saved together. On any
        // exception the transaction is marked for rollback and the error is logged and rethrown,
        // so the candidate sync after this block never runs for a failed batch.
        try (final TXHandle tx = TX.required()) {
            try {
                DynamicObject[] appFiles = AppFileHelper.queryAppFiles(appFileIdList, TSCBaseUtils.getSelectPropertiesString(new String[]{"offerstatus",
                        "laborrelstatus", "filestatus", "emptime", "number", "stdrsm.id"}));
                Map<Long, DynamicObject> idDyMaps = Maps.newHashMapWithExpectedSize(appFiles.length);
                for (DynamicObject appFile : appFiles) {
                    idDyMaps.put(appFile.getLong("id"), appFile);
                }
                List<DynamicObject> revertAppFiles = Lists.newArrayListWithExpectedSize(appFileIdList.size());
                for (int i = 0; i < appFileIdList.size(); i++) {
                    DynamicObject appFile = idDyMaps.get(appFileIdList.get(i));
                    // A null offerStatus leaves the stored status as it was rather than clearing
                    // it.
                    if (Objects.nonNull(offerStatusList.get(i))) {
                        appFile.set("offerstatus", offerStatusList.get(i));
                    }
                    // Only the String "true" matches here; a Boolean true in the map does not
                    // equal it. Files flagged this way are reverted only when
                    // AppFileHelper.isToBeEmployed holds for them.
                    if ("true".equals(isDisCardList.get(i)) && AppFileHelper.isToBeEmployed(appFile)) {
                        revertAppFiles.add(appFile);
                    }
                }
                AppFileStatusHelper.revertInProcess(revertAppFiles);
                // Induction statuses are applied by index, so the id list and the status list must
                // keep the ordering built above.
                AppFileStatusHelper.setInductionStatus(appFileIdList, idDyMaps, inductionStatusList);
                AppFileHelper.update(appFiles);
            } catch (Exception ex) {
                tx.markRollback();
                logger.error("updateOfferStatus.error", ex);
                throw ex;
            }
        }
        // 同步发放接收状态到招聘云
        syncDataToCandidate(appFileIdList, offerStatusList);
    }

    /**
     * Loads the file's resume id, number and name, builds the candidate payload and sends it to
     * saveOrUpdateCandidate. When RsmCommonService finds no resume object for that id, nothing is
     * sent.
     */
    public static void addRsmToCandidate(Long appfileId) {
        DynamicObject appFile = AppFileHelper.queryOne(appfileId, "appres.id, number, name");
        long rsmId = appFile.getLong("appres.id");
        Map<String, Object> candidateSyncMap = generateCandidateSyncVO(appFile, rsmId);
        if (candidateSyncMap == null) {
            return;
        }
        HRMServiceHelper.invokeBizService("hrmp", "hcf", "IHCFService", "saveOrUpdateCandidate",
                new Object[]{candidateSyncMap});
    }

    /**
     * Pairs the i-th queried record with the i-th id and offer status. A file is pushed only when
     * its offer status equals the accepted-status id and its tpsys equals "MK". The status is
     * compared as strings, so Long and String values both match.
     */
    public static void syncDataToCandidate(List<Long> appFileIdList, List<Object> offerStatusList){
        DynamicObject[] appFiles =
                AppFileHelper.queryAppFiles(appFileIdList, "appres.id, number, name,tpsys,arfrsm");
        for (int i = 0; i < appFileIdList.size(); i++) {
            if (String.valueOf(TSRBDPreDataEnum.OFFER_STATUS_ACCEPTED.getId())
                    .equals(String.valueOf(offerStatusList.get(i)))) {
                DynamicObject appFile = appFiles[i];
                if (Objects.nonNull(appFile.getString("tpsys")) && "MK".equals(appFile.getString("tpsys"))) { //如果来源于招聘云，则使用特殊同步接口
                    SyncHcfHelper.updateArfToCandidate(appFileIdList.get(i),true);
                }
            }
        }
    }

    /**
     * The payload holds all of the resume's collections from its map, plus a one-element
     * collection with the main resume record appended last, under dynCollList. It also sets apply
     * to "rsm" and uses the file number as both number and billNo. Returns null when no resume
     * object exists.
     */
    private static Map<String, Object> generateCandidateSyncVO(DynamicObject appFile, Long rsmId) {
        AppResumeBo appResumeBo = RsmCommonService.getAppResumeBo(rsmId);
        logger.info("generateCandidateSyncVO appResumeBo is {}", appResumeBo);
        if (appResumeBo == null) {
            return null;
        }
        RsmCommonService.loadSRAllListData(appResumeBo);
        // 生成简历dyn
        DynamicObjectCollection dynColl = new DynamicObjectCollection();
        dynColl.add(appResumeBo.getRsm());

        // 取出同步所需数据
        Map<String, DynamicObjectCollection> dyoCollMap = appResumeBo.getDyoCollMap();
        // The values are copied into a new list, so appending the main resume collection leaves
        // the business object's map unchanged.
        List<DynamicObjectCollection> collect =
                dyoCollMap.values().stream().collect(Collectors.toList());
        collect.add(dynColl);

        Long appFileId = appFile.getLong("id");
        String number = appFile.getString("number");
        String name = appFile.getString("name");

        // 组装同步实体
        Map<String, Object> candidateSyncMap = new HashMap<>(16);
        candidateSyncMap.put("apply", "rsm");

        candidateSyncMap.put("name", name);
        candidateSyncMap.put("number", number);
        candidateSyncMap.put("billNo", number);
        candidateSyncMap.put("dynCollList", collect);
        candidateSyncMap.put("appFileId", appFileId);
        logger.info("generateCandidateSyncVO candidateSyncVo is {}", candidateSyncMap);
        return candidateSyncMap;
    }


    /**
     * Uses the same index pairing as syncDataToCandidate to collect the position id of each
     * accepted file. The list is sent to addRecNumbers in one call, and an empty list skips the
     * call. Two accepted files on one position add that id twice. Any exception is logged and not
     * rethrown, so failures never reach the caller.
     */
    private static void addRecNumbers(List<Long> appFileIdList, List<Object> offerStatusList) {
        try {
            DynamicObject[] appFiles =
                    AppFileHelper.queryAppFiles(appFileIdList, "position.id");
            List<Long> positionIdList = Lists.newArrayList();
            for (int i = 0; i < appFileIdList.size(); i++) {
                if (String.valueOf(TSRBDPreDataEnum.OFFER_STATUS_ACCEPTED.getId())
                        .equals(String.valueOf(offerStatusList.get(i)))) {
                    positionIdList.add(appFiles[i].getLong("position.id"));
                }
            }
            logger.info("updateOfferStatus.addRecNumbers.positionIdList:{}", positionIdList);
            if (!positionIdList.isEmpty()) {
                DispatchServiceHelper.invokeBizService("tsc", "tsrpm", "recReqServiceApi",
                        "addRecNumbers", new Object[]{positionIdList});
            }
        } catch (Exception ex) {
            logger.error("updateOfferStatus.addRecNumbers.error", ex);
        }
    }

    /**
     * Stamps the same date on every loaded file and saves them all in one update.
     */
    public static void updateAppFileLastFilterFKStartTime(List<Long> appFileIdList, Date date) {
        logger.info("updateAppFileLastFilterFKStartTime appFileList {}", appFileIdList);
        DynamicObject[] appFiles =
                AppFileHelper.queryAppFiles(appFileIdList, "lastfilterfkstarttime");
        for (DynamicObject appFile : appFiles) {
            appFile.set("lastfilterfkstarttime", date);
        }
        AppFileHelper.update(appFiles);
    }

    /**
     * Returns records holding only the hiring feedback, job-rank, salary and employment-approval
     * status and time fields, which updateHireInfoAppFile later saves back.
     */
    public static DynamicObject[] queryHireInfoAppFile(List<Long> appFileIdList) {
        logger.info("queryHireInfoAppFile.appFileIdList {}", appFileIdList);
        String selectProps = TSCBaseUtils.getSelectPropertiesString(new String[]{"empolyfeedbackresult",
                "jobrankstatus", "setsalarystatus",
                "employapprlsatatus", "employrecomnewesttime",
                "employapprlnewesttime", "lasthirejobrankstarttime",
                "lasthiresalarystartime"});
        return AppFileHelper.queryAppFiles(appFileIdList, selectProps);
    }

    public static void updateHireInfoAppFile(DynamicObject[] appFiles) {
        logger.info("updateHireInfoAppFile.appFiles");
        AppFileHelper.update(appFiles);
    }

    public static DynamicObject[] queryAppFileNameAndPhoto(List<Long> appFileIds) {
        String selectProperties = "id,name,appres.photo,appres,position";
        return AppFileHelper.queryAppFiles(appFileIds, selectProperties);
    }

    /**
     * Keys the loaded records by id. The map is sized from the requested id count, and an id with
     * no loaded record gets no entry.
     */
    public static Map<Long, DynamicObject> getAppFileNameAndPhotoMap(List<Long> appFileIds) {
        DynamicObject[] appFiles = queryAppFileNameAndPhoto(appFileIds);
        Map<Long, DynamicObject> appFileMap = new HashMap<>(appFileIds.size());
        for (int i = 0; i < appFiles.length; i++) {
            appFileMap.put(appFiles[i].getLong("id"), appFiles[i]);
        }
        return appFileMap;
    }

    public static DynamicObject getAdminorgByAppFileId(Long appFileId) {
        String selectProperties = "id,adminorg";
        return AppFileHelper.queryOne(appFileId, selectProperties);
    }

    /**
     * The count covers every matching row, so it is the total across all pages. A pageSize of 0
     * makes the row limit equal to that total. For example, 57 matches with pageSize 0 give size
     * 57, while pageSize 20 gives size 20.
     */
    public static QueryObject getAppFileQueryObject(Set<String> selectProps, QFilter[] qFilters,
                                                    String orderby, int pageSize, int pageNo, boolean isPage) {
        QueryObject queryObject = new QueryObject();
        int count = ORM.create().count("AppFileListQuery.getAppFileQueryObject.count", "tspr_appfile", qFilters);
        int size = pageSize == 0 ? count : pageSize;
        queryObject.setCount(count);
        // try-with-resources closes the DataSet once setRows has consumed it.
        try (DataSet dataSet = getDataSet(String.join(",", selectProps), qFilters, orderby, isPage, pageSize, pageNo)) {
            queryObject.setRows(dataSet, size);
        }
        return queryObject;
    }

    private static DataSet getDataSet(String selectProps, QFilter[] qFilters, String orderBy, boolean isPage, int pageSize, int pageNo) {
        if (isPage) {
            // Page numbers start at 1, and 0 or negatives count as page 1. For example, pageNo 3
            // with pageSize 20 starts at row 40, while pageNo 0 or 1 starts at row 0.
            int start = pageNo <= 1 ? 0 : (pageNo - 1) * pageSize;
            return ORM.create().queryDataSet("AppFileListQuery.getDataSet.pageData", "tspr_appfile", selectProps, qFilters, orderBy, start, pageSize, WithEntityEntryDistinctable.get());
        } else {
            return ORM.create().queryDataSet("AppFileListQuery.getDataSet", "tspr_appfile", selectProps, qFilters, orderBy);
        }
    }

    /**
     * Loads the full record and sets each map key as a property name with its value. It then saves
     * the record in one update, so an empty map saves it unchanged.
     */
    public static void updateAppFileById(Long appFileId, Map<String, Object> updateFieldMap) {
        DynamicObject appFileDy = queryAppFileById(appFileId);
        for (Map.Entry<String, Object> entry : updateFieldMap.entrySet()) {
            appFileDy.set(entry.getKey(), entry.getValue());
        }
        AppFileHelper.update(new DynamicObject[]{appFileDy});
    }
}
