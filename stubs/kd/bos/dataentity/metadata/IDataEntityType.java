package kd.bos.dataentity.metadata;

/** Stand-in for the platform's entity type: an entity known by its number. */
public interface IDataEntityType extends IMetadata {
}
