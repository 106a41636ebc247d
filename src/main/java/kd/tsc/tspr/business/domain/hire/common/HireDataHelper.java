/*
 * Reads and writes records of whatever hire entity code the caller passes, always matching them to
 * application files through their appfile field. The query helpers count records per handlestatus,
 * pick the completed (S) or newest record for each application file, and mark completed records as
 * A in memory only. saveHireData then stores new and changed records in one transaction and, for
 * the job-rank and salary entities, updates the linked application files. checkInProcess reloads a
 * record to confirm it is still in status I, and the class holds no state apart from its logger.
 */
package kd.tsc.tspr.business.domain.hire.common;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

public class HireDataHelper {

    private static final Log LOG = LogFactory.getLog(HireDataHelper.class);

    /**
     * 根据录用信息的应聘档案id ，统计其下对应状态的录用数据（录用定岗定级&录用定薪）
     *
     * @param entity    实体编码
     * @param appFileId 应聘档案id
     * @return 默认值 0 key值(S,W,A,I,C 实际存在则返回实际状态的数量 )
     */
    public static Map<String, Integer> getHandleStatusNumByHire(String entity, Long appFileId) {
        // All five codes start at 0, so callers can read any of them without a null check. Any
        // status stored outside these five is added by the loop below as an extra key.
        Map<String, Integer> statusNum = Maps.newHashMapWithExpectedSize(5);
        statusNum.put("S", 0);
        statusNum.put("W", 0);
        statusNum.put("A", 0);
        statusNum.put("I", 0);
        statusNum.put("C", 0);
        HRBaseServiceHelper hireService = ServiceHelperCache.getHrBaseServiceHelper(entity);
        QFilter filter = new QFilter("appfile", "=", appFileId);
        DataSet data = hireService.queryDataSet("getHandleStatusNumByHire_0",
                "handlestatus", filter.toArray());
        // Grouping by handlestatus and counting gives one row per distinct status, so stored rows
        // S=2 and A=1 turn the map into S=2, W=0, A=1, I=0, C=0.
        GroupbyDataSet groupbyDataSet = data.groupBy(new String[]{"handlestatus"});
        DataSet finish = groupbyDataSet.count("count").finish();
        for (Row row : finish) {
            statusNum.put(row.getString("handlestatus"), row.getInteger("count"));
        }
        // The datasets are closed only after the loop has read them. An error while closing is
        // logged and does not discard the counts already gathered.
        try {
            finish.close();
            data.close();
        } catch (Exception exception) {
            LOG.error("HireDataHelper.getHandleStatusNumByHire close dataset error", exception);
        }
        return statusNum;
    }

    /**
     * 根据录用数据的应聘档案id查询对应的已完成录用数据，并将其状态置为已失效
     *
     * @param entity  实体编码
     * @param hireDys 录用数据
     * @return 需要失效的录用数据
     */
    public static DynamicObject[] getNeedInvalidDyByHire(String entity, List<DynamicObject> hireDys) {
        if (hireDys == null || hireDys.isEmpty()) {
            return new DynamicObject[0];
        }
        Set<Long> allAppFileIds = Sets.newHashSetWithExpectedSize(hireDys.size());
        hireDys.forEach(hireDy -> {
            allAppFileIds.add(HistoryEntityUtils.getDynamicObjectFieldId(hireDy, "appfile"));
        });
        HRBaseServiceHelper hireService = ServiceHelperCache.getHrBaseServiceHelper(entity);
        QFilter handlerQFilter = new QFilter("handlestatus", "=", "S");
        QFilter appFileQFilter = new QFilter("appfile", "in", allAppFileIds);
        DynamicObject[] hireDysFromDB = hireService.loadDynamicObjectArray(new QFilter[]{handlerQFilter, appFileQFilter});
        // Only the loaded objects change here and nothing is written to the database. The caller
        // must store the returned array, for example as the updateDys of saveHireData.
        for (DynamicObject hireDy : hireDysFromDB) {
            hireDy.set("handlestatus", "A");
        }
        return hireDysFromDB;
    }


    /**
     * 获取最新完成 录用对象
     *
     * @param entity      实体编码
     * @param appFileIds
     * @return 应聘档案id和已完成的录用对象
     */
    public static Map<Long, DynamicObject> getSuccessHireDyn(String entity, List<Long> appFileIds) {
        if (appFileIds == null || appFileIds.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<Long, DynamicObject> appFileIdAndSuccessDy = Maps.newHashMapWithExpectedSize(appFileIds.size());
        // Every requested id is first mapped to null, so the result has a key for each input id.
        // Ids without a completed record keep the null value.
        appFileIds.forEach(appFileId -> appFileIdAndSuccessDy.put(appFileId, null));
        QFilter appFileQFilter = new QFilter("appfile", "in", appFileIds);
        QFilter statusQFilter = new QFilter("handlestatus", "=", "S");
        HRBaseServiceHelper serviceHelper = ServiceHelperCache.getHrBaseServiceHelper(entity);
        DynamicObject[] hireDys = serviceHelper.loadDynamicObjectArray(new QFilter[]{appFileQFilter, statusQFilter});
        // When one application file has several completed records, the one loaded last overwrites
        // the earlier ones.
        for (int i = 0; i < hireDys.length; i++) {
            DynamicObject hireDy = hireDys[i];
            Long appFileId = HistoryEntityUtils.getDynamicObjectFieldId(hireDy, "appfile");
            appFileIdAndSuccessDy.put(appFileId, hireDy);
        }
        return appFileIdAndSuccessDy;
    }

    /**
     * 根据appFileId 查询最新的录用对象
     *
     * @param entity
     * @param appFileIds
     * @param selectColumn 需要查询的字段 为空时仅查询创建时间和应聘档案
     * @return key appFileId ，value 最新的录用对象
     */
    public static Map<Long, DynamicObject> getLatestHireHireDynByAppFileId(String entity, List<Long> appFileIds,
                                                                           List<String> selectColumn) {
        if (appFileIds == null) {
            return Collections.emptyMap();
        }
        // The loop below always needs createtime and appfile, so they are added when missing. A
        // list supplied by the caller is extended in place.
        if (selectColumn == null) {
            selectColumn = Lists.newArrayList();
        }
        if (!selectColumn.contains("createtime")) {
            selectColumn.add("createtime");
        }
        if (!selectColumn.contains("appfile")) {
            selectColumn.add("appfile");
        }
        String queryColumn = String.join(",", selectColumn);
        // Sorting by appfile and then createtime, both descending, puts each file's newest record
        // first in its group, and that is the row the loop keeps.
        String orderBy = "appfile DESC,createtime DESC";
        Map<Long, DynamicObject> returnData = Maps.newHashMapWithExpectedSize(appFileIds.size());
        QFilter appFileFilter = new QFilter("appfile", "in", appFileIds);
        LOG.info("HireDataHelper.getLatestHireHireDynByAppFileId query filter {}", appFileFilter);
        HRBaseServiceHelper dbServiceHire = new HRBaseServiceHelper(entity);
        DataSet dataSet = dbServiceHire.queryDataSet("getLatestHireHireDynByAppFileId_1", queryColumn,
                appFileFilter.toArray(), orderBy);
        // Starting at 0 makes the first kept row count as a new file, because rows whose appfile
        // is 0 or null are skipped.
        Long lastAppFileId = 0L;
        Date lastDate = null;
        try {
            lastDate = HRDateTimeUtils.parseDate("1900-01-01");
        } catch (ParseException e) {
            LOG.error("HireDataHelper.getLatestHireHireDynByAppFileId error data convert", e);
        }
        for (Row row : dataSet) {
            Long appFile = row.getLong("appfile");
            LOG.info("HireDataHelper.getLatestHireHireDynByAppFileId row loop appFileId:{}", appFile);
            if (appFile == null || appFile.equals(0L)) {
                continue;
            }
            Date date = row.getDate("createtime");
            LOG.info("HireDataHelper.getLatestHireHireDynByAppFileId row loop date:{}", date);
            // After sorting, equal creation times of one file sit next to each other. Two such
            // records are therefore caught here and abort the whole call with a KDBizException.
            if (appFile.equals(lastAppFileId) && lastDate.compareTo(date) == 0) {
                KDBizException e = new KDBizException("error data.hire  had same createTime and appFileId");
                LOG.error("HireDataHelper.getLatestHireHireDynByAppFileId  error data.hire  had same createTime and appFileId", e);
                throw e;
            }
            // Only the first row of each appfile group is copied. For file 7 with records created
            // at 10:00 and 09:00, the 10:00 row is kept and the 09:00 row only moves lastDate.
            if (!appFile.equals(lastAppFileId)) {
                DynamicObject dyn = dbServiceHire.generateEmptyDynamicObject();
                for (String column : selectColumn) {
                    dyn.set(column, row.get(column));
                }
                returnData.put(appFile, dyn);
            }
            lastAppFileId = appFile;
            lastDate = date;
        }
        return returnData;
    }

    public static Long getJobScmIdFromJobId(Long jobId) {
        // Reads only the jobscm field of the hbjm_jobhr record with this id and returns that
        // reference's id, or null when the record does not exist.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        DynamicObject jobDyn = serviceHelper.queryOne("jobscm", jobId);
        if (jobDyn == null) {
            return null;
        }
        return HistoryEntityUtils.getDynamicObjectFieldId(jobDyn, "jobscm");
    }

    public static DynamicObject[] extendedDataEntityToDynamicObjectArr(ExtendedDataEntity[] dataEntities,
                                                                       Map<Long, DynamicObject> idAndAppFileDys) {
        int length = dataEntities.length;
        DynamicObject[] dyArr = new DynamicObject[dataEntities.length];
        for (int i = 0; i < length; i++) {
            // Each entity keeps its position in the output array. Its primary key, which must be a
            // Long because of the cast, is put into the caller's map with its appfile object as
            // the value.
            DynamicObject dy = dataEntities[i].getDataEntity();
            dyArr[i] = dy;
            DynamicObject appFileDy = dy.getDynamicObject("appfile");
            Long id = (Long) dy.getPkValue();
            idAndAppFileDys.put(id, appFileDy);
        }
        return dyArr;
    }


    public static void saveHireData(String entity, DynamicObject[] saveDys, DynamicObject[] updateDys) {
        LOG.info("HireDataHelper.saveHireData begin {}", entity);
        if (saveDys == null) {
            saveDys = new DynamicObject[0];
        }
        if (updateDys == null) {
            updateDys = new DynamicObject[0];
        }
        HRBaseServiceHelper hireService = ServiceHelperCache.getHrBaseServiceHelper(entity);
        // The saves, the updates and the application-file updates share one required transaction,
        // so a failure in any of them rolls all of them back.
        TXHandle tx = TX.required();
        try {
            if (saveDys != null && saveDys.length > 0) {
                hireService.save(saveDys);
            }
            if (updateDys != null && updateDys.length > 0) {
                hireService.update(updateDys);
            }
            // New records are listed before updated ones. Only tspr_jobrank and tspr_hiresalary
            // trigger an application-file update, and other entities are just stored.
            List<DynamicObject> updateAppFileDy = Lists.newArrayListWithExpectedSize(saveDys.length + updateDys.length);
            updateAppFileDy.addAll(Lists.newArrayList(saveDys));
            updateAppFileDy.addAll(Lists.newArrayList(updateDys));
            if (HRStringUtils.equals(entity, "tspr_jobrank")) {
                HireAppFileDataUpdateService.updateJobRank(updateAppFileDy);
            } else if (HRStringUtils.equals(entity, "tspr_hiresalary")) {
                HireAppFileDataUpdateService.updateSalary(updateAppFileDy);
            }
        } catch (Exception exception) {
            tx.markRollback();
            LOG.error("HireDataHelper.saveHireData Exception ", exception);
            // The original exception is only logged, and callers receive this generic KDException
            // in its place.
            throw new KDException(new ErrorCode("", "operate hireJobRank and hireSalary data error"), new Object[0]);
        } finally {
            tx.close();
        }
        LOG.info("HireDataHelper.saveHireData succes");
    }


    /**
     * 是否在流程中
     *
     * @param hireBill 录用数据
     * @param errorMsg 错误消息
     * @return 不在流程中时返回错误消息，否则返回null
     */
    public static String checkInProcess(String entity, DynamicObject hireBill, String errorMsg) {
        if (HRObjectUtils.isEmpty(hireBill)) {
            return HireCommonKDStringHelper.missData();
        }
        HRBaseServiceHelper hireBillService = new HRBaseServiceHelper(entity);
        // The record is read again by id, so the check uses the stored status rather than the
        // status of the object passed in.
        DynamicObject hireDataDy = hireBillService.queryOne(Long.valueOf(hireBill.getLong("id")));
        String handleStatus = hireDataDy.getString("handlestatus");
        if (!HRStringUtils.equals(handleStatus, "I")) {
            // 获取最后修改人
            DynamicObject userDy = hireDataDy.getDynamicObject("modifier");
            // errorMsg must be a pattern with one %s, which receives the last modifier's name.
            // Locale.ROOT keeps the formatting independent of the server locale.
            return String.format(Locale.ROOT, errorMsg, userDy.getString("name"));
        }
        return null;
    }

}
