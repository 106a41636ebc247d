package kd.bos.dataentity.serialization;

import kd.bos.dataentity.metadata.IDataEntityType;

/** Stand-in for the platform's entity serializer: a serializable object to text and back. */
public class DataEntitySerializer {

    public static String serializerToString(Object value, DataEntitySerializerOption option) {
        return SerializationUtils.serializeToBase64(value);
    }

    public static Object deSerializerFromString(String text, IDataEntityType type) {
        return SerializationUtils.deSerializeFromBase64(text);
    }
}
