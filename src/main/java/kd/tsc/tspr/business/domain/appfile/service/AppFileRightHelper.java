/*
 * Decides which application files a user may see or act on in the "tssrm" app, and builds query
 * filters for that. getPermOrgResult is the common step: it reads the org view scheme from the
 * page's "createorg" field and asks the permission service which orgs hold the given permission
 * item for the user. hasAppFileRight combines the id list, an optional position-principal
 * condition, the org restriction, an admin-org rule filter, a security-level filter and a data
 * rule into one QFilter, then queries which ids pass. hasRight runs it for the manage page and for
 * the charge page, and grants a file if either passes.
 */
package kd.tsc.tspr.business.domain.appfile.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tspr.common.constants.position.PositionManageConstants;
import kd.tsc.tsrbd.business.application.external.auth.TSCBizDataPermService;
import kd.tsc.tsrbd.business.domain.seclevel.service.SecuserHelper;

public class AppFileRightHelper {

    private static final Log LOG = LogFactory.getLog(AppFileRightHelper.class);

    /**
     * Shared permission service, used only for the data-rule filter in hasAppFileRight.
     */
    private static final PermissionService PERM_SERVICE = ServiceFactory.getService(PermissionService.class);

    /**
     * Throwing here also blocks creating an instance through reflection.
     */
    private AppFileRightHelper() {
        throw new IllegalStateException("Utility class");
    }


    /**
     * 仅求职管理查看权限校验
     */
    public static HasPermOrgResult getManagePermResult(String permItemId, Long userId) {
        // Manage view page: every file in the permitted orgs, with no owner condition.
        return getPermOrgResult("tssrm", "tssrm_appfile_viewm", userId, permItemId);
    }

    public static HasPermOrgResult getMyChargePermResult(String permItemId, Long userId) {
        // Charge view page. hasAppFileRight adds the position-principal condition when it checks
        // this page.
        return getPermOrgResult("tssrm", "tssrm_appfile_viewc", userId, permItemId);
    }

    public static HasPermOrgResult getPermOrgResult(String appId, String pageId, Long userId, String permItemId) {
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(pageId);
        String orgViewType = PermCommonUtil.getPermOrgViewSchemeByOrgField(dataEntityType, "createorg");
        // When the result reports all-org permission, callers in this file ignore its org list and
        // skip the org condition.
        return PermissionServiceHelper.getAllPermOrgs(userId, orgViewType, appId, pageId, permItemId);
    }

    public static List<Long> getAllPermOrg(String appId, String pageId, Long userId, String permItemId) {
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(pageId);
        String orgViewType = PermCommonUtil.getPermOrgViewSchemeByOrgField(dataEntityType, "createorg");
        HasPermOrgResult allPermOrgs = PermissionServiceHelper.getAllPermOrgs(userId, orgViewType, appId, pageId, permItemId);
        // All-org permission is expanded to every org of the view scheme, so callers always get an
        // explicit list and never a flag.
        return allPermOrgs.hasAllOrgPerm() ? OrgUnitServiceHelper.getAllOrg(orgViewType) : allPermOrgs.getHasPermOrgs();
    }

    /**
     * 权限判断，当前用户是否有该附件的指定权限项
     */
    public static boolean hasRight(Long appFileId, String appId, Long userId, String permItem) {
        // Any app other than "tssrm" is denied outright.
        if (HRStringUtils.equals("tssrm", appId)) {
            // Both checks always run, even when the first one already grants the right.
            boolean hasManageAppFileRight = !hasAppFileRight(Lists.newArrayList(appFileId), userId, "tssrm_appfile_viewm", permItem, false).isEmpty();
            boolean hasChargeAppFileRight = !hasAppFileRight(Lists.newArrayList(appFileId), userId, "tssrm_appfile_viewc", permItem, true).isEmpty();
            return hasManageAppFileRight || hasChargeAppFileRight;
        } else {
            return false;
        }
    }

    public static Map<Long, Boolean> hasRight(List<Long> appFileIds, String appId, Long userId, String permItem) {
        // Every id starts as false. Collectors.toMap throws IllegalStateException if appFileIds
        // holds the same id twice.
        Map<Long, Boolean> rightMap = appFileIds.stream().collect(Collectors.toMap(pkId -> pkId, pkId -> Boolean.FALSE));
        if (HRStringUtils.equals("tssrm", appId)) {
            List<Long> manageRightIds = hasAppFileRight(appFileIds, userId, "tssrm_appfile_viewm", permItem, false);
            List<Long> chargeRightIds = hasAppFileRight(appFileIds, userId, "tssrm_appfile_viewc", permItem, true);
            // An id found by either check becomes true. Example: ids [1,2,3], manage returns [1],
            // charge returns [3], giving {1=true, 2=false, 3=true}.
            for (Long manageRightId : manageRightIds) {
                rightMap.put(manageRightId, Boolean.TRUE);
            }
            for (Long chargeRightId : chargeRightIds) {
                rightMap.put(chargeRightId, Boolean.TRUE);
            }
        }
        return rightMap;
    }

    public static List<Long> hasAppFileRight(List<Long> appFileIdList, Long userId, String pageNumber, String permItemId, boolean isOwner) {
        LOG.info("hasTSSRMManageRight.params:{},{},{},{}", appFileIdList, userId, permItemId, isOwner);

        // A super user gets a copy of the input ids back without any query, so ids with no
        // matching file are returned too.
        if (PermissionServiceHelper.isSuperUser(userId)) {
            return new ArrayList<>(appFileIdList);
        }

        QFilter qFilter = new QFilter("id", "in", appFileIdList);
        if (isOwner) {
            // With isOwner, the user must be one of the principals on the file's position (a
            // multi-value base-data field).
            qFilter.and("position.manageinfo.posprin.fbasedataid", "=", userId);
        }

        // Permission is resolved for the given page, so the manage page and the charge page can
        // yield different org sets.
        HasPermOrgResult permResult = getPermOrgResult("tssrm", pageNumber, userId, permItemId);
        if (!permResult.hasAllOrgPerm()) {
            // The org condition is added only without all-org permission. The data rule below
            // repeats this check.
            qFilter.and("createorg", "in", permResult.getHasPermOrgs());
        }

        //求职行政组织根据规则过滤
        QFilter userAdminOrgFilter = TSCBizDataPermService.getUserAdminOrgsQFilter(userId,
                "tssrm", pageNumber, "47150e89000000ac", "adminorg", Collections.emptyMap(), "adminorg");
        // A null filter means no admin-org rule applies, and the query is left unchanged.
        if (userAdminOrgFilter != null) {
            qFilter.and(userAdminOrgFilter);
        }

        //岗位安全级别过滤
        Long secLevelId = getUserSecLevelId(userId);
        // A user with no security level skips this filter entirely.
        if (secLevelId != null) {
            QFilter secLevelQFilter = getSecLevelQFilter(secLevelId, userId);
            qFilter.and(secLevelQFilter);
        }

        if (!permResult.hasAllOrgPerm()) {
            // The data rule is scoped to the app id from the metadata cache and to the orgs
            // already permitted.
            QFilter dataPermissionFilter = PERM_SERVICE.getDataRuleWithoutDim(userId, AppMetadataCache.getAppInfo("tssrm").getId(), pageNumber, permItemId, permResult.getHasPermOrgs());
            qFilter.and(dataPermissionFilter);
        }
        LOG.info("hasAppFileRight.qfilter:{}", qFilter);
        // The ids returned are those that exist and pass every condition, in query order rather
        // than input order.
        return Arrays.stream(AppFileHelper.queryAppFiles("id", qFilter.toArray())).map(dyo -> dyo.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 获取求职数据查看权限过滤条件
     */
    public static QFilter getAppFileRightQFilter(String appFileFieldPre,Long userId, String permItemId) {
        QFilter qFilter;
        // The manage page is always used here, so there is no owner condition. appFileFieldPre
        // prefixes every field path so the filter can be applied from a related entity.
        HasPermOrgResult managePermResult = getManagePermResult(permItemId, userId);
        if (!managePermResult.hasAllOrgPerm()) {
            qFilter = new QFilter(appFileFieldPre + "createorg", "in", managePermResult.getHasPermOrgs());
            //求职行政组织根据规则过滤
            QFilter userAdminOrgFilter = TSCBizDataPermService.getUserAdminOrgsQFilter(userId,
                    "tssrm", "tssrm_appfile_viewm", "47150e89000000ac", "adminorg", Collections.emptyMap(), appFileFieldPre + "adminorg");
            if (userAdminOrgFilter != null) {
                qFilter.and(userAdminOrgFilter);
            }
            //岗位安全级别过滤
            Long secLevelId = getUserSecLevelId(userId);
            if (secLevelId != null) {
                QFilter secLevelQFilter = getSecLevelQFilter(secLevelId, userId, appFileFieldPre);
                qFilter.and(secLevelQFilter);
            }
        } else {
            // In the all-org branch, the admin-org and security-level filters are not added. The
            // filter still limits createorg to every org of the view scheme of "tspr_appfile".
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("tspr_appfile");
            String orgViewType = PermCommonUtil.getPermOrgViewSchemeByOrgField(dataEntityType, "createorg");
            qFilter = new QFilter(appFileFieldPre + "createorg", "in", OrgUnitServiceHelper.getAllOrg(orgViewType));
        }

        return qFilter;
    }


    /**
     * Returns null when there is no level. Callers in this file check for null before calling.
     */
    public static QFilter getSecLevelQFilter(Long secLevelId, Long userId, String appFilePre) {
        if (secLevelId == null) {
            return null;
        }
        // A file passes if its position's security level is at least the user's, or if the user
        // created the position. With prefix "appfile." the first path becomes
        // "appfile.position.manageinfo.seclevel".
        return new QFilter(appFilePre + "position" + '.' + "manageinfo" + ".seclevel", ">=", secLevelId).or(new QFilter(appFilePre + "position" + '.' + "creator", "=", userId));
    }

    public static QFilter getSecLevelQFilter(Long secLevelId, Long userId) {
        return getSecLevelQFilter(secLevelId, userId, "");
    }

    /**
     * Looks up the user's security level under PositionManageConstants.SECLEVEL_NUMBER and returns
     * its id, or null when the user has none.
     */
    public static Long getUserSecLevelId(Long userId) {
        DynamicObject securityLevel = SecuserHelper.queryUserSecurityLevel(userId, PositionManageConstants.SECLEVEL_NUMBER);
        if (securityLevel != null) {
            return securityLevel.getLong("id");
        } else {
            return null;
        }
    }

    public static QFilter getPostionSecLevelQFilter(Long secLevelId, Long currUserId) {
        // Same rule as getSecLevelQFilter, written against the position entity's own fields. This
        // overload has no null check on secLevelId.
        QFilter qFilter = new QFilter("manageinfo.seclevel", ">=", secLevelId);
        return qFilter.or(new QFilter("creator", "=", currUserId));
    }

}
