package com.pelmetro.chinaindex.questionnaire.events.entity;

import java.io.Serializable;

/**
 * One research status of a sample, as sent by the server (GetResearchStatus): value is the code
 * stored on a sample, description the text shown in the picker.
 */
public class ResearchStatus implements Serializable {

    private Long id;
    private String value;
    private String description;

    public ResearchStatus() {
    }

    public ResearchStatus(Long id) {
        this.id = id;
    }

    public ResearchStatus(Long id, String value, String description) {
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
