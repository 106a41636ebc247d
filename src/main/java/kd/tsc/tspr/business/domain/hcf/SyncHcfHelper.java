/*
 * Pushes an application file's ARF resume data to the remote candidate service, then syncs the
 * resume's attachments there. updateArfToCandidate loads the application file and checks for an
 * existing candidate. It builds the sync map through generateCandidateSyncVO, which calls
 * getAppArfMap, then loadAllListData, which calls getRsmList for each detail entity. It then
 * queues, on a shared fixed pool, the candidate save followed by updateArfAttachmentToHcf. That
 * method drops ARF attachments whose custom file name matches an offer attachment description,
 * clears the candidate base info's attachments and uploads the rest.
 */
package kd.tsc.tspr.business.domain.hcf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.enums.ThirdPartSystemEnum;

import org.apache.curator.shaded.com.google.common.collect.Maps;

public class SyncHcfHelper {

    private static final Log logger = LogFactory.getLog(SyncHcfHelper.class);
    public static final String DESCRIPTION = "description";
    public static final String CUSTOMFILENAME = "customfilename";

    /**
     * Pool size is twice the processor count plus one; for example, 4 processors gives 9 threads.
     */
    private static final int MAX_THREADS = 2 * Runtime.getRuntime().availableProcessors() + 1;
    /**
     * Static, so sync tasks from every caller of updateArfToCandidate queue on this one pool.
     */
    private static ThreadPool THREAD_POOL = ThreadPools.newFixedThreadPool("SyncHcfHelper_threadPool", MAX_THREADS);

    public static boolean updateArfToCandidate(Long appFileId, Boolean isAdd) {
        DynamicObject appFile = AppFileHelper.queryOne(appFileId, "arfrsm, number, name");
        DynamicObject candidate =
                (DynamicObject) HRMServiceHelper.invokeBizService("hrmp", "hcf", "IHCFService", "getCandidateByNumberAppFileId", new Object[]{appFile.getString("number"), appFileId});
        // On an update (isAdd false), a candidate must already exist remotely; on an add, the
        // lookup result is not used here.
        if (!isAdd && candidate == null) {
            return false;
        }
        // Read once here because both the sync map and the queued attachment step need the ARF
        // resume id.
        long arfId = appFile.getLong("arfrsm.id");
        Map<String, Object> candidateSyncMap = generateCandidateSyncVO(appFile, arfId);
        // Null means no ARF resume row was found for arfId, so nothing is queued.
        if (candidateSyncMap == null) {
            return false;
        }

        // Save and attachment sync run in this order inside one task, so the candidate lookup in
        // updateArfAttachmentToHcf happens after the save. Returning true only means the task was
        // queued; failures inside it do not reach the caller.
        THREAD_POOL.execute(() -> {
            HRMServiceHelper.invokeBizService("hrmp", "hcf", "IHCFService", "saveOrUpdateCandidate", new Object[]{candidateSyncMap});
            updateArfAttachmentToHcf(appFileId, isAdd, arfId);
        });
        return true;
    }

    public static void updateArfAttachmentToHcf(Long appfileId, Boolean isAdd, Long arfRsmId) {
        // Looks up by application file id alone; the number argument is passed as null.
        DynamicObject candidate =
                (DynamicObject) HRMServiceHelper.invokeBizService("hrmp", "hcf", "IHCFService", "getCandidateByNumberAppFileId", new Object[]{null, appfileId});
        if (!isAdd && candidate == null) {
            logger.info("candidate is null");
            return;
        }
        DynamicObject[] arfAttachs = (DynamicObject[]) HRMServiceHelper.invokeBizService("tsc", "tstpm", "ARFRsmServiceApi", "queryAttachmentInfoByArfRsmId", new Object[]{arfRsmId});
        logger.info("get arfAttachs success {}", (Object) arfAttachs);
        if (arfAttachs == null) {
            return;
        }
        List<Map<String, Object>> offerAttachs =
                (List<Map<String, Object>>) DispatchServiceHelper.invokeBizService("tsc", "tso", "attachmentServiceApi", "getOfferAttachmentList", new Object[]{appfileId, 1000});
        logger.info("get offerAttachs success {}", offerAttachs);
        List<DynamicObject> attachs = new ArrayList<>();
        if (offerAttachs != null) {
            // Keeps an ARF attachment only if no offer attachment's description equals its custom
            // file name. For example, ARF files a.pdf and b.pdf with an offer description a.pdf
            // leave only b.pdf. The description goes through String.valueOf, so a missing one
            // compares as "null".
            for (DynamicObject arfAttach : arfAttachs) {
                boolean flag = false;
                for (Map<String, Object> offerAttach : offerAttachs) {
                    logger.info("get descAttachs success {}/{}", offerAttach.get(DESCRIPTION), arfAttach.getString(CUSTOMFILENAME));
                    if (HRStringUtils.equals(String.valueOf(offerAttach.get(DESCRIPTION)), arfAttach.getString(CUSTOMFILENAME))) {
                        flag = true;
                    }
                }

                if (!flag) {
                    attachs.add(arfAttach);
                }
            }
        } else {
            // With no offer list, every ARF attachment is uploaded; the array is cloned before
            // wrapping it as a fixed-size list.
            attachs = Arrays.asList(arfAttachs.clone());
        }
        logger.info("candidate attachs：{}", attachs);

        Long candidateId = candidate.getLong("id");
        DynamicObject baseInfoDyn = (DynamicObject) HRMServiceHelper.invokeBizService("hrmp", "hcf", "IHCFService", "getCurrentCanBaseInfoByCandidateId", new Object[]{candidateId});
        // Clears all attachments on the current base info record before uploading, so it ends up
        // holding only the filtered list.
        AttachmentServiceHelper.remove("hcf_canbaseinfo", baseInfoDyn.getPkValue());
        for (DynamicObject attach : attachs) {
            // The base info primary key is turned into a long through its string form.
            HRMServiceHelper.invokeBizService("hrmp", "hcf", "IHCFService", "uploadAttachment", new Object[]{Long.parseLong(baseInfoDyn.getPkValue().toString()), attach});
        }
    }

    /**
     * Returns null when the ARF resume is missing. Otherwise the map carries apply, name, number
     * and billNo (both set to the file number), appFileId, and dynCollList, which holds the detail
     * collections with the resume row's collection last.
     */
    public static Map<String, Object> generateCandidateSyncVO(DynamicObject appFile, Long arfId) {
        Map<String, Object> appArfMap = getAppArfMap(arfId);
        logger.info("generateCandidateSyncVO appArfBo is");
        if (appArfMap == null) {
            return null;
        }
        loadAllListData(appArfMap);
        // The main resume row is wrapped in its own collection so it can travel in the same list
        // as the detail collections.
        DynamicObjectCollection dynColl = new DynamicObjectCollection();
        dynColl.add((DynamicObject) appArfMap.get("rsm"));
        Map<String, DynamicObjectCollection> dyoCollMap = (Map) appArfMap.get("dyoCollMap");
        // Detail collections follow the HashMap's iteration order; only the resume collection's
        // last position is fixed.
        List<DynamicObjectCollection> collect = dyoCollMap.values().stream().collect(Collectors.toList());
        collect.add(dynColl);

        Long appFileId = appFile.getLong("id");
        String number = appFile.getString("number");
        String name = appFile.getString("name");

        Map<String, Object> candidateSyncMap = new HashMap<>(16);
        candidateSyncMap.put("apply", "arf");
        candidateSyncMap.put("name", name);
        candidateSyncMap.put("number", number);
        candidateSyncMap.put("billNo", number);
        candidateSyncMap.put("dynCollList", collect);
        candidateSyncMap.put("appFileId", appFileId);
        logger.info("generateCandidateSyncVO candidateSyncVo is");
        return candidateSyncMap;
    }

    /**
     * 封装需要的ARFBO map
     *
     * @param arfId ARF简历ID
     */
    public static Map<String, Object> getAppArfMap(Long arfId) {
        // Returns null when no tstpm_arfrsm row exists. Otherwise it returns a map with "rsm" and
        // an empty, mutable "dyoCollMap" for loadAllListData to fill.
        DynamicObject arfDt = ServiceHelperCache.getHrBaseServiceHelper("tstpm_arfrsm").queryOne(arfId);
        if (arfDt != null) {
            Map<String, Object> appArfMap = Maps.newHashMap();
            appArfMap.put("rsm", arfDt);
            Map<String, DynamicObjectCollection> dyoCollMap = new HashMap<>(16);
            appArfMap.put("dyoCollMap", dyoCollMap);
            return appArfMap;
        }
        return null;
    }

    public static void loadAllListData(Map<String, Object> appArfMap) {
        // Expects a map built by getAppArfMap and fills its dyoCollMap in place.
        DynamicObject rsm = (DynamicObject) appArfMap.get("rsm");
        // 从子列表获取明细数据
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_mtdobjtable");
        // Picks metadata rows for non-main entities matching this form type, recruitment type and
        // the MK ecosystem; each row's entitykey names a detail entity to load.
        QFilter qFilter = new QFilter("formtype", "=", "7");
        qFilter.and("recrutyp", "=", 1020L);
        qFilter.and("ecosystem", "=", ThirdPartSystemEnum.MK.getTpSys());
        qFilter.and("ismainentity", "=", false);
        DynamicObject[] arfPages = serviceHelper.query("entitykey", qFilter.toArray());
        Map<String, DynamicObjectCollection> dyoCollMap = (Map<String, DynamicObjectCollection>) appArfMap.get("dyoCollMap");
        for (DynamicObject subpage : arfPages) {
            // Every entity key gets an entry, possibly an empty collection; a repeated key
            // overwrites the earlier one.
            dyoCollMap.put(subpage.getString("entitykey"), getRsmList(rsm, subpage.getString("entitykey")));
        }
    }

    /**
     * 根据简历实体与实体编码获取所需明细
     * @param rsm 简历实体
     * @param pageNum 明细实体编码
     * @return 明细数据集合
     */
    public static DynamicObjectCollection getRsmList(DynamicObject rsm, String pageNum) {
        // Queries only for a resume with a nonzero id that was loaded from the database; otherwise
        // it returns an empty collection. Detail rows are those whose rsm field equals the resume
        // id, and pageNum serves as both the helper's entity and the entity loaded.
        if (rsm != null && rsm.getLong("id") != 0 && rsm.getDataEntityState().getFromDatabase()) {
            long rsmId = rsm.getLong("id");
            QFilter qFilter = new QFilter("rsm", "=", rsmId);
            DynamicObject[] eduExps = ServiceHelperCache.getHrBaseServiceHelper(pageNum).loadDynamicObjectArray(pageNum, qFilter.toArray());
            DynamicObjectCollection eduExpList = new DynamicObjectCollection();
            eduExpList.addAll(Arrays.asList(eduExps));
            return eduExpList;
        }
        return new DynamicObjectCollection();
    }

}
