/*
 * Wraps an optional statistics config for logging and converts it to and from JSON under the key
 * "statisticsConfig". fromJSON leaves the config null when that key is absent, and toJSON passes
 * null as the value when the config is null.
 */
package com.esri.arcgis.discovery.logging;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.statistics.StatConfig;

public class LogConfig {
    private static final String STATISTICS_CONFIG = "statisticsConfig";
    private StatConfig statConfig;

    public LogConfig(StatConfig statConfig) {
        this.statConfig = statConfig;
    }

    public StatConfig getStatConfig() {
        return statConfig;
    }

    public void setStatConfig(StatConfig statConfig) {
        this.statConfig = statConfig;
    }

    public JSONObject toJSON() {
        return new JSONObject().put(STATISTICS_CONFIG, statConfig == null ? null : statConfig.toJSON());
    }

    public static LogConfig fromJSON(JSONObject json) {
        return new LogConfig(json.has(STATISTICS_CONFIG) ? StatConfig.fromJSON(json.getJSONObject(STATISTICS_CONFIG)) : null);
    }
}
