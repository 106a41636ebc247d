/*
 * Runs one mail through the resume-recycling handlers as an executor task and returns a
 * RecycleResumeRecord holding the mail's task, uid and outcome. Every handler whose support check
 * accepts the mail title handles it in turn, filling in the record's channel, url, resume id and
 * status. The shared CountDownLatch is counted down once per call, on success or failure, so a
 * caller waiting on a batch of mails is released.
 */
package kd.tsc.tspr.business.domain.recycleresume.service.recyle;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tspr.business.domain.recycleresume.service.recyle.handler.RecycleResumeHandler;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.domain.UniversalMail;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain.RecycleResumeRecord;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain.RecycleTaskInfo;

public class RecycleResumeThread implements Callable<RecycleResumeRecord> {
    private static final Log logger=LogFactory.getLog(RecycleResumeThread.class);
    private UniversalMail universalMail;
    private RecycleTaskInfo taskInfo;
    private CountDownLatch latch;
    private List<RecycleResumeHandler> handlerList;
    public RecycleResumeThread(UniversalMail universalMail, RecycleTaskInfo taskInfo, CountDownLatch latch, List<RecycleResumeHandler> handlerList) {
        this.universalMail = universalMail;
        this.taskInfo = taskInfo;
        this.latch=latch;
        this.handlerList=handlerList;
    }

    @Override
    public RecycleResumeRecord call() throws Exception {
        RecycleResumeRecord recycleResumeRecord=new RecycleResumeRecord();
        recycleResumeRecord.setTaskInfoId(taskInfo.getTaskId());
        recycleResumeRecord.setUid(universalMail.getUid());
        // "-1" stays as the status when no handler accepts the title, because a handler that runs
        // overwrites it through resolveResume.
        recycleResumeRecord.setRecycleStatus("-1");
        recycleResumeRecord.setMailInfo(taskInfo.getMainInfoId());

        logger.info("RecycleResumeThread.call:universal mail is {}",universalMail.getTitle());

        try {
            for (RecycleResumeHandler recycleResumeHandler : handlerList) {
                // Handlers keep per-mail parse results in instance fields, so holding the
                // handler's lock stops another thread's mail from overwriting them between parsing
                // and resolveResume.
                synchronized (recycleResumeHandler) {
                if (recycleResumeHandler.support(universalMail.getTitle())) {
                    recycleResumeHandler.handle(universalMail, recycleResumeRecord);
                }
                }
            }
        }catch (Exception e) {
            logger.error("{} parse error!",universalMail.getUid(),e);
            // A handler exception marks the record "0" and still returns it, so the caller gets a
            // record rather than an exception.
            recycleResumeRecord.setRecycleStatus("0");
            return recycleResumeRecord;
        }finally {
            logger.info("{} latch countDown", universalMail.getTitle());
            latch.countDown();
        }
        return recycleResumeRecord;
    }
}
