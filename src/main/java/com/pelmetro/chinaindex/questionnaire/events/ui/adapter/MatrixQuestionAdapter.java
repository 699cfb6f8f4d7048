/*
 * Renders each row of a matrix question either as a score slider (type "50") or as a yes/no pair
 * of radio buttons (type "51"). It records the user's pick by toggling the selected flag and add
 * time on the row's MatrixIndexOption objects. setData must run before the list draws, because
 * getView reads matrixType and the question held in mCQuestion; it also attaches nested questions
 * loaded from the database to each option. After each pick, the adapter passes the row to
 * OptionAction for nested-option handling, reports the whole matrix's options from getMatrixOption
 * to a listener, and calls notifyDataSetChanged so every row is rebuilt from the option flags.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.events.action.OptionAction;
import com.pelmetro.chinaindex.questionnaire.events.entity.MatrixIndex;
import com.pelmetro.chinaindex.questionnaire.events.entity.MatrixIndexOption;
import com.pelmetro.chinaindex.questionnaire.events.entity.NestQuestion;
import com.pelmetro.chinaindex.questionnaire.events.entity.Option;
import com.pelmetro.chinaindex.questionnaire.events.entity.Question;
import com.pelmetro.chinaindex.questionnaire.events.ui.view.ScoreSeekBar;
import com.pelmetro.chinaindex.questionnaire.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class MatrixQuestionAdapter extends CommonAdapter {
    private final Activity context;

    private static final String TAG = "MatrixQuestionAdapter";
    /**
     * One entry per matrix row; setData clears and refills this same list instance rather than
     * replacing it.
     */
    private List<MatrixIndex> matrixIndexes;
    /**
     * Question type string: "50" draws a slider, "51" draws yes/no buttons, and any other value
     * sets neither control's visibility.
     */
    private String matrixType;

    private static final String SCORE_TEN = "10";
    private static final String SCORE_FIVE = "5";
    private String matrixSortType;
    /**
     * True only when the sort type is exactly "1"; in that order slider progress is read from the
     * top, so a higher score sits lower on the bar.
     */
    private boolean isNormalOrder; // 是否正序排列
    /**
     * Score value of the option that stands for "don't know"; it is selected when the slider lands
     * on step 0.
     */
    private static final String SERVER_UNKNOW_SCORE = "99";
    private static final String UNKNOW = "不知道";
    private QuestionDetailListAdapter.OnOptionClickListener mOnOptionClickListener;
    private OnSeekBarChangedListener onSeekBarChangedListener;
    /**
     * Progress units per scale step: 20 for a five-point scale and 10 for a ten-point scale, so
     * both span 0–100. gradeMatrix sets it and the slider listener reads it.
     */
    private int divisor;
    private Question mCQuestion;

    /**
     * The list starts empty, so getCount returns 0 until setData is called.
     */
    public MatrixQuestionAdapter(Activity context, QuestionDetailListAdapter.OnOptionClickListener onOptionClickListener) {
        this.context = context;
        this.mOnOptionClickListener = onOptionClickListener;
        matrixIndexes = new ArrayList<>();
    }

    /**
     * 设置查询数据
     */
    public void setData(Question question, String sortType) {
        this.mCQuestion = question;
        matrixType = question.getIquestiontype();
        matrixIndexes.clear();
        matrixIndexes.addAll(question.getMatrixindexes());

        // Nested questions are set on the same option objects the rows hold, so addChoicedOption
        // later copies them along.
        setNestQuestion(question);

        notifyDataSetChanged();

        this.matrixSortType = sortType;
        // Any sort type other than "1" gives reverse order.
        isNormalOrder = sortType.equals("1");
    }

    // 设置嵌套题
    private void setNestQuestion(Question question) {
        // For every option of every row, only the first nested question found in the database is
        // kept; options with no match are left untouched.
        for (MatrixIndex matrixIndex : question.getMatrixindexes()) {
            for (MatrixIndexOption option : matrixIndex.getMatrixindexoptions()) {
                List<NestQuestion> list = SimpleAppLike.getDButil().getNestquestionFromDB(option);
                if (list.size() != 0) {
                    option.setNestQuestion(list.get(0));
                }
            }
        }
    }

    @Override
    public int getCount() {
        return matrixIndexes.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return matrixIndexes.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no listener or check
        // state carries over from another position.
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_matrix_option, parent, false);
        final ViewHolder holder = new ViewHolder();
        holder.matrix_option = convertView.findViewById(R.id.matrix_option);
        holder.score_bar = convertView.findViewById(R.id.score_bar);  // 十分量表
        holder.subText = convertView.findViewById(R.id.subText);
        holder.radioGroup = convertView.findViewById(R.id.radioGroup);   // 是否题
        holder.radioYes = convertView.findViewById(R.id.radioYes);        // 是
        holder.radioNo = convertView.findViewById(R.id.radioNo);          // 否
        holder.radioGroup = convertView.findViewById(R.id.radioGroup);
        // Both the click handlers and judgeMatrix read this tag back to find the row's
        // MatrixIndex.
        holder.radioGroup.setTag(position);   // 记录位置
        if (matrixType.equals(String.valueOf(50))) { // 等级矩阵
            gradeMatrix(holder, position);
        } else if (matrixType.equals(String.valueOf(51))) { // 判断矩阵
            judgeMatrix(holder, position);
        }
        // Row title, e.g. qnum 3 gives "Q3:" followed by the row title.
        holder.matrix_option.setText("Q" + matrixIndexes.get(position).getQnum() + ":" + matrixIndexes.get(position).getTitle());
        return convertView;
    }

    @Override
    public void addChoicedOption(int position) {
        MatrixIndex matrixIndex = matrixIndexes.get(position);

        List<Option> options = new ArrayList<>();
        for (MatrixIndexOption indexOption : matrixIndex.getMatrixindexoptions()) {
            Option option = new Option();

            option.setId(indexOption.getId());
            option.setMatrixindexid(matrixIndex.getIid());
            option.setSelected(indexOption.getSelected());
            option.setOptionid(indexOption.getAnswerid());
            option.setOptiontitle(indexOption.getOptiontitle());
            option.setScore(indexOption.getScore());
            option.setSort(indexOption.getSort());
            option.setAddtime(indexOption.getAddtime());
            option.setNestQuestion(indexOption.getNestQuestion());
            option.setNestoptions(indexOption.getNestoptions());
            options.add(option);
        }
        int choiccedOptionPosition = 0;
        // If several options are selected the last one wins, and if none is, index 0 is passed;
        // e.g. flags [false, true, true] give 2.
        for (int j = 0; j < options.size(); j++) {
            if (options.get(j).getSelected()) {
                choiccedOptionPosition = j;
            }
        }
        OptionAction.addChoicedOption(context, mCQuestion, options, choiccedOptionPosition, null);
        notifyDataSetChanged();
    }

    @Override
    public Option getOption(int position) {
        // Wraps the single row in a list so OptionAction builds its Option alone; judgeMatrix uses
        // it to check for nested options.
        MatrixIndex matrixIndex = matrixIndexes.get(position);
        List<MatrixIndex> matrixIndices = new ArrayList<>();
        matrixIndices.add(matrixIndex);
        return OptionAction.getMatrixOption(matrixIndices).get(0);
    }


    // 等级矩阵
    private void gradeMatrix(final ViewHolder holder, final int position) {
        // This is the row's live option list, so the slider listener edits the adapter's data
        // directly.
        final List<MatrixIndexOption> options = matrixIndexes.get(position).getMatrixindexoptions();
        holder.score_bar.setVisibility(View.VISIBLE);
        holder.subText.setVisibility(View.VISIBLE);
        holder.radioGroup.setVisibility(View.GONE);

        // 设置是否为正序排列
        holder.score_bar.sortOrder = matrixSortType;
        // Five steps × 20 and ten steps × 10 both reach 100, the top value that setFiveScale snaps
        // to.
        if (mCQuestion.getScoretype().equals(SCORE_FIVE)) {
            holder.score_bar.scoreType = 5;
            divisor = 20; // 距离的划分
        } else if (mCQuestion.getScoretype().equals(SCORE_TEN)) {
            holder.score_bar.scoreType = 10;
            divisor = 10;
        }

        holder.score_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            /**
             * 开始拖动
             */
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                holder.score_bar.setDefaultAnswer(isNormalOrder ? holder.score_bar.scoreType + "  分" : UNKNOW);
            }

            /**
             * 停止拖动
             */
            @Override
            public void onStopTrackingTouch(SeekBar mSeekBar) {

                // Progress is snapped to a step boundary first, so the division below gives a
                // whole step.
                if (mCQuestion.getScoretype().equals(SCORE_FIVE)) {
                    setFiveScale(mSeekBar);
                } else if (mCQuestion.getScoretype().equals(SCORE_TEN)) {
                    setTenScale(mSeekBar);
                }

                // 正序递增，倒序递减
                int progressUptoDown = (mSeekBar.getMax() - mSeekBar.getProgress()) / divisor;  // 上到下
                int progressDowntoUp = mSeekBar.getProgress() / divisor;  // 下到上
                int progress = isNormalOrder ? progressUptoDown : progressDowntoUp;

                // 重置所有选项
                for (MatrixIndexOption option : options) {
                    option.setSelected(false);
                }

                // 匹配得分
                for (MatrixIndexOption option : options) {
                    // At step 0 the option scored "99" is selected alongside any option scored
                    // "0"; each match stamps the time and runs nested-option handling for this
                    // row.
                    if (String.valueOf(progress).equals("0") && option.getScore().equals(SERVER_UNKNOW_SCORE)) {
                        option.setSelected(true);
                        option.setAddtime(DateUtil.getCurrentDate());
                        OptionAction.handleSubOptions(context, mCQuestion, MatrixQuestionAdapter.this, position, false, null);
                    }
                    if (String.valueOf(progress).equals(option.getScore())) {
                        option.setSelected(true);
                        option.setAddtime(DateUtil.getCurrentDate());
                        OptionAction.handleSubOptions(context, mCQuestion, MatrixQuestionAdapter.this, position, false, null);
                    }
                }
                // The listener is told after the flags change, then the redraw re-derives the
                // slider position from those flags.
                seekBarChanged();
                notifyDataSetChanged();
            }
        });
        // The blank state is set first and stays for unanswered rows; the loops below override it
        // when an option is selected.
        holder.score_bar.setProgress(0);
        holder.score_bar.setDefaultAnswer("未做答");

        // 判断是否已经选择，如果选择了，显示副标题
        for (MatrixIndexOption option : options) {
            if (option.getSelected()) {
                holder.subText.setText(OptionAction.getSubTitle(option));
            }
        }

        for (MatrixIndexOption option : options) {
            if (option.getSelected()) {
                // "Don't know" goes to max in normal order and to 0 in reverse, the spot that maps
                // back to step 0 when dragging stops.
                if (option.getScore().equals(SERVER_UNKNOW_SCORE)) {
                    holder.score_bar.setProgress(isNormalOrder ? holder.score_bar.getMax() : 0);
                    holder.score_bar.setDefaultAnswer(isNormalOrder ? holder.score_bar.scoreType + "  分" : UNKNOW);
                } else {
                    // Inverse of the listener's mapping: score 2 on a five-point scale gives (5 −
                    // 2) × 20 = 60 in normal order and 2 × 20 = 40 in reverse.
                    int progressUptoDown = (holder.score_bar.scoreType - Integer.valueOf(option.getScore())) * divisor; // 上到下
                    int progressDowntoUp = Integer.valueOf(option.getScore()) * divisor;  // 下到上
                    holder.score_bar.setProgress(isNormalOrder ? progressUptoDown : progressDowntoUp);
                    holder.score_bar.setDefaultAnswer(isNormalOrder ? holder.score_bar.scoreType + "  分" : UNKNOW);
                }
            }
        }
    }

    // 是否矩阵
    private void judgeMatrix(final ViewHolder holder, final int position) {
        holder.score_bar.setVisibility(View.GONE);
        holder.subText.setVisibility(View.GONE);
        holder.radioGroup.setVisibility(View.VISIBLE);
        // Option 0 is treated as yes and option 1 as no, so the row needs at least two options.
        final List<MatrixIndexOption> options = matrixIndexes.get(position).getMatrixindexoptions();

        holder.radioYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MatrixIndex matrixIndex = matrixIndexes.get((int) holder.radioGroup.getTag());

                // Choosing yes clears no, so at most one of the two flags is set.
                matrixIndex.getMatrixindexoptions().get(0).setSelected(true);   // 是
                matrixIndex.getMatrixindexoptions().get(0).setAddtime(DateUtil.getCurrentDate());

                matrixIndex.getMatrixindexoptions().get(1).setSelected(false);    // 否

                // When the row's Option has nested options, handleSubOptions runs first and the
                // click listener fires from its nextQuestion callback; otherwise it fires at once.
                if (getOption(position).getNestoptions().size() != 0) {
                    OptionAction.handleSubOptions(context, mCQuestion, MatrixQuestionAdapter.this, position, false, new OptionAction.NextQuestionListener() {
                        @Override
                        public void nextQuestion() {
                            if (mOnOptionClickListener != null) {
                                // The listener receives the options of the whole matrix, not just
                                // this row.
                                mOnOptionClickListener.onOptionClick(mCQuestion, getMatrixOption(), false,false);
                            }
                        }
                    });
                } else {
                    if (mOnOptionClickListener != null) {
                        mOnOptionClickListener.onOptionClick(mCQuestion, getMatrixOption(), false,false);
                    }
                }
                // The redraw reapplies the checked state from the updated flags.
                notifyDataSetChanged();
            }
        });

        holder.radioNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the yes handler: selects option 1, clears option 0, and runs the same
                // nested-option and listener steps.
                MatrixIndex matrixIndex = matrixIndexes.get((int) holder.radioGroup.getTag());

                matrixIndex.getMatrixindexoptions().get(0).setSelected(false);    // 是
                matrixIndex.getMatrixindexoptions().get(1).setSelected(true);
                matrixIndex.getMatrixindexoptions().get(1).setAddtime(DateUtil.getCurrentDate());

                if (getOption(position).getNestoptions().size() != 0) {
                    OptionAction.handleSubOptions(context, mCQuestion, MatrixQuestionAdapter.this, position, false, new OptionAction.NextQuestionListener() {
                        @Override
                        public void nextQuestion() {
                            if (mOnOptionClickListener != null) {
                                mOnOptionClickListener.onOptionClick(mCQuestion, getMatrixOption(), false,false);
                            }
                        }
                    });
                } else {
                    if (mOnOptionClickListener != null) {
                        mOnOptionClickListener.onOptionClick(mCQuestion, getMatrixOption(), false,false);
                    }
                }
                notifyDataSetChanged();
            }
        });

        // Restores the checked buttons from the flags; when neither is selected the group is
        // cleared so no button shows checked.
        if (options.get(0).getSelected() || options.get(1).getSelected()) {
            RadioButton radioButton1 = (RadioButton) holder.radioGroup.getChildAt(0);      // 是
            RadioButton radioButton2 = (RadioButton) holder.radioGroup.getChildAt(1); // 否
            radioButton1.setChecked(options.get(0).getSelected());
            radioButton2.setChecked(options.get(1).getSelected());
        } else {
            holder.radioGroup.clearCheck();
        }

        MatrixIndex matrixIndex = matrixIndexes.get((int) holder.radioGroup.getTag());
        // Button labels are each option's title followed by its subtitle from OptionAction.
        holder.radioYes.setText(matrixIndex.getMatrixindexoptions().get(0).getOptiontitle() + OptionAction.getSubTitle(matrixIndex.getMatrixindexoptions().get(0)));
        holder.radioNo.setText(matrixIndex.getMatrixindexoptions().get(1).getOptiontitle() + OptionAction.getSubTitle(matrixIndex.getMatrixindexoptions().get(1)));
    }


    /**
     * Only slider changes reach this listener; yes/no clicks go to mOnOptionClickListener instead.
     */
    private void seekBarChanged() {
        if (onSeekBarChangedListener != null) {
            onSeekBarChangedListener.onSeekBarChanged(mCQuestion, getMatrixOption());
        }
    }

    // 五点量表映射到0-100区间
    private void setFiveScale(SeekBar seekBar) {
        // Rounds progress up to the next multiple of 20: 0 stays 0, 33 becomes 40, 100 stays 100;
        // values outside 0–100 are left as they are.
        double scaleProgress = seekBar.getProgress();
        if (scaleProgress == 0) {
            seekBar.setProgress(0);
        } else if (0 < scaleProgress && scaleProgress <= 20) {
            seekBar.setProgress(20);
        } else if (20 < scaleProgress && scaleProgress <= 40) {
            seekBar.setProgress(40);
        } else if (40 < scaleProgress && scaleProgress <= 60) {
            seekBar.setProgress(60);
        } else if (60 < scaleProgress && scaleProgress <= 80) {
            seekBar.setProgress(80);
        } else if (80 < scaleProgress && scaleProgress <= 100) {
            seekBar.setProgress(100);
        }
    }

    // 十点量表映射到0-100区间
    private void setTenScale(SeekBar seekBar) {
        double scaleProgress = seekBar.getProgress();
        // Rounds progress down to a multiple of 10, e.g. 37 becomes 30.
        seekBar.setProgress((int) (Math.floor(scaleProgress / 10) * 10));
    }

    public List<Option> getMatrixOption() {
        // Builds Options for every row, not only the one just changed.
        return OptionAction.getMatrixOption(matrixIndexes);
    }

    public interface OnSeekBarChangedListener {
        void onSeekBarChanged(Question question, List<Option> options);
    }

    public void setSeekBarChangedListener(OnSeekBarChangedListener listener) {
        this.onSeekBarChangedListener = listener;
    }

    /**
     * Built fresh in each getView call and never stored as a view tag.
     */
    static class ViewHolder {
        TextView matrix_option;
        ScoreSeekBar score_bar;
        TextView subText;
        RadioGroup radioGroup;
        RadioButton radioYes;
        RadioButton radioNo;
    }

}
