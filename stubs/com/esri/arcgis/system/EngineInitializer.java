// Stands in for ArcObjects' EngineInitializer: there is no native runtime to bind.
package com.esri.arcgis.system;

public class EngineInitializer {
    public static void initializeServer(int productCode) {
    }
}
