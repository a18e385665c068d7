// Stands in for ArcObjects' IDocumentVersion.
package com.esri.arcgis.system;

public interface IDocumentVersion {
    void setDocumentVersion(int version);
}
