/*
 * Serializable request for setting a candidate's salary. It identifies the hire by recruitment
 * type, offer number and talent file id. It carries two lists: the amounts confirmed on the offer
 * and the salary items to fix. The nested OfferVal and SalaryVal classes are static and
 * serializable, which the outer class needs because its lists are serialized with it. Both lists
 * start null and are stored as passed.
 */
package kd.tsc.tspr.common.dto.request.hsbs;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 候选人定薪-入参
 */
public class CandidateSalaryReqDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String recruitmentType;

    private String offerNumber;

    private Long appFileId;

    /**
     * Offer上确认的薪酬项目金额
     */
    private List<OfferVal> offerValList;

    /**
     * 定薪的薪酬项目
     */
    private List<SalaryVal> salaryValList;

    /**
     * A String code here, unlike the primitive long recrutyp in OnboardReqDTO.
     */
    public String getRecruitmentType() {
        return recruitmentType;
    }

    public void setRecruitmentType(String recruitmentType) {
        this.recruitmentType = recruitmentType;
    }

    public String getOfferNumber() {
        return offerNumber;
    }

    public void setOfferNumber(String offerNumber) {
        this.offerNumber = offerNumber;
    }

    public Long getAppFileId() {
        return appFileId;
    }

    public void setAppFileId(Long appFileId) {
        this.appFileId = appFileId;
    }

    public List<OfferVal> getOfferValList() {
        return offerValList;
    }

    public void setOfferValList(List<OfferVal> offerValList) {
        this.offerValList = offerValList;
    }

    public List<SalaryVal> getSalaryValList() {
        return salaryValList;
    }

    public void setSalaryValList(List<SalaryVal> salaryValList) {
        this.salaryValList = salaryValList;
    }

    /**
     * One offer line: a salary standard item id with the amount confirmed for it.
     */
    public static class OfferVal implements Serializable {

        private static final long serialVersionUID = 1L;

        private Long salaryStdItemOfferId;

        private BigDecimal confirmedAmountOffer;

        public Long getSalaryStdItemOfferId() {
            return salaryStdItemOfferId;
        }

        public void setSalaryStdItemOfferId(Long salaryStdItemOfferId) {
            this.salaryStdItemOfferId = salaryStdItemOfferId;
        }

        /**
         * BigDecimal keeps decimal money values exact; compare with compareTo, since equals also
         * checks scale, so 100.0 and 100.00 are not equal.
         */
        public BigDecimal getConfirmedAmountOffer() {
            return confirmedAmountOffer;
        }

        public void setConfirmedAmountOffer(BigDecimal confirmedAmountOffer) {
            this.confirmedAmountOffer = confirmedAmountOffer;
        }
    }

    /**
     * One salary line to fix: item, currency and frequency ids, a send flag, a remark and an
     * amount.
     */
    public static class SalaryVal implements Serializable {

        private static final long serialVersionUID = 1L;

        private Long salaryStdItemId;

        private Long currencyentId;

        private Long frequencyId;

        private Boolean isSend;

        private String remark;

        private BigDecimal amount;

        public Long getSalaryStdItemId() {
            return salaryStdItemId;
        }

        public void setSalaryStdItemId(Long salaryStdItemId) {
            this.salaryStdItemId = salaryStdItemId;
        }

        public Long getCurrencyentId() {
            return currencyentId;
        }

        public void setCurrencyentId(Long currencyentId) {
            this.currencyentId = currencyentId;
        }

        public Long getFrequencyId() {
            return frequencyId;
        }

        public void setFrequencyId(Long frequencyId) {
            this.frequencyId = frequencyId;
        }

        /**
         * A boxed flag that may be null, so check it before unboxing to boolean.
         */
        public Boolean getIsSend() {
            return isSend;
        }

        public void setIsSend(Boolean isSend) {
            this.isSend = isSend;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        /**
         * Same comparison rule as the offer amount: use compareTo rather than equals for
         * BigDecimal values.
         */
        public BigDecimal getAmount() {
            return amount;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }
    }
}
