// Stands in for ArcObjects' StrArray.
package com.esri.arcgis.system;

import java.util.ArrayList;
import java.util.List;

/**
 * Adding only; ArcObjects' StrArray also reads and removes.
 */
public class StrArray implements IStringArray, IXMLSerialize {
    private final List<String> values = new ArrayList<String>();

    public void add(String value) {
        this.values.add(value);
    }

    public void serialize(IXMLSerializeData data) {
        for (String value : this.values) {
            data.addString("String", value);
        }
    }
}
