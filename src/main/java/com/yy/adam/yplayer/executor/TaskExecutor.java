/*
 * Runs Runnables on one cached thread pool shared through the singleton. The pool reuses idle
 * threads and creates new ones on demand; a null runnable is ignored.
 */
package com.yy.adam.yplayer.executor;

import android.support.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskExecutor {

    public static final TaskExecutor instance = new TaskExecutor();

    private static final ExecutorService pool = Executors.newCachedThreadPool();

    private TaskExecutor() {
    }

    /**
     * execute given runnable in the executor.
     */
    public final void execute(@Nullable Runnable r) {
        if (r != null) {
            pool.submit(r);
        }
    }
}
