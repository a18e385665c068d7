package com.esri.arcgis.discovery.admin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

// admin.properties shipped with the code; a system property of the same name overrides a value
public class AdminProperties {
    private static final Properties properties = new Properties();

    static {
        try (InputStream in = AdminProperties.class.getResourceAsStream("/admin.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String get(String key) {
        return System.getProperty(key, properties.getProperty(key));
    }
}
