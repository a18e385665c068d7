/*
 * Wraps an org.json array. put stores the inner org.json form of wrapper values, and get wraps
 * nested org.json values again through JSONObject's helpers.
 */
package com.esri.arcgis.discovery.json;

public class JSONArray {
    /**
     * Package-private so that JSONObject.unwrap can reach the inner array.
     */
    final org.json.JSONArray json;

    public JSONArray() {
        this(new org.json.JSONArray());
    }

    JSONArray(org.json.JSONArray json) {
        this.json = json;
    }

    public JSONArray put(Object value) {
        json.put(JSONObject.unwrap(value));
        return this;
    }

    public Object get(int index) {
        return JSONObject.wrap(json.get(index));
    }

    public int length() {
        return json.length();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
