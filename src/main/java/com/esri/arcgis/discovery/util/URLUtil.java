/*
 * Cuts a URL at its first question mark; a URL without one is returned unchanged.
 */
package com.esri.arcgis.discovery.util;

public class URLUtil {
    public static String getUrlWithoutQueryParameters(String url) {
        int query = url.indexOf('?');
        return query < 0 ? url : url.substring(0, query);
    }
}
