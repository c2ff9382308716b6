/*
 * Hands each submitted task to one shared cached pool of daemon threads, all named
 * KaasJobExecutor; being a singleton, every injected user submits into that same pool.
 */
package com.solraria.kaas.library.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Thread pool the use cases subscribe on.
 */
@Singleton
public class JobExecutor implements Executor {
    /**
     * Daemon threads do not keep the JVM running, and the cached pool makes threads on demand and
     * reuses idle ones.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "KaasJobExecutor");
        thread.setDaemon(true);
        return thread;
    });

    @Inject
    public JobExecutor() {
    }

    @Override
    public void execute(Runnable command) {
        threadPool.execute(command);
    }
}
