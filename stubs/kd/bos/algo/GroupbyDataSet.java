package kd.bos.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.store.Query;

/** Stand-in for the platform's group-by: groups rows by the given columns; count adds a count column. */
public class GroupbyDataSet {

    private final List<Map<String, Object>> rows;

    private final String[] columns;

    private String countColumn;

    GroupbyDataSet(List<Map<String, Object>> rows, String[] columns) {
        this.rows = rows;
        this.columns = columns;
    }

    public GroupbyDataSet count() {
        return count("count");
    }

    public GroupbyDataSet count(String alias) {
        this.countColumn = alias;
        return this;
    }

    /**
     * Only grouping with an optional count is supported here; the platform's group-by also
     * aggregates with sum, max, min and avg before finish.
     */
    public DataSet finish() {
        Map<List<Object>, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Map<String, Object> row : rows) {
            List<Object> key = new ArrayList<>();
            for (String column : columns) {
                key.add(QFilter.normalize(Query.get(row, column)));
            }
            Map<String, Object> group = groups.computeIfAbsent(key, k -> {
                Map<String, Object> line = DataSet.line();
                for (String column : columns) {
                    line.put(column, Query.get(row, column));
                }
                if (countColumn != null) {
                    line.put(countColumn, 0);
                }
                return line;
            });
            if (countColumn != null) {
                group.put(countColumn, (Integer) group.get(countColumn) + 1);
            }
        }
        return new DataSet(new ArrayList<>(groups.values()));
    }
}
