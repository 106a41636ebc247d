package kd.bos.threads;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Stand-in for the platform's thread pools: real daemon pools; {@link #awaitAll()} waits for all work handed in. */
public class ThreadPools {

    private static final List<Future<?>> PENDING = new ArrayList<>();

    public static ThreadPool newCachedThreadPool(String name) {
        return pool(name);
    }

    public static ThreadPool newCachedThreadPool(String name, String app) {
        return pool(name);
    }

    public static ThreadPool newCachedThreadPool(String name, int core, int max) {
        return pool(name);
    }

    public static ThreadPool newCachedThreadPool(String name, int core, int max, String app) {
        return pool(name);
    }

    /**
     * The size argument is ignored: this stub hands out the same unbounded cached pool as the
     * other factories, so the number of threads is not held to size as in a fixed pool.
     */
    public static ThreadPool newFixedThreadPool(String name, int size) {
        return pool(name);
    }

    private static ThreadPool pool(String name) {
        return new ThreadPool(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        }));
    }

    static synchronized void track(Future<?> future) {
        PENDING.add(future);
    }

    /** Waits until every task handed to any pool so far has ended. */
    public static void awaitAll() {
        while (true) {
            List<Future<?>> pending;
            synchronized (ThreadPools.class) {
                pending = new ArrayList<>(PENDING);
                PENDING.clear();
            }
            if (pending.isEmpty()) {
                return;
            }
            for (Future<?> future : pending) {
                try {
                    future.get();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                } catch (ExecutionException e) {
                    // the task logged its own failure
                }
            }
        }
    }
}
