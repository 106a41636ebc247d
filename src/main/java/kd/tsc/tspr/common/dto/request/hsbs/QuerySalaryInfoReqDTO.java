/*
 * Serializable paging request with a start position and a page length. Both are plain ints that
 * read 0 until set, and no bounds are checked.
 */
package kd.tsc.tspr.common.dto.request.hsbs;

import java.io.Serializable;

/**
 * 查询定调薪项目-入参（分页）
 */
public class QuerySalaryInfoReqDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private int pageStart;

    private int pageLenth;

    public int getPageStart() {
        return pageStart;
    }

    public void setPageStart(int pageStart) {
        this.pageStart = pageStart;
    }

    public int getPageLenth() {
        return pageLenth;
    }

    public void setPageLenth(int pageLenth) {
        this.pageLenth = pageLenth;
    }
}
