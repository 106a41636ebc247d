/*
 * Builds the ORM filter that limits which positions the current user may see. A caller picks
 * permission kinds through getInstance, and gets all four when the list is empty.
 * getHavePermPositionQFilter returns null for a super user; otherwise it runs the handler
 * registered for each kind in list order, and each handler folds its condition into the shared
 * qFilter field. Admin-org, create-org and security-level conditions are joined with and, while
 * the delivery condition is joined with or, so list order changes the result. getOrgByAdminOrg
 * separately maps administrative orgs to HR business units through a remote strategy service.
 */
package kd.tsc.tspr.business.domain.position.service.permission;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tspr.business.domain.position.service.PositionDataHelper;
import kd.tsc.tspr.business.domain.position.service.enums.PositionPermEnum;
import kd.tsc.tspr.common.constants.position.PositionManageConstants;
import kd.tsc.tsrbd.business.application.external.auth.TSCBizDataPermService;
import kd.tsc.tsrbd.business.domain.seclevel.service.SecConfHelper;
import kd.tsc.tsrbd.business.domain.seclevel.service.SecuserHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.lang3.ObjectUtils;

public class PositionPermService {

    /**
     * Kinds applied, in this order, by getHavePermPositionQFilter. It is never null after
     * construction, because getInstance sends a null or empty list to the default constructor.
     */
    public List<PositionPermEnum> positionPermEnums;

    /**
     * Accumulated by the set...Filter handlers. It starts null and nothing in this class clears
     * it, so each build on one instance adds to the previous result.
     */
    public QFilter qFilter;

    private static final String CLOUDID = "hrmp";

    private static final String HRCS = "hrcs";

    private static final String SERVICENAME = "IHRCSStrategyService";

    private static final String HRBU = "hrbu";

    private static final Long ORGNUMBER = 1280L;

    /**
     * Maps each item letter to a handler that adds its condition to qFilter. Every handler ignores
     * its map argument, and callers pass an empty map.
     */
    private final HashMap<String, Consumer<Map<String,Object>>> permissionMap = new HashMap<>(8);


    /**
     * 获取列表数据的过滤条件
     *
     * @return
     */
    public QFilter getHavePermPositionQFilter() {

        // The super-user bypass is checked only when a kind other than DELIVERY is requested. A
        // list of just DELIVERY always yields the principal filter, even for a super user.
        boolean isOnlyContainsDelivery = positionPermEnums.contains(PositionPermEnum.DELIVERY) && positionPermEnums.size() == 1;
        if (!isOnlyContainsDelivery) {
            long currUserId = RequestContext.get().getCurrUserId();
            boolean superUser = PermissionServiceHelper.isSuperUser(currUserId);
            if (superUser) {
                return null;
            }
        }
        // With the default list, the admin-org, create-org and security-level conditions are
        // and-ed first, and the delivery condition is then or-ed onto that combination.
        for (PositionPermEnum permEnum : positionPermEnums) {
            String permItem =permEnum.getPermItem();
            Optional.ofNullable(permissionMap.get(permItem)).ifPresent(con->con.accept(new HashMap<>(0)));
        }
        return qFilter;
    }

    /**
     * 获取所有的有权限的职位
     *
     * @return
     */
    public List<Long> listHavePermPosition() {
        // Runs the built filter as a position query and keeps only each row's id.
        QFilter qFilter = getHavePermPositionQFilter();
        DynamicObject[] dynamicObjects = PositionDataHelper.
                queryPositionByQFilter(new QFilter[]{qFilter});
        List<Long> positionIdList = Arrays.stream(dynamicObjects).
                map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
        return positionIdList;
    }

    /**
     * 查询组织范围
     *
     * @return
     */
    public List<Long> getPositionHasPermOrgs() {
        // Same org lookup as setOrgFilter, returned as raw ids instead of being turned into a
        // filter.
        long currUserId = RequestContext.get().getCurrUserId();
        HasPermOrgResult userHasPermOrgs = PermissionServiceHelper.getUserHasPermOrgs(currUserId, false);
        return userHasPermOrgs.getHasPermOrgs();
    }

    public Map<Long, Long>  getOrgByAdminOrg(List<Long> adminOrgIdList) {

        // A null or empty input returns null, not an empty map.
        if(ObjectUtils.isEmpty(adminOrgIdList)){
            return null;
        }
        Map<Long, Long> relationMap = new HashMap<>(adminOrgIdList.size());
        // Makes one remote call per admin org. For example, [101, 102] where only 101 has a
        // business unit gives {101: that unit's id, 102: 0}.
        for (Long adminOrgId : adminOrgIdList) {
            Map<String, Object> result  = getHRBUFromManageOrgStrategy(adminOrgId);
            DynamicObject orgDy= (DynamicObject) result.get(HRBU);
            Long orgId = 0L;
            if(ObjectUtils.isNotEmpty(orgDy)){
                orgId = orgDy.getLong("id");
            }
            relationMap.put(adminOrgId, orgId);
        }
        return relationMap;
    }

    private Map<String,Object> getHRBUFromManageOrgStrategy(Long adminOrgId) {

        // Invokes the strategy service of the hrcs app in the hrmp cloud with the admin org id and
        // ORGNUMBER. The returned map is read under the hrbu key.
        return (Map<String, Object>) DispatchServiceHelper.invokeBizService(
                 CLOUDID, HRCS, SERVICENAME, "getHRBUFromManageOrgStrategy", new Object[]{adminOrgId,ORGNUMBER});
    }


    /**
     * 设置行政组织的过滤条件
     */
    private void setAdminOrgFilter(){

        // Admin-org permission filter on the multi-valued adminorgs field, built for the tssrm
        // position-add form and its permission item.
        QFilter userAdminOrgFilter =
                TSCBizDataPermService.getUserAdminOrgsQFilter(TSCRequestContext.getUserId(),
                        "tssrm","tssrm_position_add","47150e89000000ac",
                        "adminorg",  Collections.emptyMap(),"adminorgs.fbasedataid");
        // A null filter means no admin-org restriction applies, so qFilter is left unchanged.
        if (userAdminOrgFilter == null) {
            return ;
        }

        if(qFilter == null){
            qFilter = userAdminOrgFilter;
        }else{
            // and is called for its effect on the existing filter; its return value is dropped
            // here and in the other handlers.
            qFilter.and(userAdminOrgFilter);
        }
    }

    /**
     * 组织过滤条件
     */
    private void setOrgFilter(){

        long currUserId = RequestContext.get().getCurrUserId();
        HasPermOrgResult userHasPermOrgs = PermissionServiceHelper.getUserHasPermOrgs(currUserId, false);

        // This local variable shadows the field, hence this.qFilter below. It keeps positions
        // whose creating org is one the user has permission on.
        QFilter qFilter = new QFilter("createorg", "in", userHasPermOrgs.getHasPermOrgs());

        if(this.qFilter == null){
            this.qFilter = qFilter;
        }else{
            this.qFilter.and(qFilter);
        }
    }

    /**
     * 密级过滤条件
     */
    private void setSevLevelQFilter(){

        // The condition is added only when the security-level switch for this number is on;
        // otherwise qFilter is untouched.
        boolean flag = SecConfHelper.querySecurityConf(PositionManageConstants.SECLEVEL_NUMBER);
        if(flag){

            Long accountId = RequestContext.get().getCurrUserId();
            DynamicObject securityLevel = SecuserHelper.queryUserSecurityLevel(accountId,
                    PositionManageConstants.SECLEVEL_NUMBER);

            long secLevelId = securityLevel.getLong("id");
            // 职位密级能查看等于大于的密级
            QFilter qFilter = new QFilter("manageinfo.seclevel", ">=", secLevelId);
            // The or with creator lets users see positions they created whatever their level. The
            // pair is then and-ed onto qFilter as one unit.
            QFilter creator =  new QFilter("creator","=",accountId);
            qFilter.or(creator);
            if(this.qFilter == null){
                this.qFilter = qFilter;
            }else{
                this.qFilter.and(qFilter);
            }
        }

    }

    /**
     * 交付经理
     */
    private void setDeliveryQFilter(){

        long currUserId = RequestContext.get().getCurrUserId();
        // Matches positions whose multi-valued principal field contains the current user.
        QFilter qFilter =  new QFilter("manageinfo.posprin.fbasedataid", "=", currUserId);
        if(this.qFilter == null){
            this.qFilter = qFilter;
        }else{
            // Uses or, not and, so being a principal grants access on its own and widens whatever
            // the earlier kinds built.
            this.qFilter.or(qFilter);
        }
    }

    /**
     * Registers the same four handlers as the default constructor but keeps the caller's list and
     * its order.
     */
    private PositionPermService(List<PositionPermEnum> positionPermEnums) {
        permissionMap.put(PositionPermEnum.ADMIN_ORG.getPermItem(),(Map<String,Object> map)-> setAdminOrgFilter());
        permissionMap.put(PositionPermEnum.ORG.getPermItem(), (Map<String,Object> map)->setOrgFilter());
        permissionMap.put(PositionPermEnum.SEV_LEVEL.getPermItem(), (Map<String,Object> map)-> setSevLevelQFilter());
        permissionMap.put(PositionPermEnum.DELIVERY.getPermItem(), (Map<String,Object> map)-> setDeliveryQFilter());
        this.positionPermEnums = positionPermEnums;
    }

    private PositionPermService() {
        // 配置
        permissionMap.put(PositionPermEnum.ADMIN_ORG.getPermItem(),(Map<String,Object> map)-> setAdminOrgFilter());
        permissionMap.put(PositionPermEnum.ORG.getPermItem(), (Map<String,Object> map)->setOrgFilter());
        permissionMap.put(PositionPermEnum.SEV_LEVEL.getPermItem(), (Map<String,Object> map)-> setSevLevelQFilter());
        permissionMap.put(PositionPermEnum.DELIVERY.getPermItem(), (Map<String,Object> map)-> setDeliveryQFilter());
        // With DELIVERY last, its or is applied only after all the other conditions have been
        // joined.
        positionPermEnums = ImmutableList.of(
                PositionPermEnum.ADMIN_ORG,
                PositionPermEnum.ORG,
                PositionPermEnum.SEV_LEVEL,
                PositionPermEnum.DELIVERY
        );
    }

    /**
     * Each call returns a new instance with a null qFilter.
     */
    public static PositionPermService getInstance(List<PositionPermEnum> positionPermEnums) {
        if (ObjectUtils.isEmpty(positionPermEnums)) {
            return new PositionPermService();
        }
        return new PositionPermService(positionPermEnums);
    }
}
