/*
 * Builds recruitment-position queries over the platform ORM: principal names per position, the
 * recruitment stages of a position's process and the job statuses under one stage, manage info and
 * ordered position lists. It also builds a permission filter that limits positions to what the
 * current user may see for one organization. The overload with a field name runs that filter at
 * once and returns an id-based filter for other queries. All methods are static and keep no state
 * between calls.
 */
package kd.tsc.tspr.business.domain.appfile.service;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.application.external.auth.TSCBizDataPermService;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * @description 申请档案-职位相关查询helper
 */
public class AppFilePositionHelper {

    private static final Log logger = LogFactory.getLog(AppFilePositionHelper.class);
    /**
     * Select key and filter field for a stage row of the position's recruitment process; read back
     * by the same key in the stage queries below.
     */
    private static final String POS_PROC_STG = "recruproc.entryentity.rqmtstg";

    /**
     * Throws so the helper can't be instantiated; only its static methods are meant to be used.
     */
    private AppFilePositionHelper(){
        throw new IllegalStateException("Utility class");
    }

    /**
     * 根据职位id列表，查询职位负责人名称
     */
    public static Map<Long, String> queryPosPrinByAppFileId(List<Long> posIds) {
        logger.info("AppFilePositionHelper.queryPosPrinByAppFileId.posIds {}",posIds);
        Map<Long ,String> resMap = Maps.newHashMapWithExpectedSize(posIds.size());
        //查询的dy 列表
        HRBaseServiceHelper posHelper = new HRBaseServiceHelper("tspr_positionmanage");
        String posprinField = "position,posprin";
        // Reads the principal collection of each manage record whose position is in posIds.
        DynamicObject[] positions = posHelper.query(posprinField, new QFilter("position", QCP.in, posIds).toArray());
        for (DynamicObject positionManage : positions){
            DynamicObjectCollection posprin = positionManage.getDynamicObjectCollection("posprin");
            if(posprin != null){
                Long id = positionManage.getLong("position.id");
                // Drops empty base-data references and sorts by base-data id, so the order stays
                // stable: principals with ids 7 "A" and 3 "B" give "B、A".
                String posprinNames = posprin.stream()
                        .map(po -> po.getDynamicObject("fbasedataid"))
                        .filter(Objects::nonNull)
                        //base data id
                        .sorted(Comparator.comparingLong(baseData -> baseData.getLong("id")))
                        .map(baseData -> baseData.getString("name"))
                        .collect(Collectors.joining("、"));
                // A position without a principal collection gets no key; if two records share a
                // position, the later one overwrites the earlier.
                resMap.put(id ,posprinNames);
            }
        }
        return resMap;
    }

    /**
     * Returns a filter that ANDs createorg = orgId, the admin-org filter, the security-level
     * filter (only without all-org permission) and the data rule; a missing part is skipped rather
     * than blocking.
     */
    public static QFilter getPositionRightQFilter(Long orgId) {
        long userId = TSCRequestContext.getUserId();
        // 用户有权限的组织
        HasPermOrgResult posResult = PermissionServiceHelper.getAllPermOrgs(userId,
                "tssrm", "tssrm_position_add", "47150e89000000ac");
        // 如果职位组织没有权限,则返回无数据权限
        if (!posResult.hasAllOrgPerm() && !posResult.getHasPermOrgs().contains(orgId)) {
            // "1 != 1" matches no row, so callers get an empty result instead of an exception when
            // the org is not permitted.
            return new QFilter("1", QCP.not_equals, 1);
        }
        // 根据职位组织控制相关权限
        QFilter rightQFilter = new QFilter("createorg", QCP.equals, orgId);
        // 校验行政组织维度
        QFilter userAdminOrgFilter =
                TSCBizDataPermService.getUserAdminOrgsQFilter(TSCRequestContext.getUserId(), "tssrm", "tssrm_position_add", "47150e89000000ac",
                        "adminorg", Collections.emptyMap(), "adminorgs.fbasedataid");
        if (userAdminOrgFilter != null) {
            rightQFilter.and(userAdminOrgFilter);
        }
        // 根据数据规则过滤
        List<Long> orgIds = Collections.singletonList(orgId);
        // Fetched before the security-level step but added after it; the parts are all ANDed, so
        // the order does not change the result.
        QFilter dataPermissionFilter = ServiceFactory.getService(PermissionService.class)
                .getDataRuleWithoutDim(userId, AppMetadataCache.getAppInfo("tssrm").getId(),
                        "tssrm_position_add", "47150e89000000ac", orgIds);
        // 根据安全级过滤数据
        if (!posResult.hasAllOrgPerm()) {
            // 如果不是全组织权限的话还进行一次安全级校验
            Long secLevelId = AppFileRightHelper.getUserSecLevelId(userId);
            if (secLevelId != null) {
                rightQFilter.and(AppFileRightHelper.getPostionSecLevelQFilter(secLevelId, userId));
            }
        }
        if (dataPermissionFilter != null) {
            rightQFilter.and(dataPermissionFilter);
        }
        return rightQFilter;
    }

    public static QFilter getPositionRightQFilter(String position, boolean isOwner, Long orgId) {
        QFilter positionRightQFilter = getPositionRightQFilter(orgId);
        // Owners are further limited to positions where the current user is one of the principals.
        if (isOwner) {
            QFilter qFilter = new QFilter("manageinfo.posprin.fbasedataid", QCP.equals, TSCRequestContext.getUserId());
            positionRightQFilter.and(qFilter);
        }
        // Runs the query now, so the returned filter reflects the permissions at call time.
        DynamicObjectCollection positions = new HRBaseServiceHelper("tssrm_position_add")
                .queryOriginalCollection("id", new QFilter[]{positionRightQFilter});
        // Puts the matched ids into an "in" filter on the caller's field name; with no match the
        // list is empty.
        return new QFilter(position, QCP.in, positions.stream().map(pos -> pos.getLong("id")).collect(Collectors.toList()));
    }

    /**
     * 根据职位id 查询招聘流程环节
     */
    public static List<Long> queryPosProcStageIdList(long positionId) {
        HRBaseServiceHelper posHelper = new HRBaseServiceHelper("tspr_positionmanage");
        // Sorted by entry seq so the ids follow the process order, one per stage row.
        DynamicObjectCollection stageColl = posHelper.queryOriginalCollection("recruproc.entryentity.rqmtstg"
                , new QFilter("position", QCP.equals, positionId).toArray(), "recruproc.entryentity.seq");
        return stageColl.stream().map(dyo -> dyo.getLong(POS_PROC_STG)).collect(Collectors.toList());
    }

    /**
     * 查询招聘流程环节对应的具体状态
     */
    public static List<Long> queryPosProcStageStatusIdList(long positionId, long stgId) {
        HRBaseServiceHelper posHelper = new HRBaseServiceHelper("tspr_positionmanage");
        String field = "recruproc.entryentity.subentryentity.jobstatus";
        // Both filters are ANDed, so only statuses under the given stage of this position are
        // returned, in subentry seq order.
        DynamicObjectCollection statusColl = posHelper.queryOriginalCollection(field
                , new QFilter[]{new QFilter("position", QCP.equals, positionId)
                        , new QFilter(POS_PROC_STG, QCP.equals, stgId)},
                "recruproc.entryentity.subentryentity.seq");
        return statusColl.stream().map(dyo -> dyo.getLong(field)).collect(Collectors.toList());
    }

    /**
     * 查询某个职位的管理信息
     */
    public static DynamicObject queryManageInfo(long positionId, String positionField) {
        HRBaseServiceHelper posHelper = new HRBaseServiceHelper("tspr_positionmanage");
        // positionField is the select list, not a filter field; the filter is always on position.
        return posHelper.queryOne(positionField, new QFilter("position", QCP.equals, positionId).toArray());
    }


    public static DynamicObject[] queryPositions(QFilter positionQFilter) {
        HRBaseServiceHelper positionHelper = new HRBaseServiceHelper("tspr_position");
        // Sorted by priority, then by latest modify and create time, all descending.
        return positionHelper.query(
                "id,number,name",
                positionQFilter.toArray(),
                "positionpriority desc,modifytime desc,createtime desc"
        );
    }

}
