/*
 * Scheduled job entry point that logs a start time, runs the shared RecycleResumeComponent
 * instance's recycleResume, and logs an end time; the request context and parameter map it
 * receives are not read.
 */
package kd.tsc.tspr.business.domain.recycleresume.service.task;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.tsc.tspr.business.domain.recycleresume.service.recyle.RecycleResumeComponent;

public class RecycleResumeTask extends AbstractTask {

    private static final Log logger = LogFactory.getLog(RecycleResumeTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        logger.info("RecycleResumeTask: begin recycle task {}", new Date());
        // 开始回收简历
        RecycleResumeComponent.getInstance().recycleResume();

        // Reached only when recycleResume returns normally, so a missing end entry in the log
        // marks a run that threw.
        logger.info("RecycleResumeTask: recycle task over {}", new Date());


    }
}
