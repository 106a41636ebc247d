package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.store.Ref;
import kd.bos.store.SqlRunner;

/**
 * Stand-in for the platform's query filter, evaluated on in-memory rows. {@code and}/{@code or} change the filter in
 * place and return it. Values compare as the platform's columns do: numbers by value, booleans against '1'/'0',
 * dates by instant, an absent value as the empty value of the other side's type.
 */
public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Pattern CLAUSE = Pattern.compile(
            "^\\s*([\\w.]+)\\s*(=|!=|<>|>=|<=|>|<|not\\s+in|in|not\\s+like|like|is\\s+not\\s+null|is\\s+null)\\s*(.*)$",
            Pattern.CASE_INSENSITIVE);

    private String property;

    private final String cp;

    private final Object value;

    private String subSql;

    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? QCP.equals : cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    public QFilter(String property, String cp) {
        this(property, cp, null);
    }

    /** A filter written as an expression such as {@code "a = ? and b in (?, ?)"}. */
    public static QFilter of(String expression, Object... params) {
        String[] clauses = expression.split("(?i)\\s+and\\s+");
        int next = 0;
        QFilter result = null;
        for (String clause : clauses) {
            Matcher matcher = CLAUSE.matcher(clause.trim());
            if (!matcher.matches()) {
                throw new IllegalArgumentException("unsupported filter expression: " + expression);
            }
            String literal = matcher.group(3).trim();
            List<Object> values = new ArrayList<>();
            for (String part : literal.replaceAll("^\\(|\\)$", "").split(",")) {
                String item = part.trim();
                if (item.isEmpty()) {
                    continue;
                }
                values.add("?".equals(item) ? params[next++] : literalValue(item));
            }
            String op = matcher.group(2).replaceAll("\\s+", " ");
            Object value = op.toLowerCase(Locale.ROOT).contains("in") && !op.toLowerCase(Locale.ROOT).contains("like")
                    ? values : (values.isEmpty() ? null : values.get(0));
            QFilter filter = new QFilter(matcher.group(1), op, value);
            result = result == null ? filter : result.and(filter);
        }
        return result;
    }

    private static Object literalValue(String item) {
        if (item.startsWith("'") && item.endsWith("'")) {
            return item.substring(1, item.length() - 1);
        }
        try {
            return new BigDecimal(item);
        } catch (NumberFormatException e) {
            return item;
        }
    }

    /** A filter whose values come from a sub-select run on the store. */
    public static QFilter sqlExpress(String property, String cp, String sql) {
        QFilter filter = new QFilter(property, cp, null);
        filter.subSql = sql.trim();
        return filter;
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, QCP.is_notnull);
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"and", filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"or", filter});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public List<QFilter> getNests(boolean withSelf) {
        List<QFilter> list = new ArrayList<>();
        if (withSelf) {
            list.add(this);
        }
        for (Object[] nest : nests) {
            list.add((QFilter) nest[1]);
        }
        return list;
    }

    public boolean test(DynamicObject row) {
        return test(row, Collections.emptyMap());
    }

    /** Evaluates on a row; {@code bindings} pins entry paths to one entry row (for joined query rows). */
    public boolean test(DynamicObject row, Map<String, DynamicObject> bindings) {
        boolean result = testSelf(row, bindings);
        for (Object[] nest : nests) {
            QFilter other = (QFilter) nest[1];
            if ("and".equals(nest[0])) {
                result = result && other.test(row, bindings);
            } else {
                result = result || other.test(row, bindings);
            }
        }
        return result;
    }

    private boolean testSelf(DynamicObject row, Map<String, DynamicObject> bindings) {
        Object right = value;
        if (subSql != null) {
            right = SqlRunner.selectFirstColumn(subSql.replaceAll("^\\(|\\)$", ""));
        }
        if (property == null || property.matches("\\d+")) {
            return compare(property == null ? null : new BigDecimal(property), cp, right);
        }
        List<Object> candidates = new ArrayList<>();
        String entity = row.getDynamicObjectType().getName() + ".";
        boolean prefixed = property.regionMatches(true, 0, entity, 0, entity.length()) && !row.containsProperty(entity.substring(0, entity.length() - 1));
        collect(row, prefixed ? property.substring(entity.length()) : property, "", bindings, candidates);
        if (candidates.isEmpty()) {
            candidates.add(null);
        }
        for (Object candidate : candidates) {
            if (compare(candidate, cp, right)) {
                return true;
            }
        }
        return false;
    }

    /** Values found at a dotted path, fanning out over entry rows. */
    public static void collect(Object current, String path, String prefix, Map<String, DynamicObject> bindings, List<Object> out) {
        if (current instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) current) {
                collect(row, path, prefix, bindings, out);
            }
            return;
        }
        if (!(current instanceof DynamicObject)) {
            out.add(null);
            return;
        }
        DynamicObject object = (DynamicObject) current;
        if (object.containsProperty(path)) {
            out.add(object.get(path));
            return;
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            out.add(object.get(path));
            return;
        }
        String head = path.substring(0, dot);
        String full = (prefix.isEmpty() ? head : prefix + "." + head).toLowerCase(Locale.ROOT);
        Object next = bindings.containsKey(full) ? bindings.get(full) : object.get(head);
        if (next == null && !object.containsProperty(head)) {
            out.add(object.get(path));
            return;
        }
        collect(next, path.substring(dot + 1), full, bindings, out);
    }

    public static boolean compare(Object left, String cp, Object right) {
        switch (cp) {
            case "=":
                return eq(left, right);
            case "!=":
            case "<>":
                return !eq(left, right);
            case "in":
                return values(right).stream().anyMatch(v -> eq(left, v));
            case "not in":
                return values(right).stream().noneMatch(v -> eq(left, v));
            case ">":
                return order(left, right) > 0;
            case ">=":
                return order(left, right) >= 0;
            case "<":
                return order(left, right) < 0;
            case "<=":
                return order(left, right) <= 0;
            case "like":
                return like(left, right);
            case "not like":
                return !like(left, right);
            case "is null":
                return isEmpty(left);
            case "is not null":
                return !isEmpty(left);
            case "ftlike":
            case "match":
                return normalize(left) != null && String.valueOf(normalize(left)).contains(String.valueOf(right));
            default:
                throw new IllegalArgumentException("unsupported operator " + cp);
        }
    }

    private static boolean isEmpty(Object value) {
        Object v = normalize(value);
        return v == null || (v instanceof String && ((String) v).trim().isEmpty());
    }

    private static List<Object> values(Object right) {
        List<Object> list = new ArrayList<>();
        if (right == null) {
            return list;
        }
        if (right instanceof Collection) {
            list.addAll((Collection<?>) right);
        } else if (right.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(right); i++) {
                list.add(Array.get(right, i));
            }
        } else {
            list.add(right);
        }
        return list;
    }

    private static boolean like(Object left, Object right) {
        Object l = normalize(left);
        if (l == null || right == null) {
            return false;
        }
        String regex = Pattern.quote(right.toString()).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
        return Pattern.compile(regex, Pattern.DOTALL).matcher(l.toString()).matches();
    }

    /** A value as a comparable plain value: ids for rows, text for multi-language values, millis for dates. */
    public static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return normalize(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Ref) {
            return normalize(((Ref) value).getPk());
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof LocalDate) {
            return ((LocalDate) value).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
        if (value instanceof LocalDateTime) {
            return ((LocalDateTime) value).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        return value;
    }

    /** A row or reference value as its id; other values as they are. */
    public static Object normalizeId(Object value) {
        if (value instanceof DynamicObject || value instanceof Ref) {
            return normalize(value);
        }
        return value;
    }

    private static BigDecimal number(Object value) {
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            if ("true".equalsIgnoreCase(text)) {
                return BigDecimal.ONE;
            }
            if ("false".equalsIgnoreCase(text) || text.isEmpty()) {
                return BigDecimal.ZERO;
            }
            try {
                return new BigDecimal(text);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return value == null ? BigDecimal.ZERO : null;
    }

    private static boolean eq(Object left, Object right) {
        Object l = normalize(left);
        Object r = normalize(right);
        if (l == null && r == null) {
            return true;
        }
        if (l instanceof String && r instanceof String) {
            return ((String) l).trim().equals(((String) r).trim());
        }
        if (l == null && r instanceof String) {
            return ((String) r).trim().isEmpty();
        }
        if (r == null && l instanceof String) {
            return ((String) l).trim().isEmpty();
        }
        if (l == null || r == null || l instanceof Number || r instanceof Number || l instanceof Boolean || r instanceof Boolean) {
            if (r == null || l == null) {
                Object other = l == null ? r : l;
                if (!(other instanceof Number || other instanceof Boolean)) {
                    return false;
                }
            }
            BigDecimal a = number(l);
            BigDecimal b = number(r);
            return a != null && b != null && a.compareTo(b) == 0;
        }
        return l.equals(r);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int order(Object left, Object right) {
        Object l = normalize(left);
        Object r = normalize(right);
        if (l == null || r == null) {
            return l == r ? 0 : (l == null ? -1 : 1);
        }
        BigDecimal a = number(l);
        BigDecimal b = number(r);
        if (a != null && b != null) {
            return a.compareTo(b);
        }
        if (l instanceof Comparable && l.getClass() == r.getClass()) {
            return ((Comparable) l).compareTo(r);
        }
        return l.toString().compareTo(r.toString());
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + (subSql != null ? subSql : value));
        for (Object[] nest : nests) {
            text.insert(0, "(").append(") ").append(nest[0]).append(" (").append(nest[1]).append(")");
        }
        return text.toString();
    }
}
