/*
 * Shows the recorded answers of one survey sample as an expandable list, and for surveys of type
 * "2" splits them into scored tabs, one per port. onCreate reads the intent extras and builds the
 * views, then requestSurveyQuestions loads the survey's questions, plus each logic dimension's
 * questions, into questionList and chains to getSampleDetail. Its success handler stores
 * mSampleDetails, collects the answered questions and fills the adapter, and for type "2" runs
 * initData to build the tabs and scores. Per-tab question lists are built lazily by
 * getShowQuestions and cached in groupingQuestions and mShowQuestions, so initData must fill
 * mScoresData before any tab other than 0 is requested. The pass and remove buttons post a new
 * sample state, and a popup lets the reviewer jump to a question in any port.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.events.action.QuestionAction;
import com.pelmetro.chinaindex.questionnaire.events.entity.LogicDimension;
import com.pelmetro.chinaindex.questionnaire.events.entity.MatrixIndex;
import com.pelmetro.chinaindex.questionnaire.events.entity.Option;
import com.pelmetro.chinaindex.questionnaire.events.entity.Port;
import com.pelmetro.chinaindex.questionnaire.events.entity.PortQuestion;
import com.pelmetro.chinaindex.questionnaire.events.entity.Question;
import com.pelmetro.chinaindex.questionnaire.events.entity.Questions;
import com.pelmetro.chinaindex.questionnaire.events.entity.SampleDataDistribution;
import com.pelmetro.chinaindex.questionnaire.events.entity.SampleDetail;
import com.pelmetro.chinaindex.questionnaire.events.entity.SampleDetails;
import com.pelmetro.chinaindex.questionnaire.events.entity.Score;
import com.pelmetro.chinaindex.questionnaire.events.entity.SortingProblemNest;
import com.pelmetro.chinaindex.questionnaire.events.entity.Survey;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.entity.UploadErrors;
import com.pelmetro.chinaindex.questionnaire.events.entity.UploadSample;
import com.pelmetro.chinaindex.questionnaire.events.ui.adapter.AndsweredSampleAdapter;
import com.pelmetro.chinaindex.questionnaire.events.ui.adapter.SampleQualityAdapter;
import com.pelmetro.chinaindex.questionnaire.events.ui.adapter.ScoreButtonAdapter;
import com.pelmetro.chinaindex.questionnaire.events.ui.view.DividerItemDecoration;
import com.pelmetro.chinaindex.questionnaire.events.ui.view.MyGridView;
import com.pelmetro.chinaindex.questionnaire.repository.Repository;
import com.pelmetro.chinaindex.questionnaire.utils.DecodeUtil;
import com.pelmetro.chinaindex.questionnaire.utils.DialogUtil;
import com.pelmetro.chinaindex.questionnaire.utils.SharedPrefUtils;
import com.pelmetro.chinaindex.questionnaire.utils.ToastUtil;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for score-tab clicks through onItemClick and for the pass, remove and
 * popup buttons through onClick.
 */
public class SampleDetailActivity extends BaseActivity implements ScoreButtonAdapter.OnItemClickListener,View.OnClickListener{
    private static final String TAG = SampleDetailActivity.class.getSimpleName();

    private ExpandableListView andsweredSampleExListView;
    private AndsweredSampleAdapter andsweredSampleAdapter;
    private RelativeLayout reLayout;
    private View headerView;
    private LinearLayout linearLayout;
    private Button btnPass,btnRemove;

    private RelativeLayout rlEmptyHint;

    //当前为哪个样本的答案
    private SurveyInfo mSurveyInfo;
    /**
     * Visitor text from the intent, used as the screen title in every case except type "2" surveys
     * with a sample frame.
     */
    private String strVisitor;
    /**
     * Sample passed under the "sampleId" extra; it supplies the ids when sampleData is absent, and
     * the address and time fields of the header.
     */
    private UploadSample uploadSample;
    private TextView tvSurveyTitle, tvFloor, tvStartTime, tvEndTime;
    private RelativeLayout reLayout1;
    private View line1,line2,line3;

    /**
     * Response of getSampleDetail; the scoring, grouping and answered-question lookups below all
     * read its getSampleAnswers(), so none of them may run before that success callback.
     */
    private SampleDetails mSampleDetails;
    /**
     * Questions of questionList that the sample answered, deduplicated through sampleQuestionIds
     * and sorted once loaded.
     */
    private List<Question> sampleQuestions = new ArrayList<>();
    private List<String> sampleQuestionIds  = new ArrayList<>();

    /**
     * Caller tag from the intent; setHeadTitle compares it to decide whether pass and remove are
     * shown.
     */
    private String from;
    private DBUtil mDBUtil;
    /**
     * Rebuilt on each orderQuestionWithGroup call: each question maps to its answers, and each
     * answer maps to its nested answers or to null.
     */
    private LinkedHashMap<Question, LinkedHashMap<SampleDetail,List<SampleDetail>>> answeredSampleMap;
    private LinkedHashMap<SampleDetail,List<SampleDetail>> groupSampleAnswers;
    /**
     * Arranged-check sample data; when present, its sample and survey ids take precedence over
     * uploadSample's.
     */
    private SampleDataDistribution sampleData;
    private RecyclerView rv_buttons;
    private ImageButton btnSelected;
    private ScoreButtonAdapter mButtonAdapter;
    private ArrayList<Score> mScoresData; //存储每组的名称和满意度分数
    /**
     * Index of the selected tab in mScoresData; it starts at 0, the "分组" tab that initData marks
     * as clicked.
     */
    private int mCurrentButton;
    private TextView tv_totalscore;
    /**
     * Logic dimensions read from the local database in initData; null makes allotQuestion take
     * every port question.
     */
    private List<LogicDimension> mLogicDimensions;
    private LinearLayout ll_totalscore;
    /**
     * Cache of port name to that port's questions, filled once by packageQuestions in the port
     * order of mScoresData; addView iterates it to build the popup.
     */
    private Map<String, ArrayList<Question>> mShowQuestions = new LinkedHashMap<>();
    /**
     * Cache for tab 0: all survey questions from the database, loaded on first request.
     */
    private ArrayList<Question> groupingQuestions = new ArrayList<>();
    /**
     * Questions listed by the survey's ports, flattened in port order; the same question can
     * appear more than once.
     */
    private List<Question> mAllPortQuestions;
    /**
     * Tab names in mScoresData order, so indexOf on a port name gives that port's tab position.
     */
    private List<String> portTitles = new ArrayList<>();
    //当前哪个分组类型展示
    private LogicDimension mLogicDimension;
    /**
     * Survey questions from the server with every logic dimension's questions appended;
     * findAnswerdQuestion scans this list.
     */
    private List<Question> questionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras must be read first: initView hands sampleData to the adapter, and the request
        // reads mSurveyInfo and uploadSample.
        super.onCreate(savedInstanceState);
        getDataFromIntent();
        initView();
        requestSurveyQuestions();
    }

    private void getDataFromIntent() {
        uploadSample = (UploadSample) getIntent().getSerializableExtra("sampleId");
        strVisitor = getIntent().getStringExtra("visitor");
        mSurveyInfo = (SurveyInfo) getIntent().getSerializableExtra("survey");
        from = getIntent().getStringExtra(SampleQualityAdapter.FROM);
        sampleData = (SampleDataDistribution) getIntent().getSerializableExtra("sample_data");
        mDBUtil = DBUtil.getInstance(getApplicationContext());
    }

    private void initView() {
        // The header is inflated without a parent and attached later by setHeadTitle, once the
        // survey type is known.
        headerView = getLayoutInflater().inflate(R.layout.list_head, null);
        reLayout = (RelativeLayout)headerView.findViewById(R.id.reLayout);
        reLayout1 = (RelativeLayout) headerView.findViewById(R.id.reLayout1);
        line1 = headerView.findViewById(R.id.view);
        line2 = headerView.findViewById(R.id.view2);
        line3 = headerView.findViewById(R.id.view3);
        tvSurveyTitle = (TextView)headerView.findViewById(R.id.tvTitle);
        tvFloor = (TextView)headerView.findViewById(R.id.tvFloor);
        tvStartTime = (TextView)headerView.findViewById(R.id.tvStartTime);
        tvEndTime = (TextView)headerView.findViewById(R.id.tvEndTime);

        linearLayout = (LinearLayout)findViewById(R.id.linearLayout);
        btnPass = (Button)findViewById(R.id.btnPass);
        btnPass.setOnClickListener(this);
        btnRemove = (Button)findViewById(R.id.btnRemove);
        btnRemove.setOnClickListener(this);
        rlEmptyHint = (RelativeLayout) findViewById(R.id.rlEmptyHint);

        btnSelected = (ImageButton) findViewById(R.id.btn_selected);
        btnSelected.setOnClickListener(this);
        rv_buttons = (RecyclerView) findViewById(R.id.rv_buttons);
        // The tab buttons scroll horizontally, with a divider between neighbouring buttons.
        LinearLayoutManager ms=new LinearLayoutManager(this);
        rv_buttons.setLayoutManager(ms); //Sets the layout manager for this RecyclerView.
        ms.setOrientation(LinearLayoutManager.HORIZONTAL);//让RecyclerView水平滑动
        rv_buttons.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL));
        rv_buttons.setItemAnimator(new DefaultItemAnimator());

        tv_totalscore = (TextView) findViewById(R.id.tv_totalscore);
        ll_totalscore = (LinearLayout) findViewById(R.id.ll_totalscore);
        andsweredSampleExListView = (ExpandableListView)findViewById(R.id.andsweredSampleExListView);
        // This first adapter is attached in getSampleDetail; refreshData replaces it with a new
        // one on every tab change.
        andsweredSampleAdapter = new AndsweredSampleAdapter(SampleDetailActivity.this,andsweredSampleExListView, sampleData);
    }

    /**
     * Builds the tab row for type "2" surveys: tab 0 plus one tab per port, followed by each
     * port's score and the overall score. It is called from getSampleDetail after mSampleDetails
     * is set.
     */
    private void initData() {
        List<Port> portsFromDB = mDBUtil.findPortBySurveyInfoId(mSurveyInfo);
        // With no ports, the empty hint is shown and no tabs, scores or port questions are built.
        if (portsFromDB == null) {
            rlEmptyHint.setVisibility(View.VISIBLE);
            return;
        }
        else
            rlEmptyHint.setVisibility(View.GONE);
        initPortQuestions(portsFromDB);
        // Must be loaded before the scoring loop below, because refreshScore reaches allotQuestion
        // through getShowQuestions.
        mLogicDimensions = SimpleAppLike.getDButil().getLogicDimensions(mSurveyInfo.getId());
        mScoresData = new ArrayList<>();
        // Tab 0 shows all survey questions and carries no score; it starts selected to match
        // mCurrentButton's default of 0.
        Score score1 = new Score();
        score1.name = "分组";
        score1.showScore = "0";
        score1.haveScore = "0";
        score1.totalScore = "0";
        score1.isClick = true;
        score1.visible = true;
        mScoresData.add(score1);
        for (Port port : portsFromDB) {
            Score score = new Score();
            score.name = port.getName();
            score.haveScore = "0";
            score.showScore = "0";
            score.totalScore = "0";
            score.isClick = false;
            score.visible = true;
            mScoresData.add(score);
        }
        for (Score score : mScoresData) {
            portTitles.add(score.name);
        }
        mButtonAdapter = new ScoreButtonAdapter(SampleDetailActivity.this, mScoresData);
        mButtonAdapter.setOnScoreButtonClickListener(this);
        rv_buttons.setAdapter(mButtonAdapter);
        // Starts at 1 because tab 0 is not scored; for example, a port earning 3 of 5 points shows
        // "60".
        for (int i = 1; i < mScoresData.size(); i++) {
            int totalScoreForPort = refreshScore(i);
            mScoresData.get(i).showScore = "" + totalScoreForPort;
        }
        // Runs after the loop so that every port's haveScore and totalScore strings are already
        // filled.
        refreshTotalScore();
    }



    @Override
    public void onItemClick(int position) {
        refreshData(position);
    }

    /**
     * Moves the highlight from the old tab to the new one, then shows that tab's questions with
     * their grouped answers.
     */
    private void refreshData(int position) {
        mScoresData.get(mCurrentButton).isClick = false;
        mCurrentButton = position;
        mScoresData.get(mCurrentButton).isClick = true;
        List<Question> pushQuestions = getShowQuestions(mCurrentButton);
        // A fresh adapter for each tab resets the list, so group expansion state is not carried
        // across tabs.
        andsweredSampleAdapter =new AndsweredSampleAdapter(SampleDetailActivity.this, andsweredSampleExListView, sampleData);
        andsweredSampleExListView.setAdapter(andsweredSampleAdapter);
        // A null list (the port name has no entry in mShowQuestions) or an empty one leaves the
        // list blank.
        if (pushQuestions != null && pushQuestions.size() > 0){
            List<Question> orderPushQuestions = pushQuestions;
            LinkedHashMap<Question, LinkedHashMap<SampleDetail, List<SampleDetail>>> orderQuestionWithGroup = orderQuestionWithGroup(orderPushQuestions);
            andsweredSampleAdapter.setData(orderPushQuestions, orderQuestionWithGroup);
        }else
            andsweredSampleAdapter.setData(null, null);
        andsweredSampleAdapter.notifyDataSetChanged();
        // Redraws the buttons so the changed isClick flags become visible.
        mButtonAdapter.notifyDataSetChanged();
    }

    /**
     * Scores one port tab, counting only questions of type 7. Each answer to such a question is
     * read as an option id, and that option's score is added to the earned sum; the highest option
     * score of the question is added to the possible sum. Example: options worth 0, 5 and 10 with
     * 5 chosen give 5 of 10, stored as "5.0" and "10.0", and the returned percentage is 50.
     */
    private int refreshScore(int position) {
        double totalScoreForPort = 0;

        double havePortScore = 0;
        ArrayList<Question> questions = getShowQuestions(position);
        // With no per-port lists stored (the sample matches no logic dimension) the port has no
        // questions, and it scores 0 of 0.
        if (questions == null)
            questions = new ArrayList<>();
        for (Question question : questions) {
            // The question type must be numeric text, or parseInt throws.
            if (Integer.parseInt(question.getIquestiontype()) == 7) {
                for (SampleDetail sampleDetail : mSampleDetails.getSampleAnswers()) {
                    if (sampleDetail.getQuestionID().equals(question.getQuestionid())) {
                        Option optionByOptionId;
                            // The stored answer value is used as the option id; an id with no
                            // matching option adds nothing.
                            optionByOptionId = mDBUtil.getOptionByOptionId(sampleDetail.getAnswers());
                            if (optionByOptionId != null)
                                Log.i(TAG, "选项标题： " + optionByOptionId.getOptiontitle());

                        if (optionByOptionId != null) {
                            Log.i(TAG, "得分： " + optionByOptionId.getScore());
                            havePortScore += Double.parseDouble(optionByOptionId.getScore());
                        }
                    }
                }
                // The maximum starts at 0, so it never goes below 0; option scores 2, 5 and 3 give
                // 5.
                double maxScore = 0;
                for (Option option : mDBUtil.getOptionsByQuestion(question)) {
                    double optionScore = Double.parseDouble(option.getScore());
                    if (maxScore > optionScore)
                        continue;
                    else
                        maxScore = optionScore;
                }
                totalScoreForPort += maxScore;
            }
        }
        // The raw sums are kept as strings so refreshTotalScore can add them up across ports.
        mScoresData.get(position).haveScore = "" + havePortScore;
        mScoresData.get(position).totalScore = "" + totalScoreForPort;
        // The percentage is truncated, not rounded: 2 of 3 gives 66. With no type-7 question both
        // sums are 0, 0.0/0.0 is NaN, and the int cast turns it into 0.
        return (int) (havePortScore / totalScoreForPort * 100);
    }

    /**
     * The overall score is earned over possible summed across all port tabs (index 1 onward), not
     * an average of the tab percentages: 3/5 and 4/5 give 7/10, shown as "70分".
     */
    private void refreshTotalScore() {
        double total = 0;
        double have = 0;
        for (int i = 1; i < mScoresData.size(); i++) {
            total += Double.parseDouble(mScoresData.get(i).totalScore);
            have += Double.parseDouble(mScoresData.get(i).haveScore);
        }
        tv_totalscore.setText((int) ((have / total) * 100) + "分");
    }

    /**
     * Turns the question ids listed by each port into full Question objects; ids with no question
     * in the database are skipped.
     */
    private void initPortQuestions(List<Port> portsFromDB) {
        mAllPortQuestions = new ArrayList<>();
        for (int i = 0; i < portsFromDB.size(); i++) {
            for (PortQuestion portQuestion : portsFromDB.get(i).getPortquestions()) {
                Question questionsByIQuestionID = mDBUtil.getQuestionsByIQuestionID(portQuestion.getIQuestionID());
                if (questionsByIQuestionID != null)
                mAllPortQuestions.add(questionsByIQuestionID);
            }
        }
    }

    /**
     * Returns the questions for a tab. Tab 0 yields the cached full survey list. Other tabs build
     * mShowQuestions on first use and look up the tab's name, returning null when that port has no
     * entry. Calls for tabs past 0 read mScoresData, so they only work after initData.
     */
    public ArrayList<Question> getShowQuestions(int position) {
        if (position == 0) {
            // An empty cache triggers a reload, so a survey with no questions queries the database
            // on every call.
            if (groupingQuestions.size() == 0) {
                ArrayList<Question> questionsFromDB = (ArrayList<Question>) mDBUtil.getQuestionsFromDB(mSurveyInfo);
                groupingQuestions.addAll(questionsFromDB);
            }
            return groupingQuestions;
        } else {
            // The map stays empty when allotQuestion returns nothing, so the build is retried on
            // later calls.
            if (mShowQuestions.size() == 0) {
                List<Question> questions = allotQuestion();
                packageQuestions(questions);
            }
            String title = mScoresData.get(position).name.toString();
            return mShowQuestions.get(title);
        }
    }

    /**
     * Chooses the question set for the port tabs. The first logic dimension whose dimension
     * question the sample answered with the dimension's decoded item becomes mLogicDimension, and
     * its questions that some port also lists are kept. Without dimensions, every port question is
     * kept. Each kept question then gets its nested questions attached.
     */
    private List<Question> allotQuestion() {
        //需要拿到选中的是哪个筛选
        List<LogicDimension> logicDimensions = mLogicDimensions;
        List<Question> satisfiedQuestions = new ArrayList<>();
        //1.找到是哪种分组
        if (logicDimensions != null) {
            for (LogicDimension logicDimension : logicDimensions) {
                boolean needRefresh = false;
                for (Question portQuestion : sampleQuestions) {
                    //要先把安排问题中的每一个题拿出来判断这题是否是维度题
                    if (portQuestion.getQuestionid().equals(logicDimension.getDimension())) {
                        //2.到问卷上找这个问题, 并取出答案
                        for (SampleDetail sampleDetail : mSampleDetails.getSampleAnswers()) {
                            //contains dimension
                            if (portQuestion.getQuestionid().equals(sampleDetail.getQuestionID())) {
                                //3.匹配子选项是否满足
                                String item;
                                try {
                                    // The item is stored URL-encoded, so it is decoded before
                                    // being compared with the answer text; on an encoding error
                                    // the exception is printed and that answer is not compared.
                                    item = URLDecoder.decode(logicDimension.getItem(), "UTF-8");
                                    if (sampleDetail.getAnswers().equals(item)) {
                                        //4. 成功. 对当前的命题进行过滤处理，变成筛选后的命题
                                        //需要记住当前是哪种筛选
                                        needRefresh = true;
                                        mLogicDimension = logicDimension;
                                        // This breaks out of the answer loop only; needRefresh
                                        // then ends the question and dimension loops, so the first
                                        // match wins.
                                        break;
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    if (needRefresh)
                        break;
                }
                if (needRefresh)
                    break;
            }
            // No dimension matched the sample's answers, so no questions are kept and
            // getShowQuestions later finds no entry for any port.
            if (mLogicDimension == null)
                return satisfiedQuestions;
            // A question listed by two ports is added twice, once for each match.
            for (Question logicDimensionQuestion : mLogicDimension.getQuestions()) {
                for (Question allPortQuestion : mAllPortQuestions) {
                    if (logicDimensionQuestion.getQuestionid().equals(allPortQuestion.getQuestionid())) {
                        satisfiedQuestions.add(logicDimensionQuestion);
                    }
                }
            }
        } else {
            for (Question allPortQuestion : mAllPortQuestions) {
                satisfiedQuestions.add(allPortQuestion);
            }
        }
        for (Question question : satisfiedQuestions) {
            // Runs on the kept questions only, before packageQuestions splits them by port.
            QuestionAction.setNestedQuestion(question);
        }
        return satisfiedQuestions;
    }

    /**
     * Splits the kept questions by port name into mShowQuestions, following the order in which the
     * database lists each port's question ids. An empty input stores nothing.
     */
    private void packageQuestions(List<Question> questions) {
        if (questions.size() > 0) {
            for (int i = 1; i < mScoresData.size(); i++) {
                String portName = mScoresData.get(i).name.toString();
                // Port rows are looked up by name and survey id, so two ports with the same name
                // get the same list.
                List<PortQuestion> ports = mDBUtil.getPortQuestionByPortName(portName, "" + mSurveyInfo.getId());
                ArrayList<Question> portQuestions = new ArrayList<>();
                for (PortQuestion port : ports) {
                    for (Question question : questions) {
                        if (port.getIQuestionID().equals(question.getQuestionid())) {
                            portQuestions.add(question);
                        }
                    }
                }
                mShowQuestions.put(portName, portQuestions);
            }
        }
    }

    /**
     * Fetches the survey's questions, then chains to getSampleDetail; the loading dialog opened
     * here is closed by getSampleDetail's callbacks or by this request's failure path.
     */
    private void requestSurveyQuestions() {
        DialogUtil.show(this,"数据加载中...");
        SimpleAppLike.getRepository().getSurveyQuestions(SharedPrefUtils.getUserId(this), mSurveyInfo, new Repository.Callback<Questions>() {
            @Override
            public void success(Questions result) {
                Survey survey = new Survey();
                survey.setInfo(mSurveyInfo);

                // Question texts arrive encoded and are decoded in place before use.
                DecodeUtil.decodeUTF8(result.getQuestions());
                questionList = result.getQuestions();
                //获取动态逻辑问卷的题
                List<LogicDimension> logicDimensions = result.getLogicDimensions();
                // Dimension questions are appended so that findAnswerdQuestion also finds answers
                // to them.
                for (LogicDimension logicDimension : logicDimensions) {
                    //这里要解码
                    DecodeUtil.decodeUTF8(logicDimension.getQuestions());
                    questionList.addAll(logicDimension.getQuestions());
                }
                // For type "2", the arranged-check sampleData is preferred when the caller passed
                // one; otherwise uploadSample supplies the ids.
                if (mSurveyInfo.getSurveyType() != null && mSurveyInfo.getSurveyType().equals("2")) {
                    //如果是安排抽查
                    if (sampleData != null)
                        getSampleDetail(sampleData.getSampleID(), sampleData.getSurveyID());
                    else
                        getSampleDetail(uploadSample.getSampleID(), uploadSample.getSurveyID());
                } else {
                    //如果是抽取
                    getSampleDetail(uploadSample.getSampleID(),uploadSample.getSurveyID());
                }
            }

            @Override
            public void failure(String error) {
                // The toast is shown only while the activity is not finishing; the dialog is
                // dismissed either way.
                if (!(SampleDetailActivity.this == null || SampleDetailActivity.this.isFinishing())) {
                    ToastUtil.showShort(SampleDetailActivity.this, error);
                }
                DialogUtil.dismiss();
            }
        });
    }

    /**
     * Loads the answers of one sample. On "000" it collects and sorts the answered questions and
     * fills the list: for type "2" with tab 0's questions followed by initData, otherwise with the
     * answered questions alone. On "001" it shows the server error. The header is built only on
     * "000".
     */
    public void getSampleDetail (String sampleId, String surveyId) {
        SimpleAppLike.getRepository().getSampleDetail(SampleDetailActivity.this,sampleId,surveyId,new Repository.Callback<SampleDetails>() {

            @Override
            public void success(SampleDetails result) {
                if (result.getSuccess().equals("000")) {
                    mSampleDetails = result;
                    // Needs questionList from the earlier request, which is why this call is
                    // chained from that request's success handler.
                    findAnswerdQuestion(questionList);

                    // Sorting relies on Question's own ordering.
                    Collections.sort(sampleQuestions);
                    andsweredSampleExListView.setAdapter(andsweredSampleAdapter);

                    //样本详情
                    if (mSurveyInfo.getSurveyType() != null && mSurveyInfo.getSurveyType().equals("2")) {
                        // mCurrentButton is still 0 here, so this returns the full survey list.
                        ArrayList<Question> pushQuestions = getShowQuestions(mCurrentButton);
                        andsweredSampleAdapter.setData(pushQuestions, orderQuestionWithGroup(pushQuestions));
                        initData();
                    } else {
                        //sampleQuestions: 已答的问题
                        andsweredSampleAdapter.setData(sampleQuestions, orderQuestionWithGroup(sampleQuestions));
                    }
                    andsweredSampleAdapter.notifyDataSetChanged();
                    setHeadTitle();
                    DialogUtil.dismiss();
                } else if (result.getSuccess().equals("001")) {
                    ToastUtil.showShort(SampleDetailActivity.this, result.getError());
                    DialogUtil.dismiss();
                }
            }

            @Override
            public void failure(String error) {
                if (!(SampleDetailActivity.this == null || SampleDetailActivity.this.isFinishing())) {
                    ToastUtil.showShort(SampleDetailActivity.this, error);
                }
                DialogUtil.dismiss();
            }
        });
    }


    /**
     * Adds to sampleQuestions every question that has an answer, matched either by its own id or,
     * for matrix questions, by any row id. sampleQuestionIds holds question ids, so a question is
     * added once even when several answers match it or it appears twice in questionList.
     */
    private void findAnswerdQuestion(List<Question> questions) {
        for (Question question : questions){
            for (SampleDetail sampleDetail : mSampleDetails.getSampleAnswers()){
                //找到已答
                if (question.getQuestionid().equals(sampleDetail.getQuestionID())){
                    if (!sampleQuestionIds.contains(sampleDetail.getQuestionID())){
                        sampleQuestionIds.add(sampleDetail.getQuestionID());
                        sampleQuestions.add(question);
                    }
                }else{
                    List<MatrixIndex> matrixindexes = question.getMatrixindexes();
                    if (matrixindexes.size() != 0){
                        for (MatrixIndex matrixIndex : matrixindexes){
                            //找到已答
                            if (matrixIndex.getIid().equals(sampleDetail.getQuestionID())){
                                if (!sampleQuestionIds.contains(question.getQuestionid())){
                                    sampleQuestionIds.add(question.getQuestionid());
                                    sampleQuestions.add(question);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds, for each question in order, a map from its answers to their nested answers. Matrix
     * questions map each row's answers, in row order, to null. Other questions first map their own
     * answers to null; then, for each option with a nested question, the answer whose value is
     * that option's id is remapped to the nested question's answers. Because LinkedHashMap keeps a
     * key's first position when its value is replaced, a chosen option's answer stays in place and
     * simply gains its nested list.
     */
    private  LinkedHashMap<Question,LinkedHashMap<SampleDetail,List<SampleDetail>>> orderQuestionWithGroup(List<Question> questions) {
        answeredSampleMap = new  LinkedHashMap<>();
        for(Question question : questions){
            groupSampleAnswers = new LinkedHashMap<>();
            if (question.getMatrixindexes().size() != 0){
                List<String> iids = new ArrayList<>();
                for (MatrixIndex matrixIndex : question.getMatrixindexes()){
                    iids.add(matrixIndex.getIid());
                }
                for (String iid : iids){
                    for (SampleDetail sampleDetail : mSampleDetails.getSampleAnswers()){
                        if (iid.equals(sampleDetail.getQuestionID())){
                            groupSampleAnswers.put(sampleDetail, null);
                        }
                    }
                }
            }else{
                for (SampleDetail sampleDetail : mSampleDetails.getSampleAnswers()){
                    if (question.getQuestionid().equals(sampleDetail.getQuestionID())){
                        groupSampleAnswers.put(sampleDetail, null);
                    }
                }
                // The option index i also drives the sorting-nest match below, where sort number i
                // + 1 refers to the i-th option.
                for (int i = 0; i < question.getOptions().size();i++){
                    //拿出每个选项
                    //筛选该选项下的嵌套答案
                    if (question.getOptions().get(i).getNestQuestion()!= null){
                        List<SampleDetail> nestSampleDetails = new ArrayList<>();
                        for (SampleDetail sampleDetail : mSampleDetails.getSampleAnswers()){
                            if (sampleDetail.getQuestionID().equals(question.getOptions().get(i).getNestQuestion().getSubquestionid())){
                                nestSampleDetails.add(sampleDetail);
                            }
                        }
                        //将选项作为主键，相关的嵌套作为值存入map中
                        for (SampleDetail sampleDetail : mSampleDetails.getSampleAnswers()){
                            // The scan covers all of the sample's answers, not only this
                            // question's, so any answer whose value equals this option id is keyed
                            // here.
                            if (sampleDetail.getAnswers().equals(question.getOptions().get(i).getOptionid())){
                                groupSampleAnswers.put(sampleDetail, nestSampleDetails);
                            }
                        }
                    }
                    //如果存在排序题嵌套
                    if (question.getSortingProblemNestList()!= null && question.getSortingProblemNestList().size() != 0){

                        for (SortingProblemNest sortingProblemNest : question.getSortingProblemNestList()){
                            // Example: sort number "2" matches i = 1, the second option.
                            if (sortingProblemNest.getSortnumber().equals(String.valueOf(i + 1))){
                                List<SampleDetail> nestSampleDetails = new ArrayList<>();
                                for (SampleDetail sampleDetail : mSampleDetails.getSampleAnswers()){
                                    if (sampleDetail.getQuestionID().equals(sortingProblemNest.getNestQuestion().getSubquestionid())){
                                        nestSampleDetails.add(sampleDetail);
                                    }
                                }
                                //将选项作为主键，相关的嵌套作为值存入map中
                                for (SampleDetail sampleDetail : mSampleDetails.getSampleAnswers()){
                                    if (sampleDetail.getAnswers().equals(question.getOptions().get(i).getOptionid())){
                                        groupSampleAnswers.put(sampleDetail, nestSampleDetails);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            answeredSampleMap.put(question, groupSampleAnswers);
        }
        return answeredSampleMap;
    }

    /**
     * Configures the header and buttons once the survey and sample are loaded. Type "2" surveys
     * with a sample frame hide the header rows and show the tab row, the popup button and the
     * total score. Other framed surveys show the visitor, address and times. Unframed surveys show
     * the times and "暂无楼盘信息" in place of the address.
     */
    private void setHeadTitle() {

        // Pass and remove are only offered when the screen is opened from SampleQualityAdapter;
        // MysterySampleAdapter passes no "from".
        linearLayout.setVisibility("SampleQualityAdapter".equals(from)? View.VISIBLE : View.GONE);


        if (Boolean.valueOf(mSurveyInfo.getIshavesamplesframe())) {
            if (mSurveyInfo.getSurveyType() != null && mSurveyInfo.getSurveyType().equals("2")) {
                //设置标题
                setTitle(mSurveyInfo.getTitle());

                line1.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                line3.setVisibility(View.GONE);
                reLayout1.setVisibility(View.GONE);

                reLayout.setVisibility(View.GONE);
                rv_buttons.setVisibility(View.VISIBLE);
                btnSelected.setVisibility(View.VISIBLE);
                ll_totalscore.setVisibility(View.VISIBLE);
            } else {
                //设置标题
                setTitle(strVisitor);

                rv_buttons.setVisibility(View.GONE);
                btnSelected.setVisibility(View.GONE);
                ll_totalscore.setVisibility(View.GONE);
                tvSurveyTitle.setText(mSurveyInfo.getTitle());

                String currentFloor = uploadSample.getFloorNumber();
                // A bare floor gets the "号楼" suffix: "3" becomes "3号楼", which is then joined with
                // the property, unit and room using "-".
                if (!currentFloor.contains("号楼"))
                    currentFloor = currentFloor + "号楼";

                String floorStr = uploadSample.getPropertyName() + "-" + currentFloor + "-"
                        + uploadSample.getUnit() + "-" + uploadSample.getRoomNumber();
                tvFloor.setText(floorStr);

                tvStartTime.setText("开始时间："+uploadSample.getStartTime());
                tvEndTime.setText("结束时间："+uploadSample.getEndTime());
            }
        } else {
            //设置标题
            setTitle(strVisitor);
            rv_buttons.setVisibility(View.GONE);
            btnSelected.setVisibility(View.GONE);
            ll_totalscore.setVisibility(View.GONE);
            tvSurveyTitle.setText(mSurveyInfo.getTitle());
            tvStartTime.setText("开始时间："+uploadSample.getStartTime());
            tvEndTime.setText("结束时间："+uploadSample.getEndTime());
            tvFloor.setText("暂无楼盘信息");

        }
        // The header is added on each call; this method runs once per successful sample load.
        andsweredSampleExListView.addHeaderView(headerView);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_sample_detail;
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is reported on every back press, whether or not the sample's state was
        // changed.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Pass posts state "9" with operation "136", and remove posts "-2" with "137"; the popup
        // button hides the list until the popup is dismissed.
        switch (v.getId()){
            case R.id.btnPass:
                updateSampleState("9", "136");
                break;
            case R.id.btnRemove:
                updateSampleState("-2", "137");
                break;
            case R.id.btn_selected: {
                andsweredSampleExListView.setVisibility(View.GONE);
                showPopupWindow();
                break;
            }
        }

    }

    /**
     * Posts the new review state for the current sample, taking the id from sampleData when
     * present, and toasts the outcome; state "9" is reported as approved and any other state as
     * excluded.
     */
    private void updateSampleState(final String state, final String operationCode) {
        String sampleId;
        if (sampleData != null)
            sampleId = sampleData.getSampleID();
        else
            sampleId = uploadSample.getSampleID();
        SimpleAppLike.getRepository().updateSampleState(SampleDetailActivity.this, mSurveyInfo.getSurveyid(),state, sampleId, operationCode, new Repository.Callback<UploadErrors>() {
            @Override
            public void success(UploadErrors result) {
                if (result.getSuccess().equals("000") && result != null) {
                    if (state.equals("9"))
                        //审核通过
                        ToastUtil.showShort(SampleDetailActivity.this, "审核通过！");
                    else
                        //排除成功
                        ToastUtil.showShort(SampleDetailActivity.this, "排除成功！");
                } else {
                    ToastUtil.showShort(SampleDetailActivity.this, result.getError());
                }
            }

            @Override
            public void failure(String error) {
                ToastUtil.showShort(SampleDetailActivity.this, error);
            }
        });
    }

    /**
     * Shows a popup below the total score that lists every port's questions, so one can be opened
     * directly. However the popup is dismissed, the answer list becomes visible again.
     */
    private void showPopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.select_question_pop_window, null);
        // 创建PopupWindow对象，其中：
        // 第一个参数是用于PopupWindow中显示的布局，
        // 第二个参数是PopupWindow的宽度，
        // 第三个参数是PopupWindow的高度，
        // 第四个参数指定PopupWindow能否获得焦点
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.linearLayout);
        addView(linearLayout, popupWindow);
        // 设置PopupWindow是否能响应点击事件
        popupWindow.setTouchable(true);
        // Returning false lets touches through, so a tap outside the popup still dismisses it.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }

        });
        // 设置PopupWindow是否能响应外部点击事件
        popupWindow.setOutsideTouchable(true);
        // 设置PopupWindow的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // A background drawable is set before showing because, on older platform versions,
        // outside-touch dismissal depends on one.
        popupWindow.showAsDropDown(ll_totalscore);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                andsweredSampleExListView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * For each entry of mShowQuestions, in map order, adds the port's title and a four-column grid
     * of its question numbers.
     */
    private void addView(LinearLayout linearLayout,final PopupWindow popupWindow) {
        for (Map.Entry<String, ArrayList<Question>> entry : mShowQuestions.entrySet()) {
            //拿到组名
            final String portTitle = entry.getKey();
            //拿到组数据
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
                    // The tab index comes from portTitles, which matches mScoresData positions.
                    // refreshData then lists that port's questions in the grid's order, so the
                    // grid position is also the group position.
                    refreshData(portTitles.indexOf(portTitle));
                    rv_buttons.scrollToPosition(portTitles.indexOf(portTitle));
                    //当选择分组的时候设置ListView
                    andsweredSampleExListView.setSelectedGroup(position);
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
                    View view = LayoutInflater.from(SampleDetailActivity.this).inflate(R.layout.gridview_item, gridView, false);
                    TextView text = (TextView) view.findViewById(R.id.text);
                    // Labels each cell with the question's number, for example "第3题".
                    text.setText("第" + portQuestions.get(position).getNum() + "题");
                    return view;
                }
            });

            TextView group = new TextView(this);
            group.setText(portTitle);
            group.setGravity(Gravity.CENTER);
            group.setTextSize(16);
            group.setPadding(0, 40, 0, 40);
            linearLayout.addView(group);
            linearLayout.addView(gridView);
        }
    }
}
