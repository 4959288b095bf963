/*
 * Builds one executor and an RxJava Scheduler on top of it when the class loads; both are handed
 * out through the singleton's getters, so every user shares the same threads.
 */
package com.galmetra.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * One thread pool for OkHttp's dispatcher, RxJava work and RunUtils: threads are made as needed
 * and end after 60 s idle.
 */
public class ThreadPoolExecutorInstance {
    private static final ThreadPoolExecutorInstance instance = new ThreadPoolExecutorInstance();
    /**
     * Core size 0 with a SynchronousQueue means a task is never queued: it goes to an idle thread
     * or to a new one, so the thread count grows with the number of concurrent tasks, up to
     * Integer.MAX_VALUE.
     */
    private final ExecutorService executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS, new SynchronousQueue<>(), runnable -> {
        Thread thread = new Thread(runnable, "app-pool");
        // Daemon threads do not keep the JVM running on their own.
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Work scheduled on this Scheduler runs on the same pool's threads.
     */
    private final Scheduler scheduler = Schedulers.from(executorService);

    public static ThreadPoolExecutorInstance getInstance() {
        return instance;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }
}
