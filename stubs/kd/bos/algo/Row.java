package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Query;

/** Stand-in for the platform's data set row: column name -> value. */
public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String column) {
        return Query.get(values, column);
    }

    public Object get(int index) {
        return new ArrayList<>(values.values()).get(index);
    }

    public Long getLong(String column) {
        Object value = get(column);
        return value == null ? null : DynamicObject.toLong(value);
    }

    public Integer getInteger(String column) {
        Object value = get(column);
        return value == null ? null : (int) DynamicObject.toLong(value);
    }

    public String getString(String column) {
        Object value = get(column);
        return value == null ? null : value.toString();
    }

    public Boolean getBoolean(String column) {
        Object value = get(column);
        return value == null ? null : DynamicObject.toBoolean(value);
    }

    public Date getDate(String column) {
        return DynamicObject.toDate(get(column));
    }

    public BigDecimal getBigDecimal(String column) {
        Object value = get(column);
        return value == null ? null : new BigDecimal(value.toString());
    }

    Map<String, Object> values() {
        return values;
    }
}
