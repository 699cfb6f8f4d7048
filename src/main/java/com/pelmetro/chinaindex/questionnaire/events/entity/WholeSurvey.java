/*
 * Keeps the working state of one survey being answered: its survey info, sample data, the
 * answered-survey record and the answers restored from the database. The constructor restores
 * earlier answers and reports them through ListChangeListener.AnswerQuestionListChange.
 * setLogicDimension rebuilds the keyed question lists in the way chosen by the survey's dimension,
 * restores answered options on them and reports the result through questionListChange.
 * setAnsweredSurvey fills the sample fields of the answered-survey record according to the survey
 * type and saves it. The listener must already be set when the constructor runs, because restoring
 * answers calls it.
 */
package com.pelmetro.chinaindex.questionnaire.events.entity;

import com.pelmetro.chinaindex.questionnaire.Constants;
import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.events.action.AnswerAction;
import com.pelmetro.chinaindex.questionnaire.events.action.QuestionAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WholeSurvey {

    private SurveyInfo mSurveyInfo;

    /**
     * Empty until the first successful setLogicDimension, so getQuestionList returns null before
     * then; afterwards key "0" is always present, and the LinkedHashMap keeps keys in insertion
     * order.
     */
    private Map<String, List<Question>> mQuestionMap = new LinkedHashMap<>();

    private final String mBeginTime;

    /**
     * Dimension code from QuestionAction.initDimension; setLogicDimension maps it to a build mode.
     */
    private String mDimension = "";

    private ListChangeListener mListener;

    private LogicDimension mLogicDimension;

    /**
     * Cache of port questions, filled by build modes 3 and 4 only while it is empty and reused on
     * later rebuilds.
     */
    private List<Question> mAllPortQuestions = new ArrayList<>();

    private ExtractedSampleData extractedSampleData;

    private SampleDataDistribution sampleDataDistribution;

    private AnsweredSurvey mAnsweredSurvey;

    private String smsId;

    /**
     * Last entry of list "0", updated only when that list is non-empty, so an empty rebuild keeps
     * the previous value.
     */
    private Question mLastQuestion;

    private final String mSurveyType;

    /**
     * setAnsweredQuestionList replaces this list's contents in place, so references handed out by
     * the getter see later updates.
     */
    private List<AnsweredQuestion> mAnsweredQuestionList;

    /**
     * answeredSurvey must be non-null, since its smsid is read here, and the listener is stored
     * before initAnsweredQuestionList, which may call it.
     */
    public WholeSurvey(SurveyInfo survey, ExtractedSampleData extractedSampleData, SampleDataDistribution sampleDataDistribution, AnsweredSurvey answeredSurvey, String beginTime, ListChangeListener listener) {
        this.mSurveyInfo = survey;
        this.extractedSampleData = extractedSampleData;
        this.sampleDataDistribution = sampleDataDistribution;
        this.mAnsweredSurvey = answeredSurvey;
        this.smsId = answeredSurvey.getSmsid();
        this.mBeginTime = beginTime;
        this.mListener = listener;
        mDimension = QuestionAction.initDimension(mSurveyInfo);
        mSurveyType = mSurveyInfo.getSurveyType();
        initAnsweredQuestionList();
    }

    public void setQuestionListChangeListener(ListChangeListener listener) {
        mListener = listener;
    }

    private void initAnsweredQuestionList() {
        mAnsweredQuestionList = new ArrayList<>();
        // Answers are restored only for status "0", "1" or "2"; any other status, null included,
        // leaves an empty list and the listener is not called.
        if (!"0".equals(mAnsweredSurvey.getStatus()) && !"1".equals(mAnsweredSurvey.getStatus()) && !"2".equals(mAnsweredSurvey.getStatus())) {
            return;
        }
        List<AnsweredQuestion> answeredQuestions = SimpleAppLike.getDButil().getAnsweredQuestions(mAnsweredSurvey);

        // The first pass attaches each question and its options to the stored answers before they
        // are ordered.
        for (AnsweredQuestion aq : answeredQuestions) {
            Question question = SimpleAppLike.getDButil().getQuestionFromDB(aq);
            QuestionAction.setQuestionOptions(question, answeredQuestions);
            aq.setQuestion(question);
            AnswerAction.initAnsweredOption(question, aq);
        }

        // insertAnsweredQuestion returns the list to carry forward, so each result is reassigned
        // before the next insert.
        List<AnsweredQuestion> list = new ArrayList<>();
        for(AnsweredQuestion q : answeredQuestions){
            list = AnswerAction.insertAnsweredQuestion(q, list);
        }
        // The current list is still empty here, so the listener receives sign false.
        setAnsweredQuestionList(list);
    }

    /**
     * 设置动态题维度,重建题目列表
     *
     * @param ld 动态题的维度对象
     */
    public void setLogicDimension(LogicDimension ld) {
        mLogicDimension = ld;
        Map<String, List<Question>> map = new LinkedHashMap<>();
        String key = "0";
        List<Question> questionList = new ArrayList<>();
        map.put(key, questionList);

        // Dimension to mode: "1" gives 0 (survey plus dynamic questions), "2" gives 1 (dynamic
        // only), "0" gives 2 (survey only), "4" gives 3 (database questions plus dynamic questions
        // found in ports), "3" gives 4 (all port questions). Any other code stays -1, so no case
        // runs and an empty list "0" is reported.
        int buildMode = -1;
        switch (mDimension) {
            case "1":
                buildMode = 0;
                break;
            case "2":
                buildMode = 1;
                break;
            case "0":
                buildMode = 2;
                break;
            case "3":
                buildMode = 4;
                break;
            case "4":
                buildMode = 3;
                break;
        }
        switch (buildMode) {
            case 0:
                questionList.addAll(mSurveyInfo.getQuestions());
                if (mLogicDimension != null)
                    questionList.addAll(mLogicDimension.getQuestions());
                break;
            case 1:
                // Returns before setQuestionList, so the old map stays and the listener is not
                // called, though mLogicDimension has already been set to null.
                if (mLogicDimension == null) {
                    return;
                }

                questionList.addAll(mLogicDimension.getQuestions());
                break;
            case 2:
                questionList.addAll(mSurveyInfo.getQuestions());
                break;
            case 3:
                List<Question> qList = (ArrayList<Question>) SimpleAppLike.getDButil().getQuestionsFromDB(mSurveyInfo);
                questionList.addAll(qList);
                List<Question> questions = new ArrayList<>();
                // Port questions are loaded once and then reused on later rebuilds. With no ports
                // the error is reported and the rebuild goes on without port questions.
                if (mAllPortQuestions.size() == 0) {
                    List<Question> allPortQuestions = getAllPortQuestions();
                    if (allPortQuestions != null)
                        mAllPortQuestions.addAll(allPortQuestions);
                }
                // keep only the dynamic questions that also belong to a port
                if (mLogicDimension != null) {
                    for (Question q1 : mLogicDimension.getQuestions()) {
                        // A dynamic question whose id matches several port entries is added once
                        // per match; for example, an id found in two ports is added twice.
                        for (Question q2 : mAllPortQuestions) {
                            if (q1.getQuestionid().equals(q2.getQuestionid())) {
                                questions.add(q1);
                            }
                        }
                    }
                }
                // List "0" already holds the database questions; packagePortQuestions gets the
                // filtered dynamic questions and the same map to fill.
                QuestionAction.packagePortQuestions(questions, map, mSurveyInfo);
                break;
            case 4:
                if (mAllPortQuestions.size() == 0) {
                    List<Question> allPortQuestions = getAllPortQuestions();
                    if (allPortQuestions != null)
                        mAllPortQuestions.addAll(allPortQuestions);
                }
                QuestionAction.packagePortQuestions(mAllPortQuestions, map, mSurveyInfo);
                break;
        }

        // Runs on every key. The iterator is needed so that questions with an empty num can be
        // removed during the loop; each remaining question gets its options and any stored answer
        // restored.
        for (Map.Entry<String, List<Question>> entry : map.entrySet()) {
            Iterator<Question> it = entry.getValue().iterator();
            while (it.hasNext()) {
                Question q = it.next();
                if (q.getNum().equals("")) {
                    it.remove();
                } else {
                    QuestionAction.setQuestionOptions(q, mAnsweredQuestionList);
                    if (mAnsweredQuestionList.size() > 0) {
                        for (AnsweredQuestion aq : mAnsweredQuestionList) {
                            // Relies on each answered question having its question set, which
                            // initAnsweredQuestionList does for restored answers.
                            if (aq.getQuestion().getQuestionid().equals(q.getQuestionid())) {
                                AnswerAction.initAnsweredOption(q, aq);
                            }
                        }
                    }
                }
            }
        }
        setQuestionList(map);
    }

    public List<Question> getQuestionList(String key) {
        return mQuestionMap.get(key);
    }

    /**
     * With no ports it calls the listener's error and returns null, so nothing is cached and the
     * next rebuild tries again.
     */
    public List<Question> getAllPortQuestions() {
        List<Port> ports = SimpleAppLike.getDButil().findPortBySurveyInfoId(mSurveyInfo);
        if (ports == null) {
            mListener.error();
            return null;
        }
        return QuestionAction.getQuestionsFromPort(ports);
    }

    /**
     * Copies into the existing map rather than replacing it; get("0") is non-null because
     * setLogicDimension always adds that key.
     */
    private void setQuestionList(Map<String, List<Question>> map) {
        mQuestionMap.clear();
        mQuestionMap.putAll(map);
        List<Question> questionList = mQuestionMap.get("0");
        if (questionList.size() > 0) {
            mLastQuestion = questionList.get(questionList.size() - 1);
        }
        mListener.questionListChange(map);
    }

    /**
     * Mystery surveys look up the last question in the database; other types return the cached
     * one, which is null before any rebuild that gives a non-empty list "0".
     */
    public Question getLastQuestion() {
        if (mSurveyType.equals(Constants.SURVEY_TYPE_MYSTERY)) {
            return SimpleAppLike.getDButil().findLastQuestion(mSurveyInfo);
        }
        return mLastQuestion;
    }

    /**
     * For a mystery survey, the sample name is built as propertyName-propertyType-address, for
     * example "Park-Villa-North Road", and the record is saved before the distribution is linked
     * to it and marked not submitted. For a satisfaction survey, the name is
     * property-floor-unit-room, for example "Park-3-2-301"; the record is saved even without
     * sample data, and the frame id is updated only when sample data exists. Other survey types
     * only replace the reference.
     */
    public void setAnsweredSurvey(AnsweredSurvey answeredSurvey) {
        mAnsweredSurvey = answeredSurvey;
        if (mSurveyType.equals(Constants.SURVEY_TYPE_MYSTERY)) {
            mAnsweredSurvey.setSampleFrameId(sampleDataDistribution.getSamplesFrameID());
            String sampleName = sampleDataDistribution.getPropertyName() + "-"
                    + sampleDataDistribution.getPropertyType() + "-"
                    + sampleDataDistribution.getAddress();
            mAnsweredSurvey.setSampleName(sampleName);

            SimpleAppLike.getDButil().saveAnsweredSurvey(mAnsweredSurvey);

            sampleDataDistribution.setAnsweredSurvey(mAnsweredSurvey);
            sampleDataDistribution.setResearchStatus(Constants.MYSTERY_STATUS_NOT_SUBMITED);
            SimpleAppLike.getDButil().updateSampleDataDistribution(sampleDataDistribution);
        } else if(mSurveyType.equals(Constants.SURVEY_TYPE_SATISFACTION)) {
            if(extractedSampleData != null){
                String sampleName = extractedSampleData.getPropertyname() + "-"
                        + extractedSampleData.getFloornumber() + "-"
                        + extractedSampleData.getUnit() + "-"
                        + extractedSampleData.getRoomnumber();
                mAnsweredSurvey.setSampleName(sampleName);
                mAnsweredSurvey.setSampleFrameId(extractedSampleData.getSamplesframeid());
            }
            SimpleAppLike.getDButil().saveAnsweredSurvey(mAnsweredSurvey);
            if(extractedSampleData != null){
                SimpleAppLike.getDButil().updateFrameId(mAnsweredSurvey, extractedSampleData);
            }
        }
    }

    /**
     * sign is true only when a non-empty list shrinks: 5 answers to 3 gives true, 0 to 3 and 3 to
     * 3 give false. The temporary copy keeps the elements when the caller passes this same list,
     * which clear would otherwise empty.
     */
    public void setAnsweredQuestionList(List<AnsweredQuestion> answeredQuestionList) {
        boolean sign = false;
        if (mAnsweredQuestionList.size() != 0 && mAnsweredQuestionList.size() > answeredQuestionList.size()) {
            sign = true;
        }
        List<AnsweredQuestion> list = new ArrayList<>();
        list.addAll(answeredQuestionList);
        mAnsweredQuestionList.clear();
        mAnsweredQuestionList.addAll(list);
        mListener.AnswerQuestionListChange(mAnsweredQuestionList, sign);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<AnsweredQuestion> getAnsweredQuestionList() {
        return mAnsweredQuestionList;
    }

    public LogicDimension getLogicDimension() {
        return mLogicDimension;
    }

    public String getSmsId() {
        return smsId;
    }

    public void setSmsId(String smsId) {
        this.smsId = smsId;
    }

    public String getDimension() {
        return mDimension;
    }

    public String getSurveyType() {
        return mSurveyType;
    }

    public SurveyInfo getSurveyInfo() {
        return mSurveyInfo;
    }

    public ExtractedSampleData getExtractedSampleData() {
        return extractedSampleData;
    }

    public void setExtractedSampleData(ExtractedSampleData extractedSampleData) {
        this.extractedSampleData = extractedSampleData;
    }

    public SampleDataDistribution getSampleDataDistribution() {
        return sampleDataDistribution;
    }

    public void setSampleDataDistribution(SampleDataDistribution sampleDataDistribution) {
        this.sampleDataDistribution = sampleDataDistribution;
    }

    public AnsweredSurvey getAnsweredSurvey() {
        return mAnsweredSurvey;
    }

    /**
     * questionListChange receives the newly built map, AnswerQuestionListChange receives the live
     * answered list with the shrink flag, and error signals that no ports were found.
     */
    public interface ListChangeListener {
        void questionListChange(Map<String, List<Question>> map);

        void AnswerQuestionListChange(List<AnsweredQuestion> list, boolean sign);

        void error();
    }

}
