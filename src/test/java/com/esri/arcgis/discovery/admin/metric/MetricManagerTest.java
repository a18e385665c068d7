/*
 * Tests MetricManager's storage of report definitions and its usage reports. Definitions are
 * added, updated and deleted through one manager and checked through a second manager initialized
 * on the same ConfigStore. The report tests write statistics files named machine.type under a
 * temporary folder and point the shared store's stat config at that folder. They read the report
 * JSON back through the first query's entries, one per resource and metric type in that order. The
 * last test checks that a new sampling interval is saved, written to logsettings.json and posted
 * to the other machines, and that a synchronize reason is recorded for each machine that missed
 * it.
 */
package com.esri.arcgis.discovery.admin.metric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.State;
import com.esri.arcgis.discovery.admin.machine.ServerMachine;
import com.esri.arcgis.discovery.admin.machine.ServerMachineManager;
import com.esri.arcgis.discovery.admin.store.ConfigStore;
import com.esri.arcgis.discovery.admin.store.ConfigStoreFactory;
import com.esri.arcgis.discovery.admin.util.AdminTokenUtil;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.LogConfig;
import com.esri.arcgis.discovery.statistics.Filter;
import com.esri.arcgis.discovery.statistics.StatConfig;
import com.esri.arcgis.discovery.util.AGSIPUtil;
import com.esri.arcgis.discovery.util.PathFinder;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MetricManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a report over two resources, services and services/Folder; types is pasted in as the
     * inner JSON of the metrics array, so an empty string gives no metric types.
     */
    private static Metric metric(String name, String since, String types) {
        return new Metric(new JSONObject(String.format("{\"reportname\":\"%s\",\"since\":\"%s\",\"queries\":"
            + "[{\"resourceURIs\":[\"services\",\"services/Folder\"],\"metrics\":[%s]}]}", name, since, types)));
    }

    @Test
    public void keepsMetricsInTheConfigStore() throws Exception {
        ConfigStore store = new ConfigStore(tmp.getRoot());
        MetricManager manager = new MetricManager();
        manager.initialize(store, null);
        manager.addMetric(metric("m1", "LAST_DAY", "\"RequestCount\""));
        manager.addMetric(metric("m2", "LAST_HOUR", "\"RequestCount\""));
        manager.updateMetric(manager.getMetric("m1"), metric("m1", "LAST_WEEK", "\"RequestCount\""));
        // Updating a report that was never added is refused.
        assertThrows(AdminException.class, () -> manager.updateMetric(metric("m3", "LAST_DAY", ""), metric("m3", "LAST_DAY", "")));

        // A second manager on the same store sees the update, the stored resource list and both
        // reports.
        MetricManager other = new MetricManager();
        other.initialize(store, null);
        assertEquals("LAST_WEEK", other.getMetric("m1").getSince());
        assertEquals("services/Folder", other.getMetric("m1").getMetricQueries()[0].resources[1]);
        assertEquals(2, other.getAllMetrics().length);
        // Names are unique: adding m2 again is refused, and so is deleting it twice.
        assertThrows(AdminException.class, () -> other.addMetric(metric("m2", "LAST_DAY", "")));
        other.deleteMetric("m2");
        assertNull(other.getMetric("m2"));
        assertThrows(AdminException.class, () -> other.deleteMetric("m2"));
        // After cleanup through the second manager, the test expects the first manager to report
        // no metrics either.
        other.cleanup();
        assertEquals(0, manager.getAllMetrics().length);
    }

    private void useStatistics(String machine, String type, String lines) throws Exception {
        File dir = new File(tmp.getRoot(), "statistics");
        // Each call points the shared store's stat config at the temporary folder with a sampling
        // interval of 1, then writes the file under that folder's statistics directory.
        ConfigStoreFactory.getConfigStore().putLogConfig(new LogConfig(new StatConfig(tmp.getRoot().getPath(), 1)));
        dir.mkdirs();
        Files.writeString(new File(dir, machine + "." + type).toPath(), lines);
    }

    /**
     * report-data holds one array per query; entry indexes the resource and type pairs of the
     * first query, type by type within each resource.
     */
    private static String data(JSONObject report, int entry) {
        JSONArray entries = (JSONArray) report.getJSONObject("report").getJSONArray("report-data").get(0);
        return ((JSONObject) entries.get(entry)).getJSONArray("data").toString();
    }

    private static String values(JSONObject report, int entry) {
        // Drops the null slices: a 48-slice row with 12 in one slice gives [12], and a row of
        // nothing but nulls gives [null].
        return data(report, entry).replaceAll("null,|,null", "");
    }

    @Test
    public void reportAddsCountsAndTakesMaximaPerSliceAcrossMachines() throws Exception {
        // Three hours back lies inside LAST_DAY; old, two days earlier, does not, so its 100 is
        // left out.
        long t = System.currentTimeMillis() - 3 * 3600000L;
        long old = t - 2 * 86400000L;
        useStatistics("m1", "usage_stat", t + ",services/Map.MapServer,RequestCount,3\n" + t + ",services/Folder/A.MapServer,RequestCount,4\n"
            + t + ",services/Map.MapServer,RequestMaxResponseTime,0.5\n" + old + ",services/Map.MapServer,RequestCount,100\n");
        useStatistics("m2", "usage_stat", t + ",services/Map.MapServer,RequestCount,5\n" + t + ",services/Map.MapServer,RequestMaxResponseTime,2\n");
        useStatistics("m1", "lifecycle_stat", t + ",services/Map.MapServer,ServiceRunningInstancesMax,2\n");
        useStatistics("m2", "lifecycle_stat", t + ",services/Map.MapServer,ServiceRunningInstancesMax,4\n");
        MetricManager manager = new MetricManager();
        // With two resources and three types, entries 0 to 2 belong to services and entries 3 to 5
        // to services/Folder.
        Metric metric = metric("day", "LAST_DAY", "\"RequestCount\",\"RequestMaxResponseTime\",\"ServiceRunningInstancesMax\"");

        JSONObject report = manager.getMetricReport(metric, new Filter(Collections.<String>emptySet())).toJSON();
        // LAST_DAY is cut into 48 slices of half an hour each.
        assertEquals(48, report.getJSONObject("report").getJSONArray("time-slices").length());
        // Request counts add up over both machines and the folder below: 3 + 4 + 5 = 12.
        assertEquals("[12]", values(report, 0));
        // Maxima take the largest value across machines: max(0.5, 2) = 2, and entry 2 likewise
        // gives max(2, 4) = 4 from the lifecycle files.
        assertEquals("[2]", values(report, 1));
        assertEquals("[4]", values(report, 2));
        // services/Folder counts only the 4 requests of A.MapServer; entry 4 has no response-time
        // samples, so every slice is null.
        assertEquals("[4]", values(report, 3));
        assertEquals("[null]", values(report, 4));

        // Limiting the filter to m1 leaves 3 + 4 = 7 requests and a maximum of 0.5.
        report = manager.getMetricReport(metric, new Filter(Set.of("m1"))).toJSON();
        assertEquals("[7]", values(report, 0));
        assertEquals("[0.5]", values(report, 1));
    }

    @Test
    public void customReportUsesItsSpanAndAggregation() throws Exception {
        // A fixed start makes the slice times exact; the samples lie 1 and 100 minutes after it.
        long from = 1000000000000L;
        useStatistics("m1", "usage_stat", (from + 60000) + ",services/Map.MapServer,RequestCount,1\n"
            + (from + 100 * 60000) + ",services/Map.MapServer,RequestCount,2\n");
        Metric metric = metric("custom", "CUSTOM", "\"RequestCount\"");
        metric.setDateRange(from, from + 2 * 3600000L);
        Filter all = new Filter(Collections.<String>emptySet());

        // A two-hour span in half-hour slices gives four; minute 1 lands in the first slice and
        // minute 100 in the fourth, which runs from minute 90 to 120.
        JSONObject report = new MetricManager().getMetricReport(metric, all).toJSON();
        assertEquals("[1,null,null,2]", data(report, 0));
        // Each time slice is labelled with its end, here the start plus 30 minutes.
        assertEquals((from + 1800000) + "", report.getJSONObject("report").getJSONArray("time-slices").get(0).toString());
        // Sixty-minute slices over the same two hours give two: minute 1 falls in the first and
        // minute 100 in the second.
        metric.setAggregationInterval(60);
        assertEquals("[1,2]", data(new MetricManager().getMetricReport(metric, all).toJSON(), 0));
    }

    @Test
    public void reportRefusesAnUnknownSinceAndInstanceStartupTimeWithOthers() throws Exception {
        // An empty statistics file is enough for both refusals below.
        useStatistics("m1", "usage_stat", "");
        MetricManager manager = new MetricManager();
        Filter all = new Filter(Collections.<String>emptySet());
        Exception e = assertThrows(AdminException.class, () -> manager.getMetricReport(metric("x", "LAST_CENTURY", "\"RequestCount\""), all));
        assertTrue(e.getMessage(), e.getMessage().contains("Usage report 'x' has an invalid 'since' value."));
        e = assertThrows(AdminException.class, () -> manager.getMetricReport(metric("y", "LAST_DAY", "\"InstanceStartupTime\",\"RequestCount\""), all));
        assertTrue(e.getMessage(), e.getMessage().contains("InstanceStartupTime cannot be combined"));
    }

    private static ServerMachine machine(String name, String adminURL, State state) {
        ServerMachine machine = new ServerMachine(name);
        machine.setAdminURL(adminURL);
        machine.setConfiguredState(state);
        return machine;
    }

    @Test
    public void updateStatConfigSavesAppliesAndPostsToTheSite() throws Exception {
        StringBuilder posted = new StringBuilder();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/arcgis/admin/", exchange -> {
            posted.append(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8));
            byte[] answer = "{\"status\":\"success\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        int closedPort;
        // Takes a free port and closes it at once, so the machine named gone points at a port with
        // no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Falls back to localhost if the fully qualified local name cannot be found.
        String local = "localhost";
        try {
            local = AGSIPUtil.getFQLocalHost();
        } catch (Exception ignored) {
        }
        ConfigStore store = ConfigStoreFactory.getConfigStore();
        store.putSitePassword("secret");
        // The first machine is this one; remote answers through the test server, gone is started
        // but unreachable, and asleep is stopped.
        store.putServerMachines(new ServerMachine[] {machine(local, "http://" + local + ":1/arcgis/admin", State.STARTED),
            machine("remote", "http://127.0.0.1:" + server.getAddress().getPort() + "/arcgis/admin", State.STARTED),
            machine("gone", "http://127.0.0.1:" + closedPort + "/arcgis/admin", State.STARTED),
            machine("asleep", "http://127.0.0.1:" + closedPort + "/arcgis/admin", State.STOPPED)});
        try {
            MetricManager.getInstance().updateStatConfig(new StatConfig(tmp.getRoot().getPath(), 7));
        } finally {
            // The server is stopped and the machine list emptied even on failure, as other tests
            // use the same store.
            server.stop(0);
            store.putServerMachines(new ServerMachine[0]);
        }

        // The new interval is saved in the store and written to logsettings.json in the etc
        // directory.
        assertEquals(7, store.getLogConfig().getStatConfig().getSamplingInterval());
        assertTrue(Files.readString(new File(PathFinder.getEtcDir(false), "logsettings.json").toPath()).contains("\"samplingInterval\":7"));
        assertTrue(posted.toString(), posted.toString().contains("\"samplingInterval\":7"));
        // The post carries the admin token, which is the Base64 of a SHA-256 digest of the site
        // password.
        assertTrue(posted.toString(), posted.toString().contains("token=" + AdminTokenUtil.generateAdminToken(store)));
        ServerMachineManager machines = SiteManager.getInstance().getServerMachineManager();
        // Only the machines that missed the update get a reason: a failed post for gone, and the
        // suspended note for asleep.
        assertNull(machines.getSynchronizeReason("remote"));
        assertTrue(machines.getSynchronizeReason("gone").contains("Failed to update the log settings on the machine 'gone'."));
        assertTrue(machines.getSynchronizeReason("asleep").contains("while this machine was suspended"));
    }
}
