// Stands in for ArcObjects' IMemoryBlobStream2.
package com.esri.arcgis.system;

public interface IMemoryBlobStream2 {
    void importFromMemory(byte[] memory, int size);

    void getMemory(byte[] memory, int[] size);

    int getSize();
}
