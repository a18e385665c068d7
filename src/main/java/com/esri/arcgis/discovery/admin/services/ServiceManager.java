/*
 * Answers folder and service queries by reading the ConfigStore on every call, with nothing kept
 * between calls, so each result reflects the files at that moment.
 */
package com.esri.arcgis.discovery.admin.services;

import com.esri.arcgis.discovery.admin.store.ConfigStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServiceManager {
    private final ConfigStore configStore;

    public ServiceManager(ConfigStore configStore) {
        this.configStore = configStore;
    }

    // The root folder ("") comes first.
    public Folder[] getAllFolders() throws Exception {
        List<Folder> folders = new ArrayList<Folder>();
        // Makes a fresh root Folder on each call, with a null description and both flags false. It
        // comes ahead of the stored folders, which follow in file order.
        folders.add(new Folder(""));
        folders.addAll(Arrays.asList(this.configStore.getFolders()));
        return folders.toArray(new Folder[0]);
    }

    public ServiceCfg[] getAllServiceCfgs(String folderName) throws Exception {
        return this.configStore.getServices(folderName);
    }

    /**
     * Both name and type must match, so two services that share a name are told apart by type. The
     * first match in file order wins, and null means none matched.
     */
    public Service getService(String folderName, String serviceName, String serviceType) throws Exception {
        for (Service service : this.configStore.getServices(folderName)) {
            if (service.getName().equals(serviceName) && service.getType().equals(serviceType)) {
                return service;
            }
        }
        return null;
    }
}
