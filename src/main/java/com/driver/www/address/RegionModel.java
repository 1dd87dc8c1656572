/*
 * Plain pair of an id and a name with getters only. The one-argument constructor gives id 0.
 */
package com.driver.www.address;

/**
 * One place of region.db: a province, a city or a district. The screen also builds name-only
 * entries ("全国", "全省", "全市") that have no row in the database and keep id 0.
 */
public class RegionModel {
    private int id;
    private String name;

    public RegionModel(String name) {
        this(0, name);
    }

    /**
     * Fields are only set here; there are no setters.
     */
    public RegionModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
