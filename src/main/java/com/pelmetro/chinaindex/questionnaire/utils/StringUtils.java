/*
 * Shows a Question's title and description in TextViews and decodes a few HTML entities with
 * html().
 */
package com.pelmetro.chinaindex.questionnaire.utils;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.events.entity.Question;

public class StringUtils {


    /**
     * 设置问题实体标题
     * @param question   问题实体
     * @param text 显示标题的文本框
     */
    public static void setQuestionTitle(Question question, TextView text) {
        // Title and type label go into the markup unescaped, so any tags inside them are rendered
        // rather than shown.
        text.setText(Html.fromHtml("<strong>Q"+question.getNum()+"."+question.getTitle()+"</strong><font color=\"#F5B961\">["+question.getSquestiontype()+"]</font>"));
    }
    /**
     * 设置问题实体描述
     * @param question   问题实体
     * @param describe 显示描述的文本框
     */
    public static void setQuestionDescription(Question question, TextView describe) {
        // The view is only ever made VISIBLE here; for matrix-grade or empty descriptions it keeps
        // its previous visibility.
        if (!QuestionType.isMatrixGrade(question)){//矩阵等级，不需要补充描述
            if ((question.getDescribe() != null) && !question.getDescribe().equals("")) {
                describe.setVisibility(View.VISIBLE);
                describe.setText(html(question.getDescribe()));
            }
        }
    }

    public static String html(String str) {
        if (str == null) {
            return "";
        }
        // &amp; is decoded first, so "&amp;lt;" ends as "<"; the double &nbsp; is matched before
        // the single one, so three in a row give a tab and a space.
        str = str.replaceAll("&amp;", "&").replace("&quot;", "\"")
                .replace("&nbsp;&nbsp;", "\t").replace("&nbsp;", " ")
                .replace("&lt;", "<").replaceAll("&gt;", ">");
        return str;
    }
}
