/*
 * Read-only answer row. Every field is a String with no setter, so values arrive only through
 * reflective parsing of the reply and are null when the reply leaves them out.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

/**
 * 样本详情里的一条答案
 */
public class SampleDetail {
    // 题目 id（矩阵为行 id，嵌套为嵌套题 id）
    private String questionID;
    // 选项 id
    private String answers;
    // 开放答案
    private String answersNote;
    // 图片地址
    private String imgSrc;
    // 答案文字
    private String text;
    // 排序题的名次
    private String sort;

    public String getQuestionID() {
        return questionID;
    }

    public String getAnswers() {
        return answers;
    }

    public String getAnswersNote() {
        return answersNote;
    }

    public String getImgSrc() {
        return imgSrc;
    }

    public String getText() {
        return text;
    }

    /**
     * Kept as text, so "10" sorts before "2"; parse it before comparing ranks.
     */
    public String getSort() {
        return sort;
    }
}
