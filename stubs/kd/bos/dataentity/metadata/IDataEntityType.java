package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/** Stand-in for the platform's entity type: an entity known by its number. */
public interface IDataEntityType extends IMetadata {

    DataEntityPropertyCollection getProperties();
}
