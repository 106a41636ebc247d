/*
 * Serializable result entry holding one salary standard item id and its amount as a String. The
 * text form lets a masked value stand in for the number, so check for the mask before parsing.
 */
package kd.tsc.tspr.common.dto.response.hsbs;

import java.io.Serializable;

/**
 * 查询薪酬金额-出参
 */
public class QuerySalaryAmountRespVal implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long salaryStdItemId;

    /**
     * 金额（无权限时为***）
     */
    private String currency;

    public Long getSalaryStdItemId() {
        return salaryStdItemId;
    }

    public void setSalaryStdItemId(Long salaryStdItemId) {
        this.salaryStdItemId = salaryStdItemId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
