// Stands in for J-Integra's AutomationException, the error of an ArcObjects call.
package com.esri.arcgis.interop;

import java.io.IOException;

public class AutomationException extends IOException {
    private final long code;

    public AutomationException(long code, String message) {
        super(message);
        this.code = code;
    }

    public long getCode() {
        return this.code;
    }
}
