/*
 * Scheduled task entry whose execute method is empty, so running it reads no context or parameters
 * and changes no data.
 */
package kd.tsc.tspr.business.domain.task.service;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RsmUpdateTask extends AbstractTask {

    private static final Logger log = LoggerFactory.getLogger(RsmUpdateTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
    }

}
