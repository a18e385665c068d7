/*
 * Runs a small site in one process. It points the home property at a fresh temporary directory and
 * writes a site password, one folder and two started services into the config store. It then
 * starts an actor system, initializes a ServicesManagerActor, asks it for the folder's service
 * descriptions over SOAP and prints both replies. After the actor system stops, it writes a usage
 * statistics file, builds the SiteManager so that MetricManager is initialized, registers a
 * one-hour report over the folder and prints that report as JSON.
 */
import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Props;
import akka.pattern.Patterns;
import com.esri.arcgis.discovery.SoapRequest;
import com.esri.arcgis.discovery.SoapResponse;
import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.State;
import com.esri.arcgis.discovery.admin.metric.Metric;
import com.esri.arcgis.discovery.admin.metric.MetricManager;
import com.esri.arcgis.discovery.admin.rediscovery.actors.ServicesManagerActor;
import com.esri.arcgis.discovery.admin.rediscovery.util.ManagementRequest;
import com.esri.arcgis.discovery.admin.rediscovery.util.ManagementResponse;
import com.esri.arcgis.discovery.admin.rediscovery.util.Message;
import com.esri.arcgis.discovery.admin.services.Folder;
import com.esri.arcgis.discovery.admin.services.Service;
import com.esri.arcgis.discovery.admin.store.ConfigStore;
import com.esri.arcgis.discovery.admin.store.ConfigStoreFactory;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.statistics.Filter;
import com.esri.arcgis.discovery.util.AGSIPUtil;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;

public class SiteExample {
    public static void main(String[] args) throws Exception {
        Path home = Files.createTempDirectory("arcgis-home");
        // Set before the config store is first obtained, so later reads of the property see the
        // temporary directory.
        System.setProperty("arcgis.home", home.toString());

        ConfigStore store = ConfigStoreFactory.getConfigStore();
        // A non-null site password is the test SiteManager.isSiteConfigured makes.
        store.putSitePassword("example");
        store.putFolders(new Folder[] {new Folder("Hydro")});
        store.putServices("Hydro", new Service[] {service("Rivers", "MapServer"), service("Flood", "GPServer")});

        ActorSystem system = ActorSystem.create("site");
        ActorRef manager = system.actorOf(Props.create(ServicesManagerActor.class));
        // INITIALIZE is sent first; the tests also initialize the manager before sending it any
        // other request.
        Message initialize = ask(manager, new Message(Message.MessageType.MANAGEMENT_REQUEST, new ManagementRequest(
                ManagementRequest.Resource.SERVICES_MANAGER, ManagementRequest.Event.INITIALIZE, null, null, null)));
        System.out.println("INITIALIZE: " + ((ManagementResponse) initialize.messageData).status);

        String soap = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<tns:GetServiceDescriptionsEx xmlns:tns=\"http://www.esri.com/schemas/ArcGIS/10.1\">"
                + "<FolderName>Hydro</FolderName></tns:GetServiceDescriptionsEx></soap:Body></soap:Envelope>";
        String servicesURL = "http://" + AGSIPUtil.getFQLocalHost() + ":6080/arcgis/services";
        // The folder is named in the SOAP body, while the request's own folder argument is left
        // empty.
        Message catalog = ask(manager, new Message(Message.MessageType.CATALOG_REQUEST,
                new SoapRequest(soap, servicesURL, "", null)));
        System.out.println("GetServiceDescriptionsEx: " + ((SoapResponse) catalog.messageData).getSoapResponse());
        system.terminate();

        // Ten minutes back, 600000 ms, so both samples fall inside the LAST_HOUR window of the
        // report below.
        long sample = System.currentTimeMillis() - 10 * 60000L;
        Path stats = Files.createDirectories(home.resolve("statistics/statistics"));
        // Each line holds a time in ms, a resource URI, a metric type and a value; the file is
        // named after the local host with a usage_stat suffix.
        Files.writeString(stats.resolve(AGSIPUtil.getFQLocalHost() + ".usage_stat"),
                sample + ",services/Hydro/Rivers.MapServer,RequestCount,7\n"
                + sample + ",services/Hydro/Flood.GPServer,RequestCount,2\n");
        // The return value is unused: building SiteManager initializes MetricManager with the
        // config store before addMetric is called.
        SiteManager.getInstance();
        MetricManager metrics = MetricManager.getInstance();
        // One query over services/Hydro for RequestCount; the samples name services inside that
        // folder.
        metrics.addMetric(new Metric(new JSONObject("{\"reportname\":\"hydro\",\"since\":\"LAST_HOUR\",\"queries\":"
                + "[{\"resourceURIs\":[\"services/Hydro\"],\"metrics\":[\"RequestCount\"]}]}")));
        System.out.println("Usage report: " + metrics.getMetricReport(metrics.getMetric("hydro"),
                new Filter(Collections.<String>emptySet())).toJSON());
    }

    private static Service service(String name, String type) {
        Service service = new Service(name);
        service.setType(type);
        service.setProvider("ArcObjects");
        service.setConfiguredState(State.STARTED);
        return service;
    }

    private static Message ask(ActorRef actor, Message message) throws Exception {
        // Blocks up to ten seconds for the reply; a timeout or a failed ask surfaces from get as
        // an ExecutionException.
        return (Message) Patterns.ask(actor, message, Duration.ofSeconds(10)).toCompletableFuture().get();
    }
}
