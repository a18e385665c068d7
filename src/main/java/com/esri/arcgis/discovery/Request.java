/*
 * Empty base type that lets binary and SOAP requests be passed as one type.
 */
package com.esri.arcgis.discovery;

public abstract class Request {
}
