/*
 * Plain holder of four string values, floorNumber, floorCount, land and targetSample, exposed
 * through getters and setters. It has no persistence hooks, no JSON key mapping and no
 * constructors of its own; Java's default no-arg constructor leaves every field null.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import java.io.Serializable;

public class FloorCountData implements Serializable {
    private String floorNumber;
    private String floorCount;
    private String land;
    private String targetSample;

    public String getFloorNumber() {
        return floorNumber;
    }

    public void setFloorNumber(String floorNumber) {
        this.floorNumber = floorNumber;
    }

    public String getFloorCount() {
        return floorCount;
    }

    public void setFloorCount(String floorCount) {
        this.floorCount = floorCount;
    }

    public String getLand() {
        return land;
    }

    public void setLand(String land) {
        this.land = land;
    }

    public String getTargetSample() {
        return targetSample;
    }

    public void setTargetSample(String targetSample) {
        this.targetSample = targetSample;
    }
}
