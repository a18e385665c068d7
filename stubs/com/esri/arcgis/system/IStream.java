// Stands in for ArcObjects' IStream.
package com.esri.arcgis.system;

public interface IStream {
}
