package kd.bos.store;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's database: one in-memory, schema-less store, entity number -> rows by id; new ids are
 * 64-bit, as the platform's are (past the int range).
 * {@code kd/bos/store/entities.properties} on the class path maps form numbers to the entity they store into
 * ({@code alias=entity}), table names to entities ({@code table.T_NAME=entity}) and reference fields set by id to
 * their entity ({@code ref.field=entity}, {@code ref.entity.field=entity}).
 */
public final class Store {

    private static final Map<String, LinkedHashMap<Object, DynamicObject>> TABLES = new HashMap<>();

    private static final Properties MAPPING = loadMapping();

    private static final AtomicLong IDS = new AtomicLong(1_000_000_000_000L);

    private Store() {
    }

    private static Properties loadMapping() {
        Properties mapping = new Properties();
        try {
            Enumeration<URL> resources = Store.class.getClassLoader().getResources("kd/bos/store/entities.properties");
            while (resources.hasMoreElements()) {
                Properties part = new Properties();
                try (InputStream in = resources.nextElement().openStream()) {
                    part.load(in);
                }
                part.forEach((k, v) -> mapping.put(k.toString().trim().toLowerCase(Locale.ROOT), v.toString().trim()));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return mapping;
    }

    /** Empties the store; the caller is again the default user of a new request context. */
    public static synchronized void reset() {
        TABLES.clear();
        RequestContext.set(new RequestContext());
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    /** The entity that a form or entity number stores into. */
    public static String entity(String number) {
        if (number == null) {
            return null;
        }
        String entity = MAPPING.getProperty(number.toLowerCase(Locale.ROOT));
        return entity == null ? number : entity;
    }

    /** The entity stored in a table name ({@code table.T_NAME=entity}), or null. */
    public static String tableEntity(String table) {
        return MAPPING.getProperty("table." + table.toLowerCase(Locale.ROOT));
    }

    /** The entity a reference field points to when it is set by id, or null if the mapping does not say. */
    public static String refEntity(String entity, String field) {
        String key = field.toLowerCase(Locale.ROOT);
        String target = entity == null ? null : MAPPING.getProperty("ref." + entity(entity).toLowerCase(Locale.ROOT) + "." + key);
        if (target == null) {
            target = MAPPING.getProperty("ref." + key);
        }
        return target == null ? null : entity(target);
    }

    /** The fields an entity declares ({@code fields.entity=a,b,c}), whether or not its rows carry them yet. */
    public static Set<String> declaredFields(String entity) {
        Set<String> names = new LinkedHashSet<>();
        String fields = entity == null ? null : MAPPING.getProperty("fields." + entity(entity).toLowerCase(Locale.ROOT));
        if (fields != null) {
            for (String field : fields.split(",")) {
                names.add(field.trim());
            }
        }
        return names;
    }

    static Object key(Object pk) {
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        if (pk instanceof String && !((String) pk).isEmpty() && ((String) pk).chars().allMatch(Character::isDigit)) {
            return Long.valueOf((String) pk);
        }
        return pk;
    }

    private static LinkedHashMap<Object, DynamicObject> table(String number) {
        return TABLES.computeIfAbsent(entity(number), k -> new LinkedHashMap<>());
    }

    /** Saves a row: ids are given to the row and its entry rows where missing; the store keeps a copy. */
    public static synchronized DynamicObject save(DynamicObject object) {
        assignIds(object);
        DynamicObject copy = object.copy();
        copy.getDataEntityState().setFromDatabase(true);
        markLoaded(copy);
        table(object.getDataEntityType().getName()).put(key(object.getPkValue()), copy);
        return object;
    }

    private static void assignIds(DynamicObject object) {
        Object pk = object.getPkValue();
        if (pk == null || (pk instanceof Number && ((Number) pk).longValue() == 0L) || "".equals(pk)) {
            object.set("id", newId());
        }
        for (String name : new ArrayList<>(object.propertyNames())) {
            Object value = object.getRaw(name);
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    if (!row.isMain()) {
                        assignIds(row);
                    }
                }
            }
        }
    }

    private static void markLoaded(DynamicObject object) {
        object.getDataEntityState().setFromDatabase(true);
        for (String name : object.propertyNames()) {
            Object value = object.getRaw(name);
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    if (!row.isMain()) {
                        markLoaded(row);
                    }
                }
            }
        }
    }

    private static DynamicObject out(DynamicObject row) {
        DynamicObject copy = row.copy();
        markLoaded(copy);
        return copy;
    }

    /** A copy of the row, or null. */
    public static synchronized DynamicObject get(String entity, Object pk) {
        DynamicObject row = table(entity).get(key(pk));
        return row == null ? null : out(row);
    }

    public static synchronized boolean exists(String entity, Object pk) {
        return table(entity).containsKey(key(pk));
    }

    /** Copies of the rows that pass all filters (null filters are skipped), in insertion order. */
    public static synchronized List<DynamicObject> query(String entity, QFilter... filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            if (matches(row, filters)) {
                result.add(out(row));
            }
        }
        return result;
    }

    public static boolean matches(DynamicObject row, QFilter... filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The live rows of an entity (for reading and for in-place updates by the SQL stand-in). */
    public static synchronized List<DynamicObject> rows(String entity) {
        return new ArrayList<>(table(entity).values());
    }

    public static synchronized boolean delete(String entity, Object pk) {
        return table(entity).remove(key(pk)) != null;
    }

    /** The field names that stored rows of an entity carry. */
    public static synchronized Set<String> fieldNames(String entity) {
        Set<String> names = declaredFields(entity);
        for (DynamicObject row : table(entity).values()) {
            names.addAll(row.propertyNames());
        }
        return names;
    }

    /** A copy of the whole store, for rolling back a transaction. */
    public static synchronized Object snapshot() {
        Map<String, LinkedHashMap<Object, DynamicObject>> copy = new HashMap<>();
        TABLES.forEach((entity, rows) -> {
            LinkedHashMap<Object, DynamicObject> rowsCopy = new LinkedHashMap<>();
            rows.forEach((pk, row) -> rowsCopy.put(pk, out(row)));
            copy.put(entity, rowsCopy);
        });
        return copy;
    }

    @SuppressWarnings("unchecked")
    public static synchronized void restore(Object snapshot) {
        TABLES.clear();
        TABLES.putAll((Map<String, LinkedHashMap<Object, DynamicObject>>) snapshot);
    }
}
