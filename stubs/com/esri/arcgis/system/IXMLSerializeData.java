// Stands in for ArcObjects' IXMLSerializeData: the named values of a message.
package com.esri.arcgis.system;

public interface IXMLSerializeData {
    int find(String name);

    String getString(int index);

    void addString(String name, String value);

    void addBoolean(String name, boolean value);

    void addObject(String name, Object value);
}
