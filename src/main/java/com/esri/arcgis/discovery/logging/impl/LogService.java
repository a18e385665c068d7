/*
 * Saves a LogConfig as JSON text in logsettings.json under the etc folder given to
 * getLogServiceMXBean. That method creates a new instance on every call, and instances share
 * nothing but that file.
 */
package com.esri.arcgis.discovery.logging.impl;

import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.logging.LogConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

// this machine's log service: keeps the log settings applied here in the etc folder
public class LogService implements LogServiceMXBean {
    private static final String SETTINGS_FILE = "logsettings.json";
    private final File settings;

    private LogService(String etcDir) {
        this.settings = new File(etcDir, SETTINGS_FILE);
    }

    public static LogServiceMXBean getLogServiceMXBean(String etcDir) {
        return new LogService(etcDir);
    }

    @Override
    public void configure(LogConfig config) throws AdminException {
        try {
            // Creates the etc folder first if needed. Each configure call replaces the whole file,
            // and any IOException reaches callers as an AdminException.
            settings.getParentFile().mkdirs();
            Files.writeString(settings.toPath(), config.toJSON().toString());
        } catch (IOException e) {
            throw new AdminException(e);
        }
    }
}
