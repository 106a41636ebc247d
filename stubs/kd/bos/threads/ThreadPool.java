package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/** Stand-in for the platform's thread pool: a real pool that carries the caller's request context and logs a task's failure. */
public class ThreadPool {

    private static final Log LOGGER = LogFactory.getLog(ThreadPool.class);

    private final ExecutorService executor;

    ThreadPool(ExecutorService executor) {
        this.executor = executor;
    }

    public void execute(Runnable task) {
        submit(() -> {
            task.run();
            return null;
        });
    }

    public <T> Future<T> submit(Callable<T> task) {
        RequestContext context = RequestContext.copy(RequestContext.get());
        Future<T> future = executor.submit(() -> {
            RequestContext.set(context);
            try {
                return task.call();
            } catch (Exception e) {
                LOGGER.error("thread pool task failed", e);
                throw e;
            }
        });
        ThreadPools.track(future);
        return future;
    }

    public void execute(Runnable task, RequestContext context) {
        execute(task);
    }

    public void close() {
        executor.shutdown();
    }
}
