/*
 * A named folder with a description, a web-encryption flag and a default flag; the name is fixed,
 * and the rest start null or false until set.
 */
package com.esri.arcgis.discovery.admin.services;

public class Folder {
    private final String name;
    private String description;
    private boolean webEncrypted;
    private boolean isDefault;

    /**
     * ServiceManager builds the root folder with the name "".
     */
    public Folder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isWebEncrypted() {
        return webEncrypted;
    }

    public void setWebEncrypted(boolean webEncrypted) {
        this.webEncrypted = webEncrypted;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
