// Stands in for ArcObjects' IXMLStream.
package com.esri.arcgis.system;

public interface IXMLStream {
    void loadFromString(String xml);

    String saveToString();
}
