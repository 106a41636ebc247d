package kd.bos.entity;

/** Stand-in for the platform's metadata cache: hands out the schema-less type of an entity number. */
public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityNumber) {
        return new MainEntityType(entityNumber);
    }
}
