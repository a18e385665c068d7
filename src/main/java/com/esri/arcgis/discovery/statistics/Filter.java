/*
 * Holds the machine names a statistics query is limited to, keeping the collection passed in
 * without copying it.
 */
package com.esri.arcgis.discovery.statistics;

import java.util.Collection;

public class Filter {
    private final Collection<String> machineNames;

    // no machine names: every machine
    public Filter(Collection<String> machineNames) {
        this.machineNames = machineNames;
    }

    public Collection<String> getMachineNames() {
        return machineNames;
    }
}
