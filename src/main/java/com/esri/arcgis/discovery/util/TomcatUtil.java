/*
 * Reads the web server's conf/server.xml to find its SSL port, and rewrites URLs to https using
 * that port.
 */
package com.esri.arcgis.discovery.util;

import java.io.File;
import java.net.URI;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TomcatUtil {
    /**
     * Returns the port of the first Connector, in document order, whose SSLEnabled is "true" in
     * any letter case. It returns -1 when the file is missing or no connector qualifies, and
     * throws NumberFormatException when that connector has no port.
     */
    public static int isSSLEnabled(String webServerHomeDir) throws Exception {
        File serverXml = new File(webServerHomeDir, "conf" + File.separator + "server.xml");
        if (!serverXml.isFile()) {
            return -1;
        }
        NodeList connectors = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(serverXml)
                .getElementsByTagName("Connector");
        for (int i = 0; i < connectors.getLength(); i++) {
            Element connector = (Element) connectors.item(i);
            if (Boolean.parseBoolean(connector.getAttribute("SSLEnabled"))) {
                return Integer.parseInt(connector.getAttribute("port"));
            }
        }
        return -1;
    }

    public static String convertToHttpsURL(String url) throws Exception {
        URI uri = new URI(url);
        int port = uri.getPort() < 0 ? -1 : isSSLEnabled(PathFinder.getWebServerHomeDir(false));
        return new URI("https", uri.getUserInfo(), uri.getHost(), port, uri.getPath(), uri.getQuery(), uri.getFragment())
                .toString();
    }
}
