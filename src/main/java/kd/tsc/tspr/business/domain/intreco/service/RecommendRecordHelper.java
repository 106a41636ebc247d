/*
 * Serves the recommendation records kept in entity "tsirp_intreco_record". It builds the form
 * opened from a list hyperlink, deletes, loads and saves records, and shapes the list's filter
 * panel. Recruitment stage and status dropdowns are built in three steps: getAllUsedByName
 * collects the distinct values on application files that records point to, getNameValues turns
 * them into name/value maps, and setComboItems inserts the column. Scoping comes from
 * getDefaultDataQFilter and getAllPermOrgIds when no user is given, otherwise from the record
 * creator. All record access goes through the shared static SERVICE_HELPER.
 */
package kd.tsc.tspr.business.domain.intreco.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.advertising.service.AdvertTplExDataHelper;
import kd.tsc.tspr.common.constants.position.PositionManageConstants;
import kd.tsc.tsrbd.business.application.external.auth.TSCBizDataPermService;
import kd.tsc.tsrbd.business.domain.seclevel.service.SecConfHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.common.service.HRStructureTreeOrgHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Stateless utility: the private constructor blocks instances and every member is static.
 */
public final class RecommendRecordHelper {
    /**
     * Prefix for the resource keys given to ResManager.loadKDString, for example MODULE + "_3" for
     * the stage caption.
     */
    private static final String MODULE = RecommendRecordHelper.class.getName();

    private RecommendRecordHelper() {
        // 私有构造函数
    }

    /**
     * One helper bound to the record entity, shared by the query, delete, load and save methods
     * below; it is not final, so it can be reassigned.
     */
    private static HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("tsirp_intreco_record");


    /**
     * 推荐记录列表点击记录，跳转到推荐记录界面，或者职位详情
     *
     * @param fieldName   字段名
     * @param args        超链接点击事件
     * @param view         view
     * @return FormShowParameter
     */
    public static FormShowParameter getParamForHyperLinkClick(String fieldName, HyperLinkClickArgs args, IFormView view) {

        // The cast requires the hyperlink source to be a BillList; any other source throws
        // ClassCastException.
        BillList source = (BillList) args.getHyperLinkClickEvent().getSource();
        Object pkId = source.getFocusRowPkId();
        // 推荐记录id
        DynamicObject recommendRecord = SERVICE_HELPER.queryOne(pkId);
        // The advert id is read before branching because both branches pass it on.
        Long advertPk = recommendRecord.getDynamicObject("advertId").getLong("id");

        // Stays null for any field other than "name" and "advertid_fullname", so callers receive
        // null in that case.
        FormShowParameter showParameter = null;
        if (HRStringUtils.equals(fieldName, "name")) {
            showParameter = new BaseShowParameter();
            showParameter.setFormId("tsirp_intreco_record");
            showParameter.setStatus(OperationStatus.VIEW);
            // Opens the record itself in view mode in a new main tab, keyed by the clicked row's
            // primary key.
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            ((BaseShowParameter) showParameter).setPkId(pkId);
            // 打开的页签名称--候选人名称
            String msg = ResManager.loadKDString("候选人-", MODULE + "_0",
                    "tsc-tsrbs-formplugin");
            // Tab caption is the localized prefix followed by the candidate's name from the loaded
            // record.
            showParameter.setCaption(msg
                    + recommendRecord.getString("name"));
            // The opened form receives the advert id as a Long and the whole position object, not
            // its id.
            showParameter.setCustomParam("advertId", advertPk);
            DynamicObject pos = recommendRecord.getDynamicObject("position");
            showParameter.setCustomParam("positionid", pos);
        } else if (HRStringUtils.equals(fieldName, "advertid_fullname")) {
            // The page id joins the current view's page id with the advert id, e.g. page "abc" and
            // advert 42 give "abc42".
            showParameter = IntrecoBusinessHelper.openIntrecoDetail(advertPk, view.getPageId() + advertPk);
            // Marks where the detail form was opened from, for the receiving form to read.
            showParameter.setCustomParam("from", "intreco_rr_list");

        }

        return showParameter;
    }

    /**
     *根据账号过滤出负责人
     */
    public static List<Long> getUsersIdByNumber(QFilter filter) {
        HRBaseServiceHelper bosUserHelper = new HRBaseServiceHelper("bos_user");
        // Only the operator and value of the incoming filter are kept and are applied to bos_user
        // "id"; its original property is dropped. For "in [1, 2]" the result holds those of ids 1
        // and 2 that exist as users.
        QFilter qFilter = new QFilter("id", filter.getCP(), filter.getValue());
        DynamicObject[] users = bosUserHelper.query("id", qFilter.toArray());
        List<Long> userIdList = Arrays.stream(users).map(ur -> ur.getLong("id")).collect(Collectors.toList());

        return userIdList;
    }

    /**
     * 根据过滤的用户查职位负责人对应的职位
     */
    public static QFilter getPosPrinByUser(QFilter filter) {

        // The value keeps the caller's operator and is matched against the multi-value "posprin"
        // basedata of position-management rows.
        Object userIds = filter.getValue();
        HRBaseServiceHelper posManageHelper = new HRBaseServiceHelper("tspr_positionmanage");
        QFilter qFilter = new QFilter("posprin.fbasedataid", filter.getCP(), userIds);
        // 查询出所有负责人为userIds的职位
        DynamicObject[] positions = posManageHelper.query("position", qFilter.toArray());
        // With no matching positions a position filter with a null value is still returned, so the
        // list stays constrained on position instead of losing the condition.
        if (ArrayUtils.isEmpty(positions)) {
            // 空
            return new QFilter("position", filter.getCP(), null);
        }
        // Position ids are not deduplicated; several management rows for one position give
        // repeated ids, which an "in" filter tolerates.
        List<Long> posIdList = Arrays.stream(positions).map(pos -> pos.getLong("position.id")).collect(Collectors.toList());

        return new QFilter("position", filter.getCP(), posIdList);
    }

    /**
     * 获取当前用户所有组织ID
     */
    public static List<Long> getAllPermOrgIds(String entityId) {
        // Only the Pair's value, the permitted org ids, is used; the Boolean key is ignored.
        Pair<Boolean, List<Long>> hrStructureOrgAndAllPermOrgs = HRStructureTreeOrgHelper.getIntHROrgStrucViewAndUserPermOrg(
                "tssrm", entityId, "47150e89000000ac");
        List<Long> value = hrStructureOrgAndAllPermOrgs.getValue();
        return value;
    }

    /**
     * 获取当前用户所有组织
     */
    public static DynamicObject[] getAllPermOrgs(String entityId) {
        // Loads the permitted orgs for the entity; only "name" is requested from bos_org.
        List<Long> value = getAllPermOrgIds(entityId);
        QFilter qFilter = new QFilter("id", "in", value);
        HRBaseServiceHelper bosOrgHelper = new HRBaseServiceHelper("bos_org");
        DynamicObject[] bosOrgInfos = bosOrgHelper.query("name", qFilter.toArray());
        // An empty query result is replaced by a fresh empty array, so callers can iterate without
        // a special case.
        if (bosOrgInfos.length < 1) {
            return new DynamicObject[0];
        }
        return bosOrgInfos;
    }


    public static QFilter getPositionBizQFilter(String entityId) {
        List<Long> currentUserOrgIdList = getAllPermOrgIds(entityId);
        // Sorts the returned id list in place, ascending, before building an "id in" filter on it.
        currentUserOrgIdList.sort((o1, o2) -> Long.compare(o1, o2));
        QFilter qFilter = new QFilter("id", "in", currentUserOrgIdList);
        return qFilter;
    }


    /**
     * 设置下拉combo
     *
     * @param filterContainerInitArgs FilterContainerInitArgs当前过滤面板
     * @param nameAndVals             需要展示给前端的值
     * @param fieldName               字段名称
     * @param captionName             过滤项显示名称
     * @param index                   要添加的角标
     * @param defaultVal              默认值，null则为无默认值
     */
    public static void setComboItems(FilterContainerInitArgs filterContainerInitArgs,
                                     List<Map<String, String>> nameAndVals, String fieldName, String captionName, int index, String defaultVal, boolean mustInput, boolean multi) {
        // The new column is inserted into the panel's own common-column list at the given index;
        // List.add throws IndexOutOfBoundsException if the index exceeds the list size.
        List<FilterColumn> filterColumnList = filterContainerInitArgs.getFilterContainerInitEvent().getCommonFilterColumns();
        CommonFilterColumn commonFilterColumn = new CommonFilterColumn();
        commonFilterColumn.setFieldName(fieldName);
        commonFilterColumn.setCaption(new LocaleString(captionName));
        commonFilterColumn.setMustInput(mustInput);
        commonFilterColumn.setEntityField(true);
        commonFilterColumn.setMulti(multi);
        commonFilterColumn.setDefaultValue(defaultVal);
        List<ComboItem> combos = new ArrayList<>();
        // Each map supplies "name" as the caption and "value" as the item value; a null or empty
        // list yields a column with no items.
        if (nameAndVals != null && !nameAndVals.isEmpty()) {
            for (Map<String, String> nameAndVal : nameAndVals) {
                ComboItem item = new ComboItem();
                item.setCaption(new LocaleString(nameAndVal.get("name")));
                item.setValue(nameAndVal.get("value"));
                combos.add(item);
            }
        }
        commonFilterColumn.setComboItems(combos);
        // Type "enum" makes the column a dropdown over the combo items set above.
        commonFilterColumn.setType("enum");
        filterColumnList.add(index, commonFilterColumn);
    }

    /**
     * 按用户的行政组织权限和业务组织权限构建默认数据过滤条件
     */
    public static QFilter getDefaultDataQFilter() {
        // Administrative-org filter for the current user on "posorgid"; it may be null, which the
        // branches below allow for.
        QFilter userAdminOrgFilter = TSCBizDataPermService.getUserAdminOrgsQFilter(TSCRequestContext.getUserId(), "tssrm", "tssrm_position_add",
                        "47150e89000000ac", "adminorg", Collections.emptyMap(), "posorgid");
        // Three results are possible: a super user gets the admin filter alone, possibly null; a
        // non-super user with no admin filter gets only the business-org filter; otherwise the two
        // are ANDed.
        boolean isSuperMan = AdvertTplExDataHelper.getAdvertOrgPerm();
        if (!isSuperMan) {
            // Business-unit scope uses the same permitted org ids as getAllPermOrgIds for
            // "tssrm_position_add", matched on "posbizid".
            QFilter busUnitQFilter = new QFilter("posbizid", "in", getAllPermOrgIds("tssrm_position_add"));
            if (userAdminOrgFilter == null) {
                return busUnitQFilter;
            }
            userAdminOrgFilter = userAdminOrgFilter.and(busUnitQFilter);
        }
        return userAdminOrgFilter;
    }

    /**
     * 设置特殊field的过滤条件
     *
     * @param qFilters 过滤条件
     */
    public static void setFilterByField(List<QFilter> qFilters) {
        // An explicit iterator is used so the matched filter can be removed while looping without
        // ConcurrentModificationException.
        Iterator<QFilter> iterator = qFilters.iterator();
        List<QFilter> newQFilters = new ArrayList<>();
        while (iterator.hasNext()) {
            QFilter qFilter = iterator.next();
            String property = qFilter.getProperty();
            // A person-in-charge filter on "posprin.id" cannot be applied to records directly and
            // is rewritten as a position filter.
            if (HRStringUtils.equals("posprin.id", property)) {
                // 从员工过滤负责人需要特殊处理
                QFilter prinQFilter = getPosPrinByUser(qFilter);
                newQFilters.add(prinQFilter);
                iterator.remove();
                // Only the first "posprin.id" filter is replaced; any later ones stay unchanged.
                break;
            }
        }
        // Replacements are appended after the loop, so the rewritten filter moves to the end of
        // the list.
        qFilters.addAll(newQFilters);
    }

    public static void deleteRecommendById(Object pkId) {
        SERVICE_HELPER.deleteOne(pkId);
    }

    /**
     * 过滤器默认查询（简单查询）
     * @param filterContainerInitArgs  过滤器初始化class
     */
    public static void filterContainerInitRecrustg(FilterContainerInitArgs filterContainerInitArgs) {
        // Simple-search variant: values come only from records created by the current user, and
        // the column goes to index 0.
        DynamicObject[] allUsedRecrustg = getAllUsedByName(TSCRequestContext.getUserId(), "recrustg");
        List<Map<String, String>> nameAndVals = getNameValues(allUsedRecrustg);
        setComboItems(filterContainerInitArgs, nameAndVals, "canappfile.recrustg.name",
                ResManager.loadKDString("招聘环节", MODULE + "_3", "tsc-tspr-business"), 0, null, false, true);
    }

    /**
     * 过滤器默认查询所有（高级查询）
     * @param filterContainerInitArgs  过滤器初始化class
     * @param fieldName  字段
     */
    public static void filterContainerInitRecrustgAll(FilterContainerInitArgs filterContainerInitArgs, String fieldName) {
        // Advanced variant: values come from all records visible under getDefaultDataQFilter, and
        // the column goes to index 3.
        DynamicObject[] allUsedRecrustg = getAllUsedByName("recrustg");
        List<Map<String, String>> nameAndVals = getNameValues(allUsedRecrustg);
        setComboItems(filterContainerInitArgs, nameAndVals, fieldName,
                ResManager.loadKDString("招聘环节", MODULE + "_3", "tsc-tspr-business"), 3, null, false, true);
    }

    /**
     * 过滤器默认查询（简单查询）
     * @param filterContainerInitArgs  过滤器初始化class
     */
    public static void filterContainerInitRecrustat(FilterContainerInitArgs filterContainerInitArgs) {
        // Same as the stage variant but reads "recrustat" from each application file.
        DynamicObject[] allUsedRecrustat = getAllUsedByName(TSCRequestContext.getUserId(), "recrustat");
        List<Map<String, String>> nameAndVals = getNameValues(allUsedRecrustat);
        setComboItems(filterContainerInitArgs, nameAndVals, "canappfile.recrustat.name",
                ResManager.loadKDString("招聘状态", MODULE + "_4", "tsc-tspr-business"), 0, null, false, true);
    }

    /**
     * 过滤器默认查询所有（高级查询）
     * @param filterContainerInitArgs  过滤器初始化class
     * @param fieldName  字段
     */
    public static void filterContainerInitRecrustatAll(FilterContainerInitArgs filterContainerInitArgs, String fieldName) {
        // Status column for advanced search goes to index 4, after the stage column at index 3.
        DynamicObject[] allUsedRecrustat = getAllUsedByName("recrustat");
        List<Map<String, String>> nameAndVals = getNameValues(allUsedRecrustat);
        setComboItems(filterContainerInitArgs, nameAndVals, fieldName,
                ResManager.loadKDString("招聘状态", MODULE + "_4", "tsc-tspr-business"), 4, null, false, true);
    }

    public static List<Map<String, String>> getNameValues(DynamicObject[] dynamicObjects) {
        // The input array is sorted in place by ascending id, so dropdown items follow id order.
        // Ids 5 and 2 give [{value "2"}, {value "5"}]; a null or empty array gives an empty list.
        List<Map<String, String>> nameAndVals = new ArrayList<>(dynamicObjects == null ? 0 : dynamicObjects.length);
        if (null != dynamicObjects && dynamicObjects.length > 0) {
            Arrays.sort(dynamicObjects, (o1, o2) -> {
                long diff = o1.getLong("id") - o2.getLong("id");
                if (diff > 0) {
                    return 1;
                } else if (diff == 0) {
                    return 0;
                } else {
                    return -1;
                }
            });
            for (int i = 0; i < dynamicObjects.length; i++) {
                // Every item is a two-key map, "name" and "value", the keys setComboItems reads.
                Map<String, String> nameAndVal = Maps.newHashMapWithExpectedSize(2);
                nameAndVal.put("name", dynamicObjects[i].getString("name"));
                nameAndVal.put("value", dynamicObjects[i].getString("id"));
                nameAndVals.add(nameAndVal);
            }
        }
        return nameAndVals;
    }

    private static DynamicObject[] getAllUsedByName(String fieldName) {
        return getAllUsedByName(null, fieldName);
    }

    private static DynamicObject[] getAllUsedByName(Long userId, String fieldName) {
        QFilter qFilter;
        // An empty user id selects the scoped path: a "1 = 1" base filter, ANDed with the default
        // data filter when that is not null. Otherwise records are limited to those the user
        // created.
        if (HRObjectUtils.isEmpty(userId)) {
            qFilter = new QFilter("1", "=", 1);
            QFilter userAdminOrgFilter = getDefaultDataQFilter();
            if (userAdminOrgFilter != null) {
                qFilter = qFilter.and(userAdminOrgFilter);
            }
        } else {
            qFilter = new QFilter("creator", "=", userId);
        }
        // Only the application-file link and id are loaded, enough to collect the file ids.
        DynamicObject[] records = SERVICE_HELPER.query("canappfile,id", qFilter.toArray());
        if (records == null || records.length == 0) {
            return new DynamicObject[0];
        }
        // 获取所有候选人招聘状态和招聘环节
        List<DynamicObject> appFileList = Arrays.stream(records)
                .filter(af -> null != af && af.getLong("id") != 0)
                .map(rr -> rr.getDynamicObject("canappfile"))
                .filter(af -> null != af).collect(Collectors.toList());
        List<Long> appFileIds = appFileList.stream().map(af -> af.getLong("id")).collect(Collectors.toList());
        qFilter = new QFilter("id", "in", appFileIds);
        HRBaseServiceHelper appfileHelper = new HRBaseServiceHelper("tspr_appfile");
        // Loads the requested reference field, stage or status, from each linked application file.
        DynamicObject[] appfiles = appfileHelper.query("id," + fieldName, qFilter.toArray());

        // Tracks ids already taken so each referenced value appears once, the first seen kept.
        // Files whose stage ids are 7, 7 and 9 yield two objects, 7 and 9; both sizes are only
        // capacity hints.
        Set<Long> memo = Sets.newHashSetWithExpectedSize(16);
        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(10);
        for (DynamicObject appfile : appfiles) {
            DynamicObject fieldValue = appfile.getDynamicObject(fieldName);
            if (!HRObjectUtils.isEmpty(fieldValue)) {
                if (!memo.contains(fieldValue.getLong("id"))) {
                    result.add(fieldValue);
                    memo.add(fieldValue.getLong("id"));
                }
            }
        }
        return result.toArray(new DynamicObject[result.size()]);
    }

    public static void filterContainerInitSecLevel(FilterContainerInitArgs args, String fieldName) {
        // The named column must exist and be a CommonFilterColumn, or the cast fails.
        CommonFilterColumn secLevelColumn = (CommonFilterColumn) args.getFilterColumn(fieldName);

        // When the security-level option is enabled the column's items are replaced with the valid
        // levels; otherwise the column is removed from both the common and the scheme lists.
        if (SecConfHelper.querySecurityConf(PositionManageConstants.SECLEVEL_NUMBER)) {
            // 清空默认密级
            secLevelColumn.setDefaultValue("");
            // 过滤基础资料密级
            DynamicObject[] col = SecConfHelper.querySecLevel();
            // 查出有效的密级，设置到过滤条件
            List<ComboItem> combos = new ArrayList<>(col.length);
            for (DynamicObject dynamicObject : col) {
                ComboItem item = new ComboItem();
                // Item id and value are both the level's primary key as a string, and the caption
                // is its "codelevel".
                item.setId(String.valueOf(dynamicObject.getPkValue()));
                item.setCaption(new LocaleString(dynamicObject.getString("codelevel")));
                item.setValue(String.valueOf(dynamicObject.getPkValue()));
                combos.add(item);
            }
            secLevelColumn.setComboItems(combos);
            List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
            // 将修改后的filterColumn加入到集合中
            commonFilterColumns.remove(secLevelColumn);
            commonFilterColumns.add(2, secLevelColumn);

        } else {
            // 如果控制选项没开启直接删除过滤条件
            args.getCommonFilterColumns().remove(secLevelColumn);
            args.getSchemeFilterColumns().remove(secLevelColumn);
        }
    }

    public static DynamicObject[] queryByAppfileId(DynamicObject[] appfiles) {
        // Loads full records, not selected fields, whose "canappfile" is one of the given files'
        // ids.
        List<Long> appfileIds = Arrays.stream(appfiles).map(af -> af.getLong("id")).collect(Collectors.toList());
        QFilter qFilter = new QFilter("canappfile", "in", appfileIds);
        return SERVICE_HELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    public static void save(List<DynamicObject> recommendRecordList) {
        // A null or empty list returns without calling the service.
        if (CollectionUtils.isEmpty(recommendRecordList)) {
            return;
        }
        SERVICE_HELPER.save(recommendRecordList.toArray(new DynamicObject[recommendRecordList.size()]));
    }
}
