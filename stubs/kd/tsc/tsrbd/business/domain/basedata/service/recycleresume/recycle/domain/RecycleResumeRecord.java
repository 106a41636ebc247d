package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain;

/**
 * Stand-in for tsrbd's record of one recycled mail: status "1" recycled, "0" failed, "-1" not handled.
 */
public class RecycleResumeRecord {

    private Long taskInfoId;
    private String uid;
    private String recycleStatus;
    private Long mailInfo;
    private Long channelId;
    private String title;
    private String url;
    private Long rsmId;

    public Long getTaskInfoId() {
        return taskInfoId;
    }

    public void setTaskInfoId(Long taskInfoId) {
        this.taskInfoId = taskInfoId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRecycleStatus() {
        return recycleStatus;
    }

    public void setRecycleStatus(String recycleStatus) {
        this.recycleStatus = recycleStatus;
    }

    public Long getMailInfo() {
        return mailInfo;
    }

    public void setMailInfo(Long mailInfo) {
        this.mailInfo = mailInfo;
    }

    public Long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getRsmId() {
        return rsmId;
    }

    public void setRsmId(Long rsmId) {
        this.rsmId = rsmId;
    }
}
