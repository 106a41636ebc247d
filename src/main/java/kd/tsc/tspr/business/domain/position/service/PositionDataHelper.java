/*
 * Reads and writes recruitment position records and the data around them: recruitment processes,
 * resume rules, position categories, position snapshots, users and org structures. Each method
 * builds QFilter conditions, runs them through an HRBaseServiceHelper bound to one entity, then
 * either collects ids or sets fields and saves. The static HELPER, bound to tspr_position, and the
 * logger are the only shared state; the other methods create their own helper per call. Snapshot
 * methods work as a cycle: syncUpdatePositionSnapshot copies positions into new tspr_position_snap
 * rows and returns their ids, updatePositionVId writes those ids back as each position's vid, and
 * syncUpdatePositionFromPostionSnap copies a snapshot onto a position and leaves that snapshot as
 * the only non-abandoned one. The remaining methods build property-to-filter maps from a form's
 * data entity, JSON descriptions of positions, and page ids.
 */
package kd.tsc.tspr.business.domain.position.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.position.service.enums.PositionPermEnum;
import kd.tsc.tspr.business.domain.position.service.permission.PositionPermService;
import kd.tsc.tspr.common.entity.advertising.HandlerResult;
import kd.tsc.tsrbd.business.domain.offer.service.helper.JobFamilyScmHelper;
import kd.tsc.tsrbd.common.enums.DatePeriodEnum;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 职位数据帮助类
 */
@SuppressWarnings("all")
public class PositionDataHelper {
	
	private static final Log LOGGER = LogFactory.getLog(PositionDataHelper.class);
	
	
	private static final String VALID_STATUS = "0", INVALID_STATUS = "1";
	/**
	 * Each id-collecting stream below drops ids equal to this zero value. It is a boxed Long so
	 * that equals() can compare it with the boxed results of getLong.
	 */
	private static final Long EMPTY_BASE_DATA = 0L;
	
	/**
	 * Shared helper bound to tspr_position. findPositions, findPostionByName,
	 * queryPositionByQFilter, the admin-org updates and the save in updatePubCountByPositionId all
	 * go through it.
	 */
	@SuppressWarnings("unchecked")
	private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tspr_position");
	
	
	/**
	 * Throws, so even reflective instantiation fails; every member is static.
	 */
	private PositionDataHelper() {
		// 私有化构造器
		throw new IllegalStateException("Utility class");
	}
	
	/**
	 * 通过招聘类型查询默认的招聘流程
	 *
	 * @param recTypeId
	 * @param createOrgId
	 * @return
	 */
	public static Long queryDefaultRecProcByRecType(long recTypeId, long createOrgId) {
		
		// All four conditions must hold: the process group equals the recruitment type, it is
		// enabled ("1"), it was created by the given org, and it is flagged default ("1").
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_rqmtproc");
		QFilter qFilter = new QFilter("group", QCP.equals, recTypeId);
		qFilter.and("enable", QCP.equals, "1");
		qFilter.and("createorg", QCP.equals, createOrgId);
		qFilter.and("isdefault", QCP.equals, "1");
		
		DynamicObject[] dynamicObjects = hrBaseServiceHelper.query(new QFilter[]{qFilter});
		// With no match the caller gets null rather than 0, so the Long result must be
		// null-checked before it is unboxed.
		if (dynamicObjects.length == 0) {
			return null;
		}
		// If several processes meet all four conditions, the first row wins. No sort order is
		// passed, so which row comes first is left to the query.
		return dynamicObjects[0].getLong("id");
		
	}
	
	/**
	 * 招聘流程 是否属于当前人才类别 且可用
	 *
	 * @param recProcDym
	 * @param recTypeId
	 * @param createOrgId
	 * @return
	 */
	public static boolean isProcessMatchWithCategory(DynamicObject recProcDym, long recTypeId, long createOrgId) {
		
		// A null process counts as no match, which also avoids calling getLong on null.
		if (recProcDym == null) {
			return false;
		}
		long recProcId = recProcDym.getLong("id");
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_rqmtproc");
		QFilter qFilter = new QFilter("group", QCP.equals, recTypeId);
		qFilter.and("enable", QCP.equals, "1");
		qFilter.and("createorg", QCP.equals, createOrgId);
		// This is the same filter as the default-process lookup, with isdefault swapped for an id
		// match. Any enabled process of this type and org passes, whether or not it is the
		// default.
		qFilter.and("id", QCP.equals, recProcId);
		DynamicObject[] dynamicObjects = hrBaseServiceHelper.query(new QFilter[]{qFilter});
		// True when at least one row matches the type, enabled flag, org and id together.
		return !(dynamicObjects.length == 0);
	}
	
	/**
	 * 简历规则是否可用
	 *
	 * @param resumeRuleDym
	 * @param recTypeId
	 * @param createOrgId
	 * @return
	 */
	public static boolean isResumeRuleMatchWithCategory(DynamicObject resumeRuleDym, long recTypeId, long createOrgId) {
		if (resumeRuleDym == null) {
			return false;
		}
		long resumeRuleId = resumeRuleDym.getLong("id");
		// The resume-rule entity stores the type under reccategory and the org under dependorg,
		// where the process entity uses group and createorg.
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_cfgresurule");
		QFilter qFilter = new QFilter("reccategory", QCP.equals, recTypeId);
		qFilter.and("enable", QCP.equals, "1");
		qFilter.and("dependorg", QCP.equals, createOrgId);
		qFilter.and("id", QCP.equals, resumeRuleId);
		DynamicObject[] dynamicObjects = hrBaseServiceHelper.query(new QFilter[]{qFilter});
		return !(dynamicObjects.length == 0);
	}
	
	/**
	 * True only when a bos_user row exists with this id and its source field equals "HR".
	 */
	public static boolean isHrUser(Long userId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("bos_user");
		QFilter qFilter = new QFilter("id", QCP.equals, userId);
		qFilter.and("source", QCP.equals, "HR");
		DynamicObject[] dynamicObjects = hrBaseServiceHelper.query(new QFilter[]{qFilter});
		return !(dynamicObjects.length == 0);
		
	}
	
	
	/**
	 * Two-step lookup. It first collects the distinct category ids used by positions, then reads
	 * each of those categories' parent. Zero parents are dropped, and so are duplicates. Example:
	 * positions in categories 11 and 12, both children of 5, give [5].
	 */
	public static List<Long> getParentPosCategoryId() {
		
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_poscat");
		// The in-list comes from getAllPosCategoryId, so this runs one full position scan before
		// the category query.
		QFilter[] filters = {new QFilter("id", QCP.in, getAllPosCategoryId())};
		DynamicObject[] result = hrBaseServiceHelper.queryOriginalArray("id,parent", filters);
		return Stream.of(result).map(object -> object.getLong("parent"))
				.filter(object -> !EMPTY_BASE_DATA.equals(object)).distinct().collect(Collectors.toList());
		
	}
	
	
	/**
	 * The is_notnull condition on id matches every position, so this scans all positions
	 * regardless of org. distinct() keeps the first occurrence in query order.
	 */
	public static List<Long> getAllPosCategoryId() {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tspr_position");
		String selectProperties = "id,poscategory";
		QFilter[] filters = {new QFilter("id", QCP.is_notnull, null)};
		DynamicObject[] result = hrBaseServiceHelper.queryOriginalArray(selectProperties, filters);
		return Stream.of(result).map(object -> object.getLong("poscategory"))
				.filter(object -> !EMPTY_BASE_DATA.equals(object)).distinct().collect(Collectors.toList());
	}
	
	
	public static List<Long> getAllWorkCountryId(IFormView iFormView) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tspr_position");
		String selectProperties = "id,workcountry";
		// Scoped to the org cached on the page. When no org is cached, every position is included.
		QFilter[] filters = getUseOrgFilters(iFormView);
		DynamicObject[] result = hrBaseServiceHelper.queryOriginalArray(selectProperties, filters);
		return Stream.of(result).map(object -> object.getLong("workcountry"))
				.filter(object -> !EMPTY_BASE_DATA.equals(object)).distinct().collect(Collectors.toList());
	}
	
	
	/**
	 * Reads "useOrgIdCache" from the form's page cache. When it is empty or absent, the filter is
	 * id is-not-null, which matches every row. Otherwise it restricts createorg; for example,
	 * cached "100" becomes createorg = 100L. A non-numeric cached value makes Long.valueOf throw
	 * NumberFormatException.
	 */
	public static QFilter[] getUseOrgFilters(IFormView iFormView) {
		QFilter qFilter;
		String useOrgId = iFormView.getPageCache().get("useOrgIdCache");
		if (HRStringUtils.isEmpty(useOrgId)) {
			qFilter = new QFilter("id", QCP.is_notnull, null);
		} else {
			qFilter = new QFilter("createorg", QCP.equals, Long.valueOf(useOrgId));
		}
		QFilter[] filters = new QFilter[]{qFilter};
		return filters;
	}
	
	/**
	 * Same org scoping as getAllWorkCountryId, but it collects the distinct non-zero workcity ids.
	 */
	public static List<Long> getAllWorkCityId(IFormView iFormView) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tspr_position");
		String selectProperties = "id,name,workcity";
		QFilter[] filters = getUseOrgFilters(iFormView);
		DynamicObject[] result = hrBaseServiceHelper.queryOriginalArray(selectProperties, filters);
		List<DynamicObject> positionList = Arrays.asList(result);
		return positionList.stream().map(object -> object.getLong("workcity"))
				.filter(object -> !EMPTY_BASE_DATA.equals(object)).distinct().collect(Collectors.toList());
	}
	
	
	/**
	 * useOrgId must be non-null because it is unboxed for the comparison with 0. A value of 0
	 * means an empty filter array, so all positions are read.
	 */
	public static List<Long> getAllRecProcId(Long useOrgId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tspr_position");
		String selectProperties = "id,manageinfo.recruproc";
		QFilter[] filters;
		if (useOrgId == 0) {
			filters = new QFilter[]{};
		} else {
			QFilter qFilter = new QFilter("createorg", QCP.equals, useOrgId);
			filters = new QFilter[]{qFilter};
		}
		DynamicObject[] result = hrBaseServiceHelper.queryOriginalArray(selectProperties, filters);
		// Unlike the other collectors, there is no zero filter here, so a position without a
		// process adds a 0 to the list.
		return Stream.of(result).map(object -> object.getLong("manageinfo.recruproc")).distinct()
				.collect(Collectors.toList());
	}
	
	
	/**
	 * Adds conditions to the caller's qFilter in place and returns nothing. An empty period code,
	 * or a period that resolves to a null start date, adds no time bound.
	 */
	public static void setFilterTimeRange(QFilter qFilter, String timeRangeType, boolean isOwner) {
		if (!StringUtils.isEmpty(timeRangeType)) {
			LocalDate startDate = DateUtils.getByPeriod(DatePeriodEnum.getByCode(timeRangeType));
			if (startDate != null) {
				// The bound is strictly greater than, so a row created exactly at the period start
				// is excluded.
				qFilter.and("createtime", QCP.large_than, startDate);
			}
		}
		// 仅发布者
		if (isOwner) {
			Long userId = TSCRequestContext.getUserId();
			// The creator and principal conditions are joined with or into one filter before being
			// and-ed in. A position therefore passes if the current user created it or is among
			// its principals.
			qFilter.and(new QFilter("creator", QCP.equals, userId).or("posprin.fbasedataid", QCP.equals, userId));
		}
	}
	
	
	/**
	 * Returns only the direct children of the given categories, one level down, not deeper
	 * descendants.
	 */
	public static List<Long> getChildPosCategoryId(List<Long> ids) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_poscat");
		QFilter[] filters = {new QFilter("parent", QCP.in, ids)};
		DynamicObject[] result = hrBaseServiceHelper.queryOriginalArray("id,name", filters);
		return Stream.of(result).map(object -> object.getLong("id")).filter(object -> !EMPTY_BASE_DATA.equals(object))
				.distinct().collect(Collectors.toList());
	}
	
	
	/**
	 * Unlike getEntryJobIdByPositionId there is no null check here, so the position must exist or
	 * getLong fails on null.
	 */
	public static long getPositionUseOrgIdByPositionId(Long positionId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tspr_position");
		
		DynamicObject dynamicObject =
				hrBaseServiceHelper.queryOriginalOne("createorg", positionId);
		return dynamicObject.getLong("createorg");
	}
	
	
	/**
	 * A missing position yields 0L instead of failing.
	 */
	public static long getEntryJobIdByPositionId(Long positionId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tspr_position");
		
		DynamicObject dynamicObject =
				hrBaseServiceHelper.queryOriginalOne("entryjob", positionId);
		return dynamicObject == null ? 0L : dynamicObject.getLong("entryjob");
	}
	
	/**
	 * Same precondition as getPositionUseOrgIdByPositionId: the position must exist.
	 */
	public static long getEntryPositionIdByPositionId(Long positionId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tspr_position");
		
		DynamicObject dynamicObject =
				hrBaseServiceHelper.queryOriginalOne("entryposition", positionId);
		return dynamicObject.getLong("entryposition");
	}
	
	
	public static DynamicObject[] getPositionObjByPositionIds(List<Long> positionIds) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tspr_position");
		// Loads full objects by primary key, so these can be modified and passed to update or
		// snapshot calls.
		return hrBaseServiceHelper.loadDynamicObjectArray(positionIds.toArray());
	}
	
	
	public static DynamicObject getPositionSnapDynById(Long positionSnapId) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tspr_position_snap");
		
		return serviceHelper.loadSingle(positionSnapId);
	}
	
	
	/**
	 * Returns null for a null position, a null primary key or a blank billno. Otherwise it
	 * delegates with both the id and the bill number.
	 */
	public static DynamicObject getPositionBill(DynamicObject position) {
		
		if (position == null) {
			return null;
		}
		// The cast requires the primary key to be a Long; any other key type throws
		// ClassCastException.
		Long positionId = (Long) position.getPkValue();
		String billNo = position.getString("billno");
		
		LOGGER.info("getPositionBill positionId: {}, billNo: {}", positionId, billNo);
		if (positionId == null || StringUtils.isBlank(billNo)) {
			return null;
		}
		
		return PositionBillDataHelper.getPositionBillByBillNo(positionId, billNo);
	}
	
	
	/**
	 * Marks every given position with positionstatus "A", positionpriority 1 and the current
	 * modifytime, then saves them all in one update. The status field is set to "C" only for
	 * positions without a linked bill; positions with a bill keep their current status.
	 */
	public static void commitPosition(DynamicObject[] dynamicObjects) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tspr_position");
		for (DynamicObject dynamicObject : dynamicObjects) {
			dynamicObject.set("positionstatus", "A");
			// Each position costs its own bill lookup, so the number of queries grows with the
			// array size.
			DynamicObject positionBill = PositionDataHelper.getPositionBill(dynamicObject);
			if (positionBill == null) {
				dynamicObject.set("status", "C");
			}
			dynamicObject.set("positionpriority", 1);
			// Converting now() through the system zone gives a Date for the current instant.
			dynamicObject.set("modifytime",
					Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant()));
		}
		
		// The caller's objects are changed in place before being written, so the caller sees the
		// new values afterwards.
		hrBaseServiceHelper.update(dynamicObjects);
	}
	
	
	/**
	 * Only snapshots still at isabandon "0" are loaded and flipped to "1". Snapshots that are
	 * already abandoned are not touched.
	 */
	public static void abandonPositionSnapshot(List<Long> positionIds) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tspr_position_snap");
		QFilter filter = new QFilter("positionId", QCP.in, positionIds);
		QFilter isAbandonFilter = new QFilter("isabandon", QCP.equals, "0");
		QFilter[] filters = {filter, isAbandonFilter};
		DynamicObject[] dynamicObjects = hrBaseServiceHelper.loadDynamicObjectArray(filters);
		for (DynamicObject dynamicObject : dynamicObjects) {
			dynamicObject.set("isabandon", "1");
		}
		hrBaseServiceHelper.update(dynamicObjects);
	}
	
	/**
	 * New snapshots default to isabandon "0", the same value abandonPositionSnapshot looks for, so
	 * they count as active.
	 */
	public static List<Long> syncUpdatePositionSnapshot(DynamicObject[] dynamicObjects, List<Long> positionIds) {
		return syncUpdatePositionSnapshot(dynamicObjects, positionIds, "0");
	}
	
	/**
	 * positionIds must be index-aligned with dynamicObjects and at least as long; entry i becomes
	 * the positionid of the snapshot copied from object i. Example: positions with ids [7, 8] and
	 * generated keys [101, 102] produce snapshots 101→7 and 102→8, and the method returns [101,
	 * 102].
	 */
	public static List<Long> syncUpdatePositionSnapshot(DynamicObject[] dynamicObjects, List<Long> positionIds,
			String status) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tspr_position_snap");
		List<Long> positionSnapshotIds = new ArrayList<>(10);
		DynamicObjectCollection posSnapObjs = new DynamicObjectCollection();
		// Allocates one key per input object up front in a single call, so the loop only indexes
		// into the array.
		long[] posSnapPkIds = ORM.create().genLongIds("tspr_position_snap", dynamicObjects.length);
		int index = 0;
		for (DynamicObject posObj : dynamicObjects) {
			// 创建职位快照dy
			DynamicObject posSnapObj =
					BusinessDataServiceHelper.newDynamicObject("tspr_position_snap");
			// Audit fields are excluded from the copy, so each snapshot gets its own creator and
			// timestamps rather than the position's.
			HRDynamicObjectUtils.copy(posObj, posSnapObj, getIgnoreKey());
			// Set after the copy, so the fresh key takes the place of whatever the copy wrote to
			// id.
			posSnapObj.set("id", posSnapPkIds[index]);
			posSnapObj.set("positionid", positionIds.get(index));
			posSnapObj.set("isabandon", status);
			posSnapObjs.add(posSnapObj);
			positionSnapshotIds.add(posSnapPkIds[index]);
			index++;
		}
		// All snapshots are written in one save, and the returned ids follow the input order.
		hrBaseServiceHelper.save(posSnapObjs);
		return positionSnapshotIds;
		
	}
	
	/**
	 * Overwrites existing snapshots in place instead of creating new ones. The loaded snapshots
	 * are paired by index with dynamicObjects, so the load must return them in the order of
	 * positionSnapIds and the two sizes must match.
	 */
	public static void syncUpdatePositionSnapshotBySnapIds(DynamicObject[] dynamicObjects,
			List<Long> positionSnapIds) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tspr_position_snap");
		DynamicObject[] positionSnapDys = serviceHelper.loadDynamicObjectArray(positionSnapIds.toArray());
		int index = 0;
		for (DynamicObject posObj : dynamicObjects) {
			DynamicObject positionSnapDyn = positionSnapDys[index];
			// The key is read before the copy and restored after it, so each snapshot keeps its
			// own primary key.
			long positionSnapId = positionSnapDyn.getLong("id");
			HRDynamicObjectUtils.copy(posObj, positionSnapDyn, getIgnoreKey());
			positionSnapDyn.set("id", positionSnapId);
			index++;
		}
		serviceHelper.save(positionSnapDys);
	}
	
	
	/**
	 * Copies one snapshot back onto its position. If either record is missing, it logs and returns
	 * without writing anything.
	 */
	public static void syncUpdatePositionFromPostionSnap(Long positionSnapId) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tspr_position_snap");
		QFilter idFilter = new QFilter("id", QCP.equals, positionSnapId);
		DynamicObject posSnapDyn = serviceHelper.loadDynamicObject(idFilter);
		if (posSnapDyn == null) {
			LOGGER.error("positionSnapId is: {}", positionSnapId);
			return;
		}
		Long positionId = posSnapDyn.getLong("positionid");
		// The target is loaded through the tssrm_position_add entity with the snapshot's
		// positionid.
		HRBaseServiceHelper positionServerHelper = new HRBaseServiceHelper("tssrm_position_add");
		QFilter positionIdFilter = new QFilter("id", QCP.equals, positionId);
		DynamicObject positionDyn = positionServerHelper.loadDynamicObject(positionIdFilter);
		if (positionDyn == null) {
			LOGGER.error("positionSnapId is: {}", positionSnapId);
			LOGGER.error("positionId is: {}", positionId);
			return;
		}
		// Audit fields are skipped, and id is reset right after, so the position keeps its own key
		// and audit data.
		HRDynamicObjectUtils.copy(posSnapDyn, positionDyn, getIgnoreKey());
		positionDyn.set("id", positionId);
		positionServerHelper.saveOne(positionDyn);
		// The order matters. abandonPositionSnapshot reloads this position's snapshots from
		// storage and sets them all to "1", including this one. The later saveOne then writes this
		// in-memory copy with "0", leaving it as the single active snapshot.
		posSnapDyn.set("isabandon", "0");
		abandonPositionSnapshot(Collections.singletonList(positionId));
		serviceHelper.saveOne(posSnapDyn);
		
	}
	
	/**
	 * Builds a new set on each call, so no caller can change another's ignore list.
	 */
	private static Set<String> getIgnoreKey() {
		Set<String> keyList = Sets.newHashSetWithExpectedSize(16);
		keyList.add("creator");
		keyList.add("createtime");
		keyList.add("modifier");
		keyList.add("modifytime");
		return keyList;
	}
	
	
	/**
	 * Writes positionSnapIds[i] as the vid of dynamicObjects[i]. The list returned by
	 * syncUpdatePositionSnapshot for the same array has exactly this shape.
	 */
	public static void updatePositionVId(DynamicObject[] dynamicObjects, List<Long> positionSnapIds) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tspr_position");
		int index = 0;
		for (DynamicObject dynamicObject : dynamicObjects) {
			dynamicObject.set("vid", positionSnapIds.get(index));
			index++;
		}
		hrBaseServiceHelper.update(dynamicObjects);
	}
	
	
	/**
	 * positionPageNumber is the entity key used both to load these ids and to save them.
	 */
	public static void updatePositionInfo(String positionPageNumber, List<Long> positionIds,
			Map<String, List<Object>> valueMap) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(positionPageNumber);
		DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(positionIds.toArray());
		updatePositionInfo(positionPageNumber, dynamicObjects, valueMap);
	}
	
	
	/**
	 * valueMap is column-wise: each key is a field, and its list holds one value per object by
	 * index. Example: {"positionstatus": ["A", "D"]} with two objects sets the first to "A" and
	 * the second to "D". Every list must be at least as long as the array.
	 */
	public static void updatePositionInfo(String positionPageNumber, DynamicObject[] dynamicObjects,
			Map<String, List<Object>> valueMap) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(positionPageNumber);
		for (Map.Entry<String, List<Object>> entry : valueMap.entrySet()) {
			String key = entry.getKey();
			List<Object> valueList = entry.getValue();
			int index = 0;
			for (DynamicObject dynamicObject : dynamicObjects) {
				dynamicObject.set(key, valueList.get(index));
				index++;
			}
		}
		// All fields are set first and then written in one update.
		hrBaseServiceHelper.update(dynamicObjects);
	}
	
	

	
	
	public static DynamicObject queryOneByPositionId(Long positionId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tspr_position");
		return hrBaseServiceHelper.queryOne(positionId);
	}
	
	
	public static DynamicObject loadOneByPositionId(Long positionId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tspr_position");
		return hrBaseServiceHelper.loadSingle(positionId);
	}
	
	
	/**
	 * Sets the status and the current modifytime. Only status "D" also resets positionpriority to
	 * 0, the reverse of the 1 set in commitPosition. A missing position fails on set.
	 */
	public static void updatePositionStatusByPositionId(Long positionId, String positionStatus) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tspr_position");
		DynamicObject dynamicObject = hrBaseServiceHelper.queryOne(positionId);
		dynamicObject.set("positionstatus", positionStatus);
		dynamicObject.set("modifytime",
				Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant()));
		if ("D".equals(positionStatus)) {
			dynamicObject.set("positionpriority", 0);
		}
		hrBaseServiceHelper.updateOne(dynamicObject);
	}
	


    /**
     * 批量查询职位信息
     *
     * @param ids  查询的ids
     * @param prop 查询的字段
     * @return dynamicObject[] 职位信息对象
     */
    public static DynamicObject[] findPositions(List<Long> ids, String prop) {
        // Returns only the fields listed in prop for the ids in the list.
        QFilter qFilter = new QFilter("id", QCP.in, ids);
        return HELPER.query(prop, qFilter.toArray());
    }

    /**
     * Exact name match. When several positions share the name, the first row is returned; with
     * none, the result is null.
     */
    public static DynamicObject findPostionByName(String positionName, String prop) {
        QFilter qFilter = new QFilter("name", QCP.equals, positionName);
        DynamicObject[] positions = HELPER.query(prop, qFilter.toArray());
        if (positions != null && positions.length > 0) {
            return positions[0];
        }
        return null;
    }
    
    /**
     * 更新职位候选人数
     * @param positionId
     * @param candidateNum
     */
    public static void updateCandidateNumByPositionId(Long positionId, Long candidateNum) {
		// Loads the full record before updating it. A missing id leaves dynamicObject null, and
		// the set call then fails.
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tspr_position");
		QFilter filter = new QFilter("id", QCP.equals, positionId);
		DynamicObject dynamicObject = hrBaseServiceHelper.loadDynamicObject(new QFilter[]{filter});
		dynamicObject.set("candidatornum", candidateNum);
		hrBaseServiceHelper.updateOne(dynamicObject);
		
	}
    
    /**
     * 当前用户是否有传入职位的权限
     *
     * @param positionId 职位id
     * @return 是否有查看该职位的权限
     */
    public static boolean hasPositionPerm(Long positionId) {
        // Loads every id the user may see and then tests membership, so the cost grows with the
        // size of the permitted set.
        List<Long> hasPermPositionIds = getHashPermPositionIds();

        return hasPermPositionIds.contains(positionId);
    }
    
    /**
     * 获取当前用户有权限查看的所有职位id
     *
     * @return 有权限的职位id列表
     */
    public static List<Long> getHashPermPositionIds() {
        //获取权限过滤
        List<QFilter> positionPermFilter = getPositionPermFilter();
        // Only ids are selected; the permission filter list is converted to an array for the
        // query.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tspr_position");
        DynamicObject[] dys = serviceHelper
                .queryOriginalArray("id", positionPermFilter.toArray(new QFilter[0]));
        return Arrays.stream(dys).map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
    }
    
    
    /***
     * @desc: 获取权限过滤
     * @return 权限过滤条件列表
     */
    private static List<QFilter> getPositionPermFilter() {
        // The list only ever holds one filter. PositionPermService builds it from three permission
        // dimensions, and that service decides how they combine.
        List<QFilter> filters = Lists.newArrayListWithExpectedSize(16);
        List<PositionPermEnum> positionPermEnums =
                ImmutableList.of(PositionPermEnum.ADMIN_ORG, PositionPermEnum.ORG, PositionPermEnum.SEV_LEVEL);
        filters.add(PositionPermService.getInstance(positionPermEnums).getHavePermPositionQFilter());
        return filters;
    }
    
    
    public static List<Long> getEnableBosOrgStructure() {
        HRBaseServiceHelper bosOrgStructureHelper = new HRBaseServiceHelper("bos_org_structure");
        // 24L is a fixed view id; only structures in that view are read.
        QFilter viewFilter = new QFilter("view.id", QCP.equals, 24L);
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        // viewFilter.and(enableFilter) changes viewFilter and returns it, so the array holds one
        // combined condition. Rows are sorted by level ascending, and the org ids are returned in
        // that order.
        DynamicObject[] orgStructs = bosOrgStructureHelper.query("id,org.id", new QFilter[]{viewFilter.and(enableFilter)},
                "level asc");

        List<Long> orgIdList = Lists.newArrayListWithExpectedSize(orgStructs.length);
        for (DynamicObject orgStruct : orgStructs) {
            Long orgId = orgStruct.getLong("org.id");
            orgIdList.add(orgId);
        }
        return orgIdList;
    }
    
    /**
     * Loads full work-address objects whose id is in the list.
     */
    public static DynamicObject[] getWorkAddrByIds(List<Long> addrIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_workaddr");
        QFilter idFilter = new QFilter("id", QCP.in, addrIds);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{idFilter});
    }
    
    private static void putWorkCityFilter(DynamicObject dataEntity, HashMap<String, QFilter> qFilterPropertyMap) {
        // 1000001：中国，国内取二级城市，国外取一级城市
        QFilter qFilter = new QFilter("level", "=", 2);
        qFilter.and("country", "=", Integer.valueOf(1000001));
        QFilter outsideChinaFilter = new QFilter("level", "=", 1);
        outsideChinaFilter.and("country", "!=", Integer.valueOf(1000001));
        qFilter.or(outsideChinaFilter);
        // When a work country is chosen, the combined level/country filter is also and-ed with
        // that country's id. The result is stored under "workcity", replacing any earlier filter
        // for that key.
        DynamicObject dynamicObject = dataEntity.getDynamicObject("workcountry");
        if (dynamicObject != null) {
            qFilter.and("country", QCP.equals, dynamicObject.getLong("id"));
        }
        qFilterPropertyMap.put("workcity", qFilter);
    }
    
    /**
    * dateEntity 当前 entity对象
    */
    private static void putRecProcFilter(DynamicObject dataEntity,HashMap<String, QFilter> qFilterPropertyMap) {
        // Builds the filter for the "recruproc" lookup. Every candidate process must be enabled;
        // it is also limited to the form's recruitment category and create org when those are
        // filled. This is the same condition set as isProcessMatchWithCategory, minus the id
        // match.
        DynamicObject recruitCategory = dataEntity.getDynamicObject("reccategory");
        QFilter qFilter = new QFilter("enable", "=", "1");
        if(recruitCategory!=null) {
            qFilter.and("group", "=", recruitCategory.getLong("id"));
        }
        DynamicObject createOrg = dataEntity.getDynamicObject("createorg");
        if (createOrg !=null) {
            qFilter.and("createorg", "=", createOrg.getLong("id"));
        }
        qFilterPropertyMap.put("recruproc", qFilter);
    }
    
    
    /**
     * Same shape as putRecProcFilter, but uses the resume-rule field names reccategory and
     * dependorg. The result is stored under "cfgresurule".
     */
    private static void putResumeRuleFilter(DynamicObject dataEntity,HashMap<String, QFilter> qFilterPropertyMap) {
        DynamicObject recruitCategory = dataEntity.getDynamicObject("reccategory");
        QFilter qFilter = new QFilter("enable", "=", "1");
        if(recruitCategory!=null) {
            qFilter.and("reccategory", "=", recruitCategory.getLong("id"));
        }
        DynamicObject createOrg = dataEntity.getDynamicObject("createorg");
        if (createOrg !=null) {
            qFilter.and("dependorg", "=", createOrg.getLong("id"));
        }
        qFilterPropertyMap.put("cfgresurule", qFilter);
    }
    
    /**
     * 处理JB、职等职级
     * 
     * @param dataEntity
     * @param qFilterPropertyMap
     */
    private static void putJobFilter(DynamicObject dataEntity, HashMap<String, QFilter> qFilterPropertyMap) {
        DynamicObject jobScm = dataEntity.getDynamicObject("jobscm");
        // Put even when no scheme is chosen; JobFamilyScmHelper decides what filter a null scheme
        // produces.
        QFilter jobScmFilter = JobFamilyScmHelper.getJobScmFilter(jobScm);
        qFilterPropertyMap.put("jobscm",jobScmFilter);
        // Only with a chosen scheme is the "entryjob" lookup limited to jobs of that scheme.
        Optional.ofNullable(jobScm).ifPresent(jobScmDy-> {
                Long jobScmId = jobScm.getLong("id");
                QFilter jobFilter = new QFilter("jobscm", QCP.equals, jobScmId);
                qFilterPropertyMap.put("entryjob",jobFilter);
            }
        );
        // Level and grade filters are added only after a job is chosen, because their ranges come
        // from the job record loaded by HbssJobAdapter.
        DynamicObject jobDynamicObject = dataEntity.getDynamicObject("entryjob");
        if (jobDynamicObject != null) {
            long jobId = jobDynamicObject.getLong("id");
            DynamicObject jobDym = HbssJobAdapter.queryJobDymById(jobId);
            putJobLevelFilter(dataEntity, qFilterPropertyMap, jobDym);
            putJobGradeFilter(dataEntity, qFilterPropertyMap, jobDym);
        }
    }
    
    /**
     * 职级过滤
     * @param dataEntity
     * @param qFilterPropertyMap
     * @param jobDym
     */
    public static void putJobLevelFilter(DynamicObject dataEntity, HashMap<String, QFilter> qFilterPropertyMap,
            DynamicObject jobDym) {
        // jobDym must be non-null. Range filters are added only when the job has both a lowest and
        // a highest level, that is, both are non-zero.
        long lowJobLevel = jobDym.getLong("lowjoblevel");
        long highJobLevel = jobDym.getLong("highjoblevel");
        // 职位设置了最低和最高职级时，按职位的职级范围过滤
        if ((lowJobLevel != 0) && (highJobLevel != 0)) {
            long highJobLevelChoose = highJobLevel;
            DynamicObject highJobLevelDynamicObject = dataEntity.getDynamicObject("highjoblevel");
            if (highJobLevelDynamicObject != null) {
                highJobLevelChoose = highJobLevelDynamicObject.getLong("id");
            }
            // Both ends of the range receive the same in-list, built from the job's id, so either
            // pick is limited to the levels the job allows.
            qFilterPropertyMap.put("lowjoblevel",
                    new QFilter("id", QCP.in, HbssJobAdapter.getJobLevelRangeByLevelId(jobDym.getLong("id"))));
            long lowJobLevelChoose = lowJobLevel;
            DynamicObject lowJobLevelDynamicObject = dataEntity.getDynamicObject("lowjoblevel");
            if (lowJobLevelDynamicObject != null) {
                lowJobLevelChoose = lowJobLevelDynamicObject.getLong("id");
            }
            
            qFilterPropertyMap.put("highjoblevel",
                    new QFilter("id", QCP.in, HbssJobAdapter.getJobLevelRangeByLevelId(jobDym.getLong("id"))));
        }
    }
    
    
    /**
     * 职等过滤
     * @param dataEntity
     * @param qFilterPropertyMap
     * @param jobDym
     */
    public static void putJobGradeFilter(DynamicObject dataEntity, HashMap<String, QFilter> qFilterPropertyMap,
            DynamicObject jobDym) {
        // jobDym must be non-null. Filters are added only when the job has both a non-zero lowest
        // and highest grade.
        long lowJobGrade = jobDym.getLong("lowjobgrade");
        long highJobGrade = jobDym.getLong("highjobgrade");
        // 职位设置了最低和最高职等时，按职位的职等范围过滤
        if ((lowJobGrade != 0) && (highJobGrade != 0)) {
            long highJobGradeChoose = highJobGrade;
            DynamicObject highJobGradeDynamicObject = dataEntity.getDynamicObject("highjobgrade");
            if (highJobGradeDynamicObject != null) {
                highJobGradeChoose = highJobGradeDynamicObject.getLong("id");
            }
            // As with levels, both grade pickers are limited to the same id list computed from the
            // job.
            qFilterPropertyMap.put("lowjobgrade",
                    new QFilter("id", QCP.in, HbssJobAdapter.getJobGradeRangeByGradeId(jobDym.getLong("id"))));
            long lowJobGradeChoose = lowJobGrade;
            DynamicObject lowJobGradeDynamicObject = dataEntity.getDynamicObject("lowjobgrade");
            if (lowJobGradeDynamicObject != null) {
                lowJobGradeChoose = lowJobGradeDynamicObject.getLong("id");
            }
            qFilterPropertyMap.put("highjobgrade",
                    new QFilter("id", QCP.in, HbssJobAdapter.getJobGradeRangeByGradeId(jobDym.getLong("id"))));
        }
    }
    
    
    /**
     * Keys the result by position id. Collectors.toMap throws IllegalStateException if the loaded
     * array holds the same id twice.
     */
    public static Map<Long, String> generatePositionInfosJsonString(List<Long> positionIds) {
        DynamicObject[] positionObjs = PositionDataHelper.getPositionObjByPositionIds(positionIds);
        
        // 批量构建职位信息json数据
        return Arrays.stream(positionObjs)
                .collect(Collectors.toMap(position -> position.getLong("id"), PositionDataHelper::generatePositionJsonString));
    }
    
    /**
     * Builds a fixed key set in which many keys are always an empty string or empty list. Only
     * title, job_category, work_address, position_type, minimum_education, is_full_time, salary,
     * work_duration, age and raw_text carry position data.
     */
    public static String generatePositionJsonString(DynamicObject position) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("title", position.getString("name"));
        DynamicObject posCategory = position.getDynamicObject("poscategory");
        Map<String, String> categoryMap = Maps.newHashMapWithExpectedSize(16);
        // With no category the three class keys are still present as empty strings, so consumers
        // always see the same shape.
        if (posCategory == null) {
            categoryMap.put("first_class", "");
            categoryMap.put("second_class", "");
            categoryMap.put("third_class", "");
        } else {
            String posCategoryName = posCategory.getString("name");
            String parentName = posCategory.getString("parent.name");
            Long parentId = posCategory.getLong("parent.id");
            // The category's own name is third_class and its parent's name is second_class.
            // getPoscatParentName on the parent id then returns the grandparent's name for
            // first_class. Example: Java under Backend under Tech gives Tech / Backend / Java.
            String firstName = getPoscatParentName(parentId);
            categoryMap.put("first_class", firstName);
            categoryMap.put("second_class", parentName);
            categoryMap.put("third_class", posCategoryName);
        }
        jsonObject.put("job_category", categoryMap);
        jsonObject.put("job_level", "");
        jsonObject.put("job_similar", Collections.emptyList());
        
        DynamicObjectCollection workaddrs = position.getDynamicObjectCollection("workaddr");
        List<Map<String, String>> workAddrList = Lists.newArrayListWithCapacity(workaddrs.size());
        Set<String> citySet = Sets.newHashSetWithExpectedSize(workaddrs.size());
        // Addresses are deduplicated by city name, and only the first address for each city is
        // kept. Example: Shanghai/China, Shanghai/China, Tokyo/Japan give two entries.
        for (DynamicObject workaddr : workaddrs) {
            Map<String, String> workAddrMap = Maps.newHashMapWithExpectedSize(16);
            // Each address row's fbasedataid must be non-null, or reading city.name fails.
            DynamicObject workAddr = workaddr.getDynamicObject("fbasedataid");
            String city = workAddr.getLocaleString("city.name").getLocaleValue();
            if (citySet.contains(city)) {
                continue;
            }
            String country = workAddr.getLocaleString("country.name").getLocaleValue();
            workAddrMap.put("country", country);
            workAddrMap.put("city", city);
            workAddrList.add(workAddrMap);
            citySet.add(city);
        }
        jsonObject.put("work_address", workAddrList);
        String holdOffTypName = position.getString("holdofftyp.name");
        if (null != holdOffTypName) {
            // Strips the literal "任职" text from the type name. A null name stays null, and
            // fastjson's default serialization leaves null values out of the output.
            holdOffTypName = holdOffTypName.replace("任职", "");
        }
        jsonObject.put("position_type", holdOffTypName);
        jsonObject.put("school_title", Collections.emptyList());
        jsonObject.put("school_type", Collections.emptyList());
        jsonObject.put("is_oversea_education", "");
        jsonObject.put("benchmark_school", Collections.emptyList());
        String minEducation = position.getString("education.name");
        jsonObject.put("minimum_education", minEducation);
        jsonObject.put("first_education", "");
        jsonObject.put("major", Collections.emptyList());
        
        Long holdOffTypId = position.getLong("holdofftyp.id");
        // The L suffix matters here, because Long.equals against an Integer is always false. Any
        // type id other than 1010 gives "N".
        if (holdOffTypId.equals(1010L)) {
            jsonObject.put("is_full_time", "Y");
        } else {
            jsonObject.put("is_full_time", "N");
        }
        
        Map<String, String> salaryMap = Maps.newHashMapWithExpectedSize(16);
        // Each range value is turned into text by string concatenation, so a null field becomes
        // the text "null".
        salaryMap.put("down", position.get("salarydown") + "");
        salaryMap.put("up", position.get("salaryup") + "");
        // is_unlimited holds "true" or "false" copied directly from the issalarynego flag.
        salaryMap.put("is_unlimited", position.getBoolean("issalarynego") + "");
        jsonObject.put("salary", salaryMap);
        jsonObject.put("benchmark_company", Collections.emptyList());
        
        Map<String, String> workDurationMap = Maps.newHashMapWithExpectedSize(16);
        workDurationMap.put("down", position.get("workexpdown") + "");
        workDurationMap.put("up", position.get("workexpup") + "");
        // The isworkexplimit flag is copied as-is into is_unlimited; there is no inversion.
        workDurationMap.put("is_unlimited", position.getBoolean("isworkexplimit") + "");
        jsonObject.put("work_duration", workDurationMap);
        
        jsonObject.put("industry", Collections.emptyList());
        jsonObject.put("is_management", "");
        jsonObject.put("is_oversea_employment", "");
        jsonObject.put("project", Collections.emptyList());
        jsonObject.put("project_count", "");
        jsonObject.put("job_skill", Collections.emptyList());
        jsonObject.put("language_skill", Collections.emptyList());
        jsonObject.put("ability", Collections.emptyList());
        jsonObject.put("quality", Collections.emptyList());
        jsonObject.put("certificate", "");
        jsonObject.put("domain", "");
        jsonObject.put("duty_time", "");
        
        Map<String, String> ageMap = Maps.newHashMapWithExpectedSize(16);
        ageMap.put("down", position.get("agedown") + "");
        ageMap.put("up", position.get("ageup") + "");
        ageMap.put("is_unlimited", position.getBoolean("isagelimit") + "");
        jsonObject.put("age", ageMap);
        jsonObject.put("bonus", Collections.emptyList());
        jsonObject.put("is_avoid_relatives", "");
        jsonObject.put("avoid_company", Collections.emptyList());
        jsonObject.put("raw_text", position.getString("anoposrequirement"));
        // JSONObject is map-backed, so the key order in the output is not fixed.
        return jsonObject.toJSONString();
        
    }
    
    /**
     * Keeps the first occurrence of each work_address element, compared by its string form, and
     * keeps their order. Example: ["a","b","a"] becomes ["a","b"]. A missing or empty array is
     * written back as an empty array.
     */
    private static String removeRepeatCitys(String positionInfo) {
        JSONArray cityArray = new JSONArray();
        Set<String> citySet = Sets.newHashSetWithExpectedSize(5);
        JSONObject posInfo = JSON.parseObject(positionInfo);
        JSONArray citys = posInfo.getJSONArray("work_address");
        if (null != citys && citys.size() > 0) {
            String city = citys.getString(0);
            cityArray.add(city);
            citySet.add(city);
            for (int i = 1; i < citys.size(); i++) {
                if (!citySet.contains(citys.getString(i))) {
                    cityArray.add(citys.getString(i));
                    citySet.add(citys.getString(i));
                }
            }
        }
        posInfo.put("work_address", cityArray);
        positionInfo = posInfo.toJSONString();
        return positionInfo;
    }
    
    /**
     * Returns the parent name of the given category, so passing a parent id yields the
     * grandparent's name. An unknown id gives "".
     */
    private static String getPoscatParentName(Long poscatId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_poscat");
        DynamicObject poscat = serviceHelper.loadDynamicObject(new QFilter("id", "=", poscatId));
        return poscat == null ? "" : poscat.getString("parent.name");
    }
    
    public static String getPageId(String positionId) {
        // Uses "tssrm" as the default app id.
        return getPageId(positionId, "tssrm");
    }
    
    /**
     * Concatenates user id, position id, global session id and app id with no separator. Example:
     * user 42, position "1001", session "s1", app "tssrm" give "421001s1tssrm". The same position
     * therefore gets a different page id for each user and session.
     */
    public static String getPageId(String positionId, String appid) {
        long currUserId = RequestContext.get().getCurrUserId();
        String globalSessionId = RequestContext.get().getGlobalSessionId();
        
        StringBuilder pageId = new StringBuilder(String.valueOf(currUserId));
        pageId.append(positionId);
        pageId.append(globalSessionId);
        pageId.append(appid);
        return pageId.toString();
        
    }
    
    /**
     * 更新职位发布点
     *
     * @param positionAdvCounts 发布结果
     * @param positionIds       职位Id集合
     */
    public static void updatePubCountByPositionId(Map<Long, HandlerResult> positionAdvCounts,
            List<Long> positionIds) {
        // 更新职位发布点数量
        String props = "id,erradvcount,succadvcount,stopadvcount,modifytime";
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tssrm_position_view");
        // Reads only the id, the three count fields and modifytime from the tssrm_position_view
        // entity.
        DynamicObject[] positions = serviceHelper.query(props, new QFilter("id", QCP.in, positionIds).toArray());
        for (DynamicObject position : positions) {
            long positionId = position.getLong("id");
            // A position with no result in the map gets the counts of a freshly created
            // HandlerResult.
            HandlerResult handlerResult = positionAdvCounts.getOrDefault(positionId, new HandlerResult());
            position.set("erradvcount", handlerResult.getErrorCount());
            position.set("succadvcount", handlerResult.getSuccessCount());
            position.set("stopadvcount", handlerResult.getStopCount());
            position.set("modifytime", Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant()));
        }
        // All positions are written in one save, through the shared tspr_position helper.
        HELPER.save(positions);
    }
    
    
    
    
    
    /**
     * 根据positionNumber 和 positionName 和创建人名称模糊查询 获取职位列表
     * @param searchFieldsList 查询属性列表
     * @return Position[] 职位dy
     */
    public static DynamicObject[] getPositionDts(List<Map<String, Object>> searchFieldsList) {
        // Starts from the ids the user may see, so the search never returns a position outside
        // that set. A null search list returns every permitted position.
        List<Long> positionIds = getHashPermPositionIds();
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tspr_position");
        QFilter qFilter = new QFilter("id", QCP.in, positionIds);
        if (searchFieldsList != null) {
            for (Map<String, Object> searchFieldsMap : searchFieldsList) {
                // Only the first entry of each "value" list is used. Both entries must be
                // ArrayList instances, or the casts throw ClassCastException.
                String value = ((ArrayList) searchFieldsMap.get("value")).get(0).toString();
                List<String> fieldNameList = (ArrayList) searchFieldsMap.get("fieldName");
                if (fieldNameList.contains("creatorname")) {
                    // Each search entry is and-ed, so all entries must match. Within one entry,
                    // number or name like %value% is enough, plus creator among matching user
                    // names when the field list includes "creatorname".
                    qFilter.and((new QFilter("number", "like", "%" + value + "%"))
                            .or(new QFilter("name", "like", "%" + value + "%"))
                            .or(new QFilter("creator", "in", getUserIds(value))));
                } else {
                    qFilter.and((new QFilter("number", "like", "%" + value + "%"))
                            .or(new QFilter("name", "like", "%" + value + "%")));
                }
                
            }
        }
        
        return hrBaseServiceHelper.loadDynamicObjectArray(qFilter.toArray());
    }
    public static List<Map<String, Object>> getRecruprocData(Long positionId) {
        // 获取招聘流程dto
        DynamicObject manageInfo = PositionManageServiceHelper.getManageInfoByPositionBo(Long.valueOf(positionId.toString()));
        if (manageInfo == null) {
            return null;
        }
        DynamicObject dynamicObject = manageInfo.getDynamicObject("recruproc");
        if (dynamicObject == null) {
            return null;
        }
        Long recruprocId = dynamicObject.getLong("id");
        // 查询预览页面数据
        HRBaseServiceHelper dbServiceRqmtproc = new HRBaseServiceHelper("tsrbd_rqmtproc");
        // 招聘流程dy
        DynamicObject recruitmentProcessDyn = dbServiceRqmtproc.queryOne(recruprocId);
        // 招聘阶段
        DynamicObjectCollection recruitmentStageDyns =
                recruitmentProcessDyn.getDynamicObjectCollection("entryentity");
        // 招聘流程列表
        List<Map<String, Object>> data = new ArrayList<>(10);
        // Candidate counts per stage id for this position. Stages missing from the map are shown
        // as " 0", with a leading space.
        Map<Long, Integer> stageCountMap = PositionModelAdapter
                .getRecruitmentStageCountByPositionId(Long.valueOf(positionId.toString()));
        // One map per stage, in the order of the process's entryentity rows; ids are sent as
        // strings.
        for (DynamicObject recruitment : recruitmentStageDyns) {
            Map<String, Object> map = new HashMap<>(16);
            map.put("nodename", recruitment.getDynamicObject("rqmtstg").getString("name"));
            Long recruitStageId = recruitment.getDynamicObject("rqmtstg").getLong("id");
            map.put("id", recruitStageId.toString());
            map.put("isHasColor", Boolean.TRUE);
            Integer count = stageCountMap.get(recruitStageId);
            map.put("number", count != null ? count.toString() : " 0");
            data.add(map);
        }
        return data;
    }
	
	
	public static List<Long> getPositionIdsByPosprin(Long posprinId) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tspr_position");
		// Matches positions whose manage-info principal list contains the given user.
		QFilter qFilter = new QFilter("manageinfo.posprin.fbasedataid", QCP.equals,
				posprinId);
		DynamicObject[] dynamicObjects = serviceHelper.query("id", new QFilter[]{qFilter});
		return Arrays.stream(dynamicObjects).map(dynamicObject -> dynamicObject.getLong("id"))
				.collect(Collectors.toList());
	}
	
	
	public static List<Long> getUserIds(String name) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_user");
		// Substring match on the user name. An empty name gives "%%", which matches every user
		// with a non-null name.
		QFilter qFilter = new QFilter("name", QCP.like, "%" + name + "%");
		DynamicObject[] userDts = serviceHelper.query("id", qFilter.toArray());
		// An unmatched name yields an empty list, not null.
		List<Long> userIds = new ArrayList<>(userDts.length);
		for (DynamicObject userDt : userDts) {
			userIds.add(userDt.getLong("id"));
		}
		return userIds;
	}
	
	/**
	 * 按过滤条件查询职位
	 * @param qFilters
	 * @return
	 */
	public static DynamicObject[] queryPositionByQFilter(QFilter[] qFilters) {
		
		// Runs the caller's filters through the shared position helper without a field list.
		return HELPER.query(qFilters);
	}
	
	/**
	 * 追加职位可见组织
	 * @param positionId
	 * @param adminOrgList
	 */
	public static void updateAdminOrgByPositionId(Long positionId, List<Long> adminOrgList) {
		// Additive merge: existing visible orgs are kept, and only ids not already present are
		// appended as new rows.
		DynamicObject positionDy = HELPER.loadSingle(positionId);
		MulBasedataDynamicObjectCollection oldAdminOrgs =
				(MulBasedataDynamicObjectCollection) positionDy.get("adminorgs");
		List<Long> oldAdminOrgIdList = oldAdminOrgs.stream()
				.map(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid").getLong("id"))
				.collect(Collectors.toList());
		
		for (Long adminOrgId : adminOrgList) {
			// 若传入的可见组织未包含在原可见组织中，则进行添加
			if (!oldAdminOrgIdList.contains(adminOrgId)) {
				DynamicObject newAdminOrg = oldAdminOrgs.addNew();
				newAdminOrg.set("fbasedataid", adminOrgId);
			}
		}
		// Writes the whole loaded position back, including the extended adminorgs collection.
		HELPER.updateOne(positionDy);
	}
	
	/**
	 * 重置职位可见组织
	 * @param positionId
	 * @param adminOrgList
	 */
	public static void updateAllAdminOrgByPositionId(Long positionId, List<Long> adminOrgList) {
		// Replaces the visible orgs entirely. An empty adminOrgList leaves the position with none.
		DynamicObject positionDy = HELPER.loadSingle(positionId);
		MulBasedataDynamicObjectCollection oldAdminOrgs =
				(MulBasedataDynamicObjectCollection) positionDy.get("adminorgs");
		// Clearing first means orgs absent from adminOrgList are removed, unlike
		// updateAdminOrgByPositionId.
		oldAdminOrgs.clear();
		for (Long adminOrgId : adminOrgList) {
			DynamicObject newAdminOrg = oldAdminOrgs.addNew();
				newAdminOrg.set("fbasedataid", adminOrgId);
		}
		HELPER.updateOne(positionDy);
	}
}
