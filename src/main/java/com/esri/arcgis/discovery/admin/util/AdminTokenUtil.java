package com.esri.arcgis.discovery.admin.util;

import com.esri.arcgis.discovery.admin.AgsadminLogCode;
import com.esri.arcgis.discovery.admin.store.ConfigStore;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

public class AdminTokenUtil {
    public static final String ADMIN_REFERER = "admin";

    public static AgsadminLogCode[] getLogCodes() {
        return AgsadminLogCode.values();
    }

    // a token that every machine of the site can make and check: a digest of the site password
    public static String generateAdminToken(ConfigStore configStore) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(configStore.getSitePassword().getBytes(StandardCharsets.UTF_8));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
    }
}
