/*
 * The two isolation levels a Service holds; new services start at HIGH.
 */
package com.esri.arcgis.discovery.admin.services;

public enum IsolationLevel {
    HIGH, LOW
}
