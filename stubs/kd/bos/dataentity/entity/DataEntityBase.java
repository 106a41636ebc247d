package kd.bos.dataentity.entity;

import java.io.Serializable;

/** Stand-in for the platform's data entity base: anything that has a primary key value. */
public abstract class DataEntityBase implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract Object getPkValue();
}
