/*
 * A plain URLClassLoader over the given URLs and parent, adding no behavior of its own.
 */
package com.esri.arcgis.discovery.servicelib.impl;

import java.net.URL;
import java.net.URLClassLoader;

public class SOThreadClassLoader extends URLClassLoader {
    public SOThreadClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }
}
