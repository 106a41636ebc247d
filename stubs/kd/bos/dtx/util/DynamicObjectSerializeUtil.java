package kd.bos.dtx.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;

/** Stand-in for the platform's row serialization for distributed transactions. */
public class DynamicObjectSerializeUtil {

    public static String serialize(DynamicObject[] objects, DynamicObjectType type) {
        return SerializationUtils.serializeToBase64(objects);
    }
}
