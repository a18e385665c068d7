// Stands in for ArcObjects' ServiceDescription (through its IServiceDescription3 proxy); class id and host are ignored.
package com.esri.arcgis.server;

import com.esri.arcgis.system.IXMLSerialize;
import com.esri.arcgis.system.IXMLSerializeData;

public class IServiceDescription3Proxy implements IServiceDescription3, IXMLSerialize {
    private String name;
    private String type;
    private String parentType;
    private String description;
    private String capabilities;
    private String url;

    /**
     * The auth info is ignored as well, where ArcObjects' proxy uses it to create the object on
     * the host.
     */
    public IServiceDescription3Proxy(String classId, String host, Object authInfo) {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setParentType(String parentType) {
        this.parentType = parentType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public void serialize(IXMLSerializeData data) {
        data.addString("Name", this.name);
        data.addString("Type", this.type);
        data.addString("ParentType", this.parentType);
        data.addString("Description", this.description);
        data.addString("Capabilities", this.capabilities);
        data.addString("URL", this.url);
    }
}
