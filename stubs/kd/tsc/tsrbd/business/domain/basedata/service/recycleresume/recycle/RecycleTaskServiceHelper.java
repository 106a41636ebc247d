package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Store;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain.RecycleResumeRecord;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain.RecycleTaskInfo;

/**
 * Stand-in for tsrbd's recycling task service: keeps each task as a {@code tsrbd_recycletask} row (mailinfo,
 * startdate, enddate, taskstatus, successcount, faildcount, sumcount) and each mail's record as a
 * {@code tsrbd_recyclerecord} row (taskinfo, uid, recyclestatus, mailinfo, channel, title, url, rsmid).
 */
public class RecycleTaskServiceHelper {

    private RecycleTaskServiceHelper() {
    }

    public static void saveTask(List<RecycleTaskInfo> taskInfos, List<RecycleResumeRecord> records) {
        for (RecycleTaskInfo taskInfo : taskInfos) {
            DynamicObject task = new DynamicObject("tsrbd_recycletask");
            task.set("id", taskInfo.getTaskId());
            task.set("mailinfo", taskInfo.getMainInfoId());
            task.set("startdate", taskInfo.getStartDate());
            task.set("enddate", new Date());
            task.set("taskstatus", taskInfo.getTaskStatus() == null ? "1" : taskInfo.getTaskStatus());
            task.set("successcount", taskInfo.getSuccessCunt().get());
            task.set("faildcount", taskInfo.getFaildCunt().get());
            task.set("sumcount", taskInfo.getSumCunt().get());
            Store.save(task);
        }
        for (RecycleResumeRecord record : records) {
            DynamicObject row = new DynamicObject("tsrbd_recyclerecord");
            row.set("taskinfo", record.getTaskInfoId());
            row.set("uid", record.getUid());
            row.set("recyclestatus", record.getRecycleStatus());
            row.set("mailinfo", record.getMailInfo());
            row.set("channel", record.getChannelId());
            row.set("title", record.getTitle());
            row.set("url", record.getUrl());
            row.set("rsmid", record.getRsmId());
            Store.save(row);
        }
    }
}
