package kd.bos.entity.datamodel;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.store.Store;

/**
 * Stand-in for the platform's form data model over one data entity. Header fields are its properties; a
 * field addressed with a row index belongs to the entry last named in an entry call (getEntryEntity,
 * batchCreateNewEntryRow, deleteEntryRows), "entryentity" before any. No change events are raised here.
 */
public abstract class AbstractFormDataModel implements IDataModel {

    private DynamicObject dataEntity;
    private String entryKey = "entryentity";

    protected AbstractFormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return dataEntity.getDynamicObjectType();
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    @Override
    public Object getValue(String key, int row) {
        return dataEntity.getDynamicObjectCollection(entryKey).get(row).get(key);
    }

    /** An array of ids fills a multi-basedata field: one row per id, its fbasedataid the referenced row. */
    @Override
    public void setValue(String key, Object value) {
        if (value instanceof Object[]) {
            DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(key);
            rows.clear();
            for (Object id : (Object[]) value) {
                rows.addNew().set("fbasedataid_id", id);
            }
            return;
        }
        dataEntity.set(key, value);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        dataEntity.getDynamicObjectCollection(entryKey).get(row).set(key, value);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        this.entryKey = entryKey;
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] rows = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            entry.addNew();
            rows[i] = entry.size() - 1;
        }
        return rows;
    }

    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter valueSetter) {
        int[] rows = batchCreateNewEntryRow(entryKey, valueSetter.getRows().size());
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        for (int i = 0; i < rows.length; i++) {
            Object[] values = valueSetter.getRows().get(i);
            for (int f = 0; f < valueSetter.getFields().size(); f++) {
                entry.get(rows[i]).set(valueSetter.getFields().get(f), values[f]);
            }
        }
        return rows;
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            entry.remove(sorted[i]);
        }
    }

    @Override
    public void beginInit() {
    }

    @Override
    public void endInit() {
    }

    /** Reads the data entity again from the store, when it is stored there. */
    @Override
    public void load(Object pkValue) {
        DynamicObject stored = Store.get(dataEntity.getDynamicObjectType().getName(), pkValue);
        if (stored != null) {
            dataEntity = stored;
        }
    }
}
