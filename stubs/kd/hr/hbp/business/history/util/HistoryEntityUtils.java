package kd.hr.hbp.business.history.util;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in for the HR platform's history entity utilities: the id held by a field, whether it holds a row or a raw id. */
public class HistoryEntityUtils {

    public static Long getDynamicObjectFieldId(DynamicObject dynamicObject, String field) {
        if (dynamicObject == null) {
            return 0L;
        }
        return dynamicObject.getLong(field);
    }
}
