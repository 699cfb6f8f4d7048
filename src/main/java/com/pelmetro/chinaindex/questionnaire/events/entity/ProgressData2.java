/*
 * Represents one row of the Table2 array in a progress response, mapped by Gson from the JSON keys
 * named in each @SerializedName. Every field, counts included, is a String, so callers parse
 * numbers themselves and must allow for null when a key is missing from the row. Beyond its
 * getters and setters the class has no logic.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProgressData2 implements Serializable{
    @SerializedName("sRegion")
    private String region;


    @SerializedName("sPropertyName")
    private String propertyName;

    @SerializedName("totalCount")
    private String totalCount;

    @SerializedName("iSampleCount")
    private String sampleCount;

    @SerializedName("completeCount")
    private String completeCount;

    @SerializedName("unfinishCount")
    private String unfinishCount;

    @SerializedName("sCity")
    private String city;

    @SerializedName("sPropertyType")
    private String propertyType;

    @SerializedName("sLand")
    private String land;
    @SerializedName("sFloorNumber")
    private String floorNumber;
    @SerializedName("sUnit")
    private String unit;
    @SerializedName("dDeliveryTime")
    private String deliveryTime;
    @SerializedName("sOwnerType")
    private String ownerType;
    @SerializedName("sAgentProperty")
    private String agentProperty;
    @SerializedName("sDecorationStandard")
    private String decorationStandard;
    @SerializedName("sLiveType")
    private String liveType;
    @SerializedName("sConsultant")
    private String consultant;
    @SerializedName("sCompanyName")
    private String companyName;
    @SerializedName("sDepartment")
    private String department;
    @SerializedName("sText")
    private String text;


    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getSampleCount() {
        return sampleCount;
    }

    public void setSampleCount(String sampleCount) {
        this.sampleCount = sampleCount;
    }

    public String getCompleteCount() {
        return completeCount;
    }

    public void setCompleteCount(String completeCount) {
        this.completeCount = completeCount;
    }

    public String getUnfinishCount() {
        return unfinishCount;
    }

    public void setUnfinishCount(String unfinishCount) {
        this.unfinishCount = unfinishCount;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public String getLand() {
        return land;
    }

    public void setLand(String land) {
        this.land = land;
    }

    public String getFloorNumber() {
        return floorNumber;
    }

    public void setFloorNumber(String floorNumber) {
        this.floorNumber = floorNumber;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public String getAgentProperty() {
        return agentProperty;
    }

    public void setAgentProperty(String agentProperty) {
        this.agentProperty = agentProperty;
    }

    public String getDecorationStandard() {
        return decorationStandard;
    }

    public void setDecorationStandard(String decorationStandard) {
        this.decorationStandard = decorationStandard;
    }

    public String getLiveType() {
        return liveType;
    }

    public void setLiveType(String liveType) {
        this.liveType = liveType;
    }

    public String getConsultant() {
        return consultant;
    }

    public void setConsultant(String consultant) {
        this.consultant = consultant;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }



}
