package kd.bos.store;

import java.io.Serializable;

/** Part of the stand-in for the platform's database: a stored reference of a row to a row of another entity: (entity, id), plus the object it was set from. */
public final class Ref implements Serializable {

    private static final long serialVersionUID = 1L;

    final String entity;

    final Object pk;

    final transient Object fallback;

    public Ref(String entity, Object pk, Object fallback) {
        this.entity = entity;
        this.pk = pk;
        this.fallback = fallback;
    }

    public String getEntity() {
        return entity;
    }

    public Object getPk() {
        return pk;
    }

    public Object getFallback() {
        return fallback;
    }

    @Override
    public String toString() {
        return entity + "#" + pk;
    }
}
