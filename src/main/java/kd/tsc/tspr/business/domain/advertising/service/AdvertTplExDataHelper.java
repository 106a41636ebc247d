/*
 * Builds query filters and runs queries on the advertisement entity "tspr_adverttplex", and pushes
 * per-position advert results into position master data. The static methods build permission
 * filters from the current user's super-user flag, permitted organizations or permitted positions.
 * The instance methods, reached through the lazily created singleton, load adverts, build channel
 * and recruitment-category filters, and count advert status per position. calculatePosAdvNum feeds
 * the position ids of saved adverts into countAdvert and passes the resulting map to
 * PositionDataHelper. The static ADVERTTPLEXDATAHELPER is the one helper shared by most queries
 * here.
 */
package kd.tsc.tspr.business.domain.advertising.service;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tspr.business.domain.position.service.PositionDataHelper;
import kd.tsc.tspr.business.domain.position.service.permission.PositionPermService;
import kd.tsc.tspr.common.entity.advertising.HandlerResult;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.common.service.HRStructureTreeOrgHelper;

import org.apache.commons.lang3.tuple.Pair;

public class AdvertTplExDataHelper {
    private static final Log LOGGER = LogFactory.getLog(AdvertTplExDataHelper.class);
    /**
     * Shared by countAdvert, generateEmptyAdvert and queryAdvert; it is bound to the advert
     * entity, so every query through it reads advert records.
     */
    private static final HRBaseServiceHelper ADVERTTPLEXDATAHELPER = new HRBaseServiceHelper("tspr_adverttplex");
    /**
     * 加载广告时需要查询的字段
     */
    private static final String SELECT_PROPERTIES = "id,status,refreshtime,stoptime,pubtime,advertpubstatus,channel," +
            "position,approvalid";

    private AdvertTplExDataHelper() {
    }

    /**
     * Returns null for a super user, meaning no restriction, so callers must check for null before
     * adding the result to a filter array or combining it with and(). Other users get an "in"
     * filter on the organizations the position permission service allows.
     */
    public static QFilter getAdvertOrgPerm(String filterKey) {
        long currUserId = RequestContext.get().getCurrUserId();
        boolean superUser = PermissionServiceHelper.isSuperUser(currUserId);
        if (superUser) {
            return null;
        }
        List<Long> allPermOrgIds = PositionPermService.getInstance(null).getPositionHasPermOrgs();
        return new QFilter(filterKey, "in", allPermOrgIds);
    }

    /**
     * 获取有权限的岗位过滤条件
     */
    public static QFilter getAdvertPositionPerm(String filterKey) {
        // Unlike the organization variant, there is no super-user shortcut, so super users also
        // get an "in" filter over their permitted positions.
        List<Long> positionIds = PositionPermService.getInstance(null).listHavePermPosition();
        return new QFilter(filterKey, "in", positionIds);
    }

    /**
     * Despite the name, this only reports whether the given user is a super user; it builds no
     * organization filter.
     */
    public static boolean getAdvertOrgPerm(Long userId) {
        return PermissionServiceHelper.isSuperUser(userId);
    }

    public static boolean getAdvertOrgPerm() {
        return getAdvertOrgPerm(TSCRequestContext.getUserId());
    }

    @Deprecated
    public static QFilter getOrgPerm(String filterKey) {
        // Takes permitted organizations straight from the platform permission service rather than
        // from the position permission service used by getAdvertOrgPerm(String).
        HasPermOrgResult userHasPermOrgIds = PermissionServiceHelper.getUserHasPermOrgs(TSCRequestContext.getUserId());
        List<Long> hasPermOrgIds = userHasPermOrgIds.getHasPermOrgs();
        return new QFilter(filterKey, "in", hasPermOrgIds);
    }

    public static List<Long> getAllPermOrgIds(String entityId) {
        Pair<Boolean, List<Long>> permOrg = HRStructureTreeOrgHelper.
                getIntHROrgStrucViewAndUserPermOrg("tssrm", entityId, "47150e89000000ac");
        // Only the list half of the pair is returned; the Boolean half is dropped.
        return permOrg.getValue();
    }


    /**
     * 获取岗位对应广告的状态
     */
    public Map<Long, HandlerResult> countAdvert(List<Long> param) {
        // Only positions that have at least one advert outside channel 1180 appear in the map;
        // callers must treat a missing key as "no adverts".
        Map<Long, HandlerResult> result = Maps.newHashMapWithExpectedSize(param.size());
        QFilter qFilter = new QFilter("position", "in", param);
        qFilter.and(new QFilter("channel", "!=", 1180));
        //只查询展示需要的三个字段即可
        DynamicObject[] adverts = ADVERTTPLEXDATAHELPER.query("id,status,position", qFilter.toArray());
        for (DynamicObject advert : adverts) {
            DynamicObject position = advert.getDynamicObject("position");
            // The first advert of a position creates a new HandlerResult and later adverts of the
            // same position reuse it, so setAdvStatus runs once per advert on one shared object.
            // The combined outcome therefore depends on how HandlerResult handles repeated calls.
            HandlerResult handlerResult = result.getOrDefault(position.getLong("id"), new HandlerResult());
            String status = advert.getString("status");
            handlerResult.setAdvStatus(status);
            result.put(position.getLong("id"), handlerResult);
        }
        return result;
    }

    /**
     * 计算岗位的各种状态广告数量
     */
    public void calculatePosAdvNum(DynamicObject[] dbDataEntities) {

        //计算出各个岗位的各状态广告数量
        List<Long> positionIds = Arrays.stream(dbDataEntities).map(adv -> adv.getDynamicObject("position").getLong("id")).collect(Collectors.toList());
        // The list holds one id per saved advert, so a position can appear several times; the "in"
        // filter in countAdvert tolerates repeats. The full list, including positions that have no
        // entry in the counts map, is passed on to the update.
        LOGGER.info("更新广告数量的职位id,{}", JSONArray.toJSONString(positionIds));
        Map<Long, HandlerResult> positionAdvCounts = countAdvert(positionIds);
        //更新岗位主数据对应的广告数量
        PositionDataHelper.updatePubCountByPositionId(positionAdvCounts, positionIds);
    }


    /**
     * The nested holder class is initialized on the first call only, so the single instance is
     * created lazily and exactly once under JVM class-initialization rules.
     */
    public static AdvertTplExDataHelper getInstance() {
        return AdvertTplExDataHelperHolder.ADVERT_TPL_EX_DATA_HELPER;
    }

    private static class AdvertTplExDataHelperHolder {
        private static final AdvertTplExDataHelper ADVERT_TPL_EX_DATA_HELPER = new AdvertTplExDataHelper();
    }

    /**
     * 构造一个空的广告
     */
    public DynamicObject generateEmptyAdvert() {
        return ADVERTTPLEXDATAHELPER.generateEmptyDynamicObject();
    }


    /**
     * 查询出广告的状态
     */
    public DynamicObject queryAdvert(Long advertId) {
        // An empty id gives a new, unsaved advert instead of a query. A non-empty id that matches
        // no record returns whatever queryOne yields.
        if (HRObjectUtils.isEmpty(advertId)) {
            return generateEmptyAdvert();
        }
        return ADVERTTPLEXDATAHELPER.queryOne(
                SELECT_PROPERTIES,
                new QFilter("id", "=", advertId));
    }

    /**
     * 加载列表数据时，过滤出特定的字段
     */
    public DynamicObject[] getListDataFilterColumn(QFilter[] qFilters) {
        // Callers must read the aliased columns posid, posname, channelid and channelname, not the
        // dotted field paths.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tspr_adverttplex");
        return helper.queryOriginalArray(
                "id, position.id as posid, position.name as posname, channel.id as channelid, channel.name as channelname",
                qFilters);
    }

    public QFilter allAdvertFilter() {
        //社招
        QFilter recruitTypeQFilter = recruitTypeQFilter();
        //排除短信、群呼渠道
        QFilter channelType = new QFilter("channel.resacqmthd.id", "not in",
                Lists.newArrayList(1050L, 1060L, 1080L));
        // A new recruitment-type filter is built on each call, so the filter returned here is
        // never shared with pushAdvertFilter.
        return recruitTypeQFilter.and(channelType);
    }

    public QFilter pushAdvertFilter() {
        //社招
        QFilter recruitTypeQFilter = recruitTypeQFilter();
        //人才推送渠道
        QFilter channelType = new QFilter("channel.resacqmthd.id", "in",
                Lists.newArrayList(1030L));
        return recruitTypeQFilter.and(channelType);
    }

    private QFilter recruitTypeQFilter() {
        // Used by both allAdvertFilter and pushAdvertFilter, so changing this category id changes
        // both advert lists.
        return new QFilter("reccategory.id", "=", 1020L);
    }

    /**
     * 数据权限
     */
    public QFilter dataPermQFilter() {
        //获取岗位权限,岗位权限过滤即可;
        List<Long> hasPermPositionIds = PositionPermService.getInstance(null).listHavePermPosition();
        // Filters on position.id, so it only fits queries whose root entity has a position field,
        // such as the advert entity.
        return new QFilter("position.id", "in", hasPermPositionIds);
    }

}
