/*
 * Records who holds a lock and since when, in milliseconds, taking the time from the clock when
 * built with only an owner, and converts that record to and from JSON.
 */
package com.esri.arcgis.discovery.lock;

import com.esri.arcgis.discovery.json.JSONObject;

public class Lock {
    private static final String OWNER = "owner";
    private static final String SINCE = "since";
    private final String owner;
    private final long since;

    public Lock(String owner) {
        this(owner, System.currentTimeMillis());
    }

    private Lock(String owner, long since) {
        this.owner = owner;
        this.since = since;
    }

    public String getOwner() {
        return this.owner;
    }

    public long getSince() {
        return this.since;
    }

    public JSONObject toJSON() {
        // since is written as a string, so since 42 becomes "since":"42", and fromJSON parses it
        // back with Long.parseLong.
        return new JSONObject().put(OWNER, this.owner).put(SINCE, String.valueOf(this.since));
    }

    public static Lock fromJSON(JSONObject json) {
        // A missing key throws from getString, and a since value that is not numeric throws
        // NumberFormatException.
        return new Lock(json.getString(OWNER), Long.parseLong(json.getString(SINCE)));
    }
}
