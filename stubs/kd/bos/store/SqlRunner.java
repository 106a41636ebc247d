package kd.bos.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.ComparisonOperator;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.update.UpdateSet;

/**
 * Part of the stand-in for the platform's database: runs the platform SQL that the module sends (plain selects, counts and updates on one table) on the in-memory
 * store: table names map to entities ({@code table.T_NAME=entity}), column {@code FID} is {@code id}, a column
 * {@code F<FIELD>} is field {@code <field>} and, where a row has no such field, a column {@code F<FIELD>ID} is the id
 * of reference {@code <field>}.
 */
public final class SqlRunner {

    private SqlRunner() {
    }

    private static Statement parse(String sql) {
        StringBuilder numbered = new StringBuilder();
        boolean quoted = false;
        int index = 0;
        for (char c : sql.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
            }
            numbered.append(c);
            if (c == '?' && !quoted) {
                numbered.append(++index);
            }
        }
        try {
            return CCJSqlParserUtil.parse(numbered.toString());
        } catch (JSQLParserException e) {
            throw new IllegalArgumentException("unsupported SQL: " + sql, e);
        }
    }

    private static String entityOf(Table table) {
        String entity = Store.tableEntity(table.getName());
        if (entity == null) {
            throw new IllegalArgumentException("no entity is mapped for table " + table.getName());
        }
        return entity;
    }

    private static String field(Column column) {
        String name = column.getColumnName().toLowerCase();
        return name.length() > 1 && name.startsWith("f") ? name.substring(1) : name;
    }

    /** Rows of a select, column name or alias -> value (case-insensitive). */
    public static List<Map<String, Object>> select(String sql, Object... params) {
        Select select = (Select) parse(sql);
        PlainSelect plain = select.getPlainSelect();
        List<DynamicObject> rows = new ArrayList<>();
        // Only the FROM table is read; joins, ORDER BY and LIMIT are not applied, so rows come in
        // the order Store.rows gives them, unlike a database.
        for (DynamicObject row : Store.rows(entityOf((Table) plain.getFromItem()))) {
            if (plain.getWhere() == null || Boolean.TRUE.equals(eval(plain.getWhere(), row, params))) {
                rows.add(row);
            }
        }
        List<Map<String, Object>> result = new ArrayList<>();
        // Any function in the select list yields a single line in which every item, column or
        // function alike, holds the count of matching rows. SUM or MAX therefore also give that
        // count, and GROUP BY is ignored, unlike in a database.
        boolean aggregate = plain.getSelectItems().stream().anyMatch(item -> item.getExpression() instanceof Function);
        if (aggregate) {
            Map<String, Object> line = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (SelectItem<?> item : plain.getSelectItems()) {
                line.put(name(item), rows.size());
            }
            result.add(line);
            return result;
        }
        for (DynamicObject row : rows) {
            Map<String, Object> line = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (SelectItem<?> item : plain.getSelectItems()) {
                line.put(name(item), QFilter.normalizeId(eval(item.getExpression(), row, params)));
            }
            result.add(line);
        }
        return result;
    }

    private static String name(SelectItem<?> item) {
        Alias alias = item.getAlias();
        if (alias != null) {
            return alias.getName();
        }
        return item.getExpression() instanceof Column ? ((Column) item.getExpression()).getColumnName() : item.toString();
    }

    /** The first column of a select, as a list of values. */
    public static List<Object> selectFirstColumn(String sql) {
        List<Object> values = new ArrayList<>();
        for (Map<String, Object> row : select(sql)) {
            // Lines are TreeMaps sorted by column name, so this takes the alphabetically first
            // column: for SELECT fname, fid it is fid, unlike a database, which gives the first
            // listed column.
            values.add(row.values().iterator().next());
        }
        return values;
    }

    /** Runs an update on the live rows; returns the count of rows changed. */
    public static int update(String sql, Object... params) {
        Update update = (Update) parse(sql);
        int count = 0;
        for (DynamicObject row : Store.rows(entityOf(update.getTable()))) {
            if (update.getWhere() != null && !Boolean.TRUE.equals(eval(update.getWhere(), row, params))) {
                continue;
            }
            for (UpdateSet set : update.getUpdateSets()) {
                for (int i = 0; i < set.getColumns().size(); i++) {
                    // Each value is evaluated after earlier columns were set, so SET fa = fb, fb =
                    // fa leaves both holding the old fb, unlike SQL, where every right side sees
                    // the old row.
                    row.set(field(set.getColumn(i)), eval(set.getValue(i), row, params));
                }
            }
            count++;
        }
        return count;
    }

    private static Object eval(Expression expression, DynamicObject row, Object[] params) {
        if (expression instanceof Parenthesis) {
            return eval(((Parenthesis) expression).getExpression(), row, params);
        }
        if (expression instanceof ExpressionList && ((ExpressionList<?>) expression).size() == 1) {
            return eval(((ExpressionList<?>) expression).get(0), row, params);
        }
        if (expression instanceof AndExpression) {
            AndExpression and = (AndExpression) expression;
            return Boolean.TRUE.equals(eval(and.getLeftExpression(), row, params))
                    && Boolean.TRUE.equals(eval(and.getRightExpression(), row, params));
        }
        if (expression instanceof OrExpression) {
            OrExpression or = (OrExpression) expression;
            return Boolean.TRUE.equals(eval(or.getLeftExpression(), row, params))
                    || Boolean.TRUE.equals(eval(or.getRightExpression(), row, params));
        }
        if (expression instanceof ComparisonOperator) {
            ComparisonOperator comparison = (ComparisonOperator) expression;
            String op = comparison.getStringExpression().replace("<>", "!=");
            return QFilter.compare(eval(comparison.getLeftExpression(), row, params), op,
                    eval(comparison.getRightExpression(), row, params));
        }
        if (expression instanceof InExpression) {
            InExpression in = (InExpression) expression;
            List<Object> values = new ArrayList<>();
            Expression right = in.getRightExpression();
            Collection<?> items = right instanceof ExpressionList ? (ExpressionList<?>) right : Collections.singletonList(right);
            for (Object item : items) {
                values.add(eval((Expression) item, row, params));
            }
            return QFilter.compare(eval(in.getLeftExpression(), row, params), in.isNot() ? "not in" : "in", values);
        }
        if (expression instanceof IsNullExpression) {
            IsNullExpression isNull = (IsNullExpression) expression;
            return QFilter.compare(eval(isNull.getLeftExpression(), row, params), isNull.isNot() ? "is not null" : "is null", null);
        }
        if (expression instanceof LikeExpression) {
            LikeExpression like = (LikeExpression) expression;
            return QFilter.compare(eval(like.getLeftExpression(), row, params), like.isNot() ? "not like" : "like",
                    eval(like.getRightExpression(), row, params));
        }
        if (expression instanceof Column) {
            String field = field((Column) expression);
            boolean refId = !row.containsProperty(field) && field.length() > 2 && field.endsWith("id");
            return row.get(refId ? field.substring(0, field.length() - 2) + "_id" : field);
        }
        if (expression instanceof JdbcParameter) {
            return params[((JdbcParameter) expression).getIndex() - 1];
        }
        if (expression instanceof StringValue) {
            return ((StringValue) expression).getValue();
        }
        if (expression instanceof LongValue) {
            return ((LongValue) expression).getValue();
        }
        if (expression instanceof DoubleValue) {
            return ((DoubleValue) expression).getValue();
        }
        if (expression instanceof NullValue) {
            return null;
        }
        // Other expressions, such as arithmetic or CASE, throw here where a database would
        // evaluate them.
        throw new IllegalArgumentException("unsupported SQL expression: " + expression);
    }
}
