package kd.tsc.tsrbd.business.domain.common.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;

/**
 * Stand-in for the recruitment cloud's network mutex: one holder per (entity, data, operation); another user
 * asking for a held mutex is refused with a tip.
 */
public class TscMutexHelper {

    private static final Map<String, Long> HOLDERS = new ConcurrentHashMap<>();

    private TscMutexHelper() {
    }

    public static boolean requireMutex(String entityNumber, Object pkValue, String operationKey, StringBuilder tip) {
        long userId = RequestContext.get().getCurrUserId();
        Long holder = HOLDERS.putIfAbsent(entityNumber + '#' + pkValue + '#' + operationKey, userId);
        if (holder == null || holder == userId) {
            return true;
        }
        tip.append("数据正在被其他用户编辑");
        return false;
    }

    public static void releaseMutex(String entityNumber, Object pkValue, String operationKey) {
        HOLDERS.remove(entityNumber + '#' + pkValue + '#' + operationKey);
    }
}
