package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Stand-in for the platform's data model of a form: reads and writes the form's data entity and its entry rows. */
public interface IDataModel {

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    DynamicObjectType getDataEntityType();

    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    DynamicObjectCollection getEntryEntity(String entryKey);

    int[] batchCreateNewEntryRow(String entryKey, int rowCount);

    void deleteEntryRows(String entryKey, int[] rows);

    void beginInit();

    void endInit();

    void load(Object pkValue);
}
