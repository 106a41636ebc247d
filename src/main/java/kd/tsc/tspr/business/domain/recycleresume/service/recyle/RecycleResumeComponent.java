/*
 * Collects resumes from configured mailboxes and records each run as a task. recycleResume keeps
 * only master mail configurations. For each one it builds a task, fetches its mails, and submits
 * one RecycleResumeThread per mail to a shared pool along with the white-list handlers. Results
 * are read from the futures with a per-mail timeout and tallied into the task's counters. All
 * tasks and records are then saved in one batch, and a failure on one mailbox is logged without
 * stopping the others.
 */
package kd.tsc.tspr.business.domain.recycleresume.service.recyle;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.recycleresume.service.recyle.handler.RecycleResumeHandler;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.EmailInfoServiceHelper;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.MailInfoService;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.domain.UniversalMail;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.RecycleTaskServiceHelper;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain.RecycleResumeRecord;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain.RecycleTaskInfo;

public class RecycleResumeComponent {

    private static final Log logger = LogFactory.getLog(RecycleResumeComponent.class);

    /**
     * Milliseconds to wait on each future. Futures are waited on one after another, so n slow
     * mails can block for up to n times this.
     */
    private static final Integer MAX_WAIT_TIME = 12000;

    /**
     * Static cached pool shared by every instance and every run.
     */
    private static final ThreadPool THREAD_POOL =
            ThreadPools.newCachedThreadPool("recycleResumeThreadPools");

    /**
     * Filled when the instance is built, so each getInstance call reads the channel white list
     * again.
     */
    private List<RecycleResumeHandler> handlerList =
            ChannelWhiteListService.getInstance().getHandlerList();

    private RecycleResumeComponent() {}

    public static RecycleResumeComponent getInstance() {
        return new RecycleResumeComponent();
    }

    public void recycleResume() {
        DynamicObject[] mailInfos = EmailInfoServiceHelper.getEmailInfo();

        logger.info("mailInfo dys sizs is: {}", mailInfos.length);

        List<RecycleTaskInfo> taskInfoList =
                Lists.newArrayListWithExpectedSize(mailInfos.length);
        List<RecycleResumeRecord> allRecordList =
                Lists.newArrayListWithExpectedSize(mailInfos.length);

        // Only records whose id equals their masterid are processed, giving one task per such
        // record.
        Arrays.stream(mailInfos).filter(mailInfo ->
                mailInfo.getLong("id") == mailInfo.getLong("masterid")).forEach(mailInfo -> {
            try {
                RecycleTaskInfo taskInfo = genTaskInfo(mailInfo);

                List<UniversalMail> recycleMailList = getRecycleUniversalMail(mailInfo, taskInfo);
                // A mailbox with no mails, or whose fetch failed, still gets its task saved,
                // without starting any threads.
                if (recycleMailList.size() == 0) {
                    taskInfoList.add(taskInfo);
                    return;
                }

                // Holds one count per mail and is handed to every thread; executeRecycle itself
                // waits on the futures, not on the latch.
                CountDownLatch latch = new CountDownLatch(recycleMailList.size());
                List<RecycleResumeRecord> recordList =
                        executeRecycle(recycleMailList, taskInfo, latch);
                taskInfoList.add(taskInfo);
                allRecordList.addAll(recordList);

                logger.info("RecycleResumeComponent.recycleResume taskInfoList size is {}",
                        taskInfoList.size());
                logger.info("RecycleResumeComponent.recycleResume allRecordList size is {}",
                        allRecordList.size());
            } catch (Exception exception) {
                logger.error("mail info execute recycle error!");
                logger.error(exception);
            }
        });

        // 保存数据 记录task
        try {
            logger.info("RecycleResumeComponent.recycleResume taskInfoList size is {}",
                    taskInfoList.size());
            logger.info("RecycleResumeComponent.recycleResume allRecordList size is {}",
                    allRecordList.size());
            // Error mail configurations are resolved from the task list first, then tasks and
            // records are saved together. A failure in either step is only logged.
            EmailInfoServiceHelper.resolveErrorMailInfo(taskInfoList);
            RecycleTaskServiceHelper.saveTask(taskInfoList, allRecordList);
        } catch (Exception exception) {
            logger.error("save record error!");
            logger.error(exception);
        }
    }

    /**
     * Recomputes each mailbox's rsmcount as its number of recycle records with status "1" and a
     * nonzero resume id.
     */
    private void recycleResumeCount() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_recyclerecord");

        QFilter rsmFilter = new QFilter("rsmid", "!=", 0L);
        QFilter statusFilter = new QFilter("recyclestatus", "=", "1");

        try (DataSet dataSet = serviceHelper.queryDataSet("tsrbd_recyclerecord",
                "rsmid, mailinfo, recyclestatus, id",
                new QFilter[] {rsmFilter, statusFilter});
                DataSet count = dataSet.groupBy(new String[] {"mailinfo"}).count("rsmcount").finish();) {

            List<Long> mailInfoList = Lists.newArrayListWithExpectedSize(16);
            Map<Long, Integer> resultMap = Maps.newHashMapWithExpectedSize(16);

            for (Row row : count) {
                Long mailInfoId = row.getLong("mailinfo.id");
                Integer rsmcount = row.getInteger("rsmcount");
                mailInfoList.add(mailInfoId);
                resultMap.put(mailInfoId, rsmcount);
            }
            count.close();

            HRBaseServiceHelper mailServerHelper = new HRBaseServiceHelper("tsrbd_cfgmail");
            QFilter idFiter = new QFilter("id", "in", mailInfoList);

            DynamicObject[] dys = mailServerHelper.query("id, rsmcount", new QFilter[] {idFiter});

            for (DynamicObject dyn : dys) {
                long id = dyn.getLong("id");
                // Every queried id came from resultMap, so a count is always found. For example,
                // three matching records for mailbox 7 set its rsmcount to 3.
                Integer rsmCount = resultMap.get(id);
                dyn.set("rsmcount", rsmCount);
            }
            // Writes all the counts back in a single save of the queried objects.
            mailServerHelper.save(dys);
        }
    }

    private List<UniversalMail> getRecycleUniversalMail(DynamicObject mailInfo, RecycleTaskInfo taskInfo) {
        List<UniversalMail> recyleEmail = null;
        // On a fetch error the task status is set to "-3" and an empty list is returned, so the
        // caller saves the task without starting threads.
        try {
            recyleEmail = MailInfoService.getInstance().getRecyleEmail(mailInfo, taskInfo);
        } catch (Exception e) {
            logger.error("get Mail Message error!");
            logger.error(e);
            taskInfo.setTaskStatus("-3");
        }

        return recyleEmail == null ? new ArrayList<>() : recyleEmail;
    }

    private List<RecycleResumeRecord> executeRecycle(List<UniversalMail> recyleEmail, RecycleTaskInfo taskInfo,
            CountDownLatch latch) {
        List<Future> futureList = Lists.newArrayListWithExpectedSize(recyleEmail.size());
        // All threads are submitted before any result is read, so the mails run in parallel.
        for (UniversalMail universalMail : recyleEmail) {
            RecycleResumeThread thread =
                    new RecycleResumeThread(universalMail, taskInfo, latch, handlerList);
            Future<RecycleResumeRecord> future = THREAD_POOL.submit(thread);
            futureList.add(future);
        }

        List<RecycleResumeRecord> recordList =
                Lists.newArrayListWithExpectedSize(recyleEmail.size());
        for (Future<RecycleResumeRecord> future : futureList) {
            try {
                RecycleResumeRecord recycleResumeRecord =
                        future.get(MAX_WAIT_TIME.intValue(), TimeUnit.MILLISECONDS);
                logger.info("future get value is : {}", recycleResumeRecord);
                recordList.add(recycleResumeRecord);
                // Status "1" counts as a success and "0" as a failure, and each also raises the
                // sum. Any other status keeps the record but leaves all three counters alone. For
                // example, statuses 1, 0, 1 give success 2, failed 1 and sum 3.
                if (HRStringUtils.equals(recycleResumeRecord.getRecycleStatus(), "1")) {
                    taskInfo.getSuccessCunt().incrementAndGet();
                    taskInfo.getSumCunt().incrementAndGet();
                } else if (HRStringUtils.equals(recycleResumeRecord.getRecycleStatus(), "0")) {
                    taskInfo.getFaildCunt().incrementAndGet();
                    taskInfo.getSumCunt().incrementAndGet();
                }
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                logger.error("RecycleResumeComponent.executeRecycle has something wrong!");
                logger.error(e);
            }
        }
        logger.info("recordList size is {}", recordList.size());
        return recordList;
    }

    /**
     * Creates a task with a generated id, the mailbox id and object, and the current time as its
     * start.
     */
    private RecycleTaskInfo genTaskInfo(DynamicObject mailInfo) {
        RecycleTaskInfo taskInfo = new RecycleTaskInfo();
        taskInfo.setTaskId(genTaskId());
        taskInfo.setMainInfoId(mailInfo.getLong("id"));
        taskInfo.setStartDate(new Date());
        taskInfo.setMailInfo(mailInfo);
        return taskInfo;
    }

    private Long genTaskId() {
        // The task id is drawn from the id sequence of tsrbd_recycletask.
        return ORM.create().genLongId("tsrbd_recycletask");
    }
}
