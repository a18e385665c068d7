/*
 * Loads one machine's statistics file into memory and answers queries over it. The constructor
 * parses every line, keeps the samples and tracks the earliest and latest sample time. getTimeSpan
 * reports that range, and getData filters the kept samples by time ranges and resource URI.
 * StatisticsStore creates the readers, one per file.
 */
package com.esri.arcgis.discovery.statistics;

import com.esri.arcgis.discovery.util.TimeSpan;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

// a line per sample: time in milliseconds,resource URI,metric type,value
public class StatisticsReader {
    private final String machineName;
    private final List<String[]> samples = new ArrayList<String[]>();
    /**
     * These start at the extremes so the first sample sets both, and they stay there when the file
     * has no usable line.
     */
    private long first = Long.MAX_VALUE;
    private long last = Long.MIN_VALUE;

    StatisticsReader(File file) throws IOException {
        String name = file.getName();
        // The file name minus its last suffix: "host1.domain.usage_stat" gives "host1.domain".
        // Files chosen by StatisticsStore always end in a dotted suffix.
        machineName = name.substring(0, name.lastIndexOf('.'));
        for (String line : Files.readAllLines(file.toPath())) {
            String[] sample = line.split(",");
            // Lines without exactly four comma fields are skipped. A non-numeric time in a kept
            // line throws NumberFormatException from the constructor.
            if (sample.length == 4) {
                samples.add(sample);
                first = Math.min(first, Long.parseLong(sample[0]));
                last = Math.max(last, Long.parseLong(sample[0]));
            }
        }
    }

    public String getMachineName() {
        return machineName;
    }

    public TimeSpan getTimeSpan() {
        // Plus one because TimeSpan excludes its end, so the latest sample is still contained.
        // With no samples the span contains no time.
        return new TimeSpan(first, last + 1);
    }

    // samples per requested resource URI (a folder URI covers what lies in it), within the ranges
    public HashMap<String, List<String[]>> getData(Set<String> resourceNames, TimeSpan[] ranges) {
        HashMap<String, List<String[]>> data = new HashMap<String, List<String[]>>();
        for (String[] sample : samples) {
            // Null ranges mean no time filter, while an empty array matches nothing.
            boolean inRange = ranges == null;
            for (int i = 0; ranges != null && i < ranges.length; i++) {
                inRange |= ranges[i].contains(Long.parseLong(sample[0]));
            }
            for (String name : resourceNames) {
                // A sample can go under several names: with names "a" and "a/b", a sample for
                // "a/b/c" is added to both lists. Names that match nothing get no key.
                if (inRange && (sample[1].equals(name) || sample[1].startsWith(name + "/"))) {
                    data.computeIfAbsent(name, k -> new ArrayList<String[]>()).add(sample);
                }
            }
        }
        return data;
    }

    public HashMap<String, List<String[]>> getLifecycleData(Set<String> resourceNames) {
        return getData(resourceNames, null);
    }
}
