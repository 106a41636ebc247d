package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.store.Ref;
import kd.bos.store.Store;

/**
 * Stand-in for the platform's DynamicObject: a named bag of properties of one entity. Property names are
 * case-insensitive; getters follow dotted paths; {@code xxx_id} reads and writes the id of reference {@code xxx};
 * a reference (a DynamicObject or an id) reads back as the referenced row as it is in the store.
 */
public class DynamicObject extends DataEntityBase {

    private static final long serialVersionUID = 1L;

    private final DynamicObjectType type;

    private final TreeMap<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private final DataEntityState state = new DataEntityState();

    private transient Map<String, DynamicObject> resolved;

    private DynamicObject parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type == null ? new MainEntityType("") : type;
    }

    public DynamicObject(String entityNumber) {
        this(new MainEntityType(entityNumber));
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        type.registerProperties(values.keySet());
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public Object getParent() {
        return parent;
    }

    void setParent(DynamicObject parent) {
        this.parent = parent;
    }

    /** True for a row of a main entity (not an entry row). */
    public boolean isMain() {
        return type instanceof MainEntityType || !(type instanceof EntityType);
    }

    @Override
    public Object getPkValue() {
        Object pk = values.get("id");
        if (pk instanceof Ref) {
            pk = ((Ref) pk).getPk();
        }
        return pk == null ? Long.valueOf(0L) : pk;
    }

    public void setPkValue(Object pk) {
        set("id", pk);
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    /** The property names this object carries. */
    public Collection<String> propertyNames() {
        return values.keySet();
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return resolve(name, values.get(name));
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(name.substring(dot + 1));
            }
            return null;
        }
        if (name.length() > 3 && name.regionMatches(true, name.length() - 3, "_id", 0, 3)) {
            Object ref = values.get(name.substring(0, name.length() - 3));
            if (ref instanceof Ref) {
                return ((Ref) ref).getPk();
            }
            if (ref instanceof DynamicObject) {
                return ((DynamicObject) ref).getPkValue();
            }
            return ref instanceof Number ? ref : null;
        }
        // An unknown property name gives null in this stub, unlike the platform's DynamicObject,
        // which throws an exception when its type has no property of that name.
        return null;
    }

    public Object get(int index) {
        return get(values.keySet().toArray(new String[0])[index]);
    }

    public void set(String name, Object value) {
        if (name.length() > 3 && name.regionMatches(true, name.length() - 3, "_id", 0, 3) && !values.containsKey(name)) {
            String refName = name.substring(0, name.length() - 3);
            String target = Store.refEntity(type.getName(), refName);
            boolean empty = value == null || (value instanceof Number && ((Number) value).longValue() == 0L);
            put(refName, empty ? null : new Ref(target == null ? refName : target, toLongIfNumber(value), null));
            return;
        }
        if (value instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) value;
            Object pk = object.getPkValue();
            if (object.isMain() && !isZero(pk)) {
                value = new Ref(Store.entity(object.type.getName()), pk, object);
            } else if (!object.isMain()) {
                object.parent = this;
            }
        } else if (value instanceof Number && !"id".equalsIgnoreCase(name)) {
            String target = Store.refEntity(type.getName(), name);
            if (target != null) {
                value = isZero(value) ? null : new Ref(target, toLongIfNumber(value), null);
            }
        } else if (value instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) value) {
                row.parent = this;
            }
        }
        put(name, value);
    }

    public void set(int index, Object value) {
        set(values.keySet().toArray(new String[0])[index], value);
    }

    private void put(String name, Object value) {
        Object old = values.put(name, value);
        if (resolved != null) {
            resolved.remove(name);
        }
        // a reference field is reported changed by the name of its id, as the platform's dirty tracking does
        state.change(value instanceof Ref || old instanceof Ref ? name + "_id" : name);
    }

    private static Object toLongIfNumber(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof BigDecimal) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && !((String) value).isEmpty() && ((String) value).chars().allMatch(Character::isDigit)) {
            return Long.valueOf((String) value);
        }
        return value;
    }

    private static boolean isZero(Object pk) {
        return pk == null || (pk instanceof Number && ((Number) pk).longValue() == 0L) || "".equals(pk) || "0".equals(pk);
    }

    private Object resolve(String name, Object value) {
        if (value instanceof Ref) {
            if (resolved == null) {
                resolved = new HashMap<>();
            }
            DynamicObject row = resolved.get(name);
            if (row == null) {
                Ref ref = (Ref) value;
                row = Store.get(ref.getEntity(), ref.getPk());
                if (row == null && ref.getFallback() instanceof DynamicObject) {
                    row = (DynamicObject) ref.getFallback();
                }
                if (row == null) {
                    row = new DynamicObject(ref.getEntity());
                    row.values.put("id", ref.getPk());
                }
                resolved.put(name, row);
            }
            return row;
        }
        return value;
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value instanceof Number || (value instanceof String && !((String) value).isEmpty())) {
            if (isZero(value)) {
                return null;
            }
            String target = Store.refEntity(type.getName(), name);
            DynamicObject row = Store.get(target == null ? name : target, toLongIfNumber(value));
            if (row == null) {
                row = new DynamicObject(target == null ? name : target);
                row.values.put("id", toLongIfNumber(value));
            }
            return row;
        }
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObject getDynamicObject(int index) {
        return getDynamicObject(values.keySet().toArray(new String[0])[index]);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        if (value == null && name.indexOf('.') < 0) {
            DynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(new EntityType(name), this);
            values.put(name, rows);
            return rows;
        }
        return new MulBasedataDynamicObjectCollection(new EntityType(name), this);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value == null) {
            return "";
        }
        if (value instanceof ILocaleString) {
            String text = ((ILocaleString) value).getLocaleValue();
            return text == null ? "" : text;
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value.toString();
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public int getInt(String name) {
        return (int) toLong(get(name));
    }

    public boolean getBoolean(String name) {
        return toBoolean(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null || "".equals(value)) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        return toDate(get(name));
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        LocaleString text = new LocaleString();
        if (value != null) {
            text.setLocaleValue(value.toString());
        }
        return text;
    }

    public static long toLong(Object value) {
        if (value == null) {
            return 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return 0L;
        }
        try {
            return new BigDecimal(text).longValue();
        } catch (NumberFormatException e) {
            throw new ClassCastException(text + " is not a number");
        }
    }

    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            return "1".equals(value) || "true".equalsIgnoreCase((String) value);
        }
        return false;
    }

    public static Date toDate(Object value) {
        if (value instanceof Timestamp) {
            return new Date(((Timestamp) value).getTime());
        }
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof LocalDate) {
            return Date.from(((LocalDate) value).atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        if (value instanceof LocalDateTime) {
            return Date.from(((LocalDateTime) value).atZone(ZoneId.systemDefault()).toInstant());
        }
        return null;
    }

    /** A deep copy: entries are copied, references stay references. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection source = (DynamicObjectCollection) value;
                DynamicObjectCollection rows = source instanceof MulBasedataDynamicObjectCollection
                        ? new MulBasedataDynamicObjectCollection(source.getDynamicObjectType(), copy)
                        : new DynamicObjectCollection(source.getDynamicObjectType(), copy);
                for (DynamicObject row : source) {
                    DynamicObject rowCopy = row.copy();
                    rowCopy.parent = copy;
                    rowCopy.state.setFromDatabase(row.state.getFromDatabase());
                    rows.add(rowCopy);
                }
                value = rows;
            } else if (value instanceof DynamicObject && !((DynamicObject) value).isMain()) {
                value = ((DynamicObject) value).copy();
            }
            copy.values.put(entry.getKey(), value);
        }
        return copy;
    }

    /** Sets a value as it is, without turning ids into references (for flat query rows). */
    public void putRaw(String name, Object value) {
        values.put(name, value);
    }

    /** Raw value as stored (references not resolved), for the store stand-in. */
    public Object getRaw(String name) {
        return values.get(name);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
