/*
 * Root object of the region JSON: one list of RegionDomain entries.
 */
package com.garvatix.zuzuxia365.database;

import java.util.List;

/**
 * The root of assets/z_region.json: {"RECORDS": [region, ...]}.
 */
public class RegionDomainWarp {

    /**
     * The field name has to match the JSON key "RECORDS" exactly, since that is the only link
     * between the two.
     */
    private List<RegionDomain> RECORDS;

    public List<RegionDomain> getRECORDS() {
        return RECORDS;
    }
}
