package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Stand-in for the platform's multi-basedata value: rows carrying {@code fbasedataid}. */
public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {

    private static final long serialVersionUID = 1L;

    public MulBasedataDynamicObjectCollection() {
    }

    public MulBasedataDynamicObjectCollection(DynamicObjectType type, Object parent) {
        super(type, parent);
    }
}
