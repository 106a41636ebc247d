/*
 * Turns the advert audit settings held on the business config page into audit decisions for
 * recruiting channels. The "audit" value selects a mode: "3" turns audit off, "2" limits audit to
 * the channel array stored under the channel key, and "1" is the only value isAllAudit reports as
 * all-audit. Every public method rereads the config through the shared BizConfigParamHelper. The
 * config is read in one of two ways: as a yes/no answer for a single channel, or as a flag plus
 * channel list that later methods merge with channel lists from the page. A separate query checks
 * whether an enabled workflow exists for the advert bill.
 */
package kd.tsc.tspr.business.domain.advertising.service;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.common.util.CommonUtils;
import kd.tsc.tsrbd.business.domain.config.service.BizConfigParamHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AdvertConfigHelper {

    private static final String MODULE = AdvertConfigHelper.class.getName();

    private static final Logger LOGGER = LoggerFactory.getLogger(AdvertConfigHelper.class);

    private static final String CONF_PAGE_ID = "tsrbd_adconfig";

    private static final String CONF_AUDIT = "audit";

    private static final String CONF_CHANNEL = "recruchnlnm";

    private static final BizConfigParamHelper BIZ_CONFIG = new BizConfigParamHelper();

    private AdvertConfigHelper() {

    }

    /**
     * Any mode other than "2" or "3" falls through with audit required. In mode "2", a channel
     * missing from the configured array, or a null array, gives false.
     */
    public static Boolean needAuditByChannel(Long channelId) {
        String data = auditConfOrigin();
        Boolean isNeedAudit = Boolean.TRUE;
        Object[] channels = new Object[0];
        if (HRStringUtils.equals(data, "3")) {
            isNeedAudit = Boolean.FALSE;
        } else if(HRStringUtils.equals(data, "2")){
            // 若为部分需审批，则检验渠道是否需要审批
            channels = (Object[]) BIZ_CONFIG.get(CONF_PAGE_ID, CONF_CHANNEL);
            LOGGER.info("needAuditByChannel get part conf are {}", Arrays.toString(channels));
            if (!ArrayUtils.contains(channels, channelId)) {
                isNeedAudit = Boolean.FALSE;
            }
        }
        LOGGER.info("getAuditConf get conf is {},part channel are {}", data, Arrays.toString(channels));
        return isNeedAudit;
    }

    /**
     * An empty value is treated as a failed read and raises a business exception asking the user
     * to retry, so callers never see an empty mode.
     */
    private static String auditConfOrigin() {
        String data = (String) BIZ_CONFIG.get(CONF_PAGE_ID, CONF_AUDIT);
        LOGGER.info("needAuditByChannel get conf is {}", data);
        if (HRStringUtils.isEmpty(data)) {
            throw new KDBizException(ResManager.loadKDString("获取广告审批配置失败，请稍后重试", MODULE + "_1", "tsc-tspr-business"));
        }
        return data;
    }

    public static boolean isAllAudit() {
        String data = auditConfOrigin();
        if (HRStringUtils.equals(data, "1")) {
            return true;
        }
        return false;
    }

    /**
     * An advert with no channel is checked as channel id 0, which only needs audit when the mode
     * is not "2".
     */
    public static Boolean needAuditByChannel(DynamicObject advert) {
        DynamicObject channel = advert.getDynamicObject("channel");
        long channelId = 0;
        if (!HRObjectUtils.isEmpty(channel)) {
            channelId = channel.getLong("id");
        }
        return needAuditByChannel(channelId);
    }

    /**
     * The right side is null whenever the mode is not "2" or the configured array is empty.
     * Callers read a null or empty list with true on the left as meaning every channel needs
     * audit. Each element is cast to Long, so the stored array must hold Long ids.
     */
    public static Pair<Boolean, List<Long>> getAuditConf() {
        String data = (String) BIZ_CONFIG.get(CONF_PAGE_ID, CONF_AUDIT);
        // 若配置为空，则统一提示请重试
        if (HRStringUtils.isEmpty(data)) {
            throw new KDBizException(ResManager.loadKDString("获取广告审批配置失败，请稍后重试", MODULE + "_1", "tsc-tspr-business"));
        }
        Boolean isNeedAudit = Boolean.TRUE;
        Object[] channelArr = new Object[0];
        List<Long> channels = null;
        if (HRStringUtils.equals(data, "3")) {
            isNeedAudit = Boolean.FALSE;
        } else if (HRStringUtils.equals(data, "2")) {
            // 若为部分需审批，则检验渠道是否需要审批
            channelArr = (Object[]) BIZ_CONFIG.get(CONF_PAGE_ID, CONF_CHANNEL);
            if (ArrayUtils.isNotEmpty(channelArr)) {
                // 仅需审批渠道赋值
                channels = Lists.newArrayListWithExpectedSize(channelArr.length);
                for (Object obj : channelArr) {
                    channels.add((Long) obj);
                }
            }
        }
        LOGGER.info("getAuditConf get conf is {},part channel are {}", data, Arrays.toString(channelArr));
        return Pair.of(isNeedAudit, channels);
    }

    public static Pair<Boolean, List<Long>> getConfByChannel(List<Long> channelIds) {
        Pair<Boolean, List<Long>> auditConf = getAuditConf();
        if (auditConf.getLeft()) {
            List<Long> confAuditChannels = auditConf.getRight();
            if (CollectionUtils.isNotEmpty(confAuditChannels)) {
                // This narrows the list returned by getAuditConf, which is built fresh on each
                // call, to the requested channels. For example, configured [1,2] and requested
                // [2,3] give [2].
                confAuditChannels.retainAll(channelIds);
                return Pair.of(true, confAuditChannels);
            } else {
                return Pair.of(true, channelIds);
            }
        } else {
            return Pair.of(false, null);
        }
    }

    /**
     * The query counts enabled process definitions bound to the advert bill in the "wfs" route, so
     * a disabled or absent definition gives false.
     */
    public static Boolean isHasAdvertWorkFlow() {

        // 工作流未停用和未删除则为true
        String sql = "SELECT COUNT(1) AS HASFLOW FROM T_WF_PROCDEF WHERE FENTRABILL = ? and fenable='enable'";
        Boolean isHas = HRDBUtil.query(new DBRoute("wfs"), sql, new Object[]{"tssrm_advertbill"}, resultSet -> {
            // 检查结果集中是否有数据
            boolean next = resultSet.next();
            if (next) {
                // 数量 >= 1为true，否则为false
                return resultSet.getInt("HASFLOW") >= 1;
            } else {
                // 结果集为空，返回false
                return Boolean.FALSE;
            }
        });
        return isHas;
    }

    /**
     * The left side tells whether the exempt-channel list must be updated, and the right side
     * carries the list to use.
     */
    public static Pair<Boolean, List<Long>> isAuditChannelChange(List<Long> channelIds, List<Long> notAuditChannelIds) {
        List<Long> newNotChannelIds = CommonUtils.copyList(notAuditChannelIds);
        Pair<Boolean, List<Long>> auditConf = getAuditConf();
        if (auditConf.getLeft()) {
            // 需审批情况
            List<Long> right = auditConf.getRight();
            // No configured list with audit on means every channel needs audit, so any existing
            // exempt channel must be cleared.
            if (CollectionUtils.isEmpty(right)) {
                // 后台已全部配置需审批，则直接判断是否有存在免审批渠道
                if (CollectionUtils.isEmpty(notAuditChannelIds)) {
                    return Pair.of(Boolean.FALSE, notAuditChannelIds);
                }
                return Pair.of(Boolean.TRUE, Lists.newArrayList());
            }
            // 存在旧渠道ID和新渠道ID不一致的情况时
            List<Long> copyNeedChannelIds = CommonUtils.copyList(channelIds);
            List<Long> copyNotChannelIds = CommonUtils.copyList(notAuditChannelIds);
            // 以页面传入的复制品，求其与权限交集，防止配置需部分免审批的情况
            copyNeedChannelIds.removeAll(right);
            copyNotChannelIds.retainAll(right);
            if (CollectionUtils.isEmpty(copyNeedChannelIds) && CollectionUtils.isEmpty(copyNotChannelIds)) {
                return Pair.of(Boolean.FALSE, notAuditChannelIds);
            }
            // 后台配置有存在发生变化的渠道则需要修改，添加新增需审批渠道
            newNotChannelIds.addAll(copyNeedChannelIds);
            // 移除失效的免审批渠道
            newNotChannelIds.removeAll(copyNotChannelIds);
            return Pair.of(Boolean.TRUE, newNotChannelIds);
        } else {
            // With audit off, every page channel not yet exempt is added. For example, channels
            // [1,2] with exempt [1] give true and [1,2].
            List<Long> copyNeedChannelIds = CommonUtils.copyList(channelIds);
            copyNeedChannelIds.removeAll(newNotChannelIds);
            if (CollectionUtils.isEmpty(copyNeedChannelIds)) {
                return Pair.of(Boolean.FALSE, notAuditChannelIds);
            }
            // 后台设置为全部免审批，所有渠道均加入免审批渠道
            newNotChannelIds.addAll(copyNeedChannelIds);
            return Pair.of(Boolean.TRUE, newNotChannelIds);
        }
    }

}
