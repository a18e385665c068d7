// Stands in for ArcObjects' MemoryBlobStream: a stream of bytes in memory.
package com.esri.arcgis.system;

import java.util.Arrays;

public class MemoryBlobStream implements IMemoryBlobStream2, IDocumentVersion, IStream {
    private byte[] bytes = new byte[0];

    public void importFromMemory(byte[] memory, int size) {
        this.bytes = Arrays.copyOf(memory, size);
    }

    public void getMemory(byte[] memory, int[] size) {
        System.arraycopy(this.bytes, 0, memory, 0, this.bytes.length);
        size[0] = this.bytes.length;
    }

    public int getSize() {
        return this.bytes.length;
    }

    /**
     * Ignores the version, unlike ArcObjects, which persists in that version's format.
     */
    public void setDocumentVersion(int version) {
    }
}
