/*
 * Lifecycle contract for a site resource: initialize with a config store and the site manager,
 * refresh with a store, then clean up.
 */
package com.esri.arcgis.discovery.admin;

import com.esri.arcgis.discovery.admin.store.ConfigStore;

public interface ResourceManager {
    void initialize(ConfigStore configStore, SiteManager siteManager) throws AdminException;

    void refresh(ConfigStore configStore) throws AdminException;

    void cleanup() throws AdminException;

    ConfigStore getConfigStore();
}
