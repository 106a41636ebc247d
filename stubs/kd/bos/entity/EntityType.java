package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Stand-in for the platform's entity type (main entity or entry). */
public class EntityType extends DynamicObjectType {

    private static final long serialVersionUID = 1L;

    public EntityType(String name) {
        super(name);
    }
}
