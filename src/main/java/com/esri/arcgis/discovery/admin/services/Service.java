/*
 * Holds one service's configuration as plain mutable state: identity, configured state, instance
 * limits, timeouts, two policies, and ordered collections of properties, extensions and data sets.
 * ConfigStore builds these from a folder's services.xml through XMLSerializer and then sets the
 * type from an XML attribute. ServiceManager hands them out and looks one up by name and type. As
 * a ServiceCfg it also offers a read-only view of some of these fields.
 */
package com.esri.arcgis.discovery.admin.services;

import com.esri.arcgis.discovery.admin.State;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Service implements ServiceCfg {
    /**
     * Only the name is given at construction. Every other scalar field starts at the Java default
     * (null, 0 or false), except the two policy enums below, and the collections start empty.
     */
    private String name;
    private String description;
    private String type;
    private String provider;
    private boolean isPrivate;
    /**
     * Null until setConfiguredState is called, so callers of getConfiguredState must handle null.
     */
    private State configuredState;
    private boolean isDefault;
    private String capabilities;
    private String clusterName;
    /**
     * The instance counts and times below are stored as given; no setter checks their range or
     * that the minimum stays at or below the maximum.
     */
    private int minInstancesPerNode;
    private int maxInstancesPerNode;
    private int maxInstancesPerCtxt;
    private long maxWaitTime;
    private long maxIdleTime;
    private long maxUsageTime;
    private long maxUploadFileSize;
    private int recycleInterval;
    private LoadBalancingPolicy loadBalancingPolicy = LoadBalancingPolicy.ROUND_ROBIN;
    private IsolationLevel isolationLevel = IsolationLevel.HIGH;
    /**
     * Added in call order and duplicates are kept, so adding the same name twice lists it twice.
     */
    private final List<String> managedServices = new ArrayList<>();
    /**
     * Insertion-ordered maps: putting an existing key replaces its value but keeps its original
     * position.
     */
    private final Map<String, String> serviceProperties = new LinkedHashMap<>();
    /**
     * Keyed by the type passed to addExtension, so a second extension of the same type replaces
     * the first.
     */
    private final Map<String, Extension> extensions = new LinkedHashMap<>();
    /**
     * A list, so data sets come back in the order they were added, duplicates included.
     */
    private final List<String> dataSets = new ArrayList<>();
    private final Map<String, String> frameworkProperties = new LinkedHashMap<>();
    private String itemInfoDescription;
    private String itemInfoSummary;
    private String itemInfoAccessInformation;
    private String itemInfoThumbnailFile;
    /**
     * setItemInfoTags keeps the caller's array itself, so later changes to that array show here.
     */
    private String[] itemInfoTags;

    /**
     * The name can still change through setName. The type stays null here until
     * ConfigStore.getServices fills it from the XML attribute.
     */
    public Service(String serviceName) {
        this.name = serviceName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public State getConfiguredState() {
        return configuredState;
    }

    public void setConfiguredState(State configuredState) {
        this.configuredState = configuredState;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public int getMinInstancesPerNode() {
        return minInstancesPerNode;
    }

    public void setMinInstancesPerNode(int minInstancesPerNode) {
        this.minInstancesPerNode = minInstancesPerNode;
    }

    public int getMaxInstancesPerNode() {
        return maxInstancesPerNode;
    }

    public void setMaxInstancesPerNode(int maxInstancesPerNode) {
        this.maxInstancesPerNode = maxInstancesPerNode;
    }

    public int getMaxInstancesPerCtxt() {
        return maxInstancesPerCtxt;
    }

    public void setMaxInstancesPerCtxt(int maxInstancesPerCtxt) {
        this.maxInstancesPerCtxt = maxInstancesPerCtxt;
    }

    public long getMaxWaitTime() {
        return maxWaitTime;
    }

    public void setMaxWaitTime(long maxWaitTime) {
        this.maxWaitTime = maxWaitTime;
    }

    public long getMaxIdleTime() {
        return maxIdleTime;
    }

    public void setMaxIdleTime(long maxIdleTime) {
        this.maxIdleTime = maxIdleTime;
    }

    public long getMaxUsageTime() {
        return maxUsageTime;
    }

    public void setMaxUsageTime(long maxUsageTime) {
        this.maxUsageTime = maxUsageTime;
    }

    public long getMaxUploadFileSize() {
        return maxUploadFileSize;
    }

    public void setMaxUploadFileSize(long maxUploadFileSize) {
        this.maxUploadFileSize = maxUploadFileSize;
    }

    public int getRecycleInterval() {
        return recycleInterval;
    }

    public void setRecycleInterval(int recycleInterval) {
        this.recycleInterval = recycleInterval;
    }

    public LoadBalancingPolicy getLoadBalancingPolicy() {
        return loadBalancingPolicy;
    }

    public void setLoadBalancingPolicy(LoadBalancingPolicy loadBalancingPolicy) {
        this.loadBalancingPolicy = loadBalancingPolicy;
    }

    public IsolationLevel getIsolationLevel() {
        return isolationLevel;
    }

    public void setIsolationLevel(IsolationLevel isolationLevel) {
        this.isolationLevel = isolationLevel;
    }

    public void addManagedService(String serviceName) {
        managedServices.add(serviceName);
    }

    /**
     * Returns the live map, so a caller that puts or removes entries changes this service
     * directly; setServiceProperty does the same as putting into it.
     */
    public Map<String, String> getServiceProperties() {
        return serviceProperties;
    }

    public void setServiceProperty(String name, String value) {
        serviceProperties.put(name, value);
    }

    /**
     * The live map in insertion order, so ServiceCfg callers can also change extensions through
     * it.
     */
    public Map<String, Extension> getAllExtensions() {
        return extensions;
    }

    // The site keeps no deprecation for a service.
    public boolean isDeprecated() {
        return false;
    }

    public void addExtension(String type, Extension extension) {
        extensions.put(type, extension);
    }

    /**
     * Copies the list into a new array, so changing that array does not change the service.
     */
    public String[] getAllDataSets() {
        return dataSets.toArray(new String[0]);
    }

    public void addDataSet(String dataSet) {
        dataSets.add(dataSet);
    }

    public void setFrameworkProperty(String name, String value) {
        frameworkProperties.put(name, value);
    }

    public void setItemInfoDescription(String itemInfoDescription) {
        this.itemInfoDescription = itemInfoDescription;
    }

    public void setItemInfoSummary(String itemInfoSummary) {
        this.itemInfoSummary = itemInfoSummary;
    }

    public void setItemInfoAccessInformation(String itemInfoAccessInformation) {
        this.itemInfoAccessInformation = itemInfoAccessInformation;
    }

    public void setItemInfoThumbnailFile(String itemInfoThumbnailFile) {
        this.itemInfoThumbnailFile = itemInfoThumbnailFile;
    }

    public void setItemInfoTags(String[] itemInfoTags) {
        this.itemInfoTags = itemInfoTags;
    }
}
