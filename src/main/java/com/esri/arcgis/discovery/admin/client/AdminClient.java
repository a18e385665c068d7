package com.esri.arcgis.discovery.admin.client;

import com.esri.arcgis.discovery.admin.util.HttpUtil;
import com.esri.arcgis.discovery.statistics.StatConfig;

import java.util.HashMap;
import java.util.Map;

// a client of a server machine's admin URL
public class AdminClient {
    private final String adminURL;
    private final String token;

    public AdminClient(String adminURL, String token) {
        this.adminURL = adminURL;
        this.token = token;
    }

    public void updateStatsLocal(StatConfig statConfig) throws Exception {
        String url = adminURL + "/logs/statistics/updateLocal";
        Map<String, String> params = new HashMap<String, String>();
        params.put("statisticsConfig", statConfig.toJSON().toString());
        params.put("token", token);
        HttpUtil.assertResponseSuccess(HttpUtil.postPropsToURL(url, params, null, null), url);
    }
}
