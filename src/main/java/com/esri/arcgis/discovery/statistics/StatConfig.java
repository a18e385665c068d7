/*
 * An immutable pair of statistics folder and sampling interval. JSON conversion uses the keys
 * "statisticsDir" and "samplingInterval" on both sides, so toJSON output reads back through
 * fromJSON. LoggerFactory builds each logger's config with defaultStatConfig.
 */
package com.esri.arcgis.discovery.statistics;

import com.esri.arcgis.discovery.json.JSONObject;

public class StatConfig {
    private static final String STATISTICS_DIR = "statisticsDir";
    private static final String SAMPLING_INTERVAL = "samplingInterval";
    private final String statisticsDir;
    private final int samplingInterval;

    // samplingInterval in minutes
    public StatConfig(String statisticsDir, int samplingInterval) {
        this.statisticsDir = statisticsDir;
        this.samplingInterval = samplingInterval;
    }

    public static StatConfig defaultStatConfig(String statsDir) {
        // The default samples once a minute.
        return new StatConfig(statsDir, 1);
    }

    public String getStatisticsDir() {
        return statisticsDir;
    }

    public int getSamplingInterval() {
        return samplingInterval;
    }

    public JSONObject toJSON() {
        return new JSONObject().put(STATISTICS_DIR, statisticsDir).put(SAMPLING_INTERVAL, samplingInterval);
    }

    public static StatConfig fromJSON(JSONObject json) {
        return new StatConfig(json.getString(STATISTICS_DIR), json.optInt(SAMPLING_INTERVAL));
    }
}
