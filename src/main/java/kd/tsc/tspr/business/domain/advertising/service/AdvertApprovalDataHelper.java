/*
 * Reads and writes advert approval bills of entity "tspr_advertbilltpl", as a singleton that
 * extends the generic HR data service for that entity. A bill has entry rows that each reference
 * an advert (advertid) and a channel. Besides lookups and status checks, it deletes bills inside a
 * transaction. Before deleting, it points each affected advert at its newest remaining bill, or
 * clears the link, and saves the adverts through AdvertDetailExDataHelper. snapWriteBackToAdvert
 * copies confirmed entry snapshots back into their adverts.
 */
package kd.tsc.tspr.business.domain.advertising.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.common.util.CommonUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.collections.CollectionUtils;

public class AdvertApprovalDataHelper extends HRBaseServiceHelper {

    Log log = LogFactory.getLog(AdvertApprovalDataHelper.class);

    /**
     * Used by snapWriteBackToAdvert; the delete path calls AdvertDetailExDataHelper.getInstance
     * directly.
     */
    private AdvertDetailExDataHelper detailExDataHelper = AdvertDetailExDataHelper.getInstance();

    private static class AdvertApprovalHelperHolder {
        /**
         * The entity name passed here decides which table every inherited query, save and delete
         * works on.
         */
        private static final AdvertApprovalDataHelper INSTANCE = new AdvertApprovalDataHelper("tspr_advertbilltpl");
    }

    public static AdvertApprovalDataHelper getInstance() {
        return AdvertApprovalHelperHolder.INSTANCE;
    }

    private AdvertApprovalDataHelper(String entityName) {
        super(entityName);
    }


    ///////////////////////////////////////////
    //
    // 库表通用操作
    //
    //////////////////////////////////////////

    /**
     * 通过广告审批单Id列表　获取对应岗位中广告审批单对应的岗位
     *
     * @param billIds 广告审批单Id列表
     * @return 岗位Id列表
     */
    public List<Long> getPosIdsByBillId(List<Long> billIds) {
        QFilter qFilter = new QFilter("id", "in", billIds);
        DynamicObject[] approvalArr = this.query("id,position", qFilter.toArray());
        // Yields one position id per bill found, in query order; ids with no bill add nothing, so
        // the result may be shorter than billIds.
        List<Long> posIds = new ArrayList<>(billIds.size());
        for (DynamicObject approval : approvalArr) {
            DynamicObject position = approval.getDynamicObject("position");
            long positionId = position.getLong("id");
            posIds.add(positionId);
        }
        return posIds;
    }

    /**
     * 修改广告审批单中分录项的是否审批字段, 更新对应广告审批单的渠道类型字段
     *
     * @param advertBill  广告审核单
     * @param needAuditList 需要审核列表
     * @param notAuditList  不需审核列表
     */
    public void updateSnapIsAuditAndChannelNames(DynamicObject advertBill, List<Long> needAuditList, List<Long> notAuditList) {
        DynamicObjectCollection entryEntity = advertBill.getDynamicObjectCollection("entryentity");
        StringBuilder channelNamesSbf = new StringBuilder();
        // The need-audit check runs first and the not-audit check second. A channel in both lists
        // ends with isaudit false, but its name was already appended to category. For example,
        // channel 7 in both lists gives isaudit false with its name in category.
        for (DynamicObject advSnap : entryEntity) {
            long channelId = advSnap.getDynamicObject("channel").getLong("id");
            if (CollectionUtils.isNotEmpty(needAuditList) && needAuditList.contains(channelId)) {
                advSnap.set("isaudit", Boolean.TRUE);
                channelNamesSbf.append(advSnap.getDynamicObject("channel").getString("name")).append(",");
            }
            if (CollectionUtils.isNotEmpty(notAuditList) && notAuditList.contains(channelId)) {
                advSnap.set("isaudit", Boolean.FALSE);
            }
        }
        // The names carry a trailing comma and are passed to subStrBySize with 190. With no
        // need-audit channel, category keeps its old value, yet the bill is still saved.
        String channelNames = channelNamesSbf.toString();
        if (HRStringUtils.isNotEmpty(channelNames)) {
            channelNames = CommonUtils.subStrBySize(channelNames, 190);
            advertBill.set("category", channelNames);
        }
        this.save(new DynamicObject[]{advertBill});
    }


    /**
     * 查找最近此用户最近一次填写广告申请单的渠道Id列表
     *
     * @param positionId 岗位Id
     * @param userId     用户Id
     * @return 渠道Id列表
     */
    public List<Long> getLatestChannelIdList(Long positionId, Long userId) {
        QFilter qFilter1 = new QFilter("position", "=", positionId);
        QFilter qFilter2 = new QFilter("creator", "=", userId);
        // Takes only the newest bill, by createtime descending with limit 1, for this position and
        // creator.
        DynamicObject[] dynamicObjects = this.query("id,entryentity.channel", new QFilter[]{qFilter1, qFilter2}, "createtime desc", 1);
        if (!HRArrayUtils.isEmpty(dynamicObjects)) {
            // 分录
            return dynamicObjects[0].getDynamicObjectCollection("entryentity")
                    .stream()
                    .map(entry -> entry.getLong("channel_id"))
                    .collect(Collectors.toList());
        }
        // With no earlier bill the result is an empty list, not null.
        return Collections.emptyList();
    }

    /**
     * 查找最近此用户最近一次填写广告申请单的渠道Id列表
     *
     * @param positionId 岗位Id
     * @return 渠道Id列表
     */
    public List<Long> getLatestChannelIdList(Long positionId) {
        return getLatestChannelIdList(positionId, TSCRequestContext.getUserId());
    }

    /**
     * 判断广告审批状态是否可以编辑
     *
     * @param approval 广告审批单
     * @return 是否可以编辑
     */
    public boolean canEditByAdvertId(DynamicObject approval) {
        // No bill means the advert is editable. Status A, B, G or D blocks editing.
        if (HRObjectUtils.isEmpty(approval)) {
            return true;
        }
        String auditStatus = approval.getString("billstatus");
        return !(HRStringUtils.equals(auditStatus, "A")
                || HRStringUtils.equals(auditStatus, "B")
                || HRStringUtils.equals(auditStatus, "G")
                || HRStringUtils.equals(auditStatus, "D"));
    }

    /**
     * 判断广告审批是否可以发布
     *
     * @param approval 广告审批单
     * @return 是否可以发布
     */
    public boolean canPubByAdvertId(DynamicObject approval) {
        // Only B and D block publishing, so A and G bills allow publishing but not editing.
        if (HRObjectUtils.isEmpty(approval)) {
            return true;
        }
        String auditStatus = approval.getString("billstatus");
        return !(HRStringUtils.equals(auditStatus, "B")
                || HRStringUtils.equals(auditStatus, "D"));
    }

    /**
     * 获取广告审批状态
     *
     * @param approvalId 审批id
     * @return 审批单动态对象
     */
    public DynamicObject getApprovalStatusById(Long approvalId) {
        // Loads only id, status, position and bill number, not the full bill.
        return this.queryOne("id,billstatus,position,billno", approvalId);
    }

    /**
     * 加载广告审批单
     *
     * @param approvalIds 审批单id
     * @return 审批单动态对象
     */
    public DynamicObject[] loadApprovalData(Iterable<Long> approvalIds) {
        return loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", approvalIds)});
    }

    /**
     * 加载广告审批单
     *
     * @param approvalId 审批单id
     * @return 审批单动态对象
     */
    public DynamicObject loadApprovalData(Long approvalId) {
        // Returns the first match or null when the id has no bill.
        DynamicObject[] approvalDatas = loadApprovalData(Lists.newArrayList(approvalId));
        if (HRArrayUtils.isEmpty(approvalDatas)) {
            return null;
        }
        return approvalDatas[0];
    }

    /**
     * 加载广告审批单
     *
     * @param dataEntity 审批单动态对象
     * @return 审批单动态对象
     */
    public DynamicObject[] loadApprovalData(DynamicObject[] dataEntity) {
        // Reloads by the ids of the given objects, so full stored data replaces whatever fields
        // the callers' objects held.
        List<Long> approvalIds = Arrays.stream(dataEntity).map(entry -> entry.getLong("id")).collect(Collectors.toList());
        return loadApprovalData(approvalIds);
    }

    /**
     * 获取未结束的审批单
     *
     * @param advertId 广告id
     * @return 审批单动态对象
     */
    public DynamicObject[] getNoEndApproval(Long advertId) {
        // Bills still counted as not ended are those in status B, D or G that reference the
        // advert; only billno is loaded.
        QFilter of = QFilter.of("entryentity.advertid = ? and billstatus in (?, ?, ?)",
                new Object[]{advertId, "B", "D", "G"});
        return this.query("billno", of.toArray());
    }

    /**
     * 获取审核单信息
     *
     * @param advertIds  广告id列表
     * @param approvalId 需排除的审批id
     * @return 审批单数据列表
     */
    public DynamicObject[] getApprovalByAdvertId(List<Long> advertIds, Long approvalId) {
        // Finds every other bill that references any of the adverts, leaving out the bill about to
        // be deleted.
        QFilter of = new QFilter("id", "!=", approvalId);
        QFilter advertFilter = new QFilter("entryentity.advertid", "in", advertIds);
        return loadDynamicObjectArray(new QFilter[]{of, advertFilter});
    }

    /**
     * 根据审批id删除审批单
     *
     * @param approvalId 审批id
     */
    public void deleteById(Iterable<Long> approvalId) {
        QFilter of = new QFilter("id", "in", approvalId);
        this.deleteByFilter(of.toArray());
    }

    /**
     * 根据审批id删除审批单
     *
     * @param approvalId 审批id
     */
    public void deleteById(Long approvalId) {
        deleteById(Lists.newArrayList(approvalId));
    }

    /**
     * 删除审批单并更新广告表
     *
     * @param approvalId 审批id
     */
    public void deleteApprovalAndUpdateAdvert(Long approvalId) {
        // 事务操作
        try (TXHandle advertDel = TX.required("tspr_advertbilltpl")) {
            // TX.required wraps the advert updates and the delete in one transaction. Any
            // throwable marks it for rollback and is rethrown, so neither the advert changes nor
            // the delete persist alone.
            try {
                DynamicObject approval = getInstance().loadApprovalData(approvalId);
                if (!Objects.isNull(approval)) {
                    // advertid_id reads the advert id from each entry row.
                    List<Long> advertIds = approval.getDynamicObjectCollection("entryentity")
                            .stream()
                            .map(entry -> entry.getLong("advertid_id"))
                            .collect(Collectors.toList());
                    DynamicObject[] adverts = AdvertDetailExDataHelper.getInstance()
                            .getAdvertListByIds(advertIds);
                    if (!HRArrayUtils.isEmpty(adverts)) {
                        // The remaining bills feed getAdvertIdApprovalObjMap, which keeps the
                        // newest bill per advert.
                        DynamicObject[] approvals = getInstance().getApprovalByAdvertId(advertIds, approvalId);
                        Map<Long, DynamicObject> advertIdApprovalObjMap = getAdvertIdApprovalObjMap(approvals);
                        // Adverts with no remaining bill have approvalid, advbillno and
                        // approvestatus cleared.
                        updateAdvertLastApproval(adverts, advertIdApprovalObjMap);
                        this.log.info("update adverts : {}", advertIdApprovalObjMap);
                        AdvertDetailExDataHelper.getInstance().saveAdvertDetail(adverts);
                    }
                    // The bill is deleted even when none of its adverts were found.
                    getInstance().deleteById(approvalId);
                }
            } catch (Throwable throwable) {
                advertDel.markRollback();
                throw throwable;
            }
        }
    }


    /**
     * 通过广告id删除审批单并更新广告表
     *
     * @param advertId 广告id
     */
    public void deleteApprovalAndUpdateAdvertByAdvertId(Long advertId) {
        DynamicObject advert = AdvertDetailExDataHelper.getInstance().getAdvertListByIds(advertId);
        // The advert's stored approvalid picks the bill to delete; a zero id finds no bill, so
        // nothing is deleted.
        long approvalId = advert.getLong("approvalid");
        deleteApprovalAndUpdateAdvert(approvalId);
    }

    public void deleteApprovalAndUpdateAdvertByAdvertApprovalIds(List<Long> advertApprovalIds) {
        // Each id runs its own deleteApprovalAndUpdateAdvert; an exception stops the loop, leaving
        // later ids unprocessed.
        for (long approvalId : advertApprovalIds) {
            deleteApprovalAndUpdateAdvert(approvalId);
        }
    }

    /**
     * 更新广告表的最近审批单
     *
     * @param adverts               广告列表
     * @param advertIdApprovalObjMap 广告id和审批单之间的Map
     */
    private void updateAdvertLastApproval(DynamicObject[] adverts, Map<Long, DynamicObject> advertIdApprovalObjMap) {
        for (DynamicObject advert : adverts) {
            // The map is keyed by advert id, so an advert absent from every remaining bill gets
            // null here.
            DynamicObject lastApproval = advertIdApprovalObjMap.get(advert.getLong("id"));
            if (!HRObjectUtils.isEmpty(lastApproval)) {
                advert.set("approvalid", lastApproval.getPkValue());
                advert.set("advbillno", lastApproval.getString("billno"));
                advert.set("approvestatus", lastApproval.getString("billstatus"));
            } else {
                advert.set("approvalid", null);
                advert.set("advbillno", null);
                advert.set("approvestatus", null);
            }
        }
    }

    /**
     * 获取广告id和审批单之间的map, 取最新的审批单
     *
     * @param approvals 审批列表
     * @return 广告id和审批单之间的map
     */
    private Map<Long, DynamicObject> getAdvertIdApprovalObjMap(DynamicObject[] approvals) {
        // For each advert id in any entry, keeps the bill with the latest createtime. For example,
        // advert 5 in bill X at t1 and bill Y at t2 > t1 maps to Y in either order. On equal times
        // the first bill seen stays, because the comparison below is strict.
        Map<Long, DynamicObject> advertIdApprovalObjMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject approvalObj : approvals) {
            Date curApprovalDate = approvalObj.getDate("createtime");
            DynamicObjectCollection advertSnapCol = approvalObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject advertSnap : advertSnapCol) {
                long advertSnapId = advertSnap.getLong("advertid_id");
                DynamicObject dynamicObject = advertIdApprovalObjMap.get(advertSnapId);
                if (!HRObjectUtils.isEmpty(dynamicObject)) {
                    Date lastDate = dynamicObject.getDate("createtime");
                    if (curApprovalDate.compareTo(lastDate) > 0) {
                        advertIdApprovalObjMap.put(advertSnapId, approvalObj);
                    }
                } else {
                    advertIdApprovalObjMap.put(advertSnapId, approvalObj);
                }
            }
        }
        return advertIdApprovalObjMap;
    }

    /**
     * 保存集合中的广告审批单数据
     *
     * @param advBillList 广告审批应公单数据
     */
    public void saveByList(List<DynamicObject> advBillList) {
        // Null or empty input saves nothing.
        if (CollectionUtils.isEmpty(advBillList)) {
            return;
        }
        this.save(advBillList.toArray(new DynamicObject[0]));
    }


    /**
     * 广告审批单快照信息被确认回写到广告实体中
     *
     * @param advBill 广告审批单
     */
    public void snapWriteBackToAdvert(DynamicObject advBill) {
        DynamicObjectCollection snaps = advBill.getDynamicObjectCollection("entryentity");
        String auditStatus = advBill.getString("billstatus");
        // Only bills with status A or G are written back; any other status returns without change.
        if (!HRStringUtils.equals(auditStatus, "A") && !HRStringUtils.equals(auditStatus, "G")) {
            return;
        }
        // Two entries referencing the same advert make toMap throw IllegalStateException.
        Map<Long, DynamicObject> advertMaps = snaps.stream()
                .collect(Collectors.toMap(snap -> snap.getLong("advertid_id"), snap -> snap));
        DynamicObject[] advertList = detailExDataHelper.getAdvertListByIds(advertMaps.keySet());
        List<DynamicObject> saveAdvList = Lists.newArrayListWithExpectedSize(advertList.length);
        for (DynamicObject advert : advertList) {
            String pubStatus = advert.getString("status");
            // Only adverts with status "A" whose channel needs audit per AdvertConfigHelper
            // receive the snapshot; the rest are not saved.
            if (HRStringUtils.equals(pubStatus, "A") && AdvertConfigHelper.needAuditByChannel(advert)) {
                DynamicObject advertSnap = advertMaps.get(advert.getLong("id"));
                // advertCopySrcToDest is called with the advert and its matching entry snapshot.
                AdvertTplExCommonHelper.advertCopySrcToDest(advert, advertSnap);
                saveAdvList.add(advert);
            }
        }
        // Saves just the adverts collected above; the list may be empty.
        detailExDataHelper.saveAdvertDetail(saveAdvList);
    }

}
