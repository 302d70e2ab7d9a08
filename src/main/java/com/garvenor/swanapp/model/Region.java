/*
 * Serializable region with a string id and a name. The region panel shows the name and parses the
 * id into a long row id, so the id must be numeric text.
 */
package com.garvenor.swanapp.model;

import java.io.Serializable;

/**
 * 地区
 */
public class Region implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String regionName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }
}
