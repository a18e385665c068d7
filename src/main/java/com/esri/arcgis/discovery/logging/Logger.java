/*
 * Wraps a java.util.logging logger and prefixes each message with the calling thread's request ID,
 * if one was set. LoggerFactory builds the instances. setRequestID is static, so one call tags the
 * messages of every Logger on that thread until the ID is set again.
 */
package com.esri.arcgis.discovery.logging;

public class Logger {
    /**
     * Static and per thread, so threads never see each other's IDs. After setRequestID("r42"), a
     * message "started" is logged as "[r42] started", and setting null drops the prefix.
     */
    private static final ThreadLocal<String> requestID = new ThreadLocal<String>();
    private final java.util.logging.Logger logger;
    private final LogConfig config;

    Logger(java.util.logging.Logger logger, LogConfig config) {
        this.logger = logger;
        this.config = config;
    }

    public LogConfig getConfig() {
        return config;
    }

    public static void setRequestID(String id) {
        requestID.set(id);
    }

    public void debug(String message) {
        logger.fine(withRequestID(message));
    }

    public void debug(Throwable t) {
        logger.log(java.util.logging.Level.FINE, withRequestID(String.valueOf(t)), t);
    }

    public void log(Level level, LogCode code, String... params) {
        // With no params the code's plain message is logged; otherwise the params go to
        // code.params and the message is taken from its result.
        logger.log(level.julLevel, withRequestID(params.length == 0 ? code.message() : code.params((Object[]) params).message()));
    }

    public void log(Level level, LogCode code, Throwable t) {
        logger.log(level.julLevel, withRequestID(code.message()), t);
    }

    private static String withRequestID(String message) {
        String id = requestID.get();
        return id == null ? message : "[" + id + "] " + message;
    }
}
