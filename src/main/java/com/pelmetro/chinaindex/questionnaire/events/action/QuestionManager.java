/*
 * Drives one questionnaire session over a WholeSurvey. The caller selects a question with
 * resetCurrentIndex and passes that question's answers to handleChange. handleChange stores them
 * and either moves on or reports an outcome through NextQuestionListener.surveyComplete with a
 * short code. It first decides whether the answers revise an earlier question: a revision may
 * delete later answers before saving, while an ordinary answer is saved and check() picks the next
 * question from skip logic or list order. The current Question and its AnsweredQuestion record are
 * shared state that check() clears once it advances, so resetCurrentIndex must run again before
 * the next handleChange. Builder loads or creates the answered survey and forwards WholeSurvey
 * list events to the listener.
 */
package com.pelmetro.chinaindex.questionnaire.events.action;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.events.entity.Answer;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredQuestion;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredSurvey;
import com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleData;
import com.pelmetro.chinaindex.questionnaire.events.entity.Logic;
import com.pelmetro.chinaindex.questionnaire.events.entity.LogicDimension;
import com.pelmetro.chinaindex.questionnaire.events.entity.Question;
import com.pelmetro.chinaindex.questionnaire.events.entity.SampleDataDistribution;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.entity.WholeSurvey;

import datetime.util.StringUtil;

import java.util.List;
import java.util.Map;

public class QuestionManager {

    /*存储整个问卷信息*/
    private WholeSurvey mWholeSurvey;

    /**
     * True until the first handleChange of a new survey builds the AnsweredSurvey; Builder sets it
     * only for status 0.
     */
    private boolean isFirstAnswer;

    /**
     * Set by getNextQuestion when skip logic of type "2" ends the survey, and reset at the start
     * of every getNextQuestion call; while set, saveAnswerToDB clears the question's old answers
     * before saving.
     */
    private boolean mLogicTypeIsSummit = false;

    /**
     * Set while saveAnswers looks at the following question; getNextQuestion then reports no
     * completion.
     */
    private boolean mLookahead = false;

    /**
     * Current question and its answer record; both must be set through resetCurrentIndex before
     * handleChange, and check() nulls them after moving to a following question.
     */
    private AnsweredQuestion mCAnsweredQuestion;
    private Question mCQuestion;
    /**
     * Key of the question list used for skip and list-order lookups, set on each handleChange;
     * when it is "分组", list-order lookups walk list "0" instead.
     */
    private String mQuestionsNum;

    private NextQuestionListener mNextQuestionListener;

    private final String mBeginTime;

    public QuestionManager(WholeSurvey survey,NextQuestionListener listener,boolean isFirstAnswer,String beginTime){
        mWholeSurvey = survey;
        mNextQuestionListener = listener;
        this.isFirstAnswer = isFirstAnswer;
        mBeginTime = beginTime;
    }

    /**
     * Makes the answered question at index current and finds its Question in list "0". When
     * several match, the last one wins; when none match, mCQuestion keeps its previous value. An
     * index outside the answered list throws.
     */
    public Question resetCurrentIndex(int index){
        this.mCAnsweredQuestion = this.mWholeSurvey.getAnsweredQuestionList().get(index);

        for (Question q : mWholeSurvey.getQuestionList("0")){
            if(q.getQuestionid().equals(mCAnsweredQuestion.getQuestionid())){
                this.mCQuestion = q;
            }
        }
        return this.mCQuestion;
    }


    /**
     * Makes question current and finds, or creates, its answer record.
     */
    public Question resetCurrentIndex(Question question){
        this.mCQuestion = question;
        getCAnsweredQuestion();
        return this.mCQuestion;
    }

    /*change answer*/
    public void handleChange(List<Answer> answers){
        handleChange(answers,"0");
    }

    /*change answer*/
    public synchronized void handleChange(List<Answer> answers,String questionsNum){
        mQuestionsNum = questionsNum;
        if(answers != null){

            boolean replace = false;

            // The first answer of a new survey creates the AnsweredSurvey record that
            // saveAnswerToDB writes into, and it is never treated as a revision.
            if(isFirstAnswer){
                this.mWholeSurvey.setAnsweredSurvey(AnsweredSurveyAction.buildAnsweredSurvey(mWholeSurvey.getSurveyInfo() ,mBeginTime,
                        mWholeSurvey.getSmsId()));
                this.isFirstAnswer = false;
            }else {
                // A record missing from the list gives idx -1, so replace stays false.
                int idx = this.mWholeSurvey.getAnsweredQuestionList().indexOf(this.mCAnsweredQuestion);
                int size = this.mWholeSurvey.getAnsweredQuestionList().size() - 1;
                if(idx != -1){
                    if(size == 0){
                        replace = !AnswerAction.isSameAnswers(this.mCAnsweredQuestion, answers);
                    }else if(idx != size){
                        replace = true;
                    }
                }
            }
            saveAnswers(answers,replace);
        }
    }

    /**
     * With replace, revises an earlier answer: it decides whether later answers must be dropped
     * (off), then advances through check(), completes, or only refreshes the answer list. Without
     * replace, it saves the answer and advances.
     */
    private void  saveAnswers(List<Answer> answers,boolean replace){
        if(replace){ // 修改后回退
            if(AnswerAction.isSameAnswers(this.mCAnsweredQuestion, answers)){// 如果答案相同，无需再走一遍逻辑，
                mWholeSurvey.setAnsweredQuestionList(this.mWholeSurvey.getAnsweredQuestionList()); //触发事件
            }else {
                boolean withexclusivelogic = false;
                // A question with logic parameters may change where later questions lead, so
                // revising it forces off.
                if(this.mCQuestion.getLogicparameters().size() > 0){
                    withexclusivelogic = true;
                }
                // getNextQuestion is called here only to test whether the following question's
                // options depend on earlier answers. It still resets mLogicTypeIsSummit but reports
                // no completion; with no following question nothing depends on these answers.
                mLookahead = true;
                Question nextQuestion = getNextQuestion(this.mCQuestion);
                mLookahead = false;
                boolean cret = nextQuestion != null && QuestionAction.haveOptionsByOptionsRelation(nextQuestion, this.mWholeSurvey.getAnsweredQuestionList());
                boolean logicDimension = false;
                // The revised question is the one the current logic dimension was chosen by, so
                // that choice must be recomputed.
                if("1".equals(this.mWholeSurvey.getDimension()) && this.mWholeSurvey.getLogicDimension() != null && mWholeSurvey.getLogicDimension().getDimension().equals(this.mCQuestion.getQuestionid())){
                    logicDimension = true;
                }
                boolean dimension4 = false;
                if("4".equals(this.mWholeSurvey.getDimension())){
                    dimension4 = true;
                }
                boolean off = false;
                // For dimension "4", off holds only when the last question itself is revised; the
                // other triggers are not consulted.
                if(dimension4){
                    off = this.mCQuestion.getQuestionid().equals(this.getLastQuestionId());
                }else if(withexclusivelogic || cret || logicDimension){ // 选项跳转逻辑被影响
                    off =  true;
                }
                // The WholeSurvey returned by deleteOldAnsweres replaces the current one, with off
                // passed through to it.
                this.mWholeSurvey = AnswerAction.deleteOldAnsweres(this.mCAnsweredQuestion,this.mCQuestion,off,this.mWholeSurvey);
                if(answers != null){
                    saveAnswerToDB(answers,this.mCQuestion,this.mCAnsweredQuestion,mWholeSurvey.getAnsweredSurvey());
                }
                // With off, the survey moves on from the revised question as if it were newly
                // answered, after first recomputing the logic dimension when that dimension was
                // affected.
                if(off){
                    if(logicDimension){
                        mWholeSurvey.setLogicDimension(QuestionAction.getLogicDimension(mWholeSurvey, mNextQuestionListener));
                    }
                    check();
                }else {
                    if(dimension4){
                        check();
                    }else {
                        // When nothing later was invalidated, a survey with one answered question
                        // completes with "2"; otherwise setting the list again raises the change
                        // event.
                        int mAnsweredQuestionNum = mWholeSurvey.getAnsweredQuestionList().size();
                        if(mAnsweredQuestionNum == 1){
                            mNextQuestionListener.surveyComplete("2");
                        }else{
                            mWholeSurvey.setAnsweredQuestionList(this.mWholeSurvey.getAnsweredQuestionList()); //触发事件
                        }
                    }
                }
            }

        }else {
            // Plain path: old answers of the current question are cleared before the new ones are
            // stored, then check() moves on.
            AnswerAction.deleteOldAnsweres(this.mCAnsweredQuestion,this.mCQuestion,false,null);
            saveAnswerToDB(answers,this.mCQuestion,this.mCAnsweredQuestion,this.mWholeSurvey.getAnsweredSurvey());
            Log.i("TAG","存储："+this.mCQuestion.getNum());
            check();
        }
    }

    /**
     * Writes the answers through the app's database helper and then onto the record. When the last
     * skip logic ended the survey with "2", or this is the last question, any existing answers are
     * cleared first.
     */
    private void saveAnswerToDB( List<Answer> answers,Question question, AnsweredQuestion aQuestion, AnsweredSurvey surveyData){
        if(this.mLogicTypeIsSummit || question.getQuestionid().equals(getLastQuestionId())){
            if(aQuestion.getAnswers() != null){
                AnswerAction.deleteOldAnsweres(aQuestion,this.mCQuestion,false,null);
            }
        }
        SimpleAppLike.getDButil().saveAnswers(surveyData,aQuestion, answers);
        aQuestion.setAnswerList(answers);
    }

    /**
     * Advances after a save. Before the last question it fetches the next one, sets that
     * question's options from earlier answers, ensures it has an answer record, and then clears
     * the current state. At the last question the dimension setting decides: "1" chooses a logic
     * dimension once and checks again, finishing with "3" when none applies or "2" once one is
     * set; "4" only recomputes the dimension; any other value finishes with "2".
     */
    private void check(){
        if(!this.mCQuestion .getQuestionid().equals(getLastQuestionId())){
            this.mCQuestion = getNextQuestion(this.mCQuestion);
            if(this.mCQuestion != null){
                QuestionAction.setQuestionOptions(this.mCQuestion,this.mWholeSurvey.getAnsweredQuestionList());
                getCAnsweredQuestion();
            }
            // This runs even when a next question was found, so the caller must select a current
            // question again before passing more answers.
            this.mCQuestion = null;
            this.mCAnsweredQuestion = null;
        }else {
            if("1".equals(this.mWholeSurvey.getDimension())){
                if(this.mWholeSurvey.getLogicDimension() == null){
                    LogicDimension ret = QuestionAction.getLogicDimension(mWholeSurvey, mNextQuestionListener);
                    // No dimension matching the answers means no dimension questions, as an empty one.
                    if(ret == null || ret.getQuestions().size() == 0){
                        mNextQuestionListener.surveyComplete("3");
                    }else {
                        this.mWholeSurvey.setLogicDimension(ret);
                        // Runs again with the dimension now set; if the same question is still
                        // last, that pass completes with "2".
                        check();
                    }
                }else {
                    mNextQuestionListener.surveyComplete("2");
                }
            }else if("4".equals(this.mWholeSurvey.getDimension())){
                this.mWholeSurvey.setLogicDimension(QuestionAction.getLogicDimension(mWholeSurvey, mNextQuestionListener));
            }else {
                mNextQuestionListener.surveyComplete("2");
            }
        }
    }

    /**
     * Skip logic takes precedence over list order. Types "3" and "2" end the survey with that
     * code, and "1" jumps to a question in the current list. Any other type, or a missing target,
     * ends it with "5". Returns null whenever completion was reported (or, during the lookahead,
     * would have been); getSkiptype must be non-null.
     */
    private Question getNextQuestion(Question question){
        // Reset first so a value from an earlier call never carries over.
        mLogicTypeIsSummit = false;
        Logic logic = QuestionAction.getSkipToQuestionLogic(question,this.mWholeSurvey.getAnsweredQuestionList(),this.mWholeSurvey.getExtractedSampleData());
        if(logic != null){
            String type = logic.getSkiptype();
            if(type.equals("3")){
                if(!mLookahead) mNextQuestionListener.surveyComplete("3");
                return null;
            }else if(type.equals("2")){
                mLogicTypeIsSummit = true;
                if(!mLookahead) mNextQuestionListener.surveyComplete("2");
                return null;
            }else if(type.equals("1")){
                String skipToquestionId = logic.getSkipto();
                if(!TextUtils.isEmpty(skipToquestionId)){
                    Question skipquestion = getSkipToQuestionFromQuestionList(skipToquestionId);
                    if(skipquestion != null){
                        return skipquestion;
                    }
                }
            }
            if(!mLookahead) mNextQuestionListener.surveyComplete("5");
            return null;
        }else {
            return getNextQuestionFromQuestionList();
        }
    }


    /**
     * Looks up the record for mCQuestion. If there is none, buildNewSurveyDatas extends the answer
     * list, whose setter raises the list change event, and the lookup repeats.
     */
    private void getCAnsweredQuestion(){
        this.mCAnsweredQuestion = getAnsweredQuestion(mCQuestion);
        if(mCAnsweredQuestion == null){
            mWholeSurvey.setAnsweredQuestionList(
                    AnswerAction.buildNewSurveyDatas(mCQuestion,mWholeSurvey.getAnsweredQuestionList()));
            getCAnsweredQuestion();
        }
    }

    /**
     * Matches by question id and returns the first matching record, or null.
     */
    public AnsweredQuestion getAnsweredQuestion(Question question){
        for (AnsweredQuestion ansQ : this.mWholeSurvey.getAnsweredQuestionList() ){
            if(question.getQuestionid().equals(ansQ.getQuestionid())){
                return ansQ;
            }
        }
        return null;
    }

    /*get questions*/
    public List<Question> getQuestions(String num){
        return this.mWholeSurvey.getQuestionList(num);
    }

    /**
     * Returns "-1" when the survey has no last question, so ordinary ids never compare equal and
     * each question counts as not last.
     */
    public String getLastQuestionId() {
        Question question = mWholeSurvey.getLastQuestion();
        if(question != null){
            return question.getQuestionid();
        }
        return "-1";
    }
    /*get surveyInfo*/
    public SurveyInfo getSurveyInfo(){
        return mWholeSurvey.getSurveyInfo();
    }

    public ExtractedSampleData getExtractedSampleData(){
        return  mWholeSurvey.getExtractedSampleData();
    }

    public AnsweredSurvey getAnsweredSurvey(){
        return mWholeSurvey.getAnsweredSurvey();
    }

    public String getSmsId(){
        return mWholeSurvey.getSmsId();
    }

    public String getDimension(){
        return this.mWholeSurvey.getDimension();
    }

    /**
     * Skip targets are searched in the list named by mQuestionsNum, even in "分组" mode.
     */
    private Question getSkipToQuestionFromQuestionList(String questionId){

        for(Question q : mWholeSurvey.getQuestionList(mQuestionsNum)){
            if(questionId.equals(q.getQuestionid())){
                return q;
            }
        }
        return null;
    }

    /**
     * Returns the question after mCQuestion. Example: in a list of five with the current question
     * at index 4, count is 5, which equals the size, so the survey completes with "2" and null is
     * returned. A current question missing from the list gives index -1, so the first question is
     * returned.
     */
    private Question getNextQuestionFromQuestionList(){
        if(mQuestionsNum.equals("分组")){
            List<Question> groupQuestions = mWholeSurvey.getQuestionList("0");
            int next = groupQuestions.indexOf(mCQuestion) + 1;
            Question question = next < groupQuestions.size() ? groupQuestions.get(next) : null;
            if(question == null && !mLookahead){
                mNextQuestionListener.surveyComplete("2");
            }
            return question;
        }

        List<Question> questions = mWholeSurvey.getQuestionList(mQuestionsNum);
        int count = questions.indexOf(mCQuestion) + 1;
        if(questions.size() == count){
            if(!mLookahead) mNextQuestionListener.surveyComplete("2");
            return null;
        }
        return questions.get(count);
    }


    /**
     * Gathers inputs, resolves the survey status and assembles the WholeSurvey. Status 0 starts a
     * new survey, 1 continues a stored one, and 2 becomes one of these depending on whether a
     * stored survey is found.
     */
    public static final class Builder {

        private int mSurveyStatus;

        private Context mContext;

        private SurveyInfo mSurveyInfo;
        private ExtractedSampleData extractedSampleData;

        private AnsweredSurvey mAnsweredSurvey;

        private List<AnsweredQuestion> mAnsweredQuestionList;

        private String smsId;

        private String mBeginTime;

        private NextQuestionListener mListener;

        private SampleDataDistribution sampleDataDistribution;

        private boolean isFirstAnswer;

        public Builder(Context context) {
            // 100 is a sentinel that build() rejects, so surveyStatus must be called.
            this.mSurveyStatus = 100;
            this.mContext = context;
        }

        public Builder surveyInfo(SurveyInfo surveyInfo) {
            mSurveyInfo = surveyInfo;
            return this;
        }

        public Builder extractedSampleData(ExtractedSampleData extractedSample) {
            this.extractedSampleData = extractedSample;
            return this;
        }

        public Builder sampleDataDistribution(SampleDataDistribution sampleDataDistribution) {
            this.sampleDataDistribution = sampleDataDistribution;
            return this;
        }


        public Builder surveyStatus(int surveyStatus) {
            this.mSurveyStatus = surveyStatus;
            return this;
        }

        public Builder smsId(String smsId) {
            this.smsId = smsId;
            return this;
        }

        public Builder beginTime(String beginTime) {
            this.mBeginTime = beginTime;
            return this;
        }

        public Builder answeredSurvey(AnsweredSurvey answeredSurvey) {
            this.mAnsweredSurvey = answeredSurvey;
            return this;
        }

        public Builder setErrorListener(NextQuestionListener listener){
            this.mListener = listener;
            return this;
        }

        /**
         * Returns null, after reporting "4", when the survey has a sample frame but neither
         * extracted sample data nor a distribution.
         */
        public QuestionManager build() {

            if (this.mSurveyStatus == 100) {
                throw new IllegalStateException("SurveyStatus required.");
            }

            if(this.mListener == null){
                throw new IllegalStateException("NextQuestionListener required.");
            }

            // Status 2 becomes 1 when a stored survey is found, or one was supplied without a
            // distribution, and becomes 0 otherwise.
            if (this.mSurveyStatus == 2 ) {
                if (sampleDataDistribution != null) {
                    this.mAnsweredSurvey = SimpleAppLike.getDButil().getAnsweredSurveysBySDD(sampleDataDistribution);
                }
                this.mSurveyStatus = mAnsweredSurvey == null ? 0 : 1;
            }

            switch (this.mSurveyStatus) {
                case 0:  // new mAnsweredSurvey
                    if (this.mSurveyInfo == null) {
                        throw new IllegalStateException("SurveyInfo required.");
                    }
                    if (this.smsId == null) {
                        throw new IllegalStateException("smsId required.");
                    }
                    {
                        // A new survey gets a fresh record carrying smsId, and its survey info is
                        // replaced by the stored template.
                        this.mAnsweredSurvey = new AnsweredSurvey();
                        this.mAnsweredSurvey.setSmsid(smsId);
                        this.mSurveyInfo = SimpleAppLike.getDButil().getTemplateSurvey(this.mSurveyInfo);
                    }
                    break;
                case 1:  //continue mAnsweredSurvey
                    // A distribution overrides any supplied answered survey.
                    if (sampleDataDistribution != null) {
                        this.mAnsweredSurvey = SimpleAppLike.getDButil().getAnsweredSurveysBySDD(sampleDataDistribution);
                    }
                    if (this.mAnsweredSurvey == null) {
                        throw new IllegalStateException("AnsweredSurvey required.");
                    }
                    this.mSurveyInfo = mAnsweredSurvey.getSurveyInfo();
                    // For a continued survey, sample data always comes from the database,
                    // replacing any supplied value.
                    this.extractedSampleData = SimpleAppLike.getDButil().getExtractedSampleDataFromDB(this.mAnsweredSurvey);
                    break;
                default:
                    break;
            }

            if(StringUtil.isNotEmpty(this.mAnsweredSurvey.getSampleFrameId()) && this.extractedSampleData == null && sampleDataDistribution == null){
                this.mListener.surveyComplete("4");
                return null;
            }

            WholeSurvey wholeSurvey = new WholeSurvey(
                    mSurveyInfo,
                    extractedSampleData,
                    sampleDataDistribution,
                    mAnsweredSurvey,
                    mBeginTime,
                    new WholeSurvey.ListChangeListener() {
                        @Override
                        public void questionListChange(Map<String, List<Question>> questionsList) {
                            mListener.questionsChange(questionsList);
                        }

                        @Override
                        public void AnswerQuestionListChange(List<AnsweredQuestion> answeredQuestions, boolean back) {
                            mListener.answerQuestionsChange(answeredQuestions, back);
                        }

                        @Override
                        public void error() {
                            mListener.surveyComplete("6");
                        }
                    });
            // The logic dimension is chosen up front; saveAnswers and check() may recompute it
            // later.
            wholeSurvey.setLogicDimension(QuestionAction.getLogicDimension(wholeSurvey, this.mListener));

            // A new survey of type "1" gets an answer record for its first question immediately.
            if(this.mSurveyStatus == 0 && wholeSurvey.getSurveyType().equals("1")){ // start 自动作答
                List<Question> questions = wholeSurvey.getQuestionList("0");
                if(questions != null && questions.size() > 0){
                    wholeSurvey.setAnsweredQuestionList(
                            AnswerAction.buildNewSurveyDatas(questions.get(0) ,wholeSurvey.getAnsweredQuestionList()));
                }
            }

            // Status 2 has already become 0 or 1 by this point, so only new surveys start with
            // isFirstAnswer set.
            this.isFirstAnswer = mSurveyStatus == 0 ? true : false;

            return new QuestionManager(wholeSurvey,mListener,isFirstAnswer,mBeginTime);
        }
    }

    /**
     * Receives the completion codes this class reports ("2" to "6") and changes to the question or
     * answer lists.
     */
    public interface NextQuestionListener {
        void surveyComplete(String str);

        void questionsChange(Map<String, List<Question>> questions);

        void answerQuestionsChange(List<AnsweredQuestion> answeredQuestions, boolean back);
    }
}
