/*
 * Holds a location as three strings, all set together by the constructor and left public and
 * mutable.
 */
package com.pelmetro.creislib.bean;

/**
 * 宿主应用提供的位置信息：x 经度，y 纬度，city 城市
 */
public class CreisLocationInfo {

    public String x;
    public String y;
    public String city;

    public CreisLocationInfo(String x, String y, String city) {
        this.x = x;
        this.y = y;
        this.city = city;
    }
}
