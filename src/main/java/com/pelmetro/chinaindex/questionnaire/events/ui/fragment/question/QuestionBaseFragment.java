/*
 * Base fragment for one questionnaire question. newInstance picks the concrete subclass from the
 * question type and packs the survey, question, sample frame and matrix sort type into arguments.
 * onCreate unpacks them, and onViewCreated fills the shared header, navigation buttons and sign
 * button before handing the view to the subclass's initViews. The Next button and nested-option
 * callbacks both run handleNext, which validates the subclass's getChoicedOptions and passes a
 * bundle to the host activity. The sign button opens a picker of research statuses loaded from the
 * database, stores the chosen one on the sample and closes the activity.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.fragment.question;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.action.AnswerAction;
import com.pelmetro.chinaindex.questionnaire.events.action.OptionAction;
import com.pelmetro.chinaindex.questionnaire.events.entity.Answer;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredQuestion;
import com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleData;
import com.pelmetro.chinaindex.questionnaire.events.entity.LogicDimension;
import com.pelmetro.chinaindex.questionnaire.events.entity.Option;
import com.pelmetro.chinaindex.questionnaire.events.entity.Question;
import com.pelmetro.chinaindex.questionnaire.events.entity.QuestionFactory;
import com.pelmetro.chinaindex.questionnaire.events.entity.ResearchStatus;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.BaseActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.SurveyActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.view.bottompickerdialog.costompicker.ArrayData;
import com.pelmetro.chinaindex.questionnaire.events.ui.view.bottompickerdialog.costompicker.CustomPickerDialog;
import com.pelmetro.chinaindex.questionnaire.events.ui.view.bottompickerdialog.timepicker.TimeDialog;
import com.pelmetro.chinaindex.questionnaire.utils.ClickFilter;
import com.pelmetro.chinaindex.questionnaire.utils.StringUtils;
import com.pelmetro.chinaindex.questionnaire.utils.ToastUtil;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class QuestionBaseFragment extends Fragment
        implements View.OnClickListener{

    private static final String TAG = "QuestionBaseFragment";

    protected Button mBtnUp, mBtnNext;
    /**
     * mAQuestion is the answered-question wrapper from the arguments; mCQuestion is its question,
     * and mCQuestionType is that question's type parsed to an int.
     */
    protected AnsweredQuestion mAQuestion;
    protected Question mCQuestion;
    protected int mCQuestionType;
    protected NextInteractionListener mNextListener;
    /**
     * The survey's matrix scoring sort type, or "1" when the survey has none;
     * MatrixQuestionFragment passes it to its adapter.
     */
    protected String matrixSortType;
    private DBUtil mDBUtil;          //DB Helper
    /**
     * Maps each research status value to its description in load order. researchStatusDescriptions
     * lists the same descriptions in that order, so a picked description can be mapped back to its
     * value.
     */
    private LinkedHashMap<String, String> researchStatusMaps = new LinkedHashMap<>();
    private ArrayList<String> researchStatusDescriptions = new ArrayList<>();
    private boolean isHaveSamplesFrame;
    /**
     * May be null; onViewCreated then drops the title marker instead of filling in a property
     * name.
     */
    private ExtractedSampleData sampleFrame;
    private SurveyInfo surveyInfo;

    public abstract int getLayout();

    protected abstract void initViews(View view);

    /**
     * 获取当前题目已选择的选项
     */
    protected abstract List<Option> getChoicedOptions();

    /**
     * The host activity must implement this, which onAttach enforces; handleNext only calls the
     * Bundle variant.
     */
    public interface NextInteractionListener{
        void NextInteractionListener(Bundle bundle);
        void NextInteractionListener();
    }

    public static QuestionBaseFragment newInstance(SurveyInfo surveyInfo, ExtractedSampleData sampleData, AnsweredQuestion aQuestion) {
        // QuestionFactory chooses the subclass from the question type, so every subclass reads the
        // same argument keys below.
        QuestionBaseFragment questionFragment = QuestionFactory.getQuestionByClassKey(aQuestion.getQuestion().getIquestiontype());

        Bundle bundle = new Bundle();
        bundle.putSerializable("SurveyInfo", surveyInfo);
        bundle.putSerializable("Arg_Question", aQuestion);
        bundle.putBoolean("isHaveSamplesFrame", Boolean.valueOf(surveyInfo.getIshavesamplesframe()));
        bundle.putString("matrixSortType", surveyInfo.getMatrixScoringSortType() == null ? "1" : surveyInfo.getMatrixScoringSortType());
        bundle.putSerializable("samplesFrame", sampleData);
        questionFragment.setArguments(bundle);
        return questionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "QuestionBaseFragment is created");
        // Uses the application context, so the helper does not hold the activity.
        mDBUtil = DBUtil.getInstance(getActivity().getApplicationContext());
        surveyInfo = (SurveyInfo) getArguments().getSerializable("SurveyInfo");
        mAQuestion = (AnsweredQuestion) getArguments().getSerializable("Arg_Question");
        isHaveSamplesFrame = getArguments().getBoolean("isHaveSamplesFrame");
        sampleFrame = (ExtractedSampleData) getArguments().getSerializable("samplesFrame");
        matrixSortType = getArguments().getString("matrixSortType");
        mCQuestion = mAQuestion.getQuestion();
        // Integer.parseInt throws NumberFormatException if the type string is not a decimal
        // integer.
        mCQuestionType = Integer.parseInt(mCQuestion.getIquestiontype());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayout(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout layoutCatalog = view.findViewById(R.id.layoutCatalog);
        TextView tvCatalog = view.findViewById(R.id.tvCatalog);
        TextView tvQuestion = view.findViewById(R.id.tvQuestion);
        TextView tvDescription = view.findViewById(R.id.tvDescription);
        setCatalog(mCQuestion, layoutCatalog, tvCatalog);
        String title = mCQuestion.getTitle();
        String newTitle;
        // Replaces the last "【Pro】" marker with the sample frame's property name, or cuts the
        // title at the marker when there is no sample frame; 5 is the marker's length. Example:
        // "A【Pro】B" with name "X" becomes "AXB", and becomes "A" without a frame. The title is
        // written back to the question, so the marker is gone on later view creation.
        if (title.lastIndexOf("【Pro】") != -1) {
            if (sampleFrame != null) {
                String samplesFrameName = sampleFrame.getPropertyname();
                newTitle = title.substring(0, title.lastIndexOf("【Pro】")) + samplesFrameName + title.substring(title.lastIndexOf("【Pro】") + 5, title.length());
            } else {
                newTitle = title.substring(0, title.lastIndexOf("【Pro】"));
            }
            mCQuestion.setTitle(newTitle);
        }
        StringUtils.setQuestionTitle(mCQuestion, tvQuestion);
        StringUtils.setQuestionDescription(mCQuestion, tvDescription);

        mBtnUp = view.findViewById(R.id.btnUp);
        mBtnNext = view.findViewById(R.id.btnNext);
        Button childBtnSign = view.findViewById(R.id.childBtnSign);

        if (isFirstQuestion()) {
            mBtnUp.setVisibility(View.GONE);
        }

        if (isLastQuestion()) {
            mBtnNext.setText("完成");
        }
        childBtnSign.setVisibility(isHaveSamplesFrame ? View.VISIBLE : View.GONE);
        mBtnUp.setOnClickListener(this);
        childBtnSign.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        // Status data is loaded before the subclass's initViews runs, and initViews runs last,
        // once the header and buttons are set up.
        initBottomDialogData();
        initViews(view);
    }

    /**
     * 描述题属于当前问卷（直接或经逻辑维度）时显示目录
     */
    private void setCatalog(Question question, LinearLayout layoutCatalog, TextView tvCatalog) {
        List<Question> questionList = mDBUtil.getDescriptionQuestion(question);
        // With no description question the catalog stays hidden.
        if (questionList.size() == 0) {
            return;
        }
        // Only the first description question is checked. It must belong to this survey, directly
        // or through its logic dimension, and its type must also be "101"; its title becomes the
        // catalog text.
        if ((!hasSurveyInfoId(questionList) && !hasLogicDemensionId(questionList))
                || !questionList.get(0).getIquestiontype().equals(String.valueOf(101))) {
            return;
        }
        layoutCatalog.setVisibility(View.VISIBLE);
        tvCatalog.setText(questionList.get(0).getTitle());
    }

    /**
     * 描述题所在的逻辑维度是否属于当前问卷
     */
    private boolean hasLogicDemensionId(List<Question> questionList) {
        // A null dimension id returns false without querying the database.
        if (questionList.get(0).getLogicDimension_id() == null) {
            return false;
        }
        // Loads dimensions by the dimension's survey id and compares the first one's survey id
        // with this survey; a null list gives false.
        List<LogicDimension> logicDimensions = mDBUtil.getLogicDimensions(questionList.get(0).getLogicDimension().getSurveyinfo_id());
        if (logicDimensions == null) {
            return false;
        }
        return logicDimensions.get(0).getSurveyinfo_id().equals(surveyInfo.getId());
    }

    /**
     * 描述题是否直接属于当前问卷
     */
    private boolean hasSurveyInfoId(List<Question> questionList) {
        // A null survey id means the question is not directly in any survey, so the check returns
        // false.
        if (questionList.get(0).getSurveyinfo_id() == null) {
            return false;
        }
        return questionList.get(0).getSurveyinfo_id().equals(surveyInfo.getId());
    }

    /**
     * 是否 为第一道题目
     */
    private boolean isFirstQuestion() {
        boolean isFirstQuestion = false;
        // A null or empty num counts as not first; only the exact string "1" is first.
        if (!TextUtils.isEmpty(mCQuestion.getNum())) {
            isFirstQuestion = mCQuestion.getNum().equals("1");
        }
        return isFirstQuestion;
    }

    /**
     * 是否 为所有问题的最后一道题目
     */
    protected boolean isLastQuestion() {
        // The last question id comes from the host, which must be a BaseActivity.
        boolean isLastQuestion = mCQuestion.getQuestionid().equals(((BaseActivity) getActivity())
                .getLastQuestionId());
        return isLastQuestion;
    }

    /**
     * 当前题目是否是选择类型题（单选、多选）且不是最后一道题
     */
    @SuppressWarnings("unused")
    private boolean isNotLastChoiceQuestion() {
        return !isLastQuestion() && isChoiceQuestion();
    }

    /**
     * 当前题目是否是选择类型题（单选、多选）
     */
    private boolean isChoiceQuestion() {
        boolean isChoiceQuestion = false;
        // Types 1 and 4 are the choice types.
        if (1 == mCQuestionType || 4 == mCQuestionType) {
            isChoiceQuestion = true;
        }
        return isChoiceQuestion;
    }

    /**
     * 如果用户之前回答问题后又返回至该题目
     * 清除之前所做的选择
     */
    protected void deleteOldAnsweres(List<Answer> oldAnserList) {
        // Deletes only when an earlier answer exists. The deletion is keyed by mAQuestion, not by
        // the list passed in.
        if (oldAnserList.size() > 0) {
            mDBUtil.deleteAnswerFromDB(mAQuestion);
        }
    }

    @Override
    public void onClick(View v) {
        // Drops a tap that ClickFilter reports as a fast repeat on the same view id within the
        // 1000 window.
        if(ClickFilter.isFastDoubleClick(v.getId(),1000)){
            return;
        }
        switch (v.getId()) {
            case R.id.childBtnSign:
                showDialog(sampleFrame);
                break;

            case R.id.btnUp:
                ((BaseActivity)getActivity()).setLastItem();
                break;

            case R.id.btnNext:
                handleNext();
                break;
        }
    }

    private void initBottomDialogData() {
        // Status values are map keys. A repeated value keeps its first position but takes the last
        // description, so the description list has one entry per distinct value.
        List<ResearchStatus> researchStatusList = mDBUtil.loadAllResearchStatus();
        for (ResearchStatus researchStatus : researchStatusList) {
            researchStatusMaps.put(researchStatus.getValue(), researchStatus.getDescription());
        }

        // The list is cleared before refilling so that creating the view again does not duplicate
        // entries; the map is not cleared.
        researchStatusDescriptions.clear();
        for (Map.Entry<String, String> entry : researchStatusMaps.entrySet()) {
            researchStatusDescriptions.add(entry.getValue());
        }
    }

    private void showDialog(final ExtractedSampleData extractedSampleData) {

        //数据源数组
        List<ArrayData> datas = new ArrayList<>();
        //初始时选中的值，以“参数方式（oriIndexs）传递”
        int[] oriIndexs = {0};
        // The picker starts at index 3 unless the sample's stored status description matches an
        // entry; with several matches the last one wins.
        oriIndexs[0] = 3;
        //获取之前的选中项
        for (int i = 0; i < researchStatusDescriptions.size(); i++) {
            // Looks up the description of the sample's current status value and compares it with
            // each entry.
            if (DBUtil.getInstance(getActivity()).getResearchStatusByValue(extractedSampleData.getResearchstatus())
                    .equals(researchStatusDescriptions.get(i))) {
                oriIndexs[0] = i;
            }
        }
        //数据源设置
        datas.add(new ArrayData(researchStatusDescriptions));

        //完整参数方式
        new CustomPickerDialog(getActivity())
                .setOriIndexs(oriIndexs)
                .build(new CustomPickerDialog.PickerListener() {
                    @Override
                    public void onPick(int... indexs) {

                        String selectStr = null;
                        String statusValue = null;
                        // datas holds a single column. The picked index is turned into a
                        // description, then mapped back to its status value by scanning the map.
                        for (int i = 0; i < indexs.length; i++) {
                            ArrayData arrayData = datas.get(i);
                            selectStr = arrayData.getData().get(indexs[i]).toString();
                            //点击后选择的描述
                            for (String key : researchStatusMaps.keySet()) {
                                // If two keys share a description, the last one in map order is
                                // kept.
                                if (selectStr.equals(researchStatusMaps.get(key))) {
                                    statusValue = key;
                                }
                            }
                        }
                        // Stores the chosen status with "0" as its time. When getStargetsample is
                        // "1", the sign tags of the child samples found by this frame id are also
                        // cleared.
                        if ("未开始".equals(selectStr)) {
                            mDBUtil.updateSignTag(statusValue, "0", extractedSampleData);
                            if (extractedSampleData.getStargetsample().equals("1")) {
                                List<ExtractedSampleData> childSample = mDBUtil.findChildSample(extractedSampleData.getSamplesframeid());
                                for (ExtractedSampleData esd : childSample) {
                                    mDBUtil.clearSignTag(esd);
                                }
                            }

                            ToastUtil.showShort(getActivity(), "标记成功");

                            // Every branch that stores a status returns RESULT_SUCCESS and closes the
                            // activity; the second literal does so only after a time is picked.
                            getActivity().setResult(SurveyActivity.RESULT_SUCCESS);
                            getActivity().finish();
                        } else if ("再次约访".equals(selectStr)) {
                            // Nothing is stored for this status until editTime gets a date and
                            // time from the dialog.
                            editTime(extractedSampleData, statusValue);
                        } else {
                            // Any other status is stored with "0" as its time, without touching
                            // child samples.
                            mDBUtil.updateSignTag(statusValue, "0", extractedSampleData);

                            ToastUtil.showShort(getActivity(), "标记成功");

                            getActivity().setResult(SurveyActivity.RESULT_SUCCESS);
                            getActivity().finish();
                        }
                    }
                }, datas).show();
    }


    private void editTime(final ExtractedSampleData samplesFrame, final String researchstatus) {
        // Formats the current time and parses it back with the same pattern, which drops the
        // seconds, so the dialog starts at the current minute.
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
        String time = df.format(new Date());// new Date()为获取当前系统时间

        if (TextUtils.isEmpty(time)) return;

        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = null;
        TimeDialog timeDialog = new TimeDialog(getActivity());
        try {
            curDate = parseFormat.parse(time);
            timeDialog.setInitDate(curDate).build(new TimeDialog.TimeDialogCallback() {
                @Override
                public void onSelectDatetime(Date date) {

                    // The picked moment is stored as yyyy-MM-dd HH:mm text in place of the "0" the
                    // other statuses use.
                    String time = df.format(date);

                    mDBUtil.updateSignTag(researchstatus, time, samplesFrame);

                    ToastUtil.showShort(getActivity(), "标记成功");

                    getActivity().setResult(SurveyActivity.RESULT_SUCCESS);
                    getActivity().finish();

                }
            }).show();
        } catch (ParseException e) {
            // If parsing fails, the dialog is never shown and nothing is stored.
            e.printStackTrace();
        }
    }


    protected void handleNext() {
        // The subclass supplies the selection, and OptionAction.checkValidity decides whether to
        // go on; nothing is sent when it returns false.
        List<Option> choicedOptions = getChoicedOptions();
        if (OptionAction.checkValidity(getActivity(), mCQuestion, choicedOptions)) {

            if (choicedOptions != null) {
                // Answers built from the question and its selected options go to the host in one
                // bundle.
                Bundle bundle = AnswerAction.buildAnswers(mCQuestion, choicedOptions);
                mNextListener.NextInteractionListener(bundle);
            } else {
                // When the options could not be collected (null), the host gets only this question
                // under "questionlist" and stays on it, so Question must be Parcelable.
                ArrayList<Question> questionlist = new ArrayList<>();
                questionlist.add(mCQuestion);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("questionlist", questionlist);
                mNextListener.NextInteractionListener(bundle);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails at attach time with a message
            // naming it, rather than later in handleNext.
            mNextListener = (NextInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NextInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // handleNext calls this listener, so it must run only while the fragment is attached.
        mNextListener = null;
    }
}
