/*
 * Flattens one JSON object level into a string map. Each value becomes String.valueOf of it, so
 * nested objects appear as their text.
 */
package com.esri.arcgis.discovery.util;

import com.esri.arcgis.discovery.json.JSONObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JSONUtil {
    public static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<String, String>();
        for (Iterator<String> keys = json.keys(); keys.hasNext();) {
            String key = keys.next();
            map.put(key, String.valueOf(json.get(key)));
        }
        return map;
    }
}
