package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.store.Query;
import kd.bos.store.Store;

/** Stand-in for the platform's ORM: ids, counts and data set queries on the in-memory store. */
public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return Store.newId();
    }

    public long[] genLongIds(String entityName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.newId();
        }
        return ids;
    }

    public int count(String algoKey, String entityName, QFilter[] filters) {
        return Store.query(entityName, filters).size();
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        return queryDataSet(algoKey, entityName, selectFields, filters, null);
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return new DataSet(Query.flat(entityName, selectFields, filters, orderBy, -1));
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy,
                                int start, int limit, WithEntityEntryDistinctable distinctable) {
        java.util.List<java.util.Map<String, Object>> rows = Query.flat(entityName, selectFields, filters, orderBy, -1);
        int from = Math.min(start, rows.size());
        int to = limit < 0 ? rows.size() : Math.min(rows.size(), from + limit);
        return new DataSet(new java.util.ArrayList<>(rows.subList(from, to)));
    }
}
