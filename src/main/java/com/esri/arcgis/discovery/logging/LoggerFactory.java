package com.esri.arcgis.discovery.logging;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.SimpleFormatter;

public class LoggerFactory {
    private static final Map<String, Logger> loggers = new HashMap<String, Logger>();

    public static Logger getAdminLogger(String logDir, String etcDir, String statsDir) {
        return getLogger("admin", logDir);
    }

    public static Logger getServerLogger(String logDir, String etcDir, String statsDir) {
        return getLogger("server", logDir);
    }

    private static synchronized Logger getLogger(String name, String logDir) {
        Logger logger = loggers.get(name);
        if (logger == null) {
            java.util.logging.Logger julLogger = java.util.logging.Logger.getLogger("arcgis." + name);
            julLogger.setUseParentHandlers(false);
            try {
                new File(logDir).mkdirs();
                FileHandler handler = new FileHandler(new File(logDir, name + ".log").getPath(), true);
                handler.setFormatter(new SimpleFormatter());
                julLogger.addHandler(handler);
            } catch (IOException e) {
                julLogger.setUseParentHandlers(true);
            }
            logger = new Logger(julLogger);
            loggers.put(name, logger);
        }
        return logger;
    }
}
