/*
 * Drives a ServicesManagerActor with Akka asks against a config store that holds a root folder and
 * a Hydro folder. Each test starts a fresh manager and initializes it, then sends service requests
 * by fully qualified service name and management requests to start or stop services or read their
 * statistics. A request for a service with no running actor is answered with an EXCEPTION message
 * reading Service not found. The tests show that a stopped service and a service with the DMaps
 * provider get no actor, and that statistics count both handled and failed requests. They also
 * show that catalog answers list the configured services whether or not they run.
 */
package com.esri.arcgis.discovery.admin.rediscovery.actors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Inbox;
import akka.actor.Props;
import akka.pattern.Patterns;
import com.esri.arcgis.discovery.Request;
import com.esri.arcgis.discovery.SoapRequest;
import com.esri.arcgis.discovery.SoapResponse;
import com.esri.arcgis.discovery.admin.State;
import com.esri.arcgis.discovery.admin.rediscovery.util.ManagementRequest;
import com.esri.arcgis.discovery.admin.rediscovery.util.ManagementRequest.Event;
import com.esri.arcgis.discovery.admin.rediscovery.util.ManagementRequest.Resource;
import com.esri.arcgis.discovery.admin.rediscovery.util.ManagementResponse;
import com.esri.arcgis.discovery.admin.rediscovery.util.Message;
import com.esri.arcgis.discovery.admin.rediscovery.util.Message.MessageType;
import com.esri.arcgis.discovery.admin.rediscovery.util.ServiceRequest;
import com.esri.arcgis.discovery.admin.services.Folder;
import com.esri.arcgis.discovery.admin.services.Service;
import com.esri.arcgis.discovery.admin.store.ConfigStore;
import com.esri.arcgis.discovery.admin.store.ConfigStoreFactory;
import com.esri.arcgis.discovery.json.JSONObject;
import java.time.Duration;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServicesManagerActorTest {
    /**
     * An empty request: any non-null payload is handled, while a null one makes the service answer
     * with an EXCEPTION.
     */
    private static final Request ANY_REQUEST = new Request() {
    };
    private static ActorSystem system;
    private ActorRef manager;

    @BeforeClass
    public static void startSystem() throws Exception {
        // Written once for the whole class: a site password, a non-federated security config and
        // four services, of which Old is stopped and Lakes uses the DMaps provider.
        ConfigStore store = ConfigStoreFactory.getConfigStore();
        store.putSitePassword("secret");
        store.putSecurityConfig(new JSONObject("{\"federated\":false}"));
        store.putFolders(new Folder[] {new Folder("Hydro")});
        store.putServices("Hydro", new Service[] {service("Rivers", "GPServer", "ArcObjects11", State.STARTED),
                service("Lakes", "MapServer", "DMaps", State.STARTED)});
        store.putServices("", new Service[] {service("Roads", "MapServer", "ArcObjects", State.STARTED),
                service("Old", "MapServer", "ArcObjects", State.STOPPED)});
        system = ActorSystem.create("site");
    }

    @AfterClass
    public static void stopSystem() {
        system.terminate();
    }

    @Before
    public void setUp() throws Exception {
        // A new manager for each test, stopped in tearDown and initialized from the store before
        // the test runs.
        manager = system.actorOf(Props.create(ServicesManagerActor.class));
        ManagementResponse initialized = manage(Resource.SERVICES_MANAGER, Event.INITIALIZE, null, null, null);
        assertEquals(ManagementResponse.ResponseStatus.SUCCEEDED, initialized.status);
    }

    @After
    public void tearDown() {
        system.stop(manager);
    }

    @Test
    public void initializeStartsActorsForTheStartedServicesOfManagedProviders() throws Exception {
        assertEquals(MessageType.SERVICE_RESPONSE, serve("Hydro/Rivers.GPServer", ANY_REQUEST).type);
        assertEquals(MessageType.SERVICE_RESPONSE, serve("Roads.MapServer", ANY_REQUEST).type);
        // Lakes is configured as started yet gets no actor, and neither does the stopped Old.
        assertNotFound(serve("Hydro/Lakes.MapServer", ANY_REQUEST));
        assertNotFound(serve("Old.MapServer", ANY_REQUEST));
    }

    @Test
    public void stopStartAndStatsOfOneServiceAndStopOfAll() throws Exception {
        manage(Resource.SERVICE, Event.STOP, "", "Roads", "MapServer");
        assertNotFound(serve("Roads.MapServer", ANY_REQUEST));
        // START brings Roads back, but starting Lakes still leaves it without an actor.
        manage(Resource.SERVICE, Event.START, "", "Roads", "MapServer");
        manage(Resource.SERVICE, Event.START, "Hydro", "Lakes", "MapServer");
        assertEquals(MessageType.SERVICE_RESPONSE, serve("Roads.MapServer", ANY_REQUEST).type);
        assertNotFound(serve("Hydro/Lakes.MapServer", ANY_REQUEST));

        // One good request and one null request: the stats then count both as handled and one as
        // failed.
        serve("Hydro/Rivers.GPServer", ANY_REQUEST);
        assertEquals(MessageType.EXCEPTION, serve("Hydro/Rivers.GPServer", null).type);
        JSONObject stats = (JSONObject) manage(Resource.SERVICE, Event.STATS, "Hydro", "Rivers", "GPServer").details;
        assertEquals(2, stats.optInt("requestsHandled"));
        assertEquals(1, stats.optInt("requestsFailed"));

        // Stopping the manager removes every service actor; a STATS request for a removed service
        // is then answered with the not-found exception instead of a ManagementResponse.
        manage(Resource.SERVICES_MANAGER, Event.STOP, null, null, null);
        assertNotFound(serve("Hydro/Rivers.GPServer", ANY_REQUEST));
        assertNotFound(ask(new Message(MessageType.MANAGEMENT_REQUEST,
                new ManagementRequest(Resource.SERVICE, Event.STATS, "Hydro", "Rivers", "GPServer"))));
    }

    @Test
    public void eachManagementRequestIsAnsweredOnce() throws Exception {
        // An Inbox sends three requests without waiting, then expects a MANAGEMENT_RESPONSE for
        // each of them, each within ten seconds.
        Inbox inbox = Inbox.create(system);
        inbox.send(manager, new Message(MessageType.MANAGEMENT_REQUEST,
                new ManagementRequest(Resource.SERVICES_MANAGER, Event.INITIALIZE, null, null, null)));
        inbox.send(manager, new Message(MessageType.MANAGEMENT_REQUEST,
                new ManagementRequest(Resource.SERVICES_MANAGER, Event.STOP, null, null, null)));
        inbox.send(manager, new Message(MessageType.MANAGEMENT_REQUEST,
                new ManagementRequest(Resource.SERVICE, Event.START, "", "Roads", "MapServer")));
        for (int i = 0; i < 3; i++) {
            assertEquals(MessageType.MANAGEMENT_RESPONSE, ((Message) inbox.receive(Duration.ofSeconds(10))).type);
        }
    }

    @Test
    public void aCatalogRequestIsAnsweredWithTheFolderServiceDescriptions() throws Exception {
        // The URL ends at the folder and the request names Hydro, so the answer lists service URLs
        // under that folder.
        String url = "http://gis.example.com:6080/arcgis/services/Hydro";
        String soap = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<tns:GetServiceDescriptions xmlns:tns=\"http://www.esri.com/schemas/ArcGIS/10.1\"/>"
                + "</soap:Body></soap:Envelope>";
        Message answer = ask(new Message(MessageType.CATALOG_REQUEST, new SoapRequest(soap, url, "Hydro", null)));
        String xml = ((SoapResponse) answer.messageData).getSoapResponse();
        // Lakes is listed although it has no actor, so the catalog follows the configured
        // services, not the running ones.
        assertTrue(xml, xml.contains("<URL>" + url + "/Rivers/GPServer</URL>")
                && xml.contains("<URL>" + url + "/Lakes/MapServer</URL>"));
    }

    private static Service service(String name, String type, String provider, State state) {
        Service service = new Service(name);
        service.setType(type);
        service.setProvider(provider);
        service.setConfiguredState(state);
        return service;
    }

    private Message ask(Message message) throws Exception {
        return (Message) Patterns.ask(manager, message, Duration.ofSeconds(10)).toCompletableFuture().get();
    }

    /**
     * Asks and unwraps the ManagementResponse; an EXCEPTION reply would make this cast fail.
     */
    private ManagementResponse manage(Resource resource, Event event, String folder, String name, String type)
            throws Exception {
        return (ManagementResponse) ask(new Message(MessageType.MANAGEMENT_REQUEST,
                new ManagementRequest(resource, event, folder, name, type))).messageData;
    }

    private Message serve(String fqsn, Request request) throws Exception {
        return ask(new Message(MessageType.SERVICE_REQUEST, new ServiceRequest(fqsn, request)));
    }

    /**
     * A missing service is reported as an EXCEPTION message with exactly this text.
     */
    private static void assertNotFound(Message answer) {
        assertEquals(MessageType.EXCEPTION, answer.type);
        assertEquals("Service not found.", ((Exception) answer.messageData).getMessage());
    }
}
