/*
 * Counts the machine's physical processor cores once, when the class loads, and serves that count
 * through one shared instance.
 */
package com.esri.arcgis.discovery.admin.machine;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

public class HardwareConfiguration {
    private static final HardwareConfiguration INSTANCE = new HardwareConfiguration();
    /**
     * Computed during class initialization, so /proc/cpuinfo is read only once and later calls
     * return the cached count.
     */
    private final int physicalProcessorCount = countPhysicalCores();

    public static HardwareConfiguration getInstance() {
        return INSTANCE;
    }

    public int getPhysicalProcessorCount() {
        return physicalProcessorCount;
    }

    // distinct (physical id, core id) pairs of /proc/cpuinfo; where there is none, the processors Java sees
    private static int countPhysicalCores() {
        Set<String> cores = new HashSet<>();
        try {
            // A core id line pairs with the most recent physical id line above it; before any
            // physical id is seen, the id is empty.
            String physicalId = "";
            for (String line : Files.readAllLines(Paths.get("/proc/cpuinfo"))) {
                // Splits at the first colon only; lines without a colon, such as blank separators,
                // are skipped.
                String[] kv = line.split(":", 2);
                if (kv.length < 2)
                    continue;
                if (kv[0].trim().equals("physical id"))
                    physicalId = kv[1].trim();
                else if (kv[0].trim().equals("core id"))
                    cores.add(physicalId + "/" + kv[1].trim());
            }
        } catch (IOException e) {
            // A read failure discards any partial count so that the fallback applies.
            cores.clear();
        }
        // Example: two sockets that each list core ids 0 and 1 give the pairs 0/0, 0/1, 1/0 and
        // 1/1, so the count is 4; repeated entries for one core add nothing to the set.
        return cores.isEmpty() ? Runtime.getRuntime().availableProcessors() : cores.size();
    }
}
