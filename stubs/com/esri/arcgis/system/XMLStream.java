// Stands in for ArcObjects' XMLStream: a stream of XML text.
package com.esri.arcgis.system;

public class XMLStream implements IXMLStream, IStream {
    private String xml;

    public void loadFromString(String xml) {
        this.xml = xml;
    }

    public String saveToString() {
        return this.xml;
    }
}
