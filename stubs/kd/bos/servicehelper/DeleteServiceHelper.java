package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;

/** Stand-in for the platform's direct delete on the in-memory store. */
public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        int count = 0;
        for (DynamicObject row : Store.query(entityName, filters)) {
            count += Store.delete(entityName, row.getPkValue()) ? 1 : 0;
        }
        return count;
    }
}
