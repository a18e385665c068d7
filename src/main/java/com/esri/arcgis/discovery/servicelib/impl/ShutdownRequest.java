/*
 * Request subclass with no fields; its type alone is the message.
 */
package com.esri.arcgis.discovery.servicelib.impl;

import com.esri.arcgis.discovery.Request;

public class ShutdownRequest extends Request {
}
