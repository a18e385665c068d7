/*
 * Privileges a principal can be granted; ACCESS is the only one.
 */
package com.esri.arcgis.discovery.admin.security;

public enum Privilege {
    ACCESS
}
