/*
 * Classifies a Question by comparing getIquestiontype() as a string with fixed decimal codes. The
 * predicates overlap: isMatrix is true alongside isMatrixGrade or isMatrixRightWrong, and
 * isMysteryMarkPicture implies isMysteryMark. The type string must be non-null, since equals is
 * called on it.
 */
package com.pelmetro.chinaindex.questionnaire.utils;

import com.pelmetro.chinaindex.questionnaire.events.entity.Question;

/**
 * @描述: 1,单选 2,多选 3,等级 4,评估 5,开放 6,排序 7,比重 8,图片点选; 50矩阵等级 51矩阵评估 101文字描述
 * <p>
 * 101： 文字描述 <br/>
 * 5： 开放
 * 6：排序
 */

public class QuestionType {
    /**
     * 是否是单选
     */
    public static boolean isSingle(Question question) {
        // Exact string match, so "01" or " 1" is not type 1.
        return question.getIquestiontype().equals(String.valueOf(1));
    }

    public static boolean isMultiple(Question question) {
        return question.getIquestiontype().equals(String.valueOf(2));
    }

    public static boolean isMark(Question question) {
        return question.getIquestiontype().equals(String.valueOf(3));
    }

    public static boolean isTrueOrFalse(Question question) {
        return question.getIquestiontype().equals(String.valueOf(4));
    }

    public static boolean isOpen(Question question) {
        return question.getIquestiontype().equals(String.valueOf(5));
    }

    public static boolean isSort(Question question) {
        return question.getIquestiontype().equals(String.valueOf(6));
    }

    public static boolean isMysteryMark(Question question) {
        // Code 7; isMysteryMarkPicture adds the upload condition on top of this.
        return question.getIquestiontype().equals(String.valueOf(7));
    }
    public static boolean isPicture(Question question) {
        return question.getIquestiontype().equals(String.valueOf(8));
    }
    public static boolean isMatrixGrade(Question question) {
        return question.getIquestiontype().equals(String.valueOf(50));
    }
    public static boolean isMatrixRightWrong(Question question) {
        return question.getIquestiontype().equals(String.valueOf(51));
    }
    public static boolean isText(Question question) {
        return question.getIquestiontype().equals(String.valueOf(101));
    }
    public static boolean isMatrix(Question question) {
        return question.getIquestiontype().equals(String.valueOf(51))|| question.getIquestiontype().equals(String.valueOf(50));
    }
    public static boolean isMysteryMarkPicture(Question question) {
        boolean mark = question.getIquestiontype().equals(String.valueOf(7));
        // A null count or exactly "0" means no uploads; any other string, an empty one included,
        // counts as allowing them.
        boolean isUpLoadPicture = question.getAllowFileUploadCount()!=null&&!question.getAllowFileUploadCount().equals("0");
        return mark&&isUpLoadPicture;
    }
}
