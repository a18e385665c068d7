package com.esri.arcgis.discovery.admin.metric;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.util.TimeSpan;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// per resource URI and metric type, per time slice: sum, count and largest of the samples of all machines
public class MetricReport {
    private final TimeSpan[] ranges;
    private final Metric metric;
    private final Map<List<String>, double[][]> rows = new HashMap<List<String>, double[][]>();

    public MetricReport(Set<String> resourceNames, TimeSpan[] ranges, Metric metric) {
        this.ranges = ranges;
        this.metric = metric;
    }

    public void addMachineData(HashMap<String, List<String[]>> machineData) {
        for (Map.Entry<String, List<String[]>> entry : machineData.entrySet()) {
            for (String[] sample : entry.getValue()) {
                add(entry.getKey(), sample);
            }
        }
    }

    // lifecycle samples come for the whole file: add() keeps those that fall in a slice
    public void addMachineLifecycleData(HashMap<String, List<String[]>> machineData) {
        addMachineData(machineData);
    }

    // every sample is put into its slice as it is added, so the slices are already in order
    public void sort() {
    }

    private void add(String resourceName, String[] sample) {
        long time = Long.parseLong(sample[0]);
        double value = Double.parseDouble(sample[3]);
        for (int i = 0; i < ranges.length; i++) {
            if (ranges[i].contains(time)) {
                double[] cell = rows.computeIfAbsent(Arrays.asList(resourceName, sample[2]), k -> new double[ranges.length][3])[i];
                cell[0] += value;
                cell[1]++;
                cell[2] = Math.max(cell[2], value);
            }
        }
    }

    // counts add up, maxima take the largest, averages and times take the mean
    private static Object value(String type, double[] cell) {
        if (cell[1] == 0) {
            return null;
        }
        if (type.contains("Max") || type.startsWith("ServiceActive")) {
            return cell[2];
        }
        return type.contains("Avg") || type.endsWith("Time") ? cell[0] / cell[1] : cell[0];
    }

    public JSONObject toJSON() {
        JSONArray slices = new JSONArray();
        for (TimeSpan range : ranges) {
            slices.put(range.getTo());
        }
        JSONArray reportData = new JSONArray();
        for (MetricQuery query : metric.getMetricQueries()) {
            JSONArray queryData = new JSONArray();
            for (String resource : query.resources) {
                for (String type : query.metrictypes) {
                    double[][] row = rows.get(Arrays.asList(resource, type));
                    JSONArray data = new JSONArray();
                    for (int i = 0; i < ranges.length; i++) {
                        data.put(row == null ? null : value(type, row[i]));
                    }
                    queryData.put(new JSONObject().put("resourceURI", resource).put("metric-type", type).put("data", data));
                }
            }
            reportData.put(queryData);
        }
        JSONObject report = new JSONObject().put("reportname", metric.getMetricName()).put("time-slices", slices);
        return new JSONObject().put("report", report.put("report-data", reportData));
    }
}
