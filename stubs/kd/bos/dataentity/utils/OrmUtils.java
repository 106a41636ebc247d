package kd.bos.dataentity.utils;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Stand-in for the platform's ORM utilities: the entity type of a bean class. */
public class OrmUtils {

    public static DynamicObjectType getDataEntityType(Class<?> type) {
        return new DynamicObjectType(type.getName());
    }
}
