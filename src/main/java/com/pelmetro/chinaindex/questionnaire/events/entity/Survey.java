/*
 * Bundles one questionnaire for storage: its info record and the question, logic-dimension and
 * port lists. Unlike the reply wrappers it has setters, so code can assemble it directly. Any part
 * never set reads back as null, so code that saves it has to tolerate null lists.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import java.util.List;

/**
 * 一份问卷的基本信息和内容，用于入库（DBUtil.saveNewUserTemplateSurvey）
 */
public class Survey {
    private SurveyInfo info;
    private List<Question> questions;
    private List<LogicDimension> logicDimensions;
    private List<Port> ports;

    public SurveyInfo getInfo() {
        return info;
    }

    public void setInfo(SurveyInfo info) {
        this.info = info;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    public List<LogicDimension> getLogicDimensions() {
        return logicDimensions;
    }

    public void setLogicDimensions(List<LogicDimension> logicDimensions) {
        this.logicDimensions = logicDimensions;
    }

    public List<Port> getPorts() {
        return ports;
    }

    public void setPorts(List<Port> ports) {
        this.ports = ports;
    }
}
