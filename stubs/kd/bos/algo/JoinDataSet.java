package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.store.Query;

/** Stand-in for the platform's join of two data sets on equal columns. */
public class JoinDataSet {

    private final DataSet left;

    private final DataSet right;

    private final JoinType type;

    private final List<String[]> on = new ArrayList<>();

    private String[] leftColumns;

    private String[] rightColumns;

    JoinDataSet(DataSet left, DataSet right, JoinType type) {
        this.left = left;
        this.right = right;
        this.type = type;
    }

    public JoinDataSet on(String leftColumn, String rightColumn) {
        on.add(new String[]{leftColumn, rightColumn});
        return this;
    }

    public JoinDataSet select(String[] leftColumns, String[] rightColumns) {
        this.leftColumns = leftColumns;
        this.rightColumns = rightColumns;
        return this;
    }

    public DataSet finish() {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> l : left.rows()) {
            boolean matched = false;
            for (Map<String, Object> r : right.rows()) {
                if (on.stream().allMatch(c -> QFilter.compare(Query.get(l, c[0]), "=", Query.get(r, c[1])))) {
                    matched = true;
                    result.add(line(l, r));
                }
            }
            // Only LEFT keeps left rows without a match; RIGHT and FULL act like INNER here and
            // drop the unmatched right rows that the platform's right and full joins keep.
            if (!matched && type == JoinType.LEFT) {
                result.add(line(l, null));
            }
        }
        return new DataSet(result);
    }

    private Map<String, Object> line(Map<String, Object> l, Map<String, Object> r) {
        Map<String, Object> line = DataSet.line();
        for (String column : leftColumns) {
            put(line, column, l);
        }
        for (String column : rightColumns) {
            put(line, column, r);
        }
        return line;
    }

    private static void put(Map<String, Object> line, String column, Map<String, Object> row) {
        String[] alias = column.trim().split("(?i)\\s+as\\s+");
        line.put(alias.length > 1 ? alias[1].trim() : alias[0], row == null ? null : Query.get(row, alias[0]));
    }
}
