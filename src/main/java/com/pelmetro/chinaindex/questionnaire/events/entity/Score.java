package com.pelmetro.chinaindex.questionnaire.events.entity;

/**
 * Public mutable fields for one score entry. isClick starts false and visible defaults to false.
 */
public class Score {
    public String name;
    public boolean visible;
    public String totalScore;
    public String haveScore;
    public String showScore;//分数小数点后面一位数
    public boolean isClick=false;
}
