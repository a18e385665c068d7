/*
 * Runs a batch of tasks on a pool sized to the batch, and returns their futures in task order once
 * all finish or the timeout passes.
 */
package com.esri.arcgis.discovery.admin.util;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class CallableUtil {
    // runs the tasks in parallel; those unfinished at the timeout are cancelled
    public static <T> List<Future<T>> execute(List<Callable<T>> tasks, int timeout, TimeUnit unit) throws InterruptedException {
        // One thread per task, so no task waits for a free thread. The list must not be empty,
        // because newFixedThreadPool rejects a size of 0 with IllegalArgumentException.
        ExecutorService executor = Executors.newFixedThreadPool(tasks.size());
        try {
            return executor.invokeAll(tasks, timeout, unit);
        } finally {
            // shutdownNow runs on every exit path and frees the pool's threads. A future cancelled
            // at the timeout throws CancellationException from get.
            executor.shutdownNow();
        }
    }
}
