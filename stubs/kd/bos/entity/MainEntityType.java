package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.store.Store;

/** Stand-in for the platform's main entity type: an entity number whose fields are those its stored rows carry. */
public class MainEntityType extends EntityType {

    private static final long serialVersionUID = 1L;

    public MainEntityType(String name) {
        super(name);
    }

    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty property : getProperties()) {
            fields.put(property.getName(), property);
        }
        for (String field : Store.fieldNames(getName())) {
            fields.putIfAbsent(field, new IDataEntityProperty.Named(field));
        }
        return fields;
    }
}
