/*
 * Tracks, for each thread, the id of the asynchronous job that thread is running; a thread with no
 * id set counts as synchronous.
 */
package com.esri.arcgis.discovery.admin.system;

public class AsyncJobsManager {
    /**
     * A ThreadLocal value outlives a task on a pooled thread, so an id stays on that thread until
     * it is set back to null.
     */
    private static final ThreadLocal<String> asyncJobId = new ThreadLocal<String>();

    // null ends the current thread's asynchronous job
    public static void setAsyncJobId(String jobId) {
        asyncJobId.set(jobId);
    }

    public static boolean isJobAsync() {
        return asyncJobId.get() != null;
    }

    public static String getAsyncJobId() {
        return asyncJobId.get();
    }
}
