package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/**
 * Stand-in for the platform's dynamic entity type. The store is schema-less: a type is its number, and its
 * properties are the names its objects carry.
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
            for (String property : new LinkedHashSet<>(propertyNames)) {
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
