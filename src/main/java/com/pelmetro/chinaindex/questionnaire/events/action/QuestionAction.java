/*
 * Static helpers that drive how a survey moves from question to question. They pick a logic
 * dimension from answers or sample data, group and filter questions by port, choose which skip
 * logic fires, and prepare a question's options. Storage is read through the DBUtil returned by
 * SimpleAppLike. For option preparation, setQuestionOptions tries haveOptionsByOptionsRelation
 * first, and either path ends with sortOptions and then setNestedQuestion. Question ids and option
 * ids are compared as strings, and sample-data fields are read through getters found by
 * reflection.
 */
package com.pelmetro.chinaindex.questionnaire.events.action;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.events.entity.Answer;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredQuestion;
import com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleData;
import com.pelmetro.chinaindex.questionnaire.events.entity.Logic;
import com.pelmetro.chinaindex.questionnaire.events.entity.LogicDimension;
import com.pelmetro.chinaindex.questionnaire.events.entity.LogicParameter;
import com.pelmetro.chinaindex.questionnaire.events.entity.NestQuestion;
import com.pelmetro.chinaindex.questionnaire.events.entity.Option;
import com.pelmetro.chinaindex.questionnaire.events.entity.OptionsRelation;
import com.pelmetro.chinaindex.questionnaire.events.entity.Port;
import com.pelmetro.chinaindex.questionnaire.events.entity.PortQuestion;
import com.pelmetro.chinaindex.questionnaire.events.entity.Question;
import com.pelmetro.chinaindex.questionnaire.events.entity.SortingProblemNest;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.entity.WholeSurvey;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QuestionAction {
    private static final String TAG = "QuestionAction";
    /**
     * Loads the survey's dimensions and picks one by the survey's dimension code: codes "1" and
     * "4" match against answered questions and "2" against extracted sample data. When "2" finds
     * no match, the listener gets surveyComplete("5") and null is returned. Any other code, or no
     * stored dimensions, returns null without calling the listener.
     */
    public static LogicDimension getLogicDimension(
            WholeSurvey wholeSurvey, QuestionManager.NextQuestionListener surveyComplete){
        DBUtil daButil = SimpleAppLike.getDButil();
        List<LogicDimension> logicDimensions = daButil.getLogicDimensions(wholeSurvey.getSurveyInfo().getId());
        if (logicDimensions != null){
            switch (wholeSurvey.getDimension()){
                case "1":
                    return getLogicDimensionFromQuestion(logicDimensions, wholeSurvey.getAnsweredQuestionList());
                case "2":
                    LogicDimension logicDimension = getLogicDimensionFromExtractedSampleData(logicDimensions, wholeSurvey.getExtractedSampleData());
                    if (logicDimension != null){
                        return logicDimension;
                    }else {
                        surveyComplete.surveyComplete("5");
                    }
                    break;
                case "4":
                    return getLogicDimensionFromQuestion(logicDimensions, wholeSurvey.getAnsweredQuestionList());
            }
        }
        return null;
    }

    /**
     * Derives the dimension code from the survey type and the stored dimensions. Type "1" gives
     * "0" with no dimensions; otherwise the first dimension's type "1" or "2" passes through. Type
     * "2" gives "3" without dimensions and "4" with them. Any other combination yields "", such as
     * type "1" whose first dimension has type "3". Only the first dimension is read, so a non-null
     * list must not be empty.
     */
    public static String initDimension(SurveyInfo currentSurvey) {
        DBUtil daButil = SimpleAppLike.getDButil();
        List<LogicDimension> logicDimensions = daButil.getLogicDimensions(currentSurvey.getId());
        if("1".equals(currentSurvey.getSurveyType())){
            if (logicDimensions == null) {
                return "0";
            }
            if (logicDimensions.get(0).getType().equals("1")) {
                return "1";
            }else if(logicDimensions.get(0).getType().equals("2")){
                return "2";
            }
        }else if("2".equals(currentSurvey.getSurveyType())){
            if (logicDimensions == null) {
                return "3";
            }else {
                return "4";
            }
        }
        return "";
    }

    //取出各port中的问题
    public static List<Question> getQuestionsFromPort(List<Port> ports){
        // Questions come out in port order and, within a port, in port-question order. Ids with no
        // stored question are dropped, and a repeated id gives a repeated entry.
        List<Question> resultQuestion = new ArrayList<>();
        for(int i=0;i<ports.size();i++){
            Port port = ports.get(i);
            List<PortQuestion> portQuestionList = port.getPortquestions();
            for (int j = 0; j < portQuestionList.size(); j++) {
                String qID = portQuestionList.get(j).getIQuestionID();
                Question question = SimpleAppLike.getDButil().getQuestionsByIQuestionID(qID);
                if (question != null) {
                    resultQuestion.add(question);
                }
            }
        }
        return resultQuestion;
    }

    // 按port归类
    public static void packagePortQuestions(List<Question> questionList,
                                            Map<String, List<Question>> portQuestionMap,
                                            SurveyInfo currentSurveyInfo){
        List<Question> allPortQuestion = questionList;
        // An empty list leaves the map untouched, so it keeps whatever it already held.
        if (allPortQuestion.size() > 0){
            List<Port> Ports = SimpleAppLike.getDButil()
                    .findPortBySurveyInfoId(currentSurveyInfo);
            // For each port of the survey, questions are matched to that port's question ids after
            // trimming both sides. Each bucket follows the port-question order, and a later port
            // with the same name replaces the earlier bucket in the map.
            for (int i = 0; i < Ports.size(); i++) {
                String portName = Ports.get(i).getName().toString();
                List<PortQuestion> portQuestionList = SimpleAppLike.getDButil().getPortQuestionByPortName(portName, currentSurveyInfo.getId() + "");
                List<Question> portQuestions = new ArrayList<>();
                for(PortQuestion pq : portQuestionList){
                    for(Question question : allPortQuestion) {
                        if (pq.getIQuestionID().trim().equals(question.getQuestionid().trim())) {
                            portQuestions.add(question);
                        }
                    }
                }
                portQuestionMap.put(portName, portQuestions);
            }
        }
    }

    //用于删除文字问题
    public static void deleteTextQuestion(List<Question> questions){
        // An iterator is used because removing through the list inside a for-each loop would throw
        // ConcurrentModificationException.
        Iterator<Question> it =  questions.iterator();
        while(it.hasNext()){
            Question question =  it.next();
            //文字题目最外层question选项的questionNum都是""
            if(question.getNum().equals("")){
                it.remove();
            }
        }
    }

    /**
     * Returns the first dimension, in list order, whose dimension value equals an answered
     * question's id and whose URL-decoded item equals one of that question's answer option ids.
     * Dimension order decides which match wins, not answer order. An empty answer list returns
     * null at once, and a decode failure is printed and that answer is skipped.
     */
    public static LogicDimension getLogicDimensionFromQuestion(List<LogicDimension> logicDimensionList,
                                                                List<AnsweredQuestion> answeredQuestionList) {
        String choosedOption ;
        if (answeredQuestionList.size() > 0) {
            for (LogicDimension logicDimension : logicDimensionList) {
                for (AnsweredQuestion aq : answeredQuestionList) {
                    if (aq.getQuestionid().equals(logicDimension.getDimension())) {
                        List<Answer> answers = aq.getAnswers();
                        for (Answer answer : answers) {
                            try {
                                choosedOption = URLDecoder.decode(logicDimension.getItem(), "UTF-8");
                                if (answer.getOptionid().equals(choosedOption)) {
                                    return logicDimension;
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }
        }
        return null;
    }

    /**
     * The dimension value names a sample-data field, which is read through getFiledValueByReflect
     * and compared by equals with the decoded item. To match, the getter must return a String
     * equal to the item; a null value or a failed lookup never matches. The first match in list
     * order wins, and null sample data gives null.
     */
    public static LogicDimension getLogicDimensionFromExtractedSampleData(List<LogicDimension> logicDimensionList,
                                                                          ExtractedSampleData extractedSampleData ){
        if (extractedSampleData != null){
            for (LogicDimension logicDimension : logicDimensionList){
                String dimension = logicDimension.getDimension();
                Object object = getFiledValueByReflect(dimension, extractedSampleData);
                try {
                    String item = URLDecoder.decode(logicDimension.getItem(), "UTF-8");
                    if (object != null){
                        if (object.equals(item)){
                            return logicDimension;
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        }
        return null;
    }

    /**
     * When an option relation applies, haveOptionsByOptionsRelation has already replaced, sorted
     * and nested the options, so nothing more is done here. Otherwise the question's own options
     * are sorted and their nested questions loaded. A null question is ignored.
     */
    public static void setQuestionOptions(Question question, List<AnsweredQuestion> answeredQuestiones) {
        if(question == null){
            return;
        }
        if(haveOptionsByOptionsRelation(question, answeredQuestiones)){
            //存在选项显隐关系的逻辑
        }else {
            // sortOptions works on the list that getOptions returns, and the list read here before
            // sorting is stored back afterwards.
            List<Option> delOptionList = question.getOptions();
            sortOptions(question);
            question.setOptions(delOptionList);
            setNestedQuestion(question);
        }
    }

    /**
     * Returns the first logic, in list order, whose conditions hold, or null. Itype "2" parameters
     * compare a sample-data field, read by reflection, with the selected answer. Itype "1"
     * parameters compare an answered question's answer option ids. Both logic types are decided
     * only inside the loop over answered questions, so an empty answered list returns null even
     * when sample data matches.
     */
    public static Logic getSkipToQuestionLogic(Question question, List<AnsweredQuestion> answeredQuestiones, ExtractedSampleData extractedSampleData) {
        Logic resultLogic = null;
        List<Logic> logicList = question.getLogics();
        if(logicList == null || logicList.size() == 0){
            return resultLogic;//题目没有逻辑就返回为null
        }

        //记录逻辑正确的条件数量
        int logic1Count = 0;
        int logic2Count = 0;

        //逻辑正确的条件数量是对不同的逻辑而言，如何算正确:logic1---选项满足条件个数等于答案选择项个数；logic2----选项满足任意一个或是条件个数即可
        for (Logic tmpLogic : logicList) {
            tmpLogic.setLogicparameters(tmpLogic.getLogicparameters());
        }
        for (Logic logic : logicList) {
            //logic1
            if(logic.getLogictype().equals("1")){
                //记录已逻辑逻辑正确的条件数量
                logic1Count = 0;
                // For logic type "1", the count starts from the matching itype "2" parameters,
                // counted once per logic before the answered questions are walked.
                for (LogicParameter logicParameter : logic.getLogicparameters()) {
                    // 等于预制变量
                    if (logicParameter.getItype().equals("2") && extractedSampleData != null) {
                        Object object = getFiledValueByReflect(logicParameter.getQuestion(), extractedSampleData);
                        if (object != null){
                            if (object.equals(logicParameter.getSelectanswer())) {
                                logic1Count++;
                            }
                        }
                    }
                }
            }
            for (AnsweredQuestion answeredQuestion : answeredQuestiones) {
                switch (logic.getLogictype()) {
                    // For type "2" the count is reset for each answered question, and one matching
                    // parameter is enough. The break after an itype "2" hit leaves the parameter
                    // loop, while the break after an itype "1" hit only leaves the answer loop.
                    case "2":
                        //记录已逻辑逻辑正确的条件数量
                        logic2Count = 0;
                        //logic2就任意一条件命中就触发逻辑显示该跳转
                        for (LogicParameter logicParameter : logic.getLogicparameters()) {
                            // 等于预制变量
                            if (logicParameter.getItype().equals("2") && extractedSampleData != null) {
                                Object object = getFiledValueByReflect(logicParameter.getQuestion(), extractedSampleData);
                                if (object != null){
                                    if (object.equals(logicParameter.getSelectanswer())) {
                                        logic2Count++;
                                        break;
                                    }
                                }
                            }
                            // 等于选项
                            if (logicParameter.getItype().equals("1")) {
                                if (answeredQuestion.getQuestionid().equals(logicParameter.getQuestion())) {
                                    List<Answer> answers = answeredQuestion.getAnswers();
                                    for (Answer answer : answers) {
                                        if (answer.getOptionid().equals(logicParameter.getSelectanswer())) {
                                            logic2Count++;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        //表示至少有一个条件满足
                        if (logic2Count != 0) {
                            return logic;//一旦知道该选项满足选项跳转关系直接返回该逻辑关系即可
                        }
                        break;
                    // For type "1" the count is not reset between answered questions, so matches
                    // from different answered questions add up. The logic fires once the total
                    // equals the parameter count, checked after each parameter. Example: an itype
                    // "2" parameter whose field matches the sample gives 1, an itype "1" parameter
                    // on Q3 option 2 adds 1 when Q3 was answered with option 2, and 2 equals the
                    // size 2, so the logic is returned.
                    case "1":
                        //logic1的条件满足需要答案条件都满足
                        for (LogicParameter logicParameter : logic.getLogicparameters()) {
                            // 等于选项
                            if (logicParameter.getItype().equals("1")) {
                                if (answeredQuestion.getQuestionid().equals(logicParameter.getQuestion())) {
                                    List<Answer> answers = answeredQuestion.getAnswers();
                                    for (Answer answer : answers) {
                                        if (answer.getOptionid().equals(logicParameter.getSelectanswer())) {
                                            logic1Count++;
                                        }
                                    }
                                }
                            }
                            //表示logic1的所有条件满足
                            if(logic1Count == logic.getLogicparameters().size()) {
                                return logic;//一旦知道该选项满足选项跳转关系直接返回该逻辑关系即可
                            }
                        }
                        break;
                }
            }
        }
        return resultLogic;
    }

    //通过反射获取ExtractedSampleData对象中的某个属性
    public static Object getFiledValueByReflect(String AttributeName,ExtractedSampleData extractedSampleData){
        try {
            Class clazz = Class.forName("com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleData");
            // The first character of the name is skipped, the second is upper-cased and the rest
            // lower-cased, then "get" is prefixed: "xage" gives getAge. The name needs at least
            // two characters, or substring throws StringIndexOutOfBoundsException, which is not
            // caught here.
            String methodName = AttributeName.substring( 1, 2 ).toUpperCase() + AttributeName.substring( 2 ).toLowerCase();
            // getMethod finds only public methods, inherited ones included. Lookup or invocation
            // failures are printed and give null, which each caller in this class treats as no
            // match.
            Method method = clazz.getMethod("get" + methodName);
            return method.invoke(extractedSampleData);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Applies the first option relation whose parameters are all met by the answered questions.
     * Its options replace the question's, are sorted and get their nested questions, and the
     * question is flagged with the relation's option count. Returns whether a relation was
     * applied; no relations or no answers give false.
     */
    public static boolean haveOptionsByOptionsRelation(Question question, List<AnsweredQuestion> answeredQuestiones) {
        boolean hasOptionsrelation = false;
        List<OptionsRelation> optionsRelationList = question.getOptionsrelations();
        if(optionsRelationList == null || optionsRelationList.size() == 0 || answeredQuestiones == null || answeredQuestiones.size() == 0){
            return false;
        }
        DBUtil dbUtil = SimpleAppLike.getDButil();
        SQLiteDatabase database = dbUtil.getmDatabase();
        // The transaction wraps the loop, so the nested-question lookups made by setNestedQuestion
        // run inside it. It is marked successful unless an exception escapes, and it is always
        // ended in finally.
        database.beginTransaction();
        try {
            for (OptionsRelation optionsRelation : optionsRelationList) {
                // The count adds every matching answer across all answered questions, and the
                // relation holds when it equals the parameter count. A relation with no parameters
                // holds at once, since 0 equals 0.
                int correctCount = 0;
                List<LogicParameter> logicParameters = optionsRelation.getLogicparameters();
                for (LogicParameter logicParameter : logicParameters) {
                    //查询上一个问题的id是否和该逻辑parameter的问题id一样
                    for (AnsweredQuestion answeredQuestion : answeredQuestiones) {
                        // String.valueOf turns a null question id into "null" instead of throwing.
                        if (String.valueOf(answeredQuestion.getQuestionid()).equals(logicParameter.getQuestion())) {
                            //该问题id正确,那么查看其答案逻辑是否正确
                            List<Answer> answers = answeredQuestion.getAnswers();
                            for (Answer answer : answers) {
                                //获取答案的选项号和逻辑回答项的选项号一样
                                if (answer.getOptionid().equals(logicParameter.getSelectanswer())) {
                                    //该逻辑关系判断正确
                                    correctCount++;
                               }
                            }
                        }
                    }
                }

                //表示该选项选项显隐关系判断正确，赋值给option的optionrelationlist
                if(correctCount == logicParameters.size()){
                    List<Option> delOptionList = optionsRelation.getOptions();
                    question.setOptions(delOptionList);
                    sortOptions(question);
                    setNestedQuestion(question);
                    question.setHasoptionrelation(true);
                    question.setOptionrelationsize(optionsRelation.getOptions().size());
                    hasOptionsrelation = true;
                    break;
                }
            }
            database.setTransactionSuccessful();
        }finally {
            database.endTransaction();
        }

        return hasOptionsrelation;
    }

    //设置嵌套问题嵌套选项和问题
    public static void setNestedQuestion(Question question) {
        // Only options with a non-empty nest-option list get a nested question set here; other
        // options keep whatever nested question they already had.
        List<Option> options = question.getOptions();
        if(options != null){
            for(Option option : options){
                if(option.getNestoptions() != null && option.getNestoptions().size() != 0){
                    Log.i(TAG, "判断有没有嵌套选项option.getSelected()为" + option.getSelected());
                    DBUtil dbUtil = SimpleAppLike.getDButil();
                    // Only the first nested question returned for the option is used. None is
                    // stored when it came without a type, and the option then has none.
                    List<NestQuestion> nestquestions = dbUtil.getNestquestionFromDB(option);
                    NestQuestion nestquestion = nestquestions.isEmpty() ? null : nestquestions.get(0);
                    option.setNestQuestion(nestquestion);
                }
            }
        }

        // The sorting nest list is rebuilt before it is filled. Each entry takes the first nested
        // question returned for it, so that lookup must return at least one or get(0) throws.
        question.resetSortingProblemNestList();

        //给排序嵌套题目赋值
        if(question.getSortingProblemNestList() != null && question.getSortingProblemNestList().size() != 0){
            List<SortingProblemNest> nestQuestionList = question.getSortingProblemNestList();
            for (SortingProblemNest sortingProblemNest : nestQuestionList){
                sortingProblemNest.setNestQuestion(SimpleAppLike.getDButil().getNestQuestionList(sortingProblemNest).get(0));
            }
            question.setSortingProblemNestList(nestQuestionList);
        }

    }

    //设置选项顺序的方法
    public static void sortOptions(Question question){
        // For sort type "3", locked options keep their original positions and the unlocked ones
        // are shuffled around them. Type "2" reverses the order in place, and any other type
        // leaves the order as it is.
        Map<Integer, Option> needAdd = new LinkedHashMap<>();
        if(question.getSorttype().equals("3")){
            List<Option> options = question.getOptions();
            for(int i = 0; i < options.size(); i++){
                if(Boolean.valueOf(options.get(i).getIslock())){
                    // Indices go into the LinkedHashMap in ascending order and are reinserted in
                    // that order, so each add lands at its original index because all lower
                    // positions are already filled. Example: for A, locked B, C, locked D, removal
                    // leaves A, C; a shuffle may give C, A; inserting B at 1 gives C, B, A; and D
                    // at 3 gives C, B, A, D.
                    needAdd.put(i,options.get(i));
                }
            }
            //用迭代器移除锁定的选项
            Iterator<Option> it =  options.iterator();
            while(it.hasNext()){
                Option notLockOption =  it.next();
                if(Boolean.valueOf(notLockOption.getIslock())){
                    it.remove();
                }
            }
            // Collections.shuffle uses a default random source, so repeated calls can give
            // different orders.
            Collections.shuffle(options);
            if(needAdd.size() != 0){
                Iterator iterator = needAdd.keySet().iterator();
                while (iterator.hasNext()) {
                    int key = (int) iterator.next();
                    options.add(key,needAdd.get(key));
                }
            }
            question.setOptions(options);
        } else if(question.getSorttype().equals("2")){
            Collections.reverse(question.getOptions());
        }
    }
}
