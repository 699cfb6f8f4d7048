/*
 * Groups the three lists read from one survey's content (its questions, logic dimensions and
 * ports), each returned as held.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import java.util.List;

/**
 * 问卷内容（SurveyInfo.surveyJsonUrl）的返回，文字为 URL 编码，见 DecodeUtil
 */
public class Questions {
    private List<Question> questions;
    private List<LogicDimension> logicDimensions;
    /**
     * Each port names its questions by server id through PortQuestion.
     */
    private List<Port> ports;

    public List<Question> getQuestions() {
        return questions;
    }

    public List<LogicDimension> getLogicDimensions() {
        return logicDimensions;
    }

    public List<Port> getPorts() {
        return ports;
    }
}
