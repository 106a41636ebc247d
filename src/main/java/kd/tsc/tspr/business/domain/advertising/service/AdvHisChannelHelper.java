/*
 * Remembers the channel id lists chosen per position category in a distributed sessionless cache,
 * under two keys. One key is "category&userId" for the current user. The other is the bare
 * category, shared by all users and overwritten by whoever stored last. putHisChannel writes both
 * keys with a 30-day expiry, removeHisSelect deletes both, and getHisChannelByUser reads the user
 * key and falls back to the shared key. Lists are stored as Java-serialized Base64 strings.
 */
package kd.tsc.tspr.business.domain.advertising.service;

import java.util.List;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 选择渠道缓存
 */
public class AdvHisChannelHelper {

    private static Log LOGGER = LogFactory.getLog(AdvHisChannelHelper.class);

    /**
     * A distributed cache, so entries written on one server node are read on others.
     */
    private static DistributeSessionlessCache CACHE = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();

    private AdvHisChannelHelper() {
    }

    /**
     * 获取缓存中的k-v
     * k: xxx++"&"++userId
     * v: 渠道列表接收缓存value值
     *
     * @param posCategoryNumber 岗位类别
     * @return 历史渠道列表
     */
    public static List<Long> getHisChannelByUser(String posCategoryNumber) {
        // Any failure, including deserialization, is logged and turns into a null return.
        try {
            long userId = TSCRequestContext.getUserId();
            // For example category "P01" and user 1001 give the key "P01&1001".
            String key = posCategoryNumber + "&" + userId;
            String channelStr = (String) CACHE.get(key);
            List<Long> channelList;
            if (HRStringUtils.isEmpty(channelStr)) {
                // With no entry for this user, the list last stored for the category by any user
                // is returned. That list may itself be null.
                channelList = getHisChannelByPosCategory(posCategoryNumber);
            } else {
                // The string must be one written by putHisChannel; the cast to List<Long> is
                // unchecked.
                channelList = (List<Long>) SerializationUtils.deSerializeFromBase64(channelStr);
            }
            return channelList;
        } catch (Exception e) {
            LOGGER.error("获取选择渠道历史失败", e);
        }
        return null;
    }

    /**
     * 获取缓存中的k-v
     * k: xxx
     * v: 渠道列表接收缓存value值
     *
     * @param posCategoryNumber 岗位类别
     * @return 历史渠道列表
     */
    public static List<Long> getHisChannelByPosCategory(String posCategoryNumber) {
        String key = posCategoryNumber;
        String channelStr = (String) CACHE.get(key);
        if (HRStringUtils.isEmpty(channelStr)) {
            // Returns null, not an empty list, when nothing is cached; any exception here
            // propagates to the caller.
            return null;
        }
        return (List<Long>) SerializationUtils.deSerializeFromBase64(channelStr);
    }

    /**
     * 向缓存中添加历史渠道选择
     * k-v
     *
     * @param posCategoryNumber 岗位类别
     * @param channelList       渠道列表
     */
    public static void putHisChannel(String posCategoryNumber, List<Long> channelList) {
        // 缓存有效时长
        int expireTime = 30;
        // Both keys expire 30 days after their latest put.
        TimeUnit timeUnit = TimeUnit.DAYS;
        try {
            long userId = TSCRequestContext.getUserId();
            // 两个key, 用户关联key && 所有用户列表
            String key = posCategoryNumber + "&" + userId;
            String keyWithNoUser = posCategoryNumber;
            String value = SerializationUtils.serializeToBase64(channelList);
            CACHE.put(key, value, expireTime, timeUnit);
            // The shared key gets the same value, so the latest user to store a list for a
            // category overwrites it for everyone.
            CACHE.put(keyWithNoUser, value, expireTime, timeUnit);
        } catch (Exception e) {
            LOGGER.error("添加选择渠道历史失败", e);
        }
    }

    /**
     * 删除缓存中的选择渠道的k-v
     *
     * @param posCategoryNumber 岗位类别
     */
    public static void removeHisSelect(String posCategoryNumber) {
        try {
            long userId = TSCRequestContext.getUserId();
            String key = posCategoryNumber + "&" + userId;
            String keyWithNoUser = posCategoryNumber;
            // Removes this user's key and the shared category key in one call; other users' keys
            // stay.
            CACHE.remove(new String[]{key, keyWithNoUser});
        } catch (Exception e) {
            LOGGER.error("删除选择渠道历史失败", e);
        }
    }
}
