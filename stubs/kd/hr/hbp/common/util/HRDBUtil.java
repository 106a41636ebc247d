package kd.hr.hbp.common.util;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.exception.KDException;
import kd.bos.store.SqlRunner;

/** Stand-in for the HR platform's JDBC helper: runs the SQL on the in-memory store (see SqlRunner). */
public class HRDBUtil {

    public static int update(DBRoute route, String sql, Object[] params) {
        return SqlRunner.update(sql, params);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        List<Map<String, Object>> rows = SqlRunner.select(sql, params);
        try {
            return handler.handle(resultSet(rows));
        } catch (Exception e) {
            throw new KDException(e.getMessage());
        }
    }

    private static ResultSet resultSet(List<Map<String, Object>> rows) {
        Iterator<Map<String, Object>> iterator = rows.iterator();
        Object[] current = new Object[1];
        return (ResultSet) Proxy.newProxyInstance(ResultSet.class.getClassLoader(), new Class<?>[]{ResultSet.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "next":
                        current[0] = iterator.hasNext() ? iterator.next() : null;
                        return current[0] != null;
                    case "close":
                        return null;
                    default:
                        break;
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> row = (Map<String, Object>) current[0];
                // Column numbers count from 1 as in JDBC but follow the row map's iteration order,
                // and a label is matched exactly, whereas JDBC matches column labels without
                // regard to case.
                Object value = args[0] instanceof Integer
                    ? row.values().toArray()[(Integer) args[0] - 1] : row.get(args[0].toString());
                switch (method.getName()) {
                    case "getInt":
                        return (int) DynamicObject.toLong(value);
                    case "getLong":
                        return DynamicObject.toLong(value);
                    case "getString":
                        return value == null ? null : value.toString();
                    case "getBigDecimal":
                        return value == null ? null : new BigDecimal(value.toString());
                    default:
                        return value;
                }
            });
    }
}
