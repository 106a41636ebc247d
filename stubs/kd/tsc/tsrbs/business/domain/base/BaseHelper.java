package kd.tsc.tsrbs.business.domain.base;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Stand-in for tsrbs's base data helper: whole rows of an entity read from the store. */
public class BaseHelper {

    public static List<DynamicObject> selectByFilter(QFilter[] filters, String entityName) {
        return Arrays.asList(new HRBaseServiceHelper(entityName).loadDynamicObjectArray(filters));
    }

    public static DynamicObject selectById(Long id, String entityName) {
        return new HRBaseServiceHelper(entityName).loadSingle(id);
    }

    public static void update(DynamicObject dynamicObject, String entityName) {
        new HRBaseServiceHelper(entityName).updateOne(dynamicObject);
    }
}
