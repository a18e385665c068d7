/*
 * Response subclass with no fields, for replies that carry nothing.
 */
package com.esri.arcgis.discovery.servicelib.impl;

import com.esri.arcgis.discovery.Response;

public class EmptyResponse extends Response {
}
