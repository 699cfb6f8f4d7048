/*
 * Holds one survey sample record whose fields Gson reads and writes under the JSON keys given in
 * @SerializedName, with every value, including counts, rates, ids and times, kept as a String.
 * Sorting a list of these samples through compareTo puts them in order of end time, latest first,
 * parsing the end time text on each comparison.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Every field is a String, so default Java serialization covers the whole object with no custom
 * handling.
 */
public class UploadSample implements Serializable, Comparable<UploadSample> {

    /**
     * The JSON key comes from the annotation and not from the field name, so renaming a field
     * keeps the wire format but editing an annotation changes it.
     */
    @SerializedName("iSampleID")
    private String sampleID;
    @SerializedName("sPropertyName")
    private String propertyName;
    @SerializedName("sUnit")
    private String unit;
    @SerializedName("sFloorNumber")
    private String floorNumber;
    @SerializedName("sRoomNumber")
    private String roomNumber;
    @SerializedName("iUserID")
    private String userID;
    @SerializedName("loginId")
    private String loginId;
    @SerializedName("bIsRead")
    private String isRead;
    /**
     * Both times are plain text; only the end time is ever parsed, in compareTo, with the pattern
     * "yyyy-MM-dd HH:mm:ss".
     */
    @SerializedName("dStartTime")
    private String startTime;
    @SerializedName("dEndTime")
    private String endTime;
    @SerializedName("surveyId")
    private String surveyID;
    /**
     * Counts, rates and seconds stay as unparsed text here, so any arithmetic on them has to
     * convert first.
     */
    @SerializedName("iAnswersCount")
    private String answersCount;
    @SerializedName("iValidCount")
    private String validCount;
    @SerializedName("iSameAnswer")
    private String sameAnswer;
    @SerializedName("dValidRate")
    private String validRate;
    @SerializedName("iAnswerSecond")
    private String answerSecond;
    @SerializedName("iSampleFrameID")
    private String sampleFrameID;
    @SerializedName("iSampleState")
    private String sampleState;
    public String getSurveyID() {
        return surveyID;
    }

    public void setSurveyID(String surveyID) {
        this.surveyID = surveyID;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }


    public String getValidRate() {
        return validRate;
    }

    public void setValidRate(String validRate) {
        this.validRate = validRate;
    }

    public String getValidCount() {
        return validCount;
    }

    public void setValidCount(String validCount) {
        this.validCount = validCount;
    }

    public String getAnswersCount() {
        return answersCount;
    }

    public void setAnswersCount(String answersCount) {
        this.answersCount = answersCount;
    }

    public String getSameAnswer() {
        return sameAnswer;
    }

    public void setSameAnswer(String sameAnswer) {
        this.sameAnswer = sameAnswer;
    }

    public String getAnswerSecond() {
        return answerSecond;
    }

    public void setAnswerSecond(String answerSecond) {
        this.answerSecond = answerSecond;
    }

    public String getSampleFrameID() {
        return sampleFrameID;
    }

    public void setSampleFrameID(String sampleFrameID) {
        this.sampleFrameID = sampleFrameID;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getFloorNumber() {
        return floorNumber;
    }

    public void setFloorNumber(String floorNumber) {
        this.floorNumber = floorNumber;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getSampleID() {
        return sampleID;
    }

    public void setSampleID(String sampleID) {
        this.sampleID = sampleID;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public String getSampleState() {
        return sampleState;
    }

    public void setSampleState(String sampleState) {
        this.sampleState = sampleState;
    }

    @Override
    public int compareTo(UploadSample o) {
        // A null argument compares as smaller and returns 1 before any parsing is done.
        if(o == null){
            return 1;
        }
        // A new formatter is built on each call, so comparisons never share parser state.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // An end time that is missing or not in the pattern counts as the latest, so it sorts
        // first.
        Date date1 = new Date(Long.MAX_VALUE),date2 = new Date(Long.MAX_VALUE);
        try {
            // A null end time makes parse throw, and the catch below swallows it, leaving date1 at
            // Long.MAX_VALUE; parse only needs a leading match, so text after the seconds is
            // ignored.
            date1 = sdf.parse(this.getEndTime());
        } catch (Exception e) {
            // A failed parse is only printed and the comparison goes on; when both sides fail,
            // both stay at Long.MAX_VALUE and compare equal, returning 0.
            e.printStackTrace();
        }
        try {
            date2 = sdf.parse(o.getEndTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reversed on purpose: if this ends earlier it returns 1 and goes after o. With A ending
        // later than B, A.compareTo(B) is -1, so A is listed first. Equal end times return 0.
        if(date1.before(date2)){
            return 1;
        }else if(date1.after(date2)){
            return -1;
        }else {
            return 0;
        }
    }
}
