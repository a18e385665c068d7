/*
 * Lazily builds one SiteManager from the factory's config store, together with a machine manager,
 * a service manager and a security manager that all share that store. The constructor also
 * initializes the MetricManager singleton with the same store and this object, so the first
 * getInstance call is what sets up metrics.
 */
package com.esri.arcgis.discovery.admin;

import com.esri.arcgis.discovery.admin.machine.ServerMachineManager;
import com.esri.arcgis.discovery.admin.metric.MetricManager;
import com.esri.arcgis.discovery.admin.security.SecurityManager;
import com.esri.arcgis.discovery.admin.services.ServiceManager;
import com.esri.arcgis.discovery.admin.store.ConfigStore;
import com.esri.arcgis.discovery.admin.store.ConfigStoreFactory;

// the site of this machine: a site exists when its config store holds a site password
public class SiteManager {
    private static SiteManager instance;
    private final ConfigStore configStore;
    private final ServerMachineManager serverMachineManager;
    private final ServiceManager serviceManager;
    private final SecurityManager securityManager;

    private SiteManager(ConfigStore configStore) throws AdminException {
        this.configStore = configStore;
        this.serverMachineManager = new ServerMachineManager(configStore);
        this.serviceManager = new ServiceManager(configStore);
        this.securityManager = new SecurityManager(configStore);
        MetricManager.getInstance().initialize(configStore, this);
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; if the constructor
     * throws, instance stays null and the next call tries again.
     */
    public static synchronized SiteManager getInstance() throws AdminException {
        if (instance == null) {
            instance = new SiteManager(ConfigStoreFactory.getConfigStore());
        }
        return instance;
    }

    public boolean isSiteConfigured() throws AdminException {
        return configStore.getSitePassword() != null;
    }

    /**
     * Readiness is the same test as being configured.
     */
    public boolean isSiteReady() throws AdminException {
        return isSiteConfigured();
    }

    public ServerMachineManager getServerMachineManager() {
        return serverMachineManager;
    }

    public ServiceManager getServiceManager() {
        return serviceManager;
    }

    public SecurityManager getSecurityManager() {
        return securityManager;
    }
}
