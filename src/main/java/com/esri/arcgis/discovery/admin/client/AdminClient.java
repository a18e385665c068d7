/*
 * Answers catalog questions about token use, message version and format, folders and service
 * configurations by reading the site manager's service and security managers. Each folder and
 * service passes through the security manager's access check before it is returned. With an admin
 * URL and token, the client also posts statistics settings to that machine.
 */
package com.esri.arcgis.discovery.admin.client;

import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.security.Privilege;
import com.esri.arcgis.discovery.admin.services.Folder;
import com.esri.arcgis.discovery.admin.services.ServiceCfg;
import com.esri.arcgis.discovery.admin.util.HttpUtil;
import com.esri.arcgis.discovery.statistics.StatConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// a client of a server machine's admin URL; made without one, it answers the catalog from this machine's site
public class AdminClient {
    /**
     * Null when the no-argument constructor is used; updateStatsLocal builds its URL from it, so
     * that method needs a client made with an admin URL.
     */
    private final String adminURL;
    private final String token;

    public AdminClient() {
        this(null, null);
    }

    public AdminClient(String adminURL, String token) {
        this.adminURL = adminURL;
        this.token = token;
    }

    /**
     * Posts the statistics configuration as JSON text, with the token, to adminURL plus
     * "/logs/statistics/updateLocal", then hands the reply and the URL to
     * HttpUtil.assertResponseSuccess.
     */
    public void updateStatsLocal(StatConfig statConfig) throws Exception {
        String url = adminURL + "/logs/statistics/updateLocal";
        Map<String, String> params = new HashMap<String, String>();
        params.put("statisticsConfig", statConfig.toJSON().toString());
        params.put("token", token);
        HttpUtil.assertResponseSuccess(HttpUtil.postPropsToURL(url, params, null, null), url);
    }

    public boolean isTokenRequired() throws Exception {
        return SiteManager.getInstance().getSecurityManager().isTokenRequired();
    }

    // relative to the site
    public String getTokenServiceURL() throws Exception {
        // Example: with tokenRequired true in the security config this yields "/tokens/";
        // otherwise it yields the empty string.
        return isTokenRequired() ? "/tokens/" : "";
    }

    public String getMessageVersion() {
        return "esriArcGISVersion101";
    }

    public String getMessageFormat() {
        return "esriServiceCatalogMessageFormatSoapOrBin";
    }

    public String[] getFolderNames() throws Exception {
        return getFolderNames(null, null);
    }

    // the folders other than the root that the user or one of the roles may access; no user and no roles: all
    public String[] getFolderNames(String user, List<String> roles) throws Exception {
        List<String> names = new ArrayList<String>();
        for (Folder folder : SiteManager.getInstance().getServiceManager().getAllFolders()) {
            // The root folder has an empty name. Access is asked for the folder itself, with a
            // null service, so only the folder's own permission entry decides.
            if (!folder.getName().isEmpty()
                    && SiteManager.getInstance().getSecurityManager().hasAccess(folder.getName(), null, user, roles)) {
                names.add(folder.getName());
            }
        }
        return names.toArray(new String[0]);
    }

    public ServiceCfg[] getServiceCfgs(String folderName) throws Exception {
        return getServiceCfgs(folderName, null, null);
    }

    /**
     * Keeps each service configuration of the folder that hasAccess allows; when both user and
     * roles are null, every one passes because hasAccess then skips the check.
     */
    public ServiceCfg[] getServiceCfgs(String folderName, String user, List<String> roles) throws Exception {
        List<ServiceCfg> cfgs = new ArrayList<ServiceCfg>();
        for (ServiceCfg cfg : SiteManager.getInstance().getServiceManager().getAllServiceCfgs(folderName)) {
            if (SiteManager.getInstance().getSecurityManager().hasAccess(folderName, cfg, user, roles)) {
                cfgs.add(cfg);
            }
        }
        return cfgs.toArray(new ServiceCfg[0]);
    }

    // the user and the comma-separated roles that the request properties name
    public ServiceCfg[] getServiceCfgsInFederatedMode(String folderName, Privilege privilege, Map<String, String> props)
            throws Exception {
        // Example: roles " admin , editors" is trimmed and split on commas and the spaces around
        // them into [admin, editors]. With no roles entry the list is empty rather than null, so
        // hasAccess still runs its check, and with no user as well only esriEveryone entries pass.
        String roles = props.get("roles");
        return getServiceCfgs(folderName, props.get("user"),
                roles == null ? new ArrayList<String>() : Arrays.asList(roles.trim().split("\\s*,\\s*")));
    }
}
