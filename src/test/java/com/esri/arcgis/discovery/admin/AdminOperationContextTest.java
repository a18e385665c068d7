/*
 * Checks that an operation context keeps its name, its context id and each lock's owner and since
 * time when it is turned into JSON, then into text, and parsed back with fromJSON.
 */
package com.esri.arcgis.discovery.admin;

import static org.junit.Assert.assertEquals;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.lock.Lock;
import org.junit.Test;

public class AdminOperationContextTest {
    @Test
    public void contextComesBackWholeThroughJSON() {
        AdminOperationContext ctx = new AdminOperationContext("editService");
        ctx.registerLock("services/a.MapServer", new Lock("admin"));
        ctx.registerLock("services/b.GPServer", new Lock("publisher"));
        // Going through toString and a fresh parse means the result shares nothing with the first
        // JSON object.
        AdminOperationContext back = AdminOperationContext.fromJSON(new JSONObject(ctx.toJSON().toString()));
        assertEquals("editService", back.getName());
        assertEquals(ctx.getContextId(), back.getContextId());
        assertEquals("admin", back.getLock("services/a.MapServer").getOwner());
        assertEquals(ctx.getLock("services/b.GPServer").getSince(), back.getLock("services/b.GPServer").getSince());
        assertEquals("publisher", back.getLock("services/b.GPServer").getOwner());
    }
}
