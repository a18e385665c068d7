/*
 * Describes one server directory. Its name, physical path and type are fixed at construction; the
 * cleanup mode, maximum file age, virtual path and description can change afterwards.
 */
package com.esri.arcgis.discovery.admin.system;

public class ServerDirectory {
    private final String name;
    private final String directoryPath;
    private final ServerDirectoryType directoryType;
    /**
     * Starts at NONE, while maxFileAge starts at 0 and the two strings at null until they are set.
     */
    private ServerDirectoryCleanupMode cleanupMode = ServerDirectoryCleanupMode.NONE;
    private long maxFileAge;
    private String virtualPath;
    private String description;

    /**
     * The physicalPath argument is what getDirectoryPath later returns.
     */
    public ServerDirectory(String name, String physicalPath, ServerDirectoryType directoryType) {
        this.name = name;
        this.directoryPath = physicalPath;
        this.directoryType = directoryType;
    }

    public String getName() {
        return name;
    }

    public String getDirectoryPath() {
        return directoryPath;
    }

    public ServerDirectoryType getDirectoryType() {
        return directoryType;
    }

    public ServerDirectoryCleanupMode getCleanupMode() {
        return cleanupMode;
    }

    public void setCleanupMode(ServerDirectoryCleanupMode cleanupMode) {
        this.cleanupMode = cleanupMode;
    }

    public long getMaxFileAge() {
        return maxFileAge;
    }

    /**
     * Stored as given, with no range check, whatever the cleanup mode is.
     */
    public void setMaxFileAge(long maxFileAge) {
        this.maxFileAge = maxFileAge;
    }

    public String getVirtualPath() {
        return virtualPath;
    }

    public void setVirtualPath(String virtualPath) {
        this.virtualPath = virtualPath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
