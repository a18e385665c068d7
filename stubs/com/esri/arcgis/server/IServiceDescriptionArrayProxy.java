// Stands in for ArcObjects' ServiceDescriptionArray (through its proxy); class id and host are ignored.
package com.esri.arcgis.server;

import com.esri.arcgis.system.IXMLSerialize;
import com.esri.arcgis.system.IXMLSerializeData;
import java.util.ArrayList;
import java.util.List;

public class IServiceDescriptionArrayProxy implements IServiceDescriptionArray, IXMLSerialize {
    private final List<IServiceDescription3> descriptions = new ArrayList<IServiceDescription3>();

    /**
     * The auth info is ignored too, unlike ArcObjects, whose proxy authenticates with it.
     */
    public IServiceDescriptionArrayProxy(String classId, String host, Object authInfo) {
    }

    public void add(IServiceDescription3 serviceDescription) {
        this.descriptions.add(serviceDescription);
    }

    public void serialize(IXMLSerializeData data) {
        for (IServiceDescription3 description : this.descriptions) {
            data.addObject("ServiceDescription", description);
        }
    }
}
