/*
 * Holds two static executors: a shared pool for general tasks and a single thread for tasks that
 * should not pile up.
 */
package io.bluemoon.helper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager
{
    /**
     * The queue is unbounded, so ThreadPoolExecutor never starts threads beyond the seven core
     * ones, and extra tasks wait in the queue.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(7, 10, 60 * 1000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    private static ThreadPoolExecutor executor_single = new ThreadPoolExecutor( 1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    public static void submit(Runnable task)
    {
        executor.submit(task);
    }

    public static void submit_onlyOne(Runnable task)
    {
        // Only waiting tasks count: a task is accepted while another is running, but it is dropped
        // without notice once one is already queued.
        if(executor_single.getQueue() == null || executor_single.getQueue().size() <= 0)
            executor_single.submit(task);
    }
}
