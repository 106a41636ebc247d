package kd.bos.form.operate;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;

/**
 * Stand-in for the platform's data mutex: one page at a time may hold a bill for an operation. Locks are
 * rows of "bos_datamutex" on the store (bill entity, bill id, operation, holding page).
 */
public class MutexHelper {

    private static final String MUTEX_ENTITY = "bos_datamutex";

    private MutexHelper() {
    }

    public static boolean require(IFormView view, String entityId, Object pkId, String operationKey,
            boolean isStrict, StringBuilder errMsg) {
        List<DynamicObject> locks = Store.query(MUTEX_ENTITY, new QFilter("entitykey", "=", entityId),
                new QFilter("objectid", "=", String.valueOf(pkId)));
        for (DynamicObject lock : locks) {
            if (!view.getPageId().equals(lock.getString("pageid"))) {
                errMsg.append("数据已被其他用户锁定，请稍后再试。");
                return false;
            }
        }
        if (locks.isEmpty()) {
            DynamicObject lock = new DynamicObject(MUTEX_ENTITY);
            lock.set("entitykey", entityId);
            lock.set("objectid", String.valueOf(pkId));
            lock.set("opkey", operationKey);
            lock.set("pageid", view.getPageId());
            Store.save(lock);
        }
        return true;
    }
}
