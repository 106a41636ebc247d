package kd.tsc.tsrbd.business.domain.common.service;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;

/**
 * Stand-in for the recruitment cloud's network mutex: one user at a time may hold a bill for an operation.
 * Locks are rows of "bos_datamutex" on the store (bill entity, bill id, operation, holding user); another
 * user asking for a held mutex is refused with a tip.
 */
public class TscMutexHelper {

    private static final String MUTEX_ENTITY = "bos_datamutex";

    private TscMutexHelper() {
    }

    public static boolean requireMutex(String entityNumber, Object pkValue, String operationKey, StringBuilder tip) {
        long userId = RequestContext.get().getCurrUserId();
        List<DynamicObject> locks = Store.query(MUTEX_ENTITY, new QFilter("entitykey", "=", entityNumber),
                new QFilter("objectid", "=", String.valueOf(pkValue)), new QFilter("opkey", "=", operationKey));
        if (locks.isEmpty()) {
            DynamicObject lock = new DynamicObject(MUTEX_ENTITY);
            lock.set("entitykey", entityNumber);
            lock.set("objectid", String.valueOf(pkValue));
            lock.set("opkey", operationKey);
            lock.set("userid", userId);
            Store.save(lock);
            return true;
        }
        if (locks.get(0).getLong("userid") == userId) {
            return true;
        }
        tip.append("数据正在被其他用户编辑");
        return false;
    }
}
