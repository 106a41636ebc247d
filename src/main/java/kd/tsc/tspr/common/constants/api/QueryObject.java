/*
 * Holds one page of query results: a total count that is set separately, and the rows taken from a
 * DataSet.
 */
package kd.tsc.tspr.common.constants.api;

import java.util.List;

import com.google.common.collect.Lists;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

/**
 * 分页查询结果：总数与本页数据
 */
public class QueryObject {

    private int count;

    private List<Row> rows = Lists.newArrayList();

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Row> getRows() {
        return rows;
    }

    /**
     * Keeps at most size rows and stops iterating once that many are stored; size 0 leaves the
     * list empty, and a shorter DataSet is copied whole.
     */
    public void setRows(DataSet dataSet, int size) {
        rows = Lists.newArrayListWithExpectedSize(size);
        for (Row row : dataSet) {
            if (rows.size() >= size) {
                break;
            }
            rows.add(row);
        }
    }
}
