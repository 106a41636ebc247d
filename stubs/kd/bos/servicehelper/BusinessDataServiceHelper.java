package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Query;
import kd.bos.store.Store;

/** Stand-in for the platform's business data loading: whole rows from the in-memory store. */
public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return Store.get(entityName, pk);
    }

    /**
     * selectFields is ignored here and the whole stored row comes back, unlike the platform, which
     * fills only the listed fields; the other overloads taking selectFields behave the same way.
     */
    public static DynamicObject loadSingle(Object pk, String entityName, String selectFields) {
        return Store.get(entityName, pk);
    }

    public static DynamicObject loadSingle(String entityName, String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = Store.query(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return Store.get(entityName, pk);
    }

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        return Store.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = Store.query(entityName, filters);
        Query.sort(rows, orderBy, DynamicObject::get);
        return rows.toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> rows = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject row = Store.get(type.getName(), pk);
            if (row != null) {
                rows.add(row);
            }
        }
        return rows.toArray(new DynamicObject[0]);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        Map<Object, DynamicObject> rows = new LinkedHashMap<>();
        for (DynamicObject row : Store.query(entityName, filters)) {
            rows.put(row.getPkValue(), row);
        }
        return rows;
    }
}
