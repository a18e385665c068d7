/*
 * Checks that a registered category context belongs to the thread that registered it. Another
 * thread reads null, while the registering thread gets the same set back with the federated flag
 * true. Unregistering clears both the context and the flag.
 */
package com.esri.arcgis.discovery.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.esri.arcgis.discovery.admin.security.PrivilegeManager.AdminCategoryType;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;

public class AdminCategoryContextManagerTest {
    @Test
    public void contextBelongsToItsThreadUntilUnregistered() throws Exception {
        Set<AdminCategoryType> categories = EnumSet.of(AdminCategoryType.SERVICES);
        AdminCategoryContextManager.registerContext(categories, true);
        // Seeded with the non-null set, so the later null check proves the other thread really
        // read null.
        AtomicReference<Set<AdminCategoryType>> seen = new AtomicReference<>(categories);
        Thread other = new Thread(() -> seen.set(AdminCategoryContextManager.getContext()));
        other.start();
        // join makes the other thread's write visible before it is checked.
        other.join();
        assertNull(seen.get());
        assertEquals(categories, AdminCategoryContextManager.getContext());
        assertTrue(AdminCategoryContextManager.isFederatedServer());
        AdminCategoryContextManager.unregisterContext();
        assertNull(AdminCategoryContextManager.getContext());
        assertFalse(AdminCategoryContextManager.isFederatedServer());
    }
}
