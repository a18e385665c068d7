// Stands in for ArcObjects' IServiceDescriptionArray.
package com.esri.arcgis.server;

public interface IServiceDescriptionArray {
    void add(IServiceDescription3 serviceDescription);
}
