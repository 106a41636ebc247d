package kd.bos.store;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.orm.query.QFilter;

/** Part of the stand-in for the platform's database: flat (column) queries on the store: one result row per row and per entry row that the selected fields reach. */
public final class Query {

    private Query() {
    }

    /** Selected field -> result column; "a.b as c" names the column c. The id is always there. */
    public static LinkedHashMap<String, String> columns(String selectFields) {
        LinkedHashMap<String, String> columns = new LinkedHashMap<>();
        if (selectFields != null) {
            for (String part : selectFields.split(",")) {
                String field = part.trim();
                if (field.isEmpty()) {
                    continue;
                }
                String[] alias = field.split("(?i)\\s+as\\s+");
                columns.putIfAbsent(alias.length > 1 ? alias[1].trim() : field, alias[0].trim());
            }
        }
        if (columns.keySet().stream().noneMatch("id"::equalsIgnoreCase)) {
            columns.put("id", "id");
        }
        return columns;
    }

    public static List<Map<String, Object>> flat(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        LinkedHashMap<String, String> columns = columns(selectFields);
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject row : Store.query(entity)) {
            for (Map<String, DynamicObject> binding : bindings(row, columns.values())) {
                if (!passes(row, binding, filters)) {
                    continue;
                }
                Map<String, Object> line = new LinkedHashMap<>();
                columns.forEach((column, path) -> line.put(column, plain(value(row, path, binding))));
                result.add(line);
            }
        }
        sort(result, orderBy, (line, field) -> get(line, field));
        return top >= 0 && result.size() > top ? new ArrayList<>(result.subList(0, top)) : result;
    }

    /** The value of a column in a flat row, by name without regard to case. */
    public static Object get(Map<String, Object> line, String column) {
        if (line.containsKey(column)) {
            return line.get(column);
        }
        for (Map.Entry<String, Object> entry : line.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(column)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static boolean passes(DynamicObject row, Map<String, DynamicObject> binding, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(row, binding)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static Object plain(Object value) {
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return QFilter.normalizeId(value);
    }

    private static Object value(DynamicObject row, String path, Map<String, DynamicObject> binding) {
        List<Object> values = new ArrayList<>();
        QFilter.collect(row, path, "", binding, values);
        return values.isEmpty() ? null : values.get(0);
    }

    /** One binding of entry paths to entry rows per joined result row (left join: an empty entry binds null). */
    private static List<Map<String, DynamicObject>> bindings(DynamicObject row, Iterable<String> paths) {
        Set<String> prefixes = new LinkedHashSet<>();
        for (String path : paths) {
            String[] segments = path.split("\\.");
            StringBuilder prefix = new StringBuilder();
            for (int i = 0; i < segments.length - 1; i++) {
                prefix.append(i == 0 ? "" : ".").append(segments[i]);
                prefixes.add(prefix.toString().toLowerCase(Locale.ROOT));
            }
        }
        List<String> ordered = new ArrayList<>(prefixes);
        ordered.sort(Comparator.comparingInt(p -> p.split("\\.").length));
        List<Map<String, DynamicObject>> result = new ArrayList<>();
        result.add(new HashMap<>());
        for (String prefix : ordered) {
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> binding : result) {
                Object value = resolve(row, prefix, binding);
                if (value instanceof DynamicObjectCollection) {
                    DynamicObjectCollection rows = (DynamicObjectCollection) value;
                    if (rows.isEmpty()) {
                        Map<String, DynamicObject> copy = new HashMap<>(binding);
                        copy.put(prefix, null);
                        next.add(copy);
                    }
                    for (DynamicObject entry : rows) {
                        Map<String, DynamicObject> copy = new HashMap<>(binding);
                        copy.put(prefix, entry);
                        next.add(copy);
                    }
                } else {
                    next.add(binding);
                }
            }
            result = next;
        }
        return result;
    }

    private static Object resolve(DynamicObject row, String prefix, Map<String, DynamicObject> binding) {
        Object current = row;
        StringBuilder walked = new StringBuilder();
        for (String segment : prefix.split("\\.")) {
            walked.append(walked.length() == 0 ? "" : ".").append(segment);
            if (binding.containsKey(walked.toString())) {
                current = binding.get(walked.toString());
            } else if (current instanceof DynamicObject) {
                current = ((DynamicObject) current).get(segment);
            } else {
                return null;
            }
        }
        return current;
    }

    /** Sorts by an order-by text such as "createtime desc, id". */
    public static <T> void sort(List<T> rows, String orderBy, BiFunction<T, String, Object> getter) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<T> comparator = null;
        for (String part : orderBy.trim().split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            Comparator<T> one = (a, b) -> compareValues(getter.apply(a, words[0]), getter.apply(b, words[0]));
            one = desc ? one.reversed() : one;
            comparator = comparator == null ? one : comparator.thenComparing(one);
        }
        if (comparator != null) {
            rows.sort(comparator);
        }
    }

    private static int compareValues(Object a, Object b) {
        if (QFilter.compare(a, "=", b)) {
            return 0;
        }
        return QFilter.compare(a, "<", b) ? -1 : 1;
    }

    /** A flat row as a DynamicObject of the entity, its column names as property names. */
    public static DynamicObject toDynamicObject(String entity, Map<String, Object> line) {
        DynamicObject object = new DynamicObject(entity);
        line.forEach(object::putRaw);
        return object;
    }
}
