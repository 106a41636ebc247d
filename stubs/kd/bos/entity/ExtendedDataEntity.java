package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in for the platform's extended data entity: a bill handed to an operation's validators. */
public class ExtendedDataEntity {

    private final DynamicObject dataEntity;

    public ExtendedDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }
}
