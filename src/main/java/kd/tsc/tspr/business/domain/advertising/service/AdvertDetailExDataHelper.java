/*
 * Reads and writes advert display records of entity "tspr_advertdetailex" and keeps their approval
 * fields in step with advert approval bills. Callers reach the single instance through
 * getInstance, because the constructor is private and the service helper is an instance field. The
 * update methods load records by id or by approvalid with a fixed field list, set approvestatus
 * and status, and save the whole array back. updateAdvert holds the shared rules for voided
 * records, stop times and publish status, and it consults AdvertConfigHelper and AdvertBizService.
 */
package kd.tsc.tspr.business.domain.advertising.service;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class AdvertDetailExDataHelper {

	private static final String MODULE = AdvertDetailExDataHelper.class.getName();
	/**
	 * Every query and save below goes through this entity helper. The field list passed to query
	 * decides which properties the returned objects carry, so only those fields are loaded for the
	 * later set and save.
	 */
	private HRBaseServiceHelper ADVERT_DETAIL_HELPER = new HRBaseServiceHelper("tspr_advertdetailex");

	/**
	 * Field list for queryAdvertDetail(Long[]). DETAIL_APPROVAL_PARAM feeds
	 * queryAdvertAuditDetail, CHANGE_APPROVAL_PARAM feeds the approval status updates, and
	 * CHANGE_MODIFYUSER_PARAM feeds saveAdvertModifyUser.
	 */
	public static final String DETAIL_QUERY_PARAM ="id,number,isurgent,istop,status,refreshtime,stoptime,pubtime,advertpubstatus,selectpubchannel,channel,position,auditstatus,approvestatus,enable,advbillno,approvalid,vid,startdate,enddate";
	private static final String DETAIL_APPROVAL_PARAM = "id,approvalid,approvestatus,advbillno";
	private static final String CHANGE_APPROVAL_PARAM = "id,approvalid,status,approvestatus,pubtime,position,refreshtime,stoptime,startdate,enddate,modifier,channel";
	private static final String CHANGE_MODIFYUSER_PARAM = "id,approvalid,modifyuser";

	private AdvertDetailExDataHelper() {
	}

	/**
	 * 通过advertDetailId获取广告展示，并维护其approvalId和approveStatus
	 *
	 * @param newAdvertBill
	 * @param approveStatus
	 */
	public void updateByNewAdvBill(DynamicObject newAdvertBill, Long advertDetailId, String approveStatus) {
		// Loads only id, approvalid, approvestatus and advbillno. The advertDetailId must exist,
		// since a missing record leaves advert null and the next line throws.
		DynamicObject advert = this.queryAdvertAuditDetail(advertDetailId);
		advert.set("approvalid", newAdvertBill.getLong("id"));
		advert.set("approvestatus", approveStatus);
		advert.set("advbillno", newAdvertBill.getString("billno"));
		this.saveAdvertDetail(Collections.singletonList(advert));
	}

	/**
	 * 通过广告申请单审批详情，集中修改其审批中广告申请单的广告展现的审批状态
	 *
	 * @param approvalEntry
	 * @param approveStatus
	 */
	public void updateApproveStatusByAuditSnap(DynamicObjectCollection approvalEntry, String approveStatus) {
		// 通过审批单中广告申请详情的是否审批字段筛选出
		List<Long> advIdList = Lists.newArrayListWithExpectedSize(approvalEntry.size());
		// Only entries whose isaudit flag is true are collected, and each such entry needs a
		// non-null advertid.
		approvalEntry.forEach(advertSnap -> {
			if (advertSnap.getBoolean("isaudit")) {
				long advId = advertSnap.getDynamicObject("advertid").getLong("id");
				advIdList.add(advId);
			}
		});

		QFilter qFilter = new QFilter("id", "in", advIdList);
		DynamicObject[] advertDetails = ADVERT_DETAIL_HELPER.query("id,approvestatus", qFilter.toArray());
		// The new status is written to every matched record, whatever its current value.
		if (advertDetails != null && advertDetails.length != 0) {
			// 修改广告展示的审批状态
			Arrays.stream(advertDetails).forEach(advertDetail -> advertDetail.set("approvestatus", approveStatus));
			ADVERT_DETAIL_HELPER.save(advertDetails);
		}

	}

	/**
	 * Holder idiom: HELPER is created on the first getInstance call, and class initialization
	 * ensures it is created once.
	 */
	private static class AdvertDetailExDataHelperHolder {
		private static final AdvertDetailExDataHelper HELPER = new AdvertDetailExDataHelper();
	}

	public static AdvertDetailExDataHelper getInstance() {
		return AdvertDetailExDataHelper.AdvertDetailExDataHelperHolder.HELPER;
	}

	/**
	 * An empty or null list returns without a save. The array overload below passes its argument
	 * straight on with no such check.
	 */
	public void saveAdvertDetail(List<DynamicObject> adverts){
		if (CollectionUtils.isEmpty(adverts)){
			return;
		}
		ADVERT_DETAIL_HELPER.save(adverts.toArray(new DynamicObject[0]));
	}

	public void saveAdvertDetail(DynamicObject[] adverts){
		ADVERT_DETAIL_HELPER.save(adverts);
	}

	public DynamicObject[] queryAdvertDetail(Long[] advertIds){
		QFilter filter = new QFilter("id", "in", advertIds);
		return ADVERT_DETAIL_HELPER.query(DETAIL_QUERY_PARAM, new QFilter[]{filter});
	}


	/**
	 * Returns only the approval fields. queryAdvertDetail(Long) loads a record without a field
	 * list.
	 */
	public DynamicObject queryAdvertAuditDetail(Long advertId){
		return ADVERT_DETAIL_HELPER.queryOne(DETAIL_APPROVAL_PARAM,advertId);
	}

	public DynamicObject queryAdvertDetail(Long advertId){
		return ADVERT_DETAIL_HELPER.queryOne(advertId);
	}

	public DynamicObject generateEmptyAdvert(){
		return ADVERT_DETAIL_HELPER.generateEmptyDynamicObject();
	}
	public void saveAdverts(List<DynamicObject> adverts){
		if (CollectionUtils.isEmpty(adverts)){
			return;
		}
		ADVERT_DETAIL_HELPER.save(adverts.toArray(new DynamicObject[0]));
	}


	/**
	 * Does nothing on a null or empty bill id, an empty status, or when no record points at the
	 * bill. Otherwise every record with this approvalid gets the status and is saved.
	 */
	public void updateApproveStatusByApprovalId(Long billId, String approveStatus) {
		if (HRObjectUtils.isEmpty(billId) || StringUtils.isEmpty(approveStatus)) {
			return;
		}
		DynamicObject[] advertDetails = ADVERT_DETAIL_HELPER.query("id,approvalid,approvestatus",
				new QFilter[]{new QFilter("approvalid", "=", billId)});
		if (advertDetails == null || advertDetails.length == 0) {
			return;
		}
		Arrays.stream(advertDetails).forEach(advertDetail -> advertDetail.set("approvestatus", approveStatus));
		ADVERT_DETAIL_HELPER.save(advertDetails);
	}

	/**
	 * Example: status "S" for a record whose position checkPositionClose reports as closed gives
	 * "D" instead. updateAdvert may leave a record untouched, yet all loaded records are saved.
	 */
	public void updateApproveStatusByApprovalIds(List<Long> billIds, String approveStatus, String status) {
		if (CollectionUtils.isEmpty(billIds) || StringUtils.isEmpty(approveStatus) || StringUtils.isEmpty(status)) {
			return;
		}
		DynamicObject[] advertDetails = ADVERT_DETAIL_HELPER.query(CHANGE_APPROVAL_PARAM,
				getApprovalBillFilter(billIds));
		if (advertDetails == null || advertDetails.length == 0) {
			return;
		}
		Arrays.stream(advertDetails).forEach(advertDetail -> {
			// 判断审核通过的时候广告展示是否被停用，停用则将状态D停用
			if (AdvertBizService.getInstance().checkPositionClose(advertDetail)) {
				this.updateAdvert(approveStatus, "D", advertDetail);
			} else {
				updateAdvert(approveStatus, status, advertDetail);
			}
		});
		ADVERT_DETAIL_HELPER.save(advertDetails);
	}

	public QFilter[] getApprovalBillFilter(List<Long> billIds) {
		QFilter billFilter = new QFilter("approvalid", "in", billIds);
		return new QFilter[]{billFilter};
	}


	public void updateApproveStatusByApprovalIdsWhenAgain(List<Long> billIds, String approveStatus, String status) {
		// 当审核状态是B审核通过时,重新编辑时将之前一直是停用的状态的重新编辑到审核通过，由于名额关闭而停用的仍然是status为D状态
		if (CollectionUtils.isEmpty(billIds) || StringUtils.isEmpty(approveStatus) || StringUtils.isEmpty(status)) {
			return;
		}
		// The outcome depends on the stored status. A published "S" record stays "S", and a "D"
		// record stays "D" when the target is "A". Otherwise the record takes the target, turned
		// into "D" when the target is "K" and the position is closed. Example: stored "A", target
		// "K" and a closed position give "D". The stored status must be non-null, since equals is
		// called on it.
		DynamicObject[] advertDetails = ADVERT_DETAIL_HELPER.query(CHANGE_APPROVAL_PARAM,getApprovalBillFilter(billIds));
		if (advertDetails == null || advertDetails.length == 0) {
			return;
		}
		for (DynamicObject advertDetail : advertDetails) {
			String publishStatus = advertDetail.getString("status");
			// 当状态是已发布时，将审核状态变更为已发布 设置审批状态为最初的S值
			if (publishStatus.equals("S")) {
				this.updateAdvert(approveStatus, "S", advertDetail);
			}else if(publishStatus.equals("D") && HRStringUtils.equals("A",status)){
				//当审核状态是变成待发布并且之前是已停用时候，设置已停用
				this.updateAdvert(approveStatus,"D",advertDetail);
			} else {
				// 判断职位是否已关闭
				String targetStatus = status;
				if(HRStringUtils.equals("K",status)&&
						AdvertBizService.getInstance().checkPositionClose(advertDetail)){
                    targetStatus = "D";
                }
				updateAdvert(approveStatus, targetStatus, advertDetail);
			}
		}
		if (ArrayUtils.isNotEmpty(advertDetails)) {
			ADVERT_DETAIL_HELPER.save(advertDetails);
		}
	}

	/**
	 * A record already in "Z" is changed only when approveStatus is "B" and AdvertConfigHelper,
	 * reading the loaded channel field, says its channel needs audit; such a record gets no
	 * stoptime. Status "S" passes the record and the current time to advPubStatusByRangeDate, and
	 * any other "D" record gets stoptime set to now.
	 */
	private void updateAdvert(String approveStatus, String status, DynamicObject advertDetail) {
		String advertApproveStatus = advertDetail.getString("approvestatus");
		// 根据当前审核状态判断：
		// 1.若已作废，则不允许修改
		// 2.若当前修改申请单已作废，则不允许修改
		boolean isRealStop = true;
		if (HRStringUtils.equals("Z", advertApproveStatus)) {
			// 当审核通过时，检测到原审核状态为作废则不予修改，当重新编辑时，检查到原审核状态为作废，且当前渠道为非必审，则执行修改
			if (!HRStringUtils.equals("B", approveStatus) ||
					!AdvertConfigHelper.needAuditByChannel(advertDetail)) {
				return;
			}
			isRealStop = false;
		}
		advertDetail.set("approvestatus", approveStatus);
		advertDetail.set("status", status);
		Date passDate = new Date();
		if (HRStringUtils.equals(status, "S")) {
			AdvertBizService.getInstance().advPubStatusByRangeDate(advertDetail, passDate);
		} else if (HRStringUtils.equals(status, "D") && isRealStop) {
			// 停用时需要明确停用时间，以作为发布状态每日更新依据
			advertDetail.set("stoptime", passDate);
		}
	}

	/**
	 * loadDynamicObjectArray loads full records, unlike the query methods, which take a field
	 * list.
	 */
	public DynamicObject[] getAdvertListByIds(Iterable<Long> ids) {
		QFilter qFilter = new QFilter("id", "in", ids);
		return ADVERT_DETAIL_HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
	}

	/**
	 * Single-id form: returns null when the id matches nothing, otherwise the first loaded record.
	 */
	public DynamicObject getAdvertListByIds(Long id) {
		DynamicObject[] advertListByIds = getAdvertListByIds(Lists.newArrayList(id));
		if (HRArrayUtils.isEmpty(advertListByIds)) {
			return null;
		} else {
			return advertListByIds[0];
		}

	}


	/**
	 * An empty or null props loads full records; otherwise only the listed fields are read.
	 */
	public DynamicObject[] getAdvertListByFilter(QFilter[] filters, String props) {
		if (HRStringUtils.isEmpty(props)) {
			return ADVERT_DETAIL_HELPER.loadDynamicObjectArray(filters);
		}
		return ADVERT_DETAIL_HELPER.query(props, filters);
	}

	/**
	 * Every record linked to the bill gets the current request user as modifyuser.
	 */
	public void saveAdvertModifyUser(DynamicObject approval) {
		Long billId = approval.getLong("id");
		QFilter billFilter = new QFilter("approvalid", "=", billId);
		DynamicObject[] advertDetails = ADVERT_DETAIL_HELPER.query(CHANGE_MODIFYUSER_PARAM, new QFilter[]{billFilter});
		Arrays.stream(advertDetails).forEach(advertDetail -> advertDetail.set("modifyuser", TSCRequestContext.getUserId()));
		ADVERT_DETAIL_HELPER.save(advertDetails);

	}

	// 按指定字段获取广告展示数据，未指定字段时加载全部
	public DynamicObject getAdvertById(Long id, String props) {
		if (HRStringUtils.isEmpty(props)) {
			return ADVERT_DETAIL_HELPER.loadSingle(id);
		}
		return ADVERT_DETAIL_HELPER.queryOne(props, id);
	}

}
