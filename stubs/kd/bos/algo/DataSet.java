package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.store.Query;

/** Stand-in for the platform's data set: rows of named columns in memory. */
public class DataSet implements Iterable<Row>, AutoCloseable {

    private final List<Map<String, Object>> rows;

    public DataSet(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    /**
     * Rows are rebuilt from the kept list on each call, so they can be read repeatedly; the
     * platform's data set can be iterated only once.
     */
    @Override
    public Iterator<Row> iterator() {
        return rows.stream().map(Row::new).collect(Collectors.toList()).iterator();
    }

    public boolean hasNext() {
        return !rows.isEmpty();
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public int count(String column, boolean distinct) {
        if (!distinct) {
            return rows.size();
        }
        return (int) rows.stream().map(row -> Query.get(row, column)).filter(Objects::nonNull).distinct().count();
    }

    public GroupbyDataSet groupBy(String[] columns) {
        return new GroupbyDataSet(rows, columns);
    }

    public JoinDataSet join(DataSet other, JoinType type) {
        return new JoinDataSet(this, other, type);
    }

    public DataSet orderBy(String[] columns) {
        List<Map<String, Object>> sorted = new ArrayList<>(rows);
        Query.sort(sorted, String.join(",", columns), Query::get);
        return new DataSet(sorted);
    }

    public DataSet copy() {
        return new DataSet(new ArrayList<>(rows));
    }

    List<Map<String, Object>> rows() {
        return rows;
    }

    static Map<String, Object> line() {
        return new LinkedHashMap<>();
    }

    @Override
    public void close() {
    }
}
