/*
 * Serializable output row of a salary-standard item query, holding the item's id, number and name
 * plus a country, a description, a creating organisation and a fixed-item value. It is a plain
 * bean with no logic, and three of its fields are typed only as Object.
 */
package kd.tsc.tspr.common.dto.response.hsbs;

import java.io.Serializable;

/**
 * 查询定调薪项目-出参
 */
public class QuerySalaryInfoRespVal implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Typed as Object, like country and createOrg, so a reader must know the runtime type before
     * casting, and a wrong cast throws ClassCastException; serializing fails if any of the three
     * holds a non-serializable value.
     */
    private Object salaryStdItemId;

    private String salaryStdItemNumber;

    private String salaryStdItemName;

    private Object country;

    private String description;

    private Object createOrg;

    /**
     * Kept as a String, not a boolean, and nothing here restricts its values.
     */
    private String fixedItem;

    public Object getSalaryStdItemId() {
        return salaryStdItemId;
    }

    public void setSalaryStdItemId(Object salaryStdItemId) {
        this.salaryStdItemId = salaryStdItemId;
    }

    public String getSalaryStdItemNumber() {
        return salaryStdItemNumber;
    }

    public void setSalaryStdItemNumber(String salaryStdItemNumber) {
        this.salaryStdItemNumber = salaryStdItemNumber;
    }

    public String getSalaryStdItemName() {
        return salaryStdItemName;
    }

    public void setSalaryStdItemName(String salaryStdItemName) {
        this.salaryStdItemName = salaryStdItemName;
    }

    public Object getCountry() {
        return country;
    }

    public void setCountry(Object country) {
        this.country = country;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Object getCreateOrg() {
        return createOrg;
    }

    public void setCreateOrg(Object createOrg) {
        this.createOrg = createOrg;
    }

    public String getFixedItem() {
        return fixedItem;
    }

    public void setFixedItem(String fixedItem) {
        this.fixedItem = fixedItem;
    }
}
