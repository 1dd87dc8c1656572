// Stand-in for the AMap search SDK (its Maven Central jar holds no classes): com.amap.api.services.core.PoiItem,
// a place found by a search: its name, city and direction; the members the app calls.
package com.amap.api.services.core;

public class PoiItem {
    private final String title;
    private String cityName;
    private String direction;

    /** As the SDK's: the place's id, point, name and address; the id, point and address are not kept. */
    public PoiItem(String id, LatLonPoint point, String title, String snippet) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    @Override
    public String toString() {
        return title;
    }
}
