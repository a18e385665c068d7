/*
 * Finds a folder's statistics files of one type and opens a StatisticsReader on each. The logger
 * is optional and only used to note a missing folder.
 */
package com.esri.arcgis.discovery.statistics;

import com.esri.arcgis.discovery.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// one file per machine and type, named <machine>.<type in lower case>
public class StatisticsStore {
    private final File dir;
    private Logger logger;

    public StatisticsStore(String dir) {
        this.dir = new File(dir);
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public List<StatisticsReader> getReaders(StatType type) throws IOException {
        String suffix = "." + type.name().toLowerCase();
        // listFiles gives null when the folder is missing or can't be read, and the order of the
        // files is not fixed.
        File[] files = dir.listFiles((d, name) -> name.endsWith(suffix));
        List<StatisticsReader> readers = new ArrayList<StatisticsReader>();
        if (files == null) {
            if (logger != null) {
                logger.debug("No statistics in " + dir);
            }
            return readers;
        }
        for (File file : files) {
            // Each reader reads its whole file here. An IOException from any file ends the call,
            // and the readers built so far are dropped.
            readers.add(new StatisticsReader(file));
        }
        return readers;
    }
}
