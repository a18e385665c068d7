// Stands in for ArcObjects' IXMLSerialize: an object that writes itself into a message.
package com.esri.arcgis.system;

public interface IXMLSerialize {
    void serialize(IXMLSerializeData data);
}
