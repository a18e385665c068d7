/*
 * Wraps an org.json object so callers work with this package's JSONObject and JSONArray. put
 * unwraps wrapper arguments to their inner org.json values before storing them. get,
 * getJSONObject, getJSONArray and optJSONArray wrap nested org.json values on the way out. Each
 * wrapper made on a read shares the same inner object, so changes made through it alter this
 * object.
 */
package com.esri.arcgis.discovery.json;

import java.util.Iterator;

public class JSONObject {
    final org.json.JSONObject json;

    public JSONObject() {
        this(new org.json.JSONObject());
    }

    public JSONObject(String source) {
        this(new org.json.JSONObject(source));
    }

    JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    public JSONObject put(String key, Object value) {
        json.put(key, unwrap(value));
        return this;
    }

    public Object get(String key) {
        return wrap(json.get(key));
    }

    public boolean has(String key) {
        return json.has(key);
    }

    public Iterator<String> keys() {
        return json.keys();
    }

    public String getString(String key) {
        return json.getString(key);
    }

    public boolean getBoolean(String key) {
        return json.getBoolean(key);
    }

    public int optInt(String key) {
        // A missing or non-numeric value gives 0 instead of an exception, unlike the get methods,
        // which throw org.json.JSONException.
        return json.optInt(key);
    }

    public String optString(String key) {
        return json.optString(key);
    }

    public JSONObject getJSONObject(String key) {
        return new JSONObject(json.getJSONObject(key));
    }

    public JSONArray getJSONArray(String key) {
        return new JSONArray(json.getJSONArray(key));
    }

    /**
     * A missing key or a value that is not an array gives null rather than an exception.
     */
    public JSONArray optJSONArray(String key) {
        org.json.JSONArray array = json.optJSONArray(key);
        return array == null ? null : new JSONArray(array);
    }

    @Override
    public String toString() {
        return json.toString();
    }

    /**
     * Example: a nested org.json.JSONObject comes back as a new JSONObject around it, while
     * strings, numbers and booleans pass through unchanged.
     */
    static Object wrap(Object value) {
        if (value instanceof org.json.JSONObject) {
            return new JSONObject((org.json.JSONObject) value);
        }
        if (value instanceof org.json.JSONArray) {
            return new JSONArray((org.json.JSONArray) value);
        }
        return value;
    }

    static Object unwrap(Object value) {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).json;
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).json;
        }
        return value;
    }
}
