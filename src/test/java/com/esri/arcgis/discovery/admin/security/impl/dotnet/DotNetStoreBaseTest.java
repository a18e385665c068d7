/*
 * Tests the user and role stores that pass requests on to a named provider with a property map:
 * initialization and config lookups, one retry after a lost connection, and stopping the worker
 * threads. After each test, connection dropping is set back to zero before both stores are cleaned
 * up.
 */
package com.esri.arcgis.discovery.admin.security.impl.dotnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.esri.arcgis.discovery.admin.security.impl.dotnet.RoleStoreRequest.RoleStoreRequestType;
import com.esri.arcgis.discovery.admin.security.impl.dotnet.UserStoreRequest.UserStoreRequestType;
import com.esri.arcgis.discovery.servicelib.UtilityObject;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import org.junit.After;
import org.junit.Test;

public class DotNetStoreBaseTest {
    /**
     * Map.of builds an immutable map. Both stores receive it and must report an equal map back in
     * their config.
     */
    private static final Map<String,String> PROPS = Map.of("connectionString", "Data Source=users.db", "applicationName", "arcgis");
    private final DotNetUserStore users = new DotNetUserStore("Esri.Providers.UserProvider", PROPS);
    private final DotNetRoleStore roles = new DotNetRoleStore("Esri.Providers.RoleProvider", PROPS);

    @After
    public void tearDown() {
        UtilityObject.dropConnections(0);
        users.cleanup();
        roles.cleanup();
    }

    private UserStoreResponse getUserConfig() throws Exception {
        return users.handleRequest(new UserStoreRequest(UserStoreRequestType.GET_CONFIG));
    }

    @Test
    public void storesConnectAndTheProviderAnswers() throws Exception {
        assertTrue(users.handleRequest(new UserStoreRequest(UserStoreRequestType.INITIALIZE)).isConnected);
        assertTrue(roles.handleRequest(new RoleStoreRequest(RoleStoreRequestType.INITIALIZE)).isConnected);

        UserStoreResponse user = getUserConfig();
        assertEquals("Esri.Providers.UserProvider", user.providerClassName);
        assertEquals(PROPS, user.properties);
        RoleStoreResponse role = roles.handleRequest(new RoleStoreRequest(RoleStoreRequestType.GET_CONFIG));
        assertEquals("Esri.Providers.RoleProvider", role.providerClassName);
        assertEquals(PROPS, role.properties);
    }

    @Test
    public void aLostConnectionIsRetriedOnceOnAFreshContext() throws Exception {
        // The first call sets up a working connection before any are dropped.
        getUserConfig();
        // With one lost connection the test expects the call to retry and still return the config.
        UtilityObject.dropConnections(1);
        assertEquals("Esri.Providers.UserProvider", getUserConfig().providerClassName);

        // With two losses the retry also fails. The caller then receives an ExecutionException
        // whose cause is a ConnectException.
        UtilityObject.dropConnections(2);
        try {
            getUserConfig();
            fail("a second lost connection must reach the caller");
        }
        catch (ExecutionException ex) {
            assertTrue(ex.getCause() instanceof ConnectException);
        }
    }

    @Test
    public void cleanupStopsTheWorkers() throws Exception {
        getUserConfig();
        List<Thread> workers = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Worker threads are found by the class-name suffix of the nested WorkerThread class.
            // getUserConfig runs first so that at least one exists.
            if (t.getClass().getName().endsWith("DotNetStoreBase$WorkerThread")) {
                workers.add(t);
            }
        }
        assertFalse(workers.isEmpty());
        users.cleanup();
        for (Thread t : workers) {
            // The join is capped at five seconds, so a worker that never stops fails the isAlive
            // check instead of blocking the test.
            t.join(5000);
            assertFalse(t.isAlive());
        }
    }
}
