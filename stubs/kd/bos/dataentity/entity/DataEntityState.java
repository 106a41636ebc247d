package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/** Stand-in for the platform's entity state: whether the row came from the store and which properties changed since. */
public class DataEntityState implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean fromDatabase;

    private final Set<String> changed = new LinkedHashSet<>();

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
        changed.clear();
    }

    void change(String name) {
        if (fromDatabase) {
            changed.add(name);
        }
    }

    public Iterable<IDataEntityProperty> getBizChangedProperties() {
        List<IDataEntityProperty> result = new ArrayList<>();
        for (String name : changed) {
            result.add(new IDataEntityProperty.Named(name));
        }
        return result;
    }
}
