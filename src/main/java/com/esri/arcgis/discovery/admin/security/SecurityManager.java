/*
 * Answers security questions from the config store's security JSON: two boolean switches, and
 * access lists per folder or per service. The config is read again from the store on every call,
 * so a change in the store applies to the next check.
 */
package com.esri.arcgis.discovery.admin.security;

import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.services.ServiceCfg;
import com.esri.arcgis.discovery.admin.store.ConfigStore;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.util.ServiceNameBuilder;
import java.util.List;

public class SecurityManager {
    /**
     * A principal with this name grants access to anyone, whatever the user or roles.
     */
    public static final String EVERYONE = "esriEveryone";
    private final ConfigStore configStore;

    public SecurityManager(ConfigStore configStore) {
        this.configStore = configStore;
    }

    public boolean isFederatedServer() throws AdminException {
        return isSet("federated");
    }

    public boolean isTokenRequired() throws AdminException {
        return isSet("tokenRequired");
    }

    // Principals granted ACCESS, per folder ("" is the root) or service ("folder/name.type"); a service without its own
    // inherits its folder's. No user and no roles means no check.
    public boolean hasAccess(String folderName, ServiceCfg service, String user, List<String> roles) throws AdminException {
        // The check is skipped only when both are null; an empty roles list with a null user still
        // goes through the access lists.
        if (user == null && roles == null) {
            return true;
        }
        JSONObject config = this.configStore.getSecurityConfig();
        JSONObject permissions = config.has("permissions") ? config.getJSONObject("permissions") : new JSONObject();
        String folder = folderName == null ? "" : folderName;
        String resource = service == null ? folder
                : ServiceNameBuilder.buildFQServiceName(folder, service.getName(), service.getType());
        // Example: if the permissions hold only "maps": ["editors"], a service in maps without an
        // entry of its own falls back to "maps", so a caller with the role editors passes. A
        // folder with no entry at all gets an empty list and is denied.
        String key = permissions.has(resource) ? resource : folder;
        JSONArray principals = permissions.has(key) ? permissions.getJSONArray(key) : new JSONArray();
        for (int i = 0; i < principals.length(); i++) {
            Object principal = principals.get(i);
            // Principals are compared with equals against the user and the roles, so a principal
            // that is not a string never matches.
            if (EVERYONE.equals(principal) || principal.equals(user) || (roles != null && roles.contains(principal))) {
                return true;
            }
        }
        return false;
    }

    private boolean isSet(String key) throws AdminException {
        JSONObject config = this.configStore.getSecurityConfig();
        // A missing key reads as false; a key that is present is read with getBoolean.
        return config.has(key) && config.getBoolean(key);
    }
}
