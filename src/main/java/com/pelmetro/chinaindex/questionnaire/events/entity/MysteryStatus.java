package com.pelmetro.chinaindex.questionnaire.events.entity;

import java.io.Serializable;

/**
 * One status of a mystery-shopper sample, as sent by the server (GetMysteryStatus). Same shape as
 * ResearchStatus: value is the code, description its text.
 */
public class MysteryStatus implements Serializable {

    private Long id;
    private String value;
    private String description;

    public MysteryStatus() {
    }

    public MysteryStatus(Long id) {
        this.id = id;
    }

    public MysteryStatus(Long id, String value, String description) {
        this.id = id;
        this.value = value;
        this.description = description;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
