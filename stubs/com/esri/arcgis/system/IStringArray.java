// Stands in for ArcObjects' IStringArray.
package com.esri.arcgis.system;

public interface IStringArray {
    void add(String value);
}
