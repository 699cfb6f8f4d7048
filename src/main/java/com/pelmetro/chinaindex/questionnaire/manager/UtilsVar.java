/*
 * Process-wide holders for the latest location fix, overwritten by SolvivoLocationManager on each
 * successful callback.
 */
package com.pelmetro.chinaindex.questionnaire.manager;

public class UtilsVar {
    public static LocationInfo locationInfo = new LocationInfo(0.0, 0.0);
    public static String LOCATION_X = "";  //经度
    public static String LOCATION_Y = "";  //纬度
    public static String LOCATION_CITY = "";  //城市
    public static String LOCATION_ADDRESS = "";  //地址描述
}
