/*
 * Plain holder for one region row. RegionDomainDao fills it in column order id, pid, full_name,
 * level, and RegionDomainWarp uses it as the element type of its RECORDS list.
 */
package com.garvatix.zuzuxia365.database;

/**
 * One region (province, city or district) of the region picker, in table "REGION_DOMAIN". level
 * is "1" for a province, "2" for a city and "3" for a district; pid is the parent region's id.
 */
public class RegionDomain {

    private String id;
    private String pid;
    private String full_name;
    private String level;

    /**
     * The no-arg constructor pairs with readEntity's setter form, which fills an existing
     * instance.
     */
    public RegionDomain() {
    }

    /**
     * The argument order matches the table's column order, which readEntity depends on.
     */
    public RegionDomain(String id, String pid, String full_name, String level) {
        this.id = id;
        this.pid = pid;
        this.full_name = full_name;
        this.level = level;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * The name the picker's wheels show.
     */
    @Override
    public String toString() {
        // Returns null for a region without a name.
        return full_name;
    }
}
