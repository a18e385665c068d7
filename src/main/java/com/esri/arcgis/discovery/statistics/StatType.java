/*
 * Kinds of statistics. StatisticsStore uses each lowercased name as a file suffix, e.g.
 * ".usage_stat".
 */
package com.esri.arcgis.discovery.statistics;

public enum StatType {
    USAGE_STAT,
    INSTANCE_STAT,
    LIFECYCLE_STAT
}
