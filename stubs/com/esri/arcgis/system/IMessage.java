// Stands in for ArcObjects' IMessage.
package com.esri.arcgis.system;

public interface IMessage {
    String getName();

    void setName(String name);

    String getNamespaceURI();

    void setNamespaceURI(String namespaceURI);

    IXMLSerializeData getParameters();

    void readXML(IStream stream) throws Exception;

    void writeXML(IStream stream) throws Exception;
}
