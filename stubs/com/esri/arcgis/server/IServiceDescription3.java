// Stands in for ArcObjects' IServiceDescription3.
package com.esri.arcgis.server;

/**
 * Unlike ArcObjects' interface, this one has no getters.
 */
public interface IServiceDescription3 {
    void setName(String name);

    void setType(String type);

    void setParentType(String parentType);

    void setDescription(String description);

    void setCapabilities(String capabilities);

    void setURL(String url);
}
