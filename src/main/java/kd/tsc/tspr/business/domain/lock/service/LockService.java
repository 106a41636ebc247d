/*
 * Implements a lock keyed by object ID and operation, kept in one distributed cache region so
 * every node sees it. getLock reads the stored LockInfo and grants the lock in three cases: there
 * is no entry, the caller's global session already owns it, or its stored expiry has passed. In
 * any other case it refuses. Each grant writes a fresh JSON LockInfo with the caller's session and
 * an expiry OUT_SECONDS ahead, and the cache entry itself lives for the same number of seconds.
 * releaseLock deletes the entry without checking which session holds it.
 */
package kd.tsc.tspr.business.domain.lock.service;

import com.alibaba.fastjson.JSON;

import java.time.LocalDateTime;
import java.util.Date;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.lock.entity.LockInfo;

/**
 * Description: 流程锁缓存工具类
 */
public class LockService {

    private static final Log logger = LogFactory.getLog(LockService.class);
    /**
     * Static, so every LockService instance shares this region; instances are told apart only by
     * their key prefix.
     */
    private static final DistributeSessionlessCache FLOWLOCK_CACHE = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("tsc_region");

    /**
     * 缓存key前缀
     */
    private String CACHE_KEY_FIX;
    /**
     * 加锁过期时间，秒
     */
    private int OUT_SECONDS = 10 * 60;

    public LockService(String cacheKeyFix, int outSeconds) {
        this.CACHE_KEY_FIX = cacheKeyFix;
        this.OUT_SECONDS = outSeconds;
    }

    public LockService(String cacheKeyFix) {
        this.CACHE_KEY_FIX = cacheKeyFix;
    }

    /**
     * Keeps callers from building an instance without a key prefix.
     */
    private LockService() {
    }

    /**
     * 加锁
     */
    public boolean getLock(Long objId, String operateKey) {
        String key = genCacheKey(objId, operateKey);
        LockInfo lockInfo = getLockVal(objId, operateKey);

        if (lockInfo == null) {
            //redis不存在这个objId的key,或者锁失效了；
            FLOWLOCK_CACHE.put(key, genCacheVal(), OUT_SECONDS);
            logger.info("LockService.getLock lock success,objId:{}", objId);
            return true;
        }

        // A lock held by the same global session is re-entrant: it is rewritten so its expiry
        // moves OUT_SECONDS forward.
        String globalSessionId = lockInfo.getGlobalSessionId();
        //如果是同一个人的session(进入页面以后操作还是一个session)
        if (HRStringUtils.equals(globalSessionId, RequestContext.get().getGlobalSessionId())) {
            //先删除再加锁
            FLOWLOCK_CACHE.remove(genCacheKey(objId, operateKey));
            FLOWLOCK_CACHE.put(genCacheKey(objId, operateKey), genCacheVal(), OUT_SECONDS);
            logger.info("LockService.getLock lock success,objId:{}", objId);
            return true;
        }

        //到这里，说明缓存存在这个objId的key,并且没失效,并且globalSessionId不同
        Date invalidTime = lockInfo.getInvalidTime();
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());

//		【注意】处理其他globalSessionId(有两种情况)
//		1.当前锁已经过期,加锁成功
//		2.当前锁还未过期，加锁失败
        if (now.after(invalidTime)) {
            // Reached only when the entry is still in the cache but its stored expiry is in the
            // past, for example one written at time t with 600 seconds and read at t plus 601
            // seconds.
            FLOWLOCK_CACHE.remove(genCacheKey(objId, operateKey));
            FLOWLOCK_CACHE.put(genCacheKey(objId, operateKey), genCacheVal(), OUT_SECONDS);
            logger.info("LockService.getLock lock success,objId:{}", objId);
            return true;
        }

        return false;
    }

    /**
     * 解锁
     */
    public void releaseLock(Long objId, String operateKey) {
        FLOWLOCK_CACHE.remove(genCacheKey(objId, operateKey));
    }

    private String genCacheKey(Long objId, String operateKey) {
        // Plain concatenation with no separator, e.g. prefix "lock_", objId 123 and operateKey
        // "submit" give "lock_123submit".
        return CACHE_KEY_FIX + objId + operateKey;
    }

    private LockInfo getLockVal(Long objId, String operateKey) {
        String key = genCacheKey(objId, operateKey);
        String val = (String) FLOWLOCK_CACHE.get(key);

        // A missing or empty value means no lock is held.
        if (HRStringUtils.isEmpty(val)) {
            return null;
        } else {
            return JSON.parseObject(val, LockInfo.class);
        }
    }

    private String genCacheVal() {
        LockInfo lockInfo = new LockInfo();
        lockInfo.setGlobalSessionId(RequestContext.get().getGlobalSessionId());

        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        // With the default 600 seconds, a lock written now expires ten minutes later, matching the
        // cache lifetime set in getLock.
        Date invalidTime = HRDateTimeUtils.addSecond(now, OUT_SECONDS);//N分钟失效，避免锁住
        lockInfo.setInvalidTime(invalidTime);

        return JSON.toJSONString(lockInfo);
    }
}
