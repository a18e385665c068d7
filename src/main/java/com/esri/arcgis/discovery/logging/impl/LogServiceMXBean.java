/*
 * Management interface with a single operation that applies a LogConfig and may fail with
 * AdminException.
 */
package com.esri.arcgis.discovery.logging.impl;

import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.logging.LogConfig;

public interface LogServiceMXBean {
    void configure(LogConfig config) throws AdminException;
}
