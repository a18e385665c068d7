/*
 * Hands out one shared Logger per name ("admin" or "server"), each writing through a
 * java.util.logging logger named "arcgis.<name>" to <logDir>/<name>.log. The map is only touched
 * inside the synchronized getLogger, so concurrent first calls for a name build a single logger.
 */
package com.esri.arcgis.discovery.logging;

import com.esri.arcgis.discovery.statistics.StatConfig;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.SimpleFormatter;

public class LoggerFactory {
    private static final Map<String, Logger> loggers = new HashMap<String, Logger>();

    public static Logger getAdminLogger(String logDir, String etcDir, String statsDir) {
        return getLogger("admin", logDir, statsDir);
    }

    public static Logger getServerLogger(String logDir, String etcDir, String statsDir) {
        return getLogger("server", logDir, statsDir);
    }

    /**
     * Builds the logger on the first call for a name. The folders passed on that call stay fixed,
     * and later calls get the cached logger whatever they pass.
     */
    private static synchronized Logger getLogger(String name, String logDir, String statsDir) {
        Logger logger = loggers.get(name);
        if (logger == null) {
            java.util.logging.Logger julLogger = java.util.logging.Logger.getLogger("arcgis." + name);
            // Turned off so records go only to this logger's file and not also to the parent
            // loggers' handlers.
            julLogger.setUseParentHandlers(false);
            try {
                new File(logDir).mkdirs();
                // Append mode extends an existing log instead of overwriting it.
                FileHandler handler = new FileHandler(new File(logDir, name + ".log").getPath(), true);
                handler.setFormatter(new SimpleFormatter());
                julLogger.addHandler(handler);
            } catch (IOException e) {
                // If the folder or file can't be opened, records fall back to the parent handlers
                // instead of having no handler at all.
                julLogger.setUseParentHandlers(true);
            }
            // Statistics default to statsDir, sampled every minute.
            logger = new Logger(julLogger, new LogConfig(StatConfig.defaultStatConfig(statsDir)));
            loggers.put(name, logger);
        }
        return logger;
    }
}
