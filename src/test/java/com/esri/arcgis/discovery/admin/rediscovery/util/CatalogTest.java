/*
 * Drives Catalog end to end by sending hand-built SOAP envelopes, and one binary copy of one, then
 * reading the XML answers back with XPath. Before each test, setUp fills the config store with one
 * folder (Hydro), two root services and two Hydro services, plus a security config, and only then
 * calls catalog.init; tearDown calls cleanup. The helpers soap, ask and texts build a request,
 * send it through handleRequest, and return the text of the matching nodes. Most checks therefore
 * compare ordered lists of names or URLs.
 */
package com.esri.arcgis.discovery.admin.rediscovery.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.esri.arcgis.discovery.BinaryRequest;
import com.esri.arcgis.discovery.BinaryResponse;
import com.esri.arcgis.discovery.SecurityCredential;
import com.esri.arcgis.discovery.SoapRequest;
import com.esri.arcgis.discovery.SoapResponse;
import com.esri.arcgis.discovery.admin.State;
import com.esri.arcgis.discovery.admin.services.Extension;
import com.esri.arcgis.discovery.admin.services.Folder;
import com.esri.arcgis.discovery.admin.services.Service;
import com.esri.arcgis.discovery.admin.store.ConfigStore;
import com.esri.arcgis.discovery.admin.store.ConfigStoreFactory;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.util.PathFinder;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.NodeList;

public class CatalogTest {
    /**
     * Base URL sent with each request. Expected service URLs are this base plus the
     * folder-qualified name and the type, for example base + /Hydro/Rivers/MapServer.
     */
    private static final String URL = "http://gis.example.com:6080/arcgis/services";
    private ConfigStore store;
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own Catalog,
     * which setUp initializes.
     */
    private Catalog catalog = new Catalog();

    @Before
    public void setUp() throws Exception {
        // The store must be fully seeded before catalog.init runs at the end of setUp.
        store = ConfigStoreFactory.getConfigStore();
        store.putFolders(new Folder[] {new Folder("Hydro")});
        Service roads = service("Roads", "MapServer", State.STARTED);
        // Only WMSServer is enabled and given a capability. The tests expect it to show up as a
        // second Roads entry with its own URL and type, while KmlServer, left at its defaults,
        // never shows up.
        Extension wms = new Extension("Roads", "WMSServer");
        wms.setEnabled(true);
        wms.setCapabilities("GetMap");
        roads.addExtension("WMSServer", wms);
        roads.addExtension("KmlServer", new Extension("Roads", "KmlServer"));
        // The empty folder name is the root. Old is configured as stopped, and no expected listing
        // contains it.
        store.putServices("", new Service[] {roads, service("Old", "MapServer", State.STOPPED)});
        store.putServices("Hydro", new Service[] {service("Rivers", "MapServer", State.STARTED),
                service("Lakes", "GPServer", State.STARTED)});
        // Starts non-federated; one test switches to federated partway through.
        security(false);
        catalog.init("catalog");
    }

    @After
    public void tearDown() {
        catalog.cleanup();
    }

    @Test
    public void describesTheStartedServicesAndEnabledExtensionsWithTheirURLs() throws Exception {
        // With no credential, empty parameters and an empty folder, the test expects every started
        // service: root services first, then Hydro. Each enabled extension follows its service as
        // a separate entry.
        String all = ask("GetServiceDescriptionsEx", "", URL, "", null);
        assertEquals(Arrays.asList("Roads", "Roads", "Hydro/Rivers", "Hydro/Lakes"), texts(all, "//ServiceDescription/Name"));
        assertEquals(Arrays.asList(URL + "/Roads/MapServer", URL + "/Roads/MapServer/WMSServer",
                URL + "/Hydro/Rivers/MapServer", URL + "/Hydro/Lakes/GPServer"), texts(all, "//URL"));
        assertEquals(Arrays.asList("MapServer", "WMSServer", "MapServer", "GPServer"), texts(all, "//Type"));
        // FolderName narrows the Ex call to one folder, yet the names stay folder-qualified.
        String hydro = ask("GetServiceDescriptionsEx", "<FolderName>Hydro</FolderName>", URL, "", null);
        assertEquals(Arrays.asList("Hydro/Rivers", "Hydro/Lakes"), texts(hydro, "//Name"));
        // The plain call gets its folder from the request's folder argument and the folder URL,
        // not from a body element.
        String inFolder = ask("GetServiceDescriptions", "", URL + "/Hydro", "Hydro", null);
        assertEquals(Arrays.asList(URL + "/Hydro/Rivers/MapServer", URL + "/Hydro/Lakes/GPServer"), texts(inFolder, "//URL"));
        assertEquals(Arrays.asList("Hydro"), texts(ask("GetFolders", "", URL, "", null), "//String"));
    }

    @Test
    public void aCallerSeesOnlyWhatItOrItsRolesMayAccess() throws Exception {
        // The role list is a comma-and-space separated string. The hydro role is still expected to
        // grant the Hydro folder, so the roles must be split and trimmed.
        SecurityCredential alice = new SecurityCredential("alice", "editors, hydro");
        SecurityCredential bob = new SecurityCredential("bob", null);
        // Hydro/Lakes is missing for this caller: its own entry names only bob, and that entry
        // applies instead of the Hydro folder's role list.
        assertEquals(Arrays.asList("Roads", "Roads", "Hydro/Rivers"),
                texts(ask("GetServiceDescriptions", "", URL, "", alice), "//Name"));
        // bob has no roles and no Hydro folder access, so the plain call lists only root services.
        // The Ex call below still finds Hydro/Lakes, so it checks each service's own permission.
        assertEquals(Arrays.asList("Roads", "Roads"), texts(ask("GetServiceDescriptions", "", URL, "", bob), "//Name"));
        assertEquals(Arrays.asList("Roads", "Roads", "Hydro/Lakes"), texts(ask("GetServiceDescriptionsEx", "", URL, "", bob), "//Name"));
        assertEquals(Arrays.asList("Hydro"), texts(ask("GetFolders", "", URL, "", alice), "//String"));
        // A folder is listed only if the caller may access the folder itself; a permission on one
        // service inside it does not count.
        assertEquals(Arrays.asList(), texts(ask("GetFolders", "", URL, "", bob), "//String"));
        assertEquals(Arrays.asList("Hydro/Lakes"),
                texts(ask("GetServiceDescriptionsEx", "<FolderName>Hydro</FolderName>", URL, "", bob), "//Name"));
        // With federation on, the RequestProperties JSON supplies the user and roles instead of
        // the request's credential. Here the hydro role exposes Rivers, and Lakes, granted only to
        // bob, disappears even though bob sent the request.
        security(true);
        SoapRequest federated = new SoapRequest(soap("GetServiceDescriptionsEx", "<FolderName>Hydro</FolderName>"), URL, "", bob);
        federated.getAllEnvProperties().put("RequestProperties", "{\"user\":\"carol\",\"roles\":\"hydro\"}");
        assertEquals(Arrays.asList("Hydro/Rivers"), texts(((SoapResponse) catalog.handleRequest(federated)).getSoapResponse(), "//Name"));
    }

    @Test
    public void answersVersionAndTokenQuestions() throws Exception {
        assertEquals(Arrays.asList("esriArcGISVersion101"), texts(ask("GetMessageVersion", "", URL, "", null), "//MessageVersion"));
        // Expected to be true because the security config sets tokenRequired.
        assertEquals(Arrays.asList("true"), texts(ask("RequiresTokens", "", URL, "", null), "//Result"));
        // The token URL is derived from the request URL: same scheme, host and port, with the
        // services path replaced by tokens/.
        assertEquals(Arrays.asList("http://gis.example.com:6080/arcgis/tokens/"),
                texts(ask("GetTokenServiceURL", "", URL, "", null), "//TokenServiceURL"));
        // A server.xml under the web server home's conf folder that declares an SSL connector is
        // expected to switch the token URL to https and that connector's port, 6443.
        File conf = new File(PathFinder.getWebServerHomeDir(false), "conf");
        conf.mkdirs();
        Files.writeString(new File(conf, "server.xml").toPath(), "<Server><Service><Connector port=\"6080\"/>"
                + "<Connector port=\"6443\" SSLEnabled=\"true\"/></Service></Server>");
        try {
            assertEquals(Arrays.asList("https://gis.example.com:6443/arcgis/tokens/"),
                    texts(ask("GetTokenServiceURL", "", URL, "", null), "//TokenServiceURL"));
        } finally {
            // Deleting the file in finally keeps later tests on the plain http answer even if the
            // assertion fails.
            new File(conf, "server.xml").delete();
        }
    }

    @Test
    public void aBinaryRequestIsAnsweredLikeItsSoapTwin() throws Exception {
        String soap = ask("GetServiceDescriptionsEx", "", URL, "", null);
        // Same envelope as the SOAP call, sent as UTF-8 bytes. The binary answer must match the
        // SOAP answer's UTF-8 bytes exactly.
        BinaryRequest binary = new BinaryRequest(soap("GetServiceDescriptionsEx", "").getBytes(StandardCharsets.UTF_8), URL, "", null);
        assertArrayEquals(soap.getBytes(StandardCharsets.UTF_8), ((BinaryResponse) catalog.handleRequest(binary)).getBinaryResponse());
    }

    /**
     * The timeout makes the test fail instead of hanging if an error leaves handleRequest blocked.
     */
    @Test(timeout = 10000)
    public void aNullRequestAnUnknownMessageAndBadPropertiesAreErrorsAndTheCatalogGoesOn() throws Exception {
        SoapRequest badProperties = new SoapRequest(soap("GetFolders", ""), URL, "", null);
        badProperties.getAllEnvProperties().put("RequestProperties", "not json");
        // Three bad inputs: a null request, an unknown operation name, and RequestProperties that
        // are not JSON. Each must throw an exception whose message does not mention a
        // NullPointerException.
        for (SoapRequest request : Arrays.asList(null, new SoapRequest(soap("GetEverything", ""), URL, "", null), badProperties)) {
            try {
                catalog.handleRequest(request);
                fail();
            } catch (Exception expected) {
                assertFalse(expected.getMessage(), expected.getMessage().contains("NullPointerException"));
            }
        }
        // Shows the catalog still answers normally after the three failures.
        assertEquals(Arrays.asList("Hydro"), texts(ask("GetFolders", "", URL, "", null), "//String"));
    }

    private static Service service(String name, String type, State state) {
        Service service = new Service(name);
        service.setType(type);
        service.setConfiguredState(state);
        return service;
    }

    /**
     * The permissions map is keyed by path: "" for the root, a folder name, or folder/name.type
     * for a single service. Each value lists the users or roles that may access that path.
     */
    private void security(boolean federated) throws Exception {
        store.putSecurityConfig(new JSONObject("{\"federated\":" + federated + ",\"tokenRequired\":true,\"permissions\":"
                + "{\"\":[\"esriEveryone\"],\"Hydro\":[\"hydro\"],\"Hydro/Lakes.GPServer\":[\"bob\"]}}"));
    }

    /**
     * The parameters are pasted in as raw text, so they must be well-formed XML.
     */
    private static String soap(String name, String params) {
        return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><tns:" + name
                + " xmlns:tns=\"http://www.esri.com/schemas/ArcGIS/10.1\">" + params + "</tns:" + name
                + "></soap:Body></soap:Envelope>";
    }

    private String ask(String name, String params, String url, String folder, SecurityCredential who) throws Exception {
        return ((SoapResponse) catalog.handleRequest(new SoapRequest(soap(name, params), url, folder, who))).getSoapResponse();
    }

    /**
     * Returns each matching node's text content in document order, or an empty list when nothing
     * matches.
     */
    private static List<String> texts(String xml, String xpath) throws Exception {
        NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, DocumentBuilderFactory.newInstance()
                .newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))), XPathConstants.NODESET);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < nodes.getLength(); i++) {
            texts.add(nodes.item(i).getTextContent());
        }
        return texts;
    }
}
