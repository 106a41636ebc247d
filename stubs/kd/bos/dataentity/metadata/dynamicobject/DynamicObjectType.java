package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.store.Store;

/**
 * Stand-in for the platform's dynamic entity type. The store is schema-less: a type is its number, and its
 * properties are the names its objects carry and the fields the entity mapping declares for it.
 */
public class DynamicObjectType implements IDataEntityType, Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final Set<String> propertyNames = Collections.synchronizedSet(new TreeSet<>(String.CASE_INSENSITIVE_ORDER));

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getExtendName() {
        return name;
    }

    public void registerProperties(Collection<String> names) {
        propertyNames.addAll(names);
    }

    public DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
        synchronized (propertyNames) {
            Set<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            names.addAll(propertyNames);
            names.addAll(Store.declaredFields(name));
            for (String property : names) {
                properties.add(new IDataEntityProperty.Named(property));
            }
        }
        return properties;
    }

    @Override
    public String toString() {
        return name;
    }
}
