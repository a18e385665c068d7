package com.esri.arcgis.discovery.admin.util;

import com.esri.arcgis.discovery.admin.AgsadminLogCode;

public class AdminTokenUtil {
    public static final String ADMIN_REFERER = "admin";

    public static AgsadminLogCode[] getLogCodes() {
        return AgsadminLogCode.values();
    }
}
