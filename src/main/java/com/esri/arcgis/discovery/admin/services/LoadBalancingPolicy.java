/*
 * The two load-balancing policies a Service holds; new services start at ROUND_ROBIN.
 */
package com.esri.arcgis.discovery.admin.services;

public enum LoadBalancingPolicy {
    ROUND_ROBIN, FAIL_OVER
}
