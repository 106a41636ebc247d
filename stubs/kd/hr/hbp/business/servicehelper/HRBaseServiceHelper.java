package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Query;
import kd.bos.store.Store;

/**
 * Stand-in for the HR platform's data access helper of one entity, working on the in-memory store. Loads give
 * whole rows (entries and references included); "original" queries give flat rows of the selected columns.
 */
public class HRBaseServiceHelper {

    private String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(entityName);
    }

    private DynamicObject[] rows(QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = Store.query(entityName, filters);
        Query.sort(rows, orderBy, DynamicObject::get);
        if (top >= 0 && rows.size() > top) {
            rows = rows.subList(0, top);
        }
        return rows.toArray(new DynamicObject[0]);
    }

    /**
     * selectFields is ignored here and in every other query and queryOne overload that takes it,
     * so callers get all columns of each row rather than only the selected ones.
     */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return rows(filters, null, -1);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return rows(filters, orderBy, -1);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy, int top) {
        return rows(filters, orderBy, top);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return query(filters, null);
    }

    public DynamicObject[] query(QFilter[] filters, String orderBy) {
        return rows(filters, orderBy, -1);
    }

    public DynamicObject[] query(String selectFields, Object[] pks) {
        return loadDynamicObjectArray(pks);
    }

    public DynamicObject queryOne(Object pk) {
        return Store.get(entityName, pk);
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        return Store.get(entityName, pk);
    }

    public DynamicObject queryOne(String selectFields, QFilter filter) {
        return queryOne(selectFields, new QFilter[]{filter});
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        DynamicObject[] rows = rows(filters, null, 1);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters, String orderBy) {
        DynamicObject[] rows = rows(filters, orderBy, 1);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(QFilter[] filters) {
        return queryOne("", filters);
    }

    public DynamicObject loadSingle(Object pk) {
        return Store.get(entityName, pk);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOne("", new QFilter[]{filter});
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return queryOne("", filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return rows(filters, null, -1);
    }

    public DynamicObject[] loadDynamicObjectArray(String entityName, QFilter[] filters) {
        List<DynamicObject> rows = Store.query(entityName, filters);
        return rows.toArray(new DynamicObject[0]);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        List<DynamicObject> rows = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject row = Store.get(entityName, pk);
            if (row != null) {
                rows.add(row);
            }
        }
        return rows.toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters, null);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (Map<String, Object> line : Query.flat(entityName, selectFields, filters, orderBy, -1)) {
            result.add(Query.toDynamicObject(entityName, line));
        }
        return result;
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBy) {
        return queryOriginalCollection(selectFields, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOriginalOne(String selectFields, Object pk) {
        DynamicObjectCollection rows = queryOriginalCollection(selectFields, new QFilter[]{new QFilter("id", "=", pk)});
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter filter) {
        return queryOriginalOne(selectFields, new QFilter[]{filter});
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = queryOriginalCollection(selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DataSet queryDataSet(String algoKey, String selectFields) {
        return queryDataSet(algoKey, selectFields, null, null);
    }

    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters) {
        return queryDataSet(algoKey, selectFields, filters, null);
    }

    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters, String orderBy) {
        return new DataSet(Query.flat(entityName, selectFields, filters, orderBy, -1));
    }

    public boolean isExists(QFilter filter) {
        return isExists(new QFilter[]{filter});
    }

    public boolean isExists(QFilter[] filters) {
        return !Store.query(entityName, filters).isEmpty();
    }

    public boolean isExists(Object pk) {
        return Store.exists(entityName, pk);
    }

    public int count(String entityName, QFilter[] filters) {
        return Store.query(entityName, filters).size();
    }

    public Object[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            Store.save(object);
        }
        return objects;
    }

    public Object[] save(DynamicObjectCollection objects) {
        return save(objects.toArray(new DynamicObject[0]));
    }

    public Object saveOne(DynamicObject object) {
        return Store.save(object);
    }

    public Object[] update(DynamicObject[] objects) {
        return save(objects);
    }

    public Object updateOne(DynamicObject object) {
        return Store.save(object);
    }

    public void updateDatas(DynamicObject[] objects) {
        save(objects);
    }

    public void updateDataOne(DynamicObject object) {
        Store.save(object);
    }

    public void deleteOne(Object pk) {
        Store.delete(entityName, pk);
    }

    public void delete(Object[] pks) {
        Arrays.stream(pks).forEach(this::deleteOne);
    }

    public int deleteByFilter(QFilter[] filters) {
        List<DynamicObject> rows = Store.query(entityName, filters);
        for (DynamicObject row : rows) {
            Store.delete(entityName, row.getPkValue());
        }
        return rows.size();
    }
}
