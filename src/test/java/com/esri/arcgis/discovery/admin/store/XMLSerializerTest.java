/*
 * Round-trips store objects through XMLSerializer. Each object is written with toXML into a new
 * DOM, printed as text and parsed again by reread, then read with the matching xmlTo method and
 * compared field by field with the original. Separate tests cover reading an older date text, the
 * instance-count expressions, and refusals of a machine with no admin URL and a directory with no
 * path.
 */
package com.esri.arcgis.discovery.admin.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.esri.arcgis.discovery.admin.AgsadminLogCode;
import com.esri.arcgis.discovery.admin.State;
import com.esri.arcgis.discovery.admin.cluster.Cluster;
import com.esri.arcgis.discovery.admin.cluster.ClusterInfo;
import com.esri.arcgis.discovery.admin.cluster.ClusterProtocol;
import com.esri.arcgis.discovery.admin.cluster.ClusterProtocolType;
import com.esri.arcgis.discovery.admin.machine.HardwareConfiguration;
import com.esri.arcgis.discovery.admin.machine.ServerMachine;
import com.esri.arcgis.discovery.admin.services.Extension;
import com.esri.arcgis.discovery.admin.services.Folder;
import com.esri.arcgis.discovery.admin.services.IsolationLevel;
import com.esri.arcgis.discovery.admin.services.Service;
import com.esri.arcgis.discovery.admin.system.ServerDirectory;
import com.esri.arcgis.discovery.admin.system.ServerDirectoryCleanupMode;
import com.esri.arcgis.discovery.admin.system.ServerDirectoryType;
import com.esri.arcgis.discovery.admin.uploads.Item;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLSerializerTest {
    /**
     * toXML creates its elements in the document passed in, so each round-trip starts from a new
     * empty one.
     */
    private static Document newDoc() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }

    // written out as text and parsed again, as a store would
    private static Element reread(Element root) throws Exception {
        // The transformer prints the whole owner document, so the element must first become its
        // root. A DOM document accepts only one root element, which is why each reread needs an
        // element from a fresh document.
        root.getOwnerDocument().appendChild(root);
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(root.getOwnerDocument()), new StreamResult(out));
        return parse(out.toString());
    }

    private static Element parse(String xml) throws Exception {
        // Encoded as UTF-8 bytes so the parser reads the same characters the transformer wrote.
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(bytes)).getDocumentElement();
    }

    @Test
    public void serviceKeepsItsPropertyExtensionAndDataSet() throws Exception {
        Service s = new Service("Roads");
        s.setConfiguredState(State.STARTED);
        s.setCapabilities("Map,Query");
        s.setMaxInstancesPerNode(3);
        s.setMaxWaitTime(60);
        s.setIsolationLevel(IsolationLevel.LOW);
        s.setServiceProperty("filePath", "/data/roads.msd");
        Extension kml = new Extension("Roads", "KmlServer");
        kml.setEnabled(true);
        kml.setCapabilities("SingleImage");
        kml.setExtensionProperty("compatibilityMode", "GoogleEarth");
        // Extensions are keyed by type, and the key is used again when reading back at
        // get("KmlServer").
        s.addExtension(kml.getType(), kml);
        s.addDataSet("roads.gdb");

        Service back = XMLSerializer.xmlToService(reread(XMLSerializer.toXML(s, newDoc())));
        assertEquals("Roads", back.getName());
        assertEquals(State.STARTED, back.getConfiguredState());
        assertEquals("Map,Query", back.getCapabilities());
        assertEquals(3, back.getMaxInstancesPerNode());
        assertEquals(60, back.getMaxWaitTime());
        assertEquals(IsolationLevel.LOW, back.getIsolationLevel());
        // Compares the whole property maps, so every service property must survive, not just
        // filePath.
        assertEquals(s.getServiceProperties(), back.getServiceProperties());
        Extension ext = back.getAllExtensions().get("KmlServer");
        assertTrue(ext.isEnabled());
        assertEquals("SingleImage", ext.getCapabilities());
        assertEquals(kml.getExtensionProperties(), ext.getExtensionProperties());
        // Exactly one extension comes back, so reading must not add defaults.
        assertEquals(1, back.getAllExtensions().size());
        assertArrayEquals(new String[] { "roads.gdb" }, back.getAllDataSets());
    }

    @Test
    public void clustersKeepTheirMachinesAndOwnProtocol() throws Exception {
        Document doc = newDoc();
        // A wrapper element lets both clusters share one document and one reread. Reading by child
        // index assumes the printed text has no whitespace nodes between the two cluster elements.
        Element clusters = doc.createElement("Clusters");
        ClusterProtocol tcp = new ClusterProtocol(ClusterProtocolType.TCP);
        tcp.setTCPClusterPort(4014);
        Cluster a = new Cluster(new ClusterInfo("a"));
        a.getClusterInfo().setProtocol(tcp);
        a.addMachine("m1.example.com");
        a.addMachine("m2.example.com");
        ClusterProtocol udp = new ClusterProtocol(ClusterProtocolType.UDP_MULTICAST);
        udp.setUDPMcastAddress("239.255.0.1");
        udp.setUDPMcastPort(4015);
        Cluster b = new Cluster(new ClusterInfo("b"));
        b.getClusterInfo().setProtocol(udp);
        clusters.appendChild(XMLSerializer.toXML(a, doc));
        clusters.appendChild(XMLSerializer.toXML(b, doc));

        Element root = reread(clusters);
        Cluster a2 = XMLSerializer.xmlToCluster((Element) root.getChildNodes().item(0));
        Cluster b2 = XMLSerializer.xmlToCluster((Element) root.getChildNodes().item(1));
        assertEquals("a", a2.getClusterInfo().getClusterName());
        assertArrayEquals(new String[] { "m1.example.com", "m2.example.com" }, a2.getMachines());
        assertEquals(ClusterProtocolType.TCP, a2.getClusterInfo().getProtocol().getType());
        assertEquals(4014, a2.getClusterInfo().getProtocol().getTCPClusterPort());
        assertEquals("b", b2.getClusterInfo().getClusterName());
        // A cluster with no machines comes back with an empty array, not null.
        assertEquals(0, b2.getMachines().length);
        // Each cluster keeps its own protocol type and only that type's fields: a TCP port for the
        // first, a multicast address and port for the second.
        assertEquals(ClusterProtocolType.UDP_MULTICAST, b2.getClusterInfo().getProtocol().getType());
        assertEquals("239.255.0.1", b2.getClusterInfo().getProtocol().getUDPMcastAddress());
        assertEquals(4015, b2.getClusterInfo().getProtocol().getUDPMcastPort());
    }

    @Test
    public void machineFolderDirectoryAndItemKeepTheirFields() throws Exception {
        ServerMachine m = new ServerMachine("m1.example.com");
        m.setAdminURL("https://m1.example.com:6443/arcgis/admin");
        m.setConfiguredState(State.STOPPED);
        ServerMachine m2 = XMLSerializer.xmlToServerMachine(reread(XMLSerializer.toXML(m, newDoc())));
        assertEquals("m1.example.com", m2.getMachineName());
        assertEquals(m.getAdminURL(), m2.getAdminURL());
        assertEquals(State.STOPPED, m2.getConfiguredState());

        Folder f = new Folder("Transport");
        f.setDescription("roads and rails");
        f.setWebEncrypted(true);
        Folder f2 = XMLSerializer.xmlToFolder(reread(XMLSerializer.toXML(f, newDoc())));
        assertEquals("Transport", f2.getName());
        assertEquals("roads and rails", f2.getDescription());
        assertTrue(f2.isWebEncrypted());
        // isDefault was never set and must read back as false.
        assertEquals(false, f2.isDefault());

        // The path is given with surrounding spaces. It reads back trimmed as /srv/output.
        ServerDirectory d = new ServerDirectory("arcgisoutput", " /srv/output ", ServerDirectoryType.OUTPUT);
        d.setCleanupMode(ServerDirectoryCleanupMode.TIME_ELAPSED_SINCE_LAST_MODIFIED);
        d.setMaxFileAge(10);
        d.setVirtualPath("/rest/directories/arcgisoutput");
        ServerDirectory d2 = XMLSerializer.xmlToServerDirectory(reread(XMLSerializer.toXML(d, newDoc())));
        assertEquals("arcgisoutput", d2.getName());
        assertEquals("/srv/output", d2.getDirectoryPath());
        assertEquals(ServerDirectoryType.OUTPUT, d2.getDirectoryType());
        assertEquals(ServerDirectoryCleanupMode.TIME_ELAPSED_SINCE_LAST_MODIFIED, d2.getCleanupMode());
        assertEquals(10, d2.getMaxFileAge());
        assertEquals("/rest/directories/arcgisoutput", d2.getVirtualPath());
        // An unset description reads back as null, not an empty string.
        assertEquals(null, d2.getDescription());

        Item i = new Item();
        i.setItemID("i1");
        i.setItemName("roads.sd");
        // Stored as milliseconds and expected back unchanged.
        i.setDate(1700000000000L);
        i.setCommitted(true);
        i.setPathOnServer("/srv/uploads/i1");
        Item i2 = XMLSerializer.xmlToPackageItem(reread(XMLSerializer.toXML(i, newDoc())));
        assertEquals("i1", i2.getItemID());
        assertEquals("roads.sd", i2.getItemName());
        assertEquals(1700000000000L, i2.getDate());
        assertTrue(i2.isCommitted());
        assertEquals("/srv/uploads/i1", i2.getPathOnServer());

        // Older stores hold the date as Date.toString text in the JVM's default time zone, which
        // carries only whole seconds. This value ends in 000 milliseconds, so parsing that text
        // must still give exactly the same number.
        String written = new Date(1700000000000L).toString();
        Item old = XMLSerializer.xmlToPackageItem(parse("<Item><ItemID>i2</ItemID><Date>" + written + "</Date></Item>"));
        assertEquals(1700000000000L, old.getDate());
    }

    @Test
    public void instancesFromANumberOrTheCoreCount() {
        // Expected results depend on the machine running the test, so they are computed from the
        // same sources rather than hard-coded.
        int cores = Runtime.getRuntime().availableProcessors();
        assertEquals(3, XMLSerializer.computeInstancesBasedOnString("3"));
        assertEquals(cores, XMLSerializer.computeInstancesBasedOnString("${NUMCORES}"));
        assertEquals(2 * cores, XMLSerializer.computeInstancesBasedOnString("${NUMCORES_2}"));
        int physical = HardwareConfiguration.getInstance().getPhysicalProcessorCount();
        // The physical-core count is clamped to the range 4 to 32: 2 cores give 4, 16 give 16, 48
        // give 32.
        assertEquals(Math.min(Math.max(4, physical), 32), XMLSerializer.computeInstancesBasedOnString("${PHYSICALCORES}"));
    }

    @Test
    public void machineWithoutAdminUrlAndDirectoryWithoutPathAreRefused() throws Exception {
        try {
            // A machine with no admin URL is refused when written, with the message of the null
            // admin URL log code.
            XMLSerializer.toXML(new ServerMachine("m1"), newDoc());
            fail();
        } catch (Exception e) {
            assertEquals(AgsadminLogCode.NULL_ADMSVCURL_ERROR.message(), e.getMessage());
        }
        try {
            // This directory has no PhysicalPath element and is refused when read. The expected
            // message is the missing-elements log code formatted with the two element names shown.
            XMLSerializer.xmlToServerDirectory(parse("<Directory><Name>d</Name><DirectoryType>OUTPUT</DirectoryType></Directory>"));
            fail();
        } catch (Exception e) {
            assertEquals(AgsadminLogCode.MISSING_XML_ELEMS.params("PhysicalPath", "DirectoryType").message(), e.getMessage());
        }
    }
}
