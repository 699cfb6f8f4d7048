/*
 * Shows a survey's matrix-grade and mark questions as a horizontal strip with one screen-wide
 * question per page, and fills the list below with the chart data for the question on screen.
 * getGradeQuestion builds sortedQuestionList from the database and logic dimensions, replacing
 * each matrix question with its index sub-questions, and then requests charts for the first entry.
 * When a scroll settles, the strip snaps to the nearest page and charts for that page are
 * requested. Tapping a title opens a popup list of all questions that scrolls the strip. The
 * adapter and the scroll listener share the expand/collapse state of the title button.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.events.entity.ChartsDatas;
import com.pelmetro.chinaindex.questionnaire.events.entity.LogicDimension;
import com.pelmetro.chinaindex.questionnaire.events.entity.MatrixIndex;
import com.pelmetro.chinaindex.questionnaire.events.entity.Question;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.ui.adapter.ChartDataAdapter;
import com.pelmetro.chinaindex.questionnaire.events.ui.adapter.GradeQuestionAdapter;
import com.pelmetro.chinaindex.questionnaire.repository.Repository;
import com.pelmetro.chinaindex.questionnaire.utils.DecodeUtil;
import com.pelmetro.chinaindex.questionnaire.utils.DisplayUtil;
import com.pelmetro.chinaindex.questionnaire.utils.QuestionType;
import com.pelmetro.chinaindex.questionnaire.utils.StringUtils;
import com.pelmetro.chinaindex.questionnaire.utils.ToastUtil;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SampleDataFragment extends BaseFragment {
    /**
     * The question whose charts were last requested.
     */
    private Question cQuestion;
    private LinearLayoutManager mLinearLayoutManager;
    private Context mContext;
    private RecyclerView rl_questions;
    /**
     * Width of one page in pixels, used both for the snap arithmetic and as the width of every
     * question title.
     */
    private int mScreenWidth;
    private static final String TAG = "SampleDataFragment";
    private ListView lvSampleData;
    private SurveyInfo mSurveyInfo;
    private QuestionsAdapter mAdapter;
    /**
     * The same list instance is handed to the adapter, so it must be filled before the adapter is
     * created and read.
     */
    private List<Question> sortedQuestionList = new ArrayList<>();
    private int mIndex;
    private ImageView ivEmptyHint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the survey to arrive in the arguments as a Serializable under the key
        // Extra_Info.
        mSurveyInfo = (SurveyInfo) getArguments().getSerializable("Extra_Info");
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sample_data_fragment_item, container, false);

        initView(view);
        return view;
    }

    private void initView(View view) {
        rl_questions = (RecyclerView) view.findViewById(R.id.rl_questions);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Items are set to this width, so one item fills exactly one page of the horizontal strip.
        mScreenWidth = metrics.widthPixels;

        // Collapsed strip height of 90dp, applied when a scroll ends while a title is expanded; it
        // matches the adapter's mSettleLP.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(mContext, 90));

        rl_questions.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Running horizontal content offset, summed from every dx reported by onScrolled.
            private int offX = 0;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //完全静止
                    int cMod = offX % mScreenWidth;
                    int position = offX / mScreenWidth;
                    position = (cMod > mScreenWidth / 2) ? position + 1 : position;
                    rl_questions.smoothScrollToPosition(position);
                    // If a title was expanded, the strip collapses back to 90dp, the arrow is
                    // reset and the adapter forgets the button, so the next tap expands again.
                    ImageButton oldButton = mAdapter.getOldButton();
                    if (oldButton != null) {
                        rl_questions.setLayoutParams(params);
                        oldButton.setVisibility(View.VISIBLE);
                        oldButton.setImageResource(android.R.drawable.arrow_down_float);
                        mAdapter.resetOldButton();
                    }
                    // Requests charts for the snapped page; position indexes sortedQuestionList
                    // directly.
                    getChartsData(sortedQuestionList, position);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                offX = offX + dx;
            }
        });

        lvSampleData = (ListView) view.findViewById(R.id.lvSampleData);
        ivEmptyHint = (ImageView) view.findViewById(R.id.ivEmptyHint);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so rl_questions and the other views already exist.
        initData();
    }

    private void initData() {
        // Must come first, because the adapter reads sortedQuestionList's size in getItemCount.
        getGradeQuestion();
        //设置适配器
        mAdapter = new QuestionsAdapter(getActivity(), sortedQuestionList, rl_questions);
        rl_questions.setAdapter(mAdapter);
        //设置布局管理器
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        //设置为横向排列
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rl_questions.setLayoutManager(mLinearLayoutManager);
    }

    private void getGradeQuestion() {
        List<Question> questions = DBUtil.getInstance(getActivity()).getQuestionsFromDB(mSurveyInfo);
        // 针对在上边的问卷中的逻辑维度
        List<LogicDimension> logicDimensions = DBUtil.getInstance(getActivity()).getLogicDimensions(mSurveyInfo.getId());
        if (null != logicDimensions) {
            for (LogicDimension logicDimension : logicDimensions) {
                //解决存储的时候乱码问题,需要再转换回来再显示
                DecodeUtil.decodeUTF8(logicDimension.getQuestions());
                questions.addAll(logicDimension.getQuestions());
            }
        }

        // Collects every question that is neither matrix-grade nor mark so it can be removed in
        // one pass afterwards.
        List<Question> tempquestionList = new ArrayList<>();
        // 因为矩阵的问题索引没有问题,所以将索引都转为问题存储起来
        Map<Question, List<Question>> questionMap = new LinkedHashMap<>();

        for (int i = 0; i < questions.size(); i++) {
            Question question = questions.get(i);
            // 既不是矩阵评分也不是标注项的问题,记下来稍后移除
            if (!QuestionType.isMatrixGrade(question) && !QuestionType.isMark(question)) {
                tempquestionList.add(question);
            }
            if (QuestionType.isMatrixGrade(question)) {
                List<Question> matrixIndexQuestion = new ArrayList<>();
                for (MatrixIndex matrixIndex : question.getMatrixindexes()) {
                    // Each matrix index becomes a standalone Question carrying the index's id,
                    // sub-type, number and title.
                    Question matrixIndexTo = new Question();
                    matrixIndexTo.setQuestionid(matrixIndex.getIid());
                    matrixIndexTo.setSquestiontype(matrixIndex.getSquestiontype());
                    matrixIndexTo.setNum(matrixIndex.getQnum());
                    matrixIndexTo.setTitle(matrixIndex.getTitle());
                    matrixIndexQuestion.add(matrixIndexTo);
                }
                questionMap.put(question, matrixIndexQuestion);
            }
        }
        // From here on, questions holds only matrix-grade and mark questions.
        questions.removeAll(tempquestionList);
        // 将重复的数据去掉
        Set<Question> questionSet = new HashSet<>();
        questionSet.addAll(questions);
        sortedQuestionList.addAll(questionSet);
        // Ordering comes from Question's natural ordering.
        Collections.sort(sortedQuestionList);
        // 把矩阵问题的题目都加进去
        for (Question question : questionMap.keySet()) {
            for (int i = 0; i < sortedQuestionList.size(); i++) {
                // Each entry whose number matches the matrix question gets the sub-questions
                // inserted right after it, e.g. [A(3), M(5), B(7)] with two indexes becomes [A, M,
                // m1, m2, B]; the loop keeps walking the grown list.
                if (sortedQuestionList.get(i).getNum().equals(question.getNum())) {
                    // 将矩阵问题的索引都调整到矩阵问题的位置
                    sortedQuestionList.addAll(i + 1, questionMap.get(question));
                }
            }
        }
        // The matrix parents are then removed so only their sub-questions remain in that slot,
        // e.g. [A, m1, m2, B].
        List<Question> matrixQuestionList = new ArrayList<>();
        for (Question question : questions) {
            if (QuestionType.isMatrixGrade(question)) {
                matrixQuestionList.add(question);
            }
        }
        sortedQuestionList.removeAll(matrixQuestionList);

        // The first page's charts are loaded as soon as the list is built.
        getChartsData(sortedQuestionList, 0);
    }

    /**
     * 获取图表的数据
     *
     * @param list
     * @param position
     */
    private void getChartsData(List<Question> list, int position) {
        // With no questions, only the empty hint is shown and no request is made; this also keeps
        // list.get below from running on an empty list.
        if (list.size() == 0) {
            ivEmptyHint.setVisibility(View.VISIBLE);
            return;
        }
        // position must be a valid index into list.
        cQuestion = list.get(position);
        // 请求图表
        SimpleAppLike.getRepository().getChartsData(getActivity(), mSurveyInfo.getSurveyid(), cQuestion.getQuestionid(), new Repository.Callback<ChartsDatas>() {
            @Override
            public void success(ChartsDatas data) {
                // Code "001" shows the server's error text, "000" fills the chart list, and any
                // other code leaves the views unchanged.
                if (data.getSuccess().equals("001")) {
                    ToastUtil.showShort(getActivity(), data.getError());
                    return;
                }
                if (data.getSuccess().equals("000")) {
                    // The adapter is set in both branches, so an empty result also clears rows
                    // left from the previous question.
                    if (null == data || data.getChartsDatas().size() == 0) {
                        ivEmptyHint.setVisibility(View.VISIBLE);
                    } else {
                        ivEmptyHint.setVisibility(View.GONE);
                        rl_questions.setVisibility(View.VISIBLE);
                    }
                    lvSampleData.setAdapter(new ChartDataAdapter(getActivity(), data));
                }
            }

            @Override
            public void failure(String why) {
                // The hint is touched only while the activity is alive and not finishing; the
                // toast is shown either way.
                if (null != getActivity() && !getActivity().isFinishing()) {
                    ivEmptyHint.setVisibility(View.VISIBLE);
                }
                ToastUtil.showShort(getActivity(), why);
            }
        });
    }


    /*
        1. 获取第一个可见view的位置
       2. 获取最后一个可见view的位置
       3. 分情况:若当前要跳转到的位置不在指定范围内,跳转到指定项;若在范围内,计算滚动的距离，调用smoothScrollBy()方法滚动
    */
    private void smoothMoveToPosition(int position) {
        // Adapter positions of the first and last children currently laid out.
        int firstItem = rl_questions.getChildLayoutPosition(rl_questions.getChildAt(0));
        int lastItem = rl_questions.getChildLayoutPosition(rl_questions.getChildAt(rl_questions.getChildCount() - 1));
        if (position < firstItem) {
            // 第一种可能:跳转位置在第一个可见位置之前
            rl_questions.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // 第二种可能:跳转位置在第一个可见位置之后
            int movePosition = position - firstItem;
            // Keeps getChildAt within the laid-out children.
            if (movePosition >= 0 && movePosition < rl_questions.getChildCount()) {
                int left = rl_questions.getChildAt(movePosition).getLeft();
                rl_questions.smoothScrollBy(left, 0);
            }
        } else {
            // 第三种可能:跳转位置在最后可见项之后
            rl_questions.smoothScrollToPosition(position);
        }
    }


    /**
     * Binds one question per page; isPressed and oldButton are single adapter-wide values, not per
     * item, and the fragment's scroll listener reads and clears them through getOldButton and
     * resetOldButton.
     */
    class QuestionsAdapter extends RecyclerView.Adapter<QuestionsAdapter.MyViewHolder> {

        private final Context mContext;
        private final List<Question> mQuestionList;
        private final LayoutInflater inflater;
        private final RecyclerView mRecyclerView;
        /**
         * The expand button tapped most recently, or null after resetOldButton.
         */
        private ImageButton oldButton;

        public class MyViewHolder extends RecyclerView.ViewHolder {

            private final TextView tvQuestion;
            private final ImageButton ib_more;

            public MyViewHolder(View view) {
                super(view);
                tvQuestion = (TextView) view.findViewById(R.id.tvQuestion);
                ib_more = (ImageButton) view.findViewById(R.id.ib_more);
            }
        }

        public QuestionsAdapter(Context context, List<Question> list, RecyclerView recyclerView) {
            this.mContext = context;
            this.mQuestionList = list;
            inflater = LayoutInflater.from(mContext);
            mRecyclerView = recyclerView;
            // mAdaptLP lets the strip grow to the full title height, and mSettleLP restores the
            // collapsed 90dp height.
            mAdaptLP = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mSettleLP = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dip2px(mContext, 90));
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_sampledata_question, parent, false);
            return new MyViewHolder(view);
        }

        private boolean isPressed;
        private final RelativeLayout.LayoutParams mAdaptLP;
        private final RelativeLayout.LayoutParams mSettleLP;

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final Question question = mQuestionList.get(position);
            final TextView tvQuestion = holder.tvQuestion;
            final ImageButton ib_more = holder.ib_more;
            // Fixing the width makes long titles wrap onto more lines instead of widening the
            // item.
            tvQuestion.setWidth(mScreenWidth);// 需要设置宽度，内容会自动折叠
            StringUtils.setQuestionTitle(question, tvQuestion);
            // Posted so the line count is read after layout; the button shows only when the title
            // needs more than three lines.
            tvQuestion.post(new Runnable() {
                @Override
                public void run() {
                    if(tvQuestion.getLineCount() > 3){
                        ib_more.setVisibility(View.VISIBLE);
                    }else{
                        ib_more.setVisibility(View.GONE);
                    }
                }
            });
            ib_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageButton ibX = (ImageButton) v;
                    ibX.setVisibility(View.GONE);
                    ibX.setVisibility(View.VISIBLE);
                    // Toggles between expanded (wrap-content height, up arrow) and collapsed
                    // (90dp, down arrow); because the flag is shared, a tap on another page
                    // continues from the last state.
                    if (isPressed) {
                        mRecyclerView.setLayoutParams(mSettleLP);
                        ibX.setImageResource(android.R.drawable.arrow_down_float);
                    } else {
                        mRecyclerView.setLayoutParams(mAdaptLP);
                        ibX.setImageResource(android.R.drawable.arrow_up_float);
                    }
                    isPressed = !isPressed;
                    oldButton = ibX;
                }
            });
            tvQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup lists the same questions, so a row's position matches the strip
                    // position.
                    showPopupWindow(mQuestionList);
                }
            });
        }

        public ImageButton getOldButton() {
            return oldButton;
        }

        /**
         * Puts the toggle back to collapsed, so the next tap expands.
         */
        public void resetOldButton(){
            isPressed = false;
            oldButton = null;
        }
        @Override
        public int getItemCount() {
            return mQuestionList.size();
        }

    }

    /**
     * 展示问题列表
     *
     * @param list
     */
    private void showPopupWindow(List<Question> list) {
        // Inflated without a parent because the PopupWindow hosts the layout.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.grade_question, null);
        final ListView rootCategory = (ListView) layout.findViewById(R.id.rootcategory);
        // 给listview填充数据
        rootCategory.setAdapter(new GradeQuestionAdapter(getActivity(), list));
        rootCategory.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // 获取屏幕的宽高
        int x = display.getWidth();
        int y = display.getHeight();
        // Sized to the full display width and height; the true flag makes it focusable so it takes
        // touches and the back key.
        final PopupWindow mPopWin = new PopupWindow(layout, x, y, true);
        // 需要设置一下此参数，点击外边可消失
        mPopWin.setBackgroundDrawable(new BitmapDrawable());
        // 显示在问题列表下方
        mPopWin.showAsDropDown(rl_questions, 0, 0);
        mPopWin.update();
        // 给listview设置点击事件
        rootCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only scrolls the strip; the new charts are requested by the scroll listener once
                // that scroll goes idle.
                smoothMoveToPosition(position);
                mPopWin.dismiss();
            }

        });
    }

}
