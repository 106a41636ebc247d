package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for tsrbd's resume recycling task of one mailbox: ids, start, status ("-3": mails could not
 * be fetched) and the counts of recycled, failed and handled mails.
 */
public class RecycleTaskInfo {

    private Long taskId;
    private Long mainInfoId;
    private Date startDate;
    private DynamicObject mailInfo;
    private String taskStatus;
    private final AtomicInteger successCunt = new AtomicInteger();
    private final AtomicInteger faildCunt = new AtomicInteger();
    private final AtomicInteger sumCunt = new AtomicInteger();

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Long getMainInfoId() {
        return mainInfoId;
    }

    public void setMainInfoId(Long mainInfoId) {
        this.mainInfoId = mainInfoId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setMailInfo(DynamicObject mailInfo) {
        this.mailInfo = mailInfo;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public AtomicInteger getSuccessCunt() {
        return successCunt;
    }

    public AtomicInteger getFaildCunt() {
        return faildCunt;
    }

    public AtomicInteger getSumCunt() {
        return sumCunt;
    }
}
