/*
 * One report query: the resource URIs and metric types to read, converted to and from the JSON
 * arrays "resourceURIs" and "metrics".
 */
package com.esri.arcgis.discovery.admin.metric;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;

public class MetricQuery {
    private static final String RESOURCES = "resourceURIs";
    private static final String METRICS = "metrics";
    /**
     * Package-private, so other code in this package reads the arrays directly.
     */
    String[] resources;
    String[] metrictypes;

    public MetricQuery(String[] resources, String[] metrictypes) {
        this.resources = resources;
        this.metrictypes = metrictypes;
    }

    JSONObject toJSON() {
        JSONArray res = new JSONArray();
        JSONArray types = new JSONArray();
        for (String r : resources) {
            res.put(r);
        }
        for (String t : metrictypes) {
            types.put(t);
        }
        // Example: resources [a] and types [x, y] give {"resourceURIs":["a"],"metrics":["x","y"]}.
        return new JSONObject().put(RESOURCES, res).put(METRICS, types);
    }

    static MetricQuery fromJSON(JSONObject json) {
        return new MetricQuery(strings(json.getJSONArray(RESOURCES)), strings(json.getJSONArray(METRICS)));
    }

    private static String[] strings(JSONArray array) {
        String[] strings = new String[array.length()];
        for (int i = 0; i < strings.length; i++) {
            // Each element is cast to String, so a number in the array throws ClassCastException.
            strings[i] = (String) array.get(i);
        }
        return strings;
    }
}
