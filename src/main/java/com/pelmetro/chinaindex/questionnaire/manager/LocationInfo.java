/*
 * Holds one location result; the two-argument constructor leaves city and description null, and
 * with no setters nothing changes after construction.
 */
package com.pelmetro.chinaindex.questionnaire.manager;

/**
 * 一次定位的结果：纬度、经度、城市（已去掉“市”）和位置描述（地址）
 */
public class LocationInfo {
    /**
     * Coordinates are stored as passed; nothing here checks their range.
     */
    private double latitude;
    private double longitude;
    private String city;
    private String locationDesc;

    public LocationInfo(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LocationInfo(double latitude, double longitude, String city, String locationDesc) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.locationDesc = locationDesc;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getLocationDesc() {
        return locationDesc;
    }
}
