/*
 * Holds the string fields describing a portal item to add. Every field starts null and is read and
 * written through plain accessors, with no validation.
 */
package com.esri.arcgis.discovery.admin.security.portal;

public class AddItemRequest {
    private String itemIdToCreate = null;
    private String url = null;
    private String title = null;
    private String type = null;
    private String tags = null;
    private String description = null;
    private String keywords = null;
    private String extent = null;
    private String portalFolder = null;
    private String text = null;
    
    public String getItemIdToCreate() {
		return itemIdToCreate;
	}
	/**
	 * Returns void, unlike the setters for URL, title, type, tags, description and extent. A chain
	 * of setters has to end before this call.
	 */
	public void setItemIdToCreate(String itemIdToCreate) {
		this.itemIdToCreate = itemIdToCreate;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getPortalFolder() {
		return portalFolder;
	}
	public void setPortalFolder(String portalFolder) {
		this.portalFolder = portalFolder;
	}
	public String getKeywords() {
		return keywords;
	}
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
	/**
	 * Pairs with setURL below, which writes the same url field.
	 */
	public String getURL() {
        return url;
    }
    public String getDescription() {
        return description;
    }
    /**
     * Returns this so settings can be chained, for example new
     * AddItemRequest().setTitle(t).setType(k).setTags(g).
     */
    public AddItemRequest setDescription(String description) {
        this.description = description;
        return this;
    }
    public AddItemRequest setURL(String url) {
        this.url = url;
        return this;
    }
    public String getTitle() {
        return title;
    }
    public AddItemRequest setTitle(String title) {
        this.title = title;
        return this;
    }
    public String getType() {
        return type;
    }
    public AddItemRequest setType(String type) {
        this.type = type;
        return this;
    }
    public String getTags() {
        return tags;
    }
    public AddItemRequest setTags(String tags) {
        this.tags = tags;
        return this;
    }
    public String getExtent() {
        return extent;
    }
    public AddItemRequest setExtent(String extent) {
        this.extent = extent;
        return this;
    }
}
