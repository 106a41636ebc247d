/*
 * Seeds the store with two appfiles and a resume-filter task, then drives the module the way its
 * host would and prints the stored state before and after. main first runs any scheduled tasks
 * named in args, then seeds the data and prints. Next it publishes a terminate-induction message
 * for the to-be-employed appfile, runs ResumeFilterTask, locks the in-process appfile and prints
 * again. print re-reads each record from Store by primary key, so it shows what the consumer and
 * the tasks wrote rather than the objects held in main.
 */
package kd.tsc.tspr.example;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.store.Store;
import kd.tsc.tspr.business.domain.appfile.AppFileFlowLockHelper;
import kd.tsc.tspr.business.domain.offer.mq.model.InductionCommModel;
import kd.tsc.tspr.business.domain.offer.mq.model.StopInductionInfo;
import kd.tsc.tspr.business.domain.task.service.ResumeFilterTask;
import kd.tsc.tspr.common.constants.appfile.AppFileConstants;

/**
 * The host's part: puts appfiles and resume-filter tasks in the store, delivers an offer's "terminate
 * induction" message to the module's consumer through its queue, runs the resume-filter schedule, locks
 * an appfile, and prints what changed. Arguments name more scheduled tasks (class names) to run, as the
 * scheduler would, e.g. the mail resume recycling task.
 */
public class HostExample {

    public static void main(String[] args) throws ReflectiveOperationException {
        // Each argument must name a class with a public no-argument constructor that extends
        // AbstractTask; otherwise reflection throws, or the cast fails, before any data is seeded.
        for (String task : args) {
            ((AbstractTask) Class.forName(task).getDeclaredConstructor().newInstance()).execute(RequestContext.get(), new HashMap<>());
            System.out.println("ran scheduled task " + task);
        }
        DynamicObject hired = appFile("张三", 101L, AppFileConstants.APP_FILE_STATUS_TBEMP);
        DynamicObject filtered = appFile("李四", 102L, AppFileConstants.APP_FILE_STATUS_IN);
        // The creation time is set four days before now, in the system time zone, so the record is
        // already four days old when ResumeFilterTask runs.
        Date fourDaysAgo = Date.from(LocalDateTime.now().minusDays(4).atZone(ZoneId.systemDefault()).toInstant());
        DynamicObject task = new DynamicObject("tspr_resumefilter");
        task.set("appfile", filtered.getPkValue());
        task.set("createtime", fourDaysAgo);
        task.set("filterfeedbackstatus", "1");
        // The saved object replaces the local one, so its primary key is there for print to look
        // up.
        task = Store.save(task);
        print("before", hired, filtered, task);

        StopInductionInfo stop = new StopInductionInfo();
        stop.setAppfileId(hired.getLong("id"));
        stop.setEndIdcReasonStr("candidate declined");
        InductionCommModel message = new InductionCommModel();
        message.setMessageType(InductionCommModel.MessageType.TERMINATE_INDUCTION.getCode());
        message.setStopInductionInfo(stop);
        // The message carries only the id of the appfile saved with the to-be-employed status;
        // that appfile's filestatus is read back afterwards to show the effect.
        MQFactory.get().createSimplePublisher("tsc", "kd.tsc.tspr.offer_induction_queue").publish(message);
        System.out.println("offer message: " + MQFactory.get().getAcks());

        new ResumeFilterTask().execute(RequestContext.get(), new HashMap<>());
        // The lock is taken for the current request user and covers only the in-process appfile,
        // so only that one can show lock details in the second print.
        AppFileFlowLockHelper.lockAppFiles(Collections.singletonList(filtered.getLong("id")), RequestContext.get().getCurrUserId());
        print("after", hired, filtered, task);
    }

    private static DynamicObject appFile(String name, long stdRsmId, String fileStatus) {
        DynamicObject appFile = new DynamicObject("tspr_appfile");
        appFile.set("name", name);
        appFile.set("stdrsm", stdRsmId);
        appFile.set("filestatus", fileStatus);
        return Store.save(appFile);
    }

    private static void print(String when, DynamicObject hired, DynamicObject filtered, DynamicObject task) {
        // The lock is looked up by the candidate's stdrsm id, not by the appfile id; a null result
        // is printed as none.
        DynamicObject lock = AppFileFlowLockHelper.getFlowLockInfo(filtered.getLong("stdrsm.id"));
        System.out.printf("%s: appfile %s filestatus=%s; filter task feedback status=%s, appfile %s unanswered=%d; lock=%s%n", when,
                hired.getString("name"), Store.get("tspr_appfile", hired.getPkValue()).getString("filestatus"),
                Store.get("tspr_resumefilter", task.getPkValue()).getString("filterfeedbackstatus"), filtered.getString("name"),
                Store.get("tspr_appfile", filtered.getPkValue()).getInt("nofkfilterfknum"),
                lock == null ? "none" : "appfile " + lock.getString("appfile.name") + " locked until " + lock.getDate("autounlocktime"));
    }
}
