/*
 * Reads and writes the site's configuration as files under one directory. Plain and JSON texts go
 * through read and write, and XML lists go through readXML, newDocument and writeXML, with
 * XMLSerializer turning elements into objects and back. Every put rewrites its whole file. A
 * missing file reads as null, as an empty array or, for security, as an empty JSONObject. Metric
 * names also have in-memory locks that callers take with acquireMetricLock and give back with
 * releaseMetricLock; no read or write here takes them itself.
 */
package com.esri.arcgis.discovery.admin.store;

import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.AgsadminLogCode;
import com.esri.arcgis.discovery.admin.machine.ServerMachine;
import com.esri.arcgis.discovery.admin.metric.Metric;
import com.esri.arcgis.discovery.admin.services.Folder;
import com.esri.arcgis.discovery.admin.services.Service;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.LogConfig;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

// the site's configuration, a folder: metrics/<name>.json, logsettings.json, sitepassword, machines.xml, folders.xml,
// services/[<folder>/]services.xml, security.json
public class ConfigStore {
    private static final String METRICS = "metrics";
    private static final String LOG_SETTINGS = "logsettings.json";
    private static final String SITE_PASSWORD = "sitepassword";
    private static final String MACHINES = "machines.xml";
    private static final String FOLDERS = "folders.xml";
    private static final String SECURITY = "security.json";
    private final File dir;
    /**
     * One ReentrantLock per metric name, created on first acquire and kept for the life of the
     * store. Being in memory, these locks only coordinate threads within this JVM.
     */
    private final Map<String, ReentrantLock> metricLocks = new ConcurrentHashMap<String, ReentrantLock>();

    public ConfigStore(File dir) {
        this.dir = dir;
    }

    /**
     * Null when the sitepassword file does not exist.
     */
    public String getSitePassword() throws AdminException {
        return read(SITE_PASSWORD);
    }

    public void putSitePassword(String password) throws AdminException {
        write(SITE_PASSWORD, password);
    }

    public Metric[] getAllMetrics() throws AdminException {
        // list() returns null when the metrics folder is missing, and the loop treats that as no
        // metrics. Each entry is parsed as metric JSON in the order list() gives, which is not
        // guaranteed to be sorted.
        String[] names = new File(dir, METRICS).list();
        List<Metric> metrics = new ArrayList<Metric>();
        for (int i = 0; names != null && i < names.length; i++) {
            metrics.add(new Metric(new JSONObject(read(METRICS + File.separator + names[i]))));
        }
        return metrics.toArray(new Metric[0]);
    }

    public boolean existsMetric(String name) {
        // True only when a regular file exists at the encoded path for this name.
        return new File(dir, metricPath(name)).isFile();
    }

    public Metric getMetric(String name) throws AdminException {
        String json = read(metricPath(name));
        // A missing file gives null rather than an exception.
        return json == null ? null : new Metric(new JSONObject(json));
    }

    public void putMetric(Metric metric) throws AdminException {
        // The file name comes from the metric's own name, so putting a metric whose name already
        // exists overwrites that file.
        write(metricPath(metric.getMetricName()), metric.getJson().toString());
    }

    public void removeMetric(String name) throws AdminException {
        // delete() returns false both when the file is absent and when the deletion fails, and
        // either case is reported as METRIC_DOES_NOT_EXIST.
        if (!new File(dir, metricPath(name)).delete()) {
            throw new AdminException(AgsadminLogCode.METRIC_DOES_NOT_EXIST.params(name));
        }
    }

    public void acquireMetricLock(String name, long timeoutMillis) throws AdminException {
        try {
            // computeIfAbsent creates the lock atomically, so two threads asking for a new name
            // share one lock. The lock is reentrant: a thread that already holds it gets it again
            // at once and must release it once per acquire. A timeout of 0 or less does not wait
            // at all.
            if (!metricLocks.computeIfAbsent(name, k -> new ReentrantLock()).tryLock(timeoutMillis, TimeUnit.MILLISECONDS)) {
                throw new AdminException("Timed out waiting for the lock of the metric '" + name + "'.");
            }
        } catch (InterruptedException e) {
            // An interrupt while waiting reaches the caller as AdminException, and tryLock has
            // already cleared the thread's interrupted status.
            throw new AdminException(e);
        }
    }

    // a lock that this thread does not hold is left alone
    public void releaseMetricLock(String name) {
        ReentrantLock lock = metricLocks.get(name);
        if (lock != null && lock.isHeldByCurrentThread()) {
            // Releases one hold, so a lock the same thread took twice is still held after a single
            // call.
            lock.unlock();
        }
    }

    public LogConfig getLogConfig() throws AdminException {
        String json = read(LOG_SETTINGS);
        // Null when logsettings.json is missing.
        return json == null ? null : LogConfig.fromJSON(new JSONObject(json));
    }

    public void putLogConfig(LogConfig config) throws AdminException {
        write(LOG_SETTINGS, config.toJSON().toString());
    }

    public ServerMachine[] getServerMachines() throws Exception {
        List<ServerMachine> machines = new ArrayList<ServerMachine>();
        // A missing machines.xml gives an empty array.
        for (Element elem : readXML(MACHINES)) {
            machines.add(XMLSerializer.xmlToServerMachine(elem));
        }
        return machines.toArray(new ServerMachine[0]);
    }

    public void putServerMachines(ServerMachine[] machines) throws Exception {
        // Builds a new document on each call and writes it over machines.xml, so the array given
        // replaces the stored list entirely; an empty array writes a root element with no
        // children.
        Document doc = newDocument(XMLSerializer.ELEM_MACHINES);
        for (ServerMachine machine : machines) {
            doc.getDocumentElement().appendChild(XMLSerializer.toXML(machine, doc));
        }
        writeXML(MACHINES, doc);
    }

    public Folder[] getFolders() throws Exception {
        List<Folder> folders = new ArrayList<Folder>();
        for (Element elem : readXML(FOLDERS)) {
            folders.add(XMLSerializer.xmlToFolder(elem));
        }
        return folders.toArray(new Folder[0]);
    }

    public void putFolders(Folder[] folders) throws Exception {
        Document doc = newDocument(XMLSerializer.ELEM_FOLDERS);
        for (Folder folder : folders) {
            doc.getDocumentElement().appendChild(XMLSerializer.toXML(folder, doc));
        }
        writeXML(FOLDERS, doc);
    }

    // a folder's services ("" or null: the root); their type, which XMLSerializer leaves out, is an attribute
    public Service[] getServices(String folderName) throws Exception {
        List<Service> services = new ArrayList<Service>();
        for (Element elem : readXML(servicesPath(folderName))) {
            services.add(XMLSerializer.xmlToService(elem));
            // getAttribute gives an empty string, never null, when the attribute is absent.
            services.get(services.size() - 1).setType(elem.getAttribute("type"));
        }
        return services.toArray(new Service[0]);
    }

    public void putServices(String folderName, Service[] services) throws Exception {
        Document doc = newDocument(XMLSerializer.ELEM_SERVICES);
        for (Service service : services) {
            Element elem = XMLSerializer.toXML(service, doc);
            // Set after XMLSerializer builds the element, so that getServices can restore the
            // type.
            elem.setAttribute("type", service.getType());
            doc.getDocumentElement().appendChild(elem);
        }
        writeXML(servicesPath(folderName), doc);
    }

    public JSONObject getSecurityConfig() throws AdminException {
        String json = read(SECURITY);
        // Unlike the other getters, a missing file gives an empty object rather than null.
        return json == null ? new JSONObject() : new JSONObject(json);
    }

    public void putSecurityConfig(JSONObject config) throws AdminException {
        write(SECURITY, config.toString());
    }

    private static String servicesPath(String folderName) {
        // Example: folder "Maps" gives services/Maps/services.xml. Null or "" gives
        // services//services.xml, which java.io.File reduces to services/services.xml, the root
        // folder's file.
        return "services" + File.separator + (folderName == null ? "" : folderName) + File.separator + "services.xml";
    }

    private static String metricPath(String name) {
        // URL-encoding turns separators and other reserved characters into escapes. For example,
        // "cpu load/x" becomes metrics/cpu+load%2Fx.json, so a slash stays inside one file name.
        return METRICS + File.separator + URLEncoder.encode(name, StandardCharsets.UTF_8) + ".json";
    }

    private String read(String path) throws AdminException {
        File file = new File(dir, path);
        try {
            // Files.readString decodes UTF-8. A path that is missing or is a directory reads as
            // null.
            return file.isFile() ? Files.readString(file.toPath()) : null;
        } catch (IOException e) {
            throw new AdminException(e);
        }
    }

    private void write(String path, String text) throws AdminException {
        File file = new File(dir, path);
        try {
            // Parent folders are created first so that the first write of a metric or services
            // file succeeds. If they cannot be created, the IOException from writeString reports
            // it.
            file.getParentFile().mkdirs();
            // Replaces any existing content; Files.writeString encodes the text as UTF-8.
            Files.writeString(file.toPath(), text);
        } catch (IOException e) {
            throw new AdminException(e);
        }
    }

    // the child elements of an XML file's root, none if there is no file
    private List<Element> readXML(String path) throws Exception {
        File file = new File(dir, path);
        List<Element> elems = new ArrayList<Element>();
        if (file.isFile()) {
            Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
            // Only element children are kept; whitespace text, comments and other node kinds
            // between them are skipped.
            for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element) {
                    elems.add((Element) node);
                }
            }
        }
        return elems;
    }

    private static Document newDocument(String rootName) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // The root gets the given name, and each put then appends one child element per object.
        doc.appendChild(doc.createElement(rootName));
        return doc;
    }

    private void writeXML(String path, Document doc) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        // A Transformer made without a stylesheet copies the DOM unchanged into the file,
        // replacing whatever was there.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(file));
    }
}
