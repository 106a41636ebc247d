package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for tsrbs' mail resume to analyse: the uploaded file, the mail and what its title and
 * attachment name tell (position, city, name); the resume service answers an error code ("100" = ok)
 * and the ids of the resumes made.
 */
public class MailRsmAnalysis implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private String id;
    private Long emailId;
    private String emailTitle;
    private String titleCity;
    private String titlePosition;
    private String attachCity;
    private String attachName;
    private String attachPosition;
    private Long recruchnlnmId;
    private String errorCode;
    private List<Long> rmsIdList;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getEmailId() {
        return emailId;
    }

    public void setEmailId(Long emailId) {
        this.emailId = emailId;
    }

    public String getEmailTitle() {
        return emailTitle;
    }

    public void setEmailTitle(String emailTitle) {
        this.emailTitle = emailTitle;
    }

    public String getTitleCity() {
        return titleCity;
    }

    public void setTitleCity(String titleCity) {
        this.titleCity = titleCity;
    }

    public String getTitlePosition() {
        return titlePosition;
    }

    public void setTitlePosition(String titlePosition) {
        this.titlePosition = titlePosition;
    }

    public String getAttachCity() {
        return attachCity;
    }

    public void setAttachCity(String attachCity) {
        this.attachCity = attachCity;
    }

    public void setAttachName(String attachName) {
        this.attachName = attachName;
    }

    public String getAttachPosition() {
        return attachPosition;
    }

    public void setAttachPosition(String attachPosition) {
        this.attachPosition = attachPosition;
    }

    public Long getRecruchnlnmId() {
        return recruchnlnmId;
    }

    public void setRecruchnlnmId(Long recruchnlnmId) {
        this.recruchnlnmId = recruchnlnmId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public List<Long> getRmsIdList() {
        return rmsIdList;
    }

    public void setRmsIdList(List<Long> rmsIdList) {
        this.rmsIdList = rmsIdList;
    }
}
