/*
 * A mutable record of one uploaded item: an id, name, description, path on the server, a long date
 * and a committed flag. No constructor sets anything, so a new Item has null strings, date 0 and
 * committed false until the setters run.
 */
package com.esri.arcgis.discovery.admin.uploads;

public class Item {
    private String itemID;
    private String itemName;
    private String description;
    private String pathOnServer;
    private long date;
    private boolean committed;

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPathOnServer() {
        return pathOnServer;
    }

    public void setPathOnServer(String pathOnServer) {
        this.pathOnServer = pathOnServer;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isCommitted() {
        return committed;
    }

    /**
     * Nothing here ties committed to the other fields; callers set it on its own.
     */
    public void setCommitted(boolean committed) {
        this.committed = committed;
    }
}
