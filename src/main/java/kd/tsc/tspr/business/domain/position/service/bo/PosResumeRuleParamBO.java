/*
 * Mutable bean that carries a position's id, code, name, cities and mailbox flag as input to
 * default resume allocation rules. Every field starts null and is read and written only through
 * its paired getter and setter.
 */
package kd.tsc.tspr.business.domain.position.service.bo;

import java.util.Optional;

/**
 * 职位默认简历分配规则参数
 */
public class PosResumeRuleParamBO {

    /**
     * 职位ID
     */
    private Long positionId;

    /**
     * 职位编码
     */
    private String positionCode;

    /**
     * 职位名称
     */
    private String positionName;

    /**
     * 职位城市，多个以、分隔
     */
    private Optional<String> positionCity;

    /**
     * 是否有投递邮箱
     */
    private Boolean hasEmail;

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    public String getPositionCode() {
        return positionCode;
    }

    public void setPositionCode(String positionCode) {
        this.positionCode = positionCode;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    /**
     * Returns the stored Optional itself, which stays null until setPositionCity is called, so
     * callers cannot assume a non-null Optional.
     */
    public Optional<String> getPositionCity() {
        return positionCity;
    }

    public void setPositionCity(Optional<String> positionCity) {
        this.positionCity = positionCity;
    }

    public Boolean getHasEmail() {
        return hasEmail;
    }

    public void setHasEmail(Boolean hasEmail) {
        this.hasEmail = hasEmail;
    }
}
