// Stands in for ArcObjects' IPersistStream.
package com.esri.arcgis.system;

public interface IPersistStream {
    void load(IStream stream) throws Exception;

    void save(IStream stream, int clearDirty) throws Exception;
}
