/*
 * Serializable holder of a guid string and an integer city count.
 */
package com.pelmetro.creislib.bean;

import java.io.Serializable;

public class SelectCityEntity implements Serializable{

    public String guid;
    public int cityCount;
}
