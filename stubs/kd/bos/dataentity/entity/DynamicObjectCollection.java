package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityType;

/** Stand-in for the platform's collection of entry rows (or of query results). */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private final DynamicObjectType type;

    private final DynamicObject parent;

    public DynamicObjectCollection() {
        this(null, null);
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent) {
        this.type = type;
        this.parent = parent instanceof DynamicObject ? (DynamicObject) parent : null;
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent, Collection<DynamicObject> rows) {
        this(type, parent);
        addAll(rows);
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type instanceof EntityType ? type : new EntityType(type == null ? "entryentity" : type.getName()));
        add(row);
        return row;
    }

    @Override
    public boolean add(DynamicObject row) {
        if (parent != null && row != null && !row.isMain()) {
            row.setParent(parent);
        }
        return super.add(row);
    }

    /** Rows added since the collection was read from the store. */
    public List<DynamicObject> getInsertRows() {
        return stream().filter(row -> !row.getDataEntityState().getFromDatabase()).collect(Collectors.toList());
    }

    /**
     * Always an empty list in this stub, so removed rows are never reported, unlike the platform
     * collection, which tracks rows removed from it.
     */
    public List<DynamicObject> getDeleteRows() {
        return new ArrayList<>();
    }
}
