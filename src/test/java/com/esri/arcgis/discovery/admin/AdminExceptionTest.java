/*
 * Checks three things: the message is the code's template formatted with its parameters, the HTTP
 * code defaults to 500, and setHttpErrorCode returns the exception itself so that calls chain.
 */
package com.esri.arcgis.discovery.admin;

import static org.junit.Assert.assertEquals;

import com.esri.arcgis.discovery.logging.LogCode;
import org.junit.Test;

public class AdminExceptionTest {
    @Test
    public void takesTheCodesMessageAndTheStatusSet() {
        // LogCode is given as a lambda that supplies only the template; params fills the %s with
        // m1.
        LogCode code = () -> "Metric '%s' does not exist.";
        AdminException e = new AdminException(code.params("m1"));
        assertEquals("Metric 'm1' does not exist.", e.getMessage());
        assertEquals(500, e.getHttpErrorCode());
        assertEquals(404, e.setHttpErrorCode(404).getHttpErrorCode());
    }
}
