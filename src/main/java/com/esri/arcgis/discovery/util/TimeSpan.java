/*
 * Millisecond intervals with the start included and the end excluded, so [0,10) and [10,20)
 * neither overlap nor share a time.
 */
package com.esri.arcgis.discovery.util;

import java.util.ArrayList;
import java.util.List;

public class TimeSpan {
    private final long from;
    private final long to;

    public TimeSpan(long from, long to) {
        this.from = from;
        this.to = to;
    }

    public long getTo() {
        return to;
    }

    public long size() {
        return to - from;
    }

    public boolean contains(long time) {
        return time >= from && time < to;
    }

    public boolean overlaps(TimeSpan other) {
        return from < other.to && other.from < to;
    }

    public TimeSpan[] splitByMinutes(int minutes) {
        // For example, 0 to 150000 split by one minute gives [0,60000), [60000,120000) and
        // [120000,150000); the last piece is cut at the end.
        long step = minutes * 60000L;
        List<TimeSpan> spans = new ArrayList<TimeSpan>();
        for (long start = from; start < to; start += step) {
            spans.add(new TimeSpan(start, Math.min(start + step, to)));
        }
        return spans.toArray(new TimeSpan[0]);
    }
}
