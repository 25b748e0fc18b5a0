/*
 * Immutable row value set only by the constructor. headerID and letter describe the group and the
 * rest describe the brand.
 */
package com.garvatix.zuzuxia365.entity;

/**
 * One row of the A–Z brand list: a brand together with the letter group it sits under. Rows of
 * the same group share headerID, which the sticky header uses.
 */
public class BrandFormat {
    /**
     * Equal for every row of one letter group and different between groups, so the header changes
     * where the value changes.
     */
    private long headerID;
    private String letter;
    private String name;
    private String ename;
    private String logo;
    private long id;

    /**
     * headerID and letter come first, then the brand's name, ename, logo and id.
     */
    public BrandFormat(long headerID, String letter, String name, String ename, String logo,
                       long id) {
        this.headerID = headerID;
        this.letter = letter;
        this.name = name;
        this.ename = ename;
        this.logo = logo;
        this.id = id;
    }

    public long getHeaderID() {
        return headerID;
    }

    public String getLetter() {
        return letter;
    }

    public String getEname() {
        return ename;
    }

    public String getLogo() {
        return logo;
    }

    public long getId() {
        return id;
    }
}
