/*
 * Lazily builds one ConfigStore rooted at the directory PathFinder reports, and returns that same
 * instance on every later call.
 */
package com.esri.arcgis.discovery.admin.store;

import com.esri.arcgis.discovery.util.PathFinder;

import java.io.File;

public class ConfigStoreFactory {
    private static ConfigStore configStore;

    public static synchronized ConfigStore getConfigStore() {
        // synchronized makes concurrent first calls create only one store. The directory is read
        // only once, so later changes to it are not seen.
        if (configStore == null) {
            configStore = new ConfigStore(new File(PathFinder.getConfigStoreDir()));
        }
        return configStore;
    }
}
