/*
 * Serializable request naming an offer and the salary item ids whose amounts are wanted. The list
 * is stored as passed and may be null.
 */
package kd.tsc.tspr.common.dto.request.hsbs;

import java.io.Serializable;
import java.util.List;

/**
 * 查询薪酬金额-入参
 */
public class QuerySalaryAmountReqDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long offerId;

    private List<Long> salaryIdList;

    public Long getOfferId() {
        return offerId;
    }

    public void setOfferId(Long offerId) {
        this.offerId = offerId;
    }

    public List<Long> getSalaryIdList() {
        return salaryIdList;
    }

    public void setSalaryIdList(List<Long> salaryIdList) {
        this.salaryIdList = salaryIdList;
    }
}
