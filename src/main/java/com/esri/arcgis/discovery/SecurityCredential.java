/*
 * Immutable pair of a user name and a roles value for a request's caller; the roles are kept as
 * one unparsed string.
 */
package com.esri.arcgis.discovery;

public class SecurityCredential {
    private final String username;
    private final String roles;

    public SecurityCredential(String username, String roles) {
        this.username = username;
        this.roles = roles;
    }

    public String getUsername() {
        return this.username;
    }

    public String getRoles() {
        return this.roles;
    }
}
