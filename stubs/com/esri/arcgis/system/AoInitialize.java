// Stands in for ArcObjects' AoInitialize: the licence check always refuses and checks nothing out.
package com.esri.arcgis.system;

public class AoInitialize {
    public static final int esriLicenseNotLicensed = 20;

    public int initialize(int productCode) {
        return esriLicenseNotLicensed;
    }
}
