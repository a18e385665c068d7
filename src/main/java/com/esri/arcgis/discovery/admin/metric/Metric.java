/*
 * Wraps a usage report's JSON object and reads and writes its fields in place: name, since, date
 * range, aggregation interval, metadata and queries. Setters change the wrapped object directly,
 * so anyone holding the object from getJson sees each change. Numeric fields fall back to fixed
 * defaults when absent.
 */
package com.esri.arcgis.discovery.admin.metric;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;

// a usage report definition, kept as its JSON
public class Metric {
    private static final String NAME = "reportname";
    private static final String SINCE = "since";
    private static final String FROM = "from";
    private static final String TO = "to";
    private static final String AGGREGATION = "aggregationInterval";
    private static final String QUERIES = "queries";
    private static final String METADATA = "metadata";
    private JSONObject json;

    public Metric(JSONObject json) {
        this.json = json;
    }

    public String getMetricName() {
        return json.getString(NAME);
    }

    public void setName(String name) {
        json.put(NAME, name);
    }

    public String getSince() {
        // optString gives a default when the key is missing, unlike getString, which the name
        // uses.
        return json.optString(SINCE);
    }

    public void setSince(String since) {
        json.put(SINCE, since);
    }

    public long getDateFrom() {
        // A missing "from" or "to" reads as 0.
        return number(FROM, 0);
    }

    public long getDateTo() {
        return number(TO, 0);
    }

    public void setDateRange(long from, long to) {
        json.put(FROM, from).put(TO, to);
    }

    public int getAggregationInterval() {
        // A missing interval reads as -1; a stored value beyond the int range is cut by the cast.
        return (int) number(AGGREGATION, -1);
    }

    public void setAggregationInterval(int minutes) {
        json.put(AGGREGATION, minutes);
    }

    public Object getMetadata() {
        // Returns null when the key is absent, rather than failing.
        return json.has(METADATA) ? json.get(METADATA) : null;
    }

    public void setMetadata(Object metadata) {
        json.put(METADATA, metadata);
    }

    public MetricQuery[] getMetricQueries() {
        // A missing queries array gives an empty result; each element must be a JSON object with
        // resourceURIs and metrics arrays, or the cast or parse fails.
        JSONArray array = json.optJSONArray(QUERIES);
        MetricQuery[] queries = new MetricQuery[array == null ? 0 : array.length()];
        for (int i = 0; i < queries.length; i++) {
            queries[i] = MetricQuery.fromJSON((JSONObject) array.get(i));
        }
        return queries;
    }

    public void setMetricQueries(MetricQuery[] queries) {
        // Replaces the whole queries array; old queries are not merged with the new ones.
        JSONArray array = new JSONArray();
        for (MetricQuery query : queries) {
            array.put(query.toJSON());
        }
        json.put(QUERIES, array);
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    private long number(String key, long missing) {
        // Any stored number, integer or floating, is read through Number.longValue, so 1.9 becomes
        // 1; a value that is not a number throws ClassCastException.
        return json.has(key) ? ((Number) json.get(key)).longValue() : missing;
    }
}
