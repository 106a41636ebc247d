package kd.bos.servicehelper;

import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Query;

/** Stand-in for the platform's flat queries: rows of the selected columns (entry fields give one row per entry row). */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return query(entityName, selectFields, filters, orderBy, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (Map<String, Object> line : Query.flat(entityName, selectFields, filters, orderBy, top)) {
            result.add(Query.toDynamicObject(entityName, line));
        }
        return result;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !query(entityName, "id", filters).isEmpty();
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return new DataSet(Query.flat(entityName, selectFields, filters, orderBy, -1));
    }
}
