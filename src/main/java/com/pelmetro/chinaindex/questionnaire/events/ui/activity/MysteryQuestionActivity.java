/*
 * Runs a scored questionnaire screen with a row of tabs: a group tab, then one tab for each port
 * that currently has questions. It also shows the selected tab's questions, a running percentage
 * score, a popup for jumping to any port question, and a submit button. A QuestionManager built in
 * initData holds the answers. Option clicks and picture picks go through onOptionClick into
 * handleChange, and the manager calls back through questionsChange and surveyComplete to rebuild
 * the visible tabs. Submitting checks every shown question against the stored answers before
 * uploading through UploadHelp, which reports back through UploadingSuccess or UploadingError.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.events.action.AnswerAction;
import com.pelmetro.chinaindex.questionnaire.events.action.QuestionManager;
import com.pelmetro.chinaindex.questionnaire.events.entity.Answer;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredQuestion;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredSurvey;
import com.pelmetro.chinaindex.questionnaire.events.entity.Option;
import com.pelmetro.chinaindex.questionnaire.events.entity.Port;
import com.pelmetro.chinaindex.questionnaire.events.entity.Question;
import com.pelmetro.chinaindex.questionnaire.events.entity.SampleDataDistribution;
import com.pelmetro.chinaindex.questionnaire.events.entity.Score;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.ui.adapter.QuestionDetailListAdapter;
import com.pelmetro.chinaindex.questionnaire.events.ui.adapter.ScoreButtonAdapter;
import com.pelmetro.chinaindex.questionnaire.events.ui.view.DividerItemDecoration;
import com.pelmetro.chinaindex.questionnaire.events.ui.view.MyGridView;
import com.pelmetro.chinaindex.questionnaire.utils.DateUtil;
import com.pelmetro.chinaindex.questionnaire.utils.DialogUtil;
import com.pelmetro.chinaindex.questionnaire.utils.QuestionType;
import com.pelmetro.chinaindex.questionnaire.utils.ToastUtil;
import com.pelmetro.chinaindex.questionnaire.utils.UploadHelp;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MysteryQuestionActivity extends BaseActivity implements
        QuestionDetailListAdapter.OnOptionClickListener,
        View.OnClickListener, ScoreButtonAdapter.OnItemClickListener,
        UploadHelp.UploadingListener, QuestionManager.NextQuestionListener {


    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    private Button bt_submit;
    private QuestionDetailListAdapter mAdapter;
    private ScoreButtonAdapter mButtonAdapter;
    /**
     * Index into mShowScoresData, the visible tabs, not into mScoresData; refresh compares it with
     * the last visible index to decide whether submit is shown.
     */
    private int mCurrentButton = 0;
    private List<Question> mGroupQuestions = new ArrayList<>();
    /**
     * Rebuilt by setShowScoresDate with only the ports that have questions, in tab order, and read
     * by addView to fill the jump popup; the group questions are never stored here.
     */
    private Map<String, List<Question>> mPortQuestions = new LinkedHashMap<>();
    /**
     * Entry 0 is always the group tab; entries from 1 on are one per port, kept even when the port
     * is hidden, so score and visibility loops start at 1.
     */
    private ArrayList<Score> mScoresData = new ArrayList<>();
    /**
     * The visible subset of mScoresData, shared with mButtonAdapter, so clearing and refilling it
     * changes the tab strip in place.
     */
    private ArrayList<Score> mShowScoresData = new ArrayList<>();
    private ImageButton btnSelected;
    private RecyclerView rv_buttons, rv_questions;
    private TextView tv_totalscore;
    private static final String TAG = "MysteryQuestionActivity";
    private RelativeLayout rlEmptyHint;

    private static final String SUMMITED = "210";
    private static final String UNSUMMIT = "-210";
    private static final String UNSTART = "0";
    private static final String CHANGED = "-220";

    /**
     * Holds one of the four status strings matched in initData; only the comparison with UNSTART
     * in initData reads it.
     */
    private String mCurrentState;

    public static final String SURVEY_INFO = "surveyInfo";
    private SurveyInfo mSurveyInfo;
    private Handler uploadHandler;
    private QuestionManager mQuestionManager;

    private DBUtil mDBUtil;
    private SampleDataDistribution sampleDataDistribution;
    private Question mUnDoneQuestion;
    private List<String> portTitles = new ArrayList<>();

    /**
     * When false, refreshData ignores every tab change, including the popup jumps; surveyComplete
     * and questionsChange set it back to true.
     */
    private boolean isButtonClickable;

    @Override
    protected int getContentView() {
        return R.layout.mystery_question_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs before initData because initScores hands data to rv_buttons and
        // resetScoreData calls refresh, which uses bt_submit and mAdapter created in initView.
        mDBUtil = DBUtil.getInstance(getApplicationContext());
        mSurveyInfo = (SurveyInfo) getIntent().getSerializableExtra("Extra_Info");
        sampleDataDistribution = (SampleDataDistribution) getIntent().getSerializableExtra("sampleData_Distributions");
        setTitle("神秘客问卷");

        initView();
        initData();
        // Selects the group tab and loads its cached questions; if initData left the buttons
        // disabled this call returns at once and the group entry stays highlighted from
        // initScores.
        refreshData(0);

        // Built on the main thread, so handleMessage runs on it even though the message is sent
        // from the submit worker thread, which lets it touch views and the dialog.
        uploadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Reloads the stored survey at send time so the check sees every answer saved so
                // far; mUnDoneQuestion is set by checkAnsweredSurvey just before it is used in the
                // toast.
                AnsweredSurvey mAnsweredSurvey = mDBUtil.getAnsweredSurveysBySDD(sampleDataDistribution);
                if (checkAnsweredSurvey(mAnsweredSurvey)) {
                    UploadHelp mUploadHelper = UploadHelp.getInstance(MysteryQuestionActivity.this);
                    mUploadHelper.setOnUploadingListener(MysteryQuestionActivity.this);
                    mUploadHelper.upLoadAnsweredSurveys(mAnsweredSurvey);
                } else {
                    bt_submit.setClickable(true);
                    DialogUtil.dismiss();
                    ToastUtil.showShort(MysteryQuestionActivity.this, "Q." + mUnDoneQuestion.getNum() + mUnDoneQuestion.getTitle() + "还有题目未答,请作答！");
                }
            }
        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

    /**
     * Any research status other than the three matched strings falls through to UNSUMMIT; SUMMITED
     * and that fallback both pass status 1 to the manager, UNSTART passes 0 and CHANGED passes 2.
     */
    private void initData() {
        int initialStatus;
        if (UNSTART.equals(sampleDataDistribution.getResearchStatus())) {
            mCurrentState = "0";
            initialStatus = 0;
        } else if (SUMMITED.equals(sampleDataDistribution.getResearchStatus())) {
            mCurrentState = "210";
            initialStatus = 1;
        } else if (CHANGED.equals(sampleDataDistribution.getResearchStatus())) {
            mCurrentState = "-220";
            initialStatus = 2;
        } else {
            mCurrentState = "-210";
            initialStatus = 1;
        }
        AnsweredSurvey answeredSurvey = mDBUtil.getAnsweredSurveysBySDD(sampleDataDistribution);
        // The manager gets a fresh random id and the current time on each screen creation, and
        // this activity as its listener, so its question callbacks may arrive while this builder
        // chain runs.
        mQuestionManager = new QuestionManager.Builder(getApplicationContext())
                .surveyInfo(mSurveyInfo)
                .answeredSurvey(answeredSurvey)
                .surveyStatus(initialStatus)
                .smsId(UUID.randomUUID().toString())
                .beginTime(DateUtil.getCurrentDate())
                .sampleDataDistribution(sampleDataDistribution)
                .setErrorListener(this)
                .build();

        // Tabs start disabled only when the dimension is "4" and the state is UNSTART; every other
        // combination allows switching from the start.
        if (!"4".equals(mQuestionManager.getDimension())) {
            isButtonClickable = true;
        } else {
            isButtonClickable = !mCurrentState.equals("0");
        }

        initScores();
    }

    /**
     * Builds the group entry first so it sits at index 0, then one zeroed entry per port in the
     * order the database returns them; resetScoreData then fills the port scores and picks the
     * visible tabs.
     */
    private void initScores() {
        Score groupScore = new Score();
        groupScore.name = "分组";
        groupScore.showScore = "0";
        groupScore.haveScore = "0";
        groupScore.totalScore = "0";
        groupScore.isClick = true;
        groupScore.visible = true;
        mScoresData.add(groupScore);

        List<Port> portList = SimpleAppLike.getDButil().findPortBySurveyInfoId(mSurveyInfo);
        // No ports (null) was already reported as error "6"; only the group entry is shown.
        if (portList != null) {
            for (Port port : portList) {
                Score score = new Score();
                score.name = port.getName();
                mScoresData.add(score);
            }
        }

        for (Score score : mScoresData) {
            portTitles.add(score.name);
        }

        mButtonAdapter = new ScoreButtonAdapter(this, mShowScoresData);
        mButtonAdapter.setOnScoreButtonClickListener(this);
        rv_buttons.setAdapter(mButtonAdapter);
        resetScoreData();
    }

    /**
     * Recomputes every port's score from the stored answers, hides all ports, then lets
     * setShowScoresDate show only those with questions and refresh the strip and the total.
     */
    private void resetScoreData() {
        for (int i = 1; i < mScoresData.size(); i++) {
            Score score = mScoresData.get(i);
            score.haveScore = "0";
            score.showScore = "0";
            score.totalScore = "0";
            score.isClick = false;
            score.visible = false;
            setPortScore(score.name);
        }
        setShowScoresDate();
        refreshTotalScore();
    }

    /**
     * Sums raw points over all ports, hidden ones included, and cuts off the fraction; for example
     * 7 of 9 points gives 77.7, shown as 77分. When every total is 0, 0/0 is NaN, which the int
     * cast turns into 0.
     */
    private void refreshTotalScore() {
        double haveScore = 0;
        double totalScore = 0;
        for (int i = 1; i < mScoresData.size(); i++) {
            totalScore = totalScore + Double.parseDouble(mScoresData.get(i).totalScore);
            haveScore = haveScore + Double.parseDouble(mScoresData.get(i).haveScore);
        }
        tv_totalscore.setText((int) (haveScore / totalScore * 100) + "分");
    }

    private void initView() {
        rlEmptyHint = (RelativeLayout) findViewById(R.id.rlEmptyHint);
        rv_questions = (RecyclerView) findViewById(R.id.rv_questions);
        tv_totalscore = (TextView) findViewById(R.id.tv_totalscore);

        bt_submit = (Button) findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_questions.setLayoutManager(layoutManager);
        mAdapter = new QuestionDetailListAdapter(mSurveyInfo, this, sampleDataDistribution);
        mAdapter.setOnOptionClickListener(this);
        rv_questions.setAdapter(mAdapter);

        rv_buttons = (RecyclerView) findViewById(R.id.rv_buttons);
        LinearLayoutManager scoreLinerLayoutManager = new LinearLayoutManager(this);
        rv_buttons.setLayoutManager(scoreLinerLayoutManager);
        scoreLinerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_buttons.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL));
        rv_buttons.setItemAnimator(new DefaultItemAnimator());
        btnSelected = (ImageButton) findViewById(R.id.btn_selected);
        btnSelected.setOnClickListener(this);
    }

    /**
     * Called after any tab or visibility change; mButtonAdapter must be set before the first call
     * from resetScoreData.
     */
    private void refresh() {
        // The submit button appears only on the last visible tab.
        if (mCurrentButton == mShowScoresData.size() - 1) {
            bt_submit.setVisibility(View.VISIBLE);
        } else {
            bt_submit.setVisibility(View.GONE);
        }

        mButtonAdapter.notifyDataSetChanged();
        // Re-attaching the same adapter makes the list bind all its rows again instead of relying
        // on a change notification.
        rv_questions.setAdapter(mAdapter);

    }

    /**
     * Scores only type 7 questions of the named port. Earned points are the option scores of
     * answers without a picture, and the maximum is the highest option score of each question,
     * never below 0. For example, options scored 0, 2 and 5 with option 2 chosen give 2 of 5, so
     * showScore is 40.
     */
    private int setPortScore(String portName) {
        Score everyone = null;
        for (Score score : mScoresData) {
            if (score.name.equals(portName)) {
                everyone = score;
            }
        }

        AnsweredSurvey answeredSurvey = mQuestionManager.getAnsweredSurvey();
        List<Question> questions = getQuestionsByPortName(portName);
        // A port with no questions returns before its entry is touched, so the zeros written by
        // resetScoreData stay.
        if (questions == null || questions.size() == 0)
            return 0;
        double totalScore = 0;
        double haveScore = 0;
        for (Question question : questions) {
            // type 7: scored question
            if (Integer.parseInt(question.getIquestiontype()) == 7) {
                if (answeredSurvey != null) {
                    AnsweredQuestion answeredQuestion = mQuestionManager.getAnsweredQuestion(question);
                    if (answeredQuestion != null) {
                        List<Answer> answerList = answeredQuestion.getAnswers();

                        // Picture answers of a scored question carry no option score, so only the
                        // option answer adds points.
                        for (Answer answer : answerList)
                            if (answer.getImgSrc() == null) {
                                Option option = mDBUtil.getOptionByOptionId(answer.getOptionid());
                                if (option != null) {
                                    haveScore = haveScore + Double.parseDouble(option.getScore());
                                }

                            }
                    }
                }

                double score = 0;
                List<Option> optionlist = mDBUtil.getOptionsByQuestion(question);
                for (Option option : optionlist) {
                    double option_score = Double.parseDouble(option.getScore());
                    if (score > option_score)
                        continue;
                    score = option_score;
                }

                totalScore = totalScore + score;
            }
        }
        everyone.haveScore = haveScore + "";
        everyone.totalScore = totalScore + "";


        // A port whose questions are all unscored has a total of 0 and shows 0 instead of dividing
        // by zero.
        if (totalScore == 0) {
            everyone.showScore = "0";
            return 0;
        } else {
            everyone.showScore = (int) ((haveScore / totalScore) * 100) + "";
            return (int) ((haveScore / totalScore) * 100);
        }
    }

    @Override
    public void onItemClick(int position) {
        refreshData(position);
    }

    /**
     * Moves the highlight from the previous tab to the new one before the question list and the
     * strip are redrawn.
     */
    private void refreshData(int position) {
        if (!isButtonClickable) return;

        mShowScoresData.get(mCurrentButton).isClick = false;
        mCurrentButton = position;
        mShowScoresData.get(mCurrentButton).isClick = true;
        //show question
        mAdapter.setData(getShowQuestions(mCurrentButton, null));
        refresh();

    }

    @Override
    public void surveyComplete(String message) {
        switch (message) {
            case "6":
                rlEmptyHint.setVisibility(View.VISIBLE);
                break;
            case "2":
                // Moves from the group tab to the first visible port and enables the tabs, but
                // only when at least one port has questions.
                if (mCurrentButton == 0 && mPortQuestions.size() > 0) {
                    isButtonClickable = true;
                    mCurrentButton = 1;
                    mAdapter.setData(getShowQuestions(mCurrentButton, null));
                    mShowScoresData.get(0).isClick = false;
                    mShowScoresData.get(1).isClick = true;
                    refresh();
                }
                break;
        }
    }

    @Override
    public void questionsChange(Map<String, List<Question>> currentsQuestionsMap) {
        // The first call only fills the cached group questions. Later calls mean group answers
        // changed, so scores and visible ports are recomputed and the view jumps to the first
        // port, or stays on the group tab, then the last one, when no port has questions.
        if (mGroupQuestions.size() == 0) {
            mAdapter.setData(getShowQuestions(mCurrentButton, currentsQuestionsMap));
        } else {
            isButtonClickable = true;
            mCurrentButton = 1;
            resetScoreData();
            if (mShowScoresData.size() == 1) {
                mCurrentButton = 0;
                refresh();
            }
            mShowScoresData.get(0).isClick = false;
            mShowScoresData.get(mCurrentButton).isClick = true;
            mAdapter.setData(getShowQuestions(mCurrentButton, currentsQuestionsMap));
        }

    }

    /**
     * Rebuilds the three views of the visible tabs together, keeping their order the same as
     * mScoresData.
     */
    private void setShowScoresDate() {
        // mPortQuestions and portTitles follow the visible tabs, so the jump popup lists the
        // visible ports and a port's index in portTitles is its tab position.
        mShowScoresData.clear();
        mPortQuestions.clear();
        portTitles.clear();
        mShowScoresData.add(mScoresData.get(0));
        portTitles.add(mScoresData.get(0).name);
        for (int i = 1; i < mScoresData.size(); i++) {
            List<Question> questions = getQuestionsByPortName(mScoresData.get(i).name);
            if (questions != null && questions.size() > 0) {
                mScoresData.get(i).visible = true;
                mShowScoresData.add(mScoresData.get(i));
                mPortQuestions.put(mScoresData.get(i).name, questions);
                portTitles.add(mScoresData.get(i).name);
            } else {
                mScoresData.get(i).visible = false;
            }
        }
        refresh();
    }

    @Override
    public void onOptionClick(Question question, List<Option> options, boolean isPictureSelect, boolean isAppend) {
        if (options == null)
            return;
        Question tempQuestion = mQuestionManager.resetCurrentIndex(question);
        Bundle bundle = AnswerAction.buildAnswers(tempQuestion, options);

        // The bundle's list holds a list of answers as its first element, and that inner list is
        // what gets saved.
        ArrayList<Answer> answeredQuestions = (ArrayList<Answer>) bundle.getParcelableArrayList("answerlist").get(0);
        if (isAppend) {
            // Pictures added to a scored question go along with its chosen option, whose answer
            // is dropped with the question's old option answers and saved again as a new row.
            for (Answer answer : mDBUtil.getAnswersFromDB(mQuestionManager.getAnsweredQuestion(tempQuestion))) {
                if (answer.getImgSrc() == null) {
                    answer.setId(null);
                    answeredQuestions.add(answer);
                }
            }
        }
        ArrayList<Answer> completedQuestion = new ArrayList<>();
        completedQuestion.addAll(answeredQuestions);
        // completedQuestion is a copy made before handleChange, so it keeps the answers even if
        // the manager changes the list it was given.
        mQuestionManager.handleChange(answeredQuestions, mShowScoresData.get(mCurrentButton).name.toString());

        if (mCurrentButton == 0)
            return;
        if (Integer.parseInt(tempQuestion.getIquestiontype()) == 7) {
            // A plain picture pick changes no option, so the score stays as it was; an appended
            // pick carries the option answer again and is rescored.
            if (isPictureSelect && !isAppend) return;
            setPortScore(mShowScoresData.get(mCurrentButton).name);
            refreshTotalScore();
            mButtonAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void answerQuestionsChange(List<AnsweredQuestion> answeredQuestions, boolean isUndo) {

    }

    /**
     * Position 0 returns the group list, which is filled from the map's "0" entry the first time a
     * non-empty map is given and then reused. The list object is never replaced, so the adapter
     * keeps the same reference.
     */
    public List<Question> getShowQuestions(int position, Map<String, List<Question>> currentsQuestionsMap) {
        if (position == 0) {
            if (mGroupQuestions.size() == 0 && currentsQuestionsMap != null && currentsQuestionsMap.size() > 0) {
                for (Question questiuons : currentsQuestionsMap.get("0")) {
                    mGroupQuestions.add(questiuons);
                }
            }
            return mGroupQuestions;
        }
        // Position is a visible-tab index, so it is mapped through mShowScoresData to a port name.
        return getQuestionsByPortName(mShowScoresData.get(position).name.toString());
    }

    public List<Question> getQuestionsByPortName(String name) {
        // The group tab's questions are stored in the manager under the key "0" instead of its
        // display name.
        if (name.equals("分组"))
            return mQuestionManager.getQuestions("0");
        return mQuestionManager.getQuestions(name);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_submit: {
                DialogUtil.show(this, "正在上传...");
                bt_submit.setClickable(false);
                // Waits one second on a worker thread, then hands the check and upload to
                // uploadHandler on the main thread; the button stays disabled until one of the
                // result paths enables it again.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            uploadHandler.sendEmptyMessage(0);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;
            }
            case R.id.btn_selected: {
                // The question list is hidden while the jump popup is open and shown again by its
                // dismiss listener.
                rv_questions.setVisibility(View.GONE);
                showPopupWindow();
                break;
            }
        }
    }

    @Override
    public void UploadingSuccess(List<AnsweredSurvey> success) {
        DialogUtil.dismiss();
        bt_submit.setClickable(true);
        // Only the first uploaded survey is read back. The screen closes only when the stored
        // status is "2"; otherwise the dialog is dismissed and the screen stays open with submit
        // enabled.
        AnsweredSurvey result = mDBUtil.getAnsweredSurvey(success.get(0));
        if ("2".equals(result.getStatus())) {
            ToastUtil.showShort(this, "上传成功");
            finish();
        }
    }

    @Override
    public void UploadingError(Bundle error) {
        ToastUtil.showShort(this, error.getString("error"));
        bt_submit.setClickable(true);
        DialogUtil.dismiss();
    }

    private void showPopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.select_question_pop_window, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.linearLayout);
        addView(linearLayout, popupWindow);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setOutsideTouchable(true);
        // PopupWindow needs a background drawable for outside touches to dismiss it on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(tv_totalscore);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rv_questions.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Adds a title and a four-column grid of question numbers for each visible port. Tapping a
     * number dismisses the popup, switches to that port's tab through its index in portTitles, and
     * scrolls the list to the tapped question. The jump does nothing while tabs are disabled.
     */
    private void addView(LinearLayout linearLayout, final PopupWindow popupWindow) {

        Iterator<Map.Entry<String, List<Question>>> iter = mPortQuestions.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, List<Question>> entry = iter.next();
            final String portTitle = entry.getKey();
            final List<Question> portQuestions = entry.getValue();

            final MyGridView gridView = new MyGridView(this);
            gridView.setNumColumns(4);
            gridView.setVerticalSpacing(30);
            gridView.setHorizontalSpacing(10);
            gridView.setGravity(Gravity.CENTER);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popupWindow.dismiss();
                    refreshData(portTitles.indexOf(portTitle));
                    rv_buttons.scrollToPosition(portTitles.indexOf(portTitle));
                    rv_questions.scrollToPosition(position);
                }
            });
            gridView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return portQuestions.size();
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Each cell is inflated anew without reusing convertView; the grid only holds
                    // one port's question numbers.
                    View view = LayoutInflater.from(MysteryQuestionActivity.this).inflate(R.layout.gridview_item, gridView, false);
                    TextView textView = (TextView) view.findViewById(R.id.text);
                    textView.setText("第" + portQuestions.get(position).getNum() + "题");
                    return view;
                }
            });


            TextView textView = new TextView(this);
            textView.setText(portTitle);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(16);
            textView.setPadding(0, 40, 0, 40);
            linearLayout.addView(textView);

            linearLayout.addView(gridView);
        }
    }

    /**
     * Walks the shown questions in tab order, group first, and records the first one that fails so
     * the handler can name it; with no shown questions it passes.
     */
    private boolean checkAnsweredSurvey(AnsweredSurvey answeredSurvey) {
        List<Question> allQuestion = getAllShowQuestions();
        for (Question question : allQuestion) {
            if (!checkQuestion(question, answeredSurvey)) {
                mUnDoneQuestion = question;
                return false;
            }
        }
        return true;
    }

    private List<Question> getAllShowQuestions() {
        List<Question> showQuestions = new ArrayList<>();
        for (int i = 0; i < mShowScoresData.size(); i++) {
            showQuestions.addAll(getShowQuestions(i, null));
        }
        return showQuestions;
    }

    /**
     * A mandatory question needs at least one stored answer. Picture questions also need every
     * picture file on disk, and mystery mark picture questions also need an option answer. An
     * optional question passes unless it is a picture type with a missing file.
     */
    private boolean checkQuestion(Question question, AnsweredSurvey answeredSurvey) {
        // With no stored survey, the first shown question fails, so nothing is uploaded.
        if (answeredSurvey == null) {
            return false;
        }
        AnsweredQuestion answeredQuestion = mDBUtil.getAnsweredQuestion(question.getQuestionid(),
                answeredSurvey);
        if (question.getIsmust().equals("true")) {
            if (answeredQuestion == null) {
                return false;
            }
            List<Answer> answersFromDB = mDBUtil.getAnswersFromDB(answeredQuestion);
            boolean isOk = answersFromDB.size() > 0;
            if (QuestionType.isPicture(question)) {
                return isOk && checkFileExits(answersFromDB);
            }

            //QuestionType.isMysteryMarkPicture is mystery client
            if (QuestionType.isMysteryMarkPicture(question)) {
                return isOk && checkHasOption(answersFromDB) && checkFileExits(answersFromDB);
            }
            return isOk;
        } else {
            List<Answer> answersFromDB = mDBUtil.getAnswersFromDB(answeredQuestion);
            if (QuestionType.isPicture(question) || QuestionType.isMysteryMarkPicture(question)) {
                return checkFileExits(answersFromDB);
            }
        }
        return true;
    }

    /**
     * True only when some answer has no picture and has an option id, that is, an option was
     * chosen beside the pictures.
     */
    private boolean checkHasOption(List<Answer> answerList) {
        for (Answer answer : answerList) {
            if (answer.getImgSrc() == null && answer.getOptionid() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Answers without a picture are ignored, so an empty list or one with only option answers
     * passes; the loop stops at the first picture path whose file is missing.
     */
    private boolean checkFileExits(List<Answer> answerList) {
        boolean isChecked = false;
        for (Answer answer : answerList) {
            if (answer.getImgSrc() != null) {
                if (!new File(answer.getImgSrc()).exists()) {
                    isChecked = true;
                    break;
                }
            }
        }
        return !isChecked;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any returned data is treated as a picture pick for the adapter's current question: it
        // replaces a picture question's pictures and is added to a scored question's answer.
        if (data != null) {
            //获取选中图片的路径
            ArrayList<String> pics = data.getStringArrayListExtra("data");

            List<Option> options = getPictureOptions(pics);
            // Appending is chosen by the question type, so a mystery mark picture keeps its option
            // answer while a plain picture question gets its pictures replaced.
            onOptionClick(mAdapter.getCQuestion(), options, true, QuestionType.isMysteryMarkPicture(mAdapter.getCQuestion()));
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each picked path becomes an option with an empty option id and the current time;
     * onOptionClick passes these to AnswerAction.buildAnswers to turn them into answers.
     */
    public List<Option> getPictureOptions(ArrayList<String> pics) {
        List<Option> options = new ArrayList<>();
        for (String realPath : pics) {
            Option currentOption = new Option();
            currentOption.setOptionid("");
            currentOption.setImgSrc(realPath);
            currentOption.setAddtime(DateUtil.getCurrentDate());
            options.add(currentOption);
        }
        return options;
    }
}
