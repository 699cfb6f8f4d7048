/*
 * Builds the answer page for a question type by looking up a class name in the loaded properties
 * and creating it reflectively through its no-argument constructor, a new instance per call.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.events.ui.fragment.question.QuestionBaseFragment;

/**
 * 按题型创建答题页面。题型与页面类的对应关系来自 question.properties
 * （key 为 QuestionType 中的题型代码，value 为 QuestionBaseFragment 子类的全名）。
 */
public class QuestionFactory {

    public static QuestionBaseFragment getQuestionByClassKey(String type) {
        String className = SimpleAppLike.getQuestionMapProperties().get(type);
        try {
            // Any failure here, such as a missing class, no public no-argument constructor or a
            // class that is not a QuestionBaseFragment, is rethrown as IllegalStateException
            // naming the type and class.
            return (QuestionBaseFragment) Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("无法创建题型 " + type + " 的页面：" + className, e);
        }
    }
}
