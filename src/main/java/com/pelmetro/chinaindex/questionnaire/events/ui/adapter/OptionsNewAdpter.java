/*
 * Binds one question's options to list rows of CheckedOptionView and keeps selection, open-answer
 * text and input focus consistent across redraws. A finger lift on a row first checks the
 * question's maximum answer count. It then hands selection to OptionAction, redraws and calls an
 * optional next-button callback. Text typed in a row is written back to that row's option, or to
 * the option's nested options, and the selected options are reported to an optional
 * TextChangedListener. For question type 5 every row is open, and a row can gain a flow of
 * recommended phrases that append to its text when tapped. The touched position is stored in a
 * field so that the next round of getView calls can give that row focus.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.action.OptionAction;
import com.pelmetro.chinaindex.questionnaire.events.entity.NestOption;
import com.pelmetro.chinaindex.questionnaire.events.entity.Option;
import com.pelmetro.chinaindex.questionnaire.events.entity.Question;
import com.pelmetro.chinaindex.questionnaire.events.entity.RecommendText;
import com.pelmetro.chinaindex.questionnaire.events.ui.view.CheckedOptionView;
import com.pelmetro.chinaindex.questionnaire.events.ui.view.FlowLayout;
import com.pelmetro.chinaindex.questionnaire.utils.DisplayUtil;
import com.pelmetro.chinaindex.questionnaire.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class OptionsNewAdpter extends CommonAdapter {
    private static final String TAG = "OptionsNewAdpter";
    /**
     * Parsed from the question once; this adapter tests it only for the values 2 and 5.
     */
    private int mQType;// 问题的类型
    /**
     * Owned list: setData copies into it, so the adapter never holds the caller's list object.
     */
    private List<Option> mOptions = new ArrayList<>();
    private final int mMinAnswerNum;
    private Context mContext;
    /**
     * The maximum number of selected options; a value of 0 or less turns off the limit in
     * checkMaxAnswerNum.
     */
    private int mMaxAnswerNum;
    private Question mCQuestion;
    /**
     * The row whose input field should take focus on the next bind, or -1 to cancel focus in rows.
     * It is shared by all rows and set only by the touch handler.
     */
    private int mTouchedPosition;
    /**
     * Integer.parseInt throws NumberFormatException unless the question's type, maximum and
     * minimum strings are all whole numbers.
     */
    public OptionsNewAdpter(Context context, Question cQuestion) {
        mCQuestion = cQuestion;
        mContext = context;
        mQType = Integer.parseInt(mCQuestion.getIquestiontype());
        mMaxAnswerNum = Integer.parseInt(mCQuestion.getAnswersmax());
        mMinAnswerNum = Integer.parseInt(mCQuestion.getAnswersmin());
    }

    @Override
    public int getCount() {
        Log.i(TAG, "getCount");
        return mOptions.size();
    }

    @Override
    public Object getItem(int position) {
        return mOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The list is cleared before copying, so afterwards it holds exactly the given options; a
     * redraw follows.
     */
    public void setData(List<Option> options) {
        mOptions.clear();
        mOptions.addAll(options);
        notifyDataSetChanged();
    }

    /**
     * OptionAction does the clearing; the redraw lets every row rebind with the new checked
     * states.
     */
    public void clearSelectedData(Option option) {
        OptionAction.clearSelectedData(option);
        notifyDataSetChanged();
    }

    @Override
    public Option getOption(int position) {
        return mOptions.get(position);
    }

    /**
     * OptionAction applies the selection rules and also receives the text listener; the redraw
     * makes all rows show the result.
     */
    @Override
    public void addChoicedOption(int position) {
        OptionAction.addChoicedOption(mContext, mCQuestion, mOptions, position, textChangedListener);
        notifyDataSetChanged();
    }

    public List<Option> getChoicedOption() {
        return OptionAction.getChoicedOption(mContext, mCQuestion, mOptions);
    }

    /**
     * 检查选择个数是否达到上限
     *
     * @param position
     * @return true: 达到上限
     */
    public boolean checkMaxAnswerNum(int position) {
        // Example: with a maximum of 3 and 3 selected, tapping an unselected row counts 3 >= 3,
        // shows a toast and returns true. Tapping an already selected row skips the count, so
        // deselecting is never blocked.
        if (mMaxAnswerNum > 0) {
            // 如果不是通过点击已选中的item取消，而是添加新的item
            if (!mOptions.get(position).getSelected()) {
                if (getOptions().size() >= mMaxAnswerNum) {
                    ToastUtil.showShort(mContext, "最多只能选择" + mMaxAnswerNum + "个");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a new list of the selected options in list order. It is used both for the limit check
     * and for text-change reports.
     */
    private List<Option> getOptions() {
        List<Option> selectedOptions = new ArrayList<>();
        for (Option option: mOptions) {
            if(option.getSelected()) {
                selectedOptions.add(option);
            }
        }
        return selectedOptions;
    }

    /**
     * The touch listener and text watcher are attached anew on each bind, so they refer to this
     * row's current position and option.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Log.i(TAG, "getView");
        final Option option = mOptions.get(position);
        View convertView = view;
        final ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_option, viewGroup, false);
            viewHolder.optionView = (CheckedOptionView) convertView.findViewById(R.id.checkedOptionView);
            viewHolder.scrollView = (ScrollView) convertView.findViewById(R.id.scrollView);
            viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
            convertView.setTag(viewHolder);
            // The position is also kept on the widget's tag, refreshed on reuse, so MyWatcher can
            // find the option the view shows now.
            viewHolder.optionView.setTag(position);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.optionView.setTag(position);
        }

        // This runs before setOptionType below, so it checks the option type the widget already
        // carries from its previous bind.
        createLoadedView(viewHolder);

        // Selection is acted on at ACTION_UP. Within the limit, the row becomes the focus target,
        // the selection is updated and the host may show its next button. Over the limit, focus is
        // cancelled and a redraw restores the rows.
        viewHolder.optionView.setOnEtTouchListener(new CheckedOptionView.OnEtTouchListener() {
            @Override
            public void onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!checkMaxAnswerNum(position)) {
                        // 延时获取焦点
                        mTouchedPosition = !isMultipleQuestionOpenOption(option) ? position : -1;
                        addChoicedOption(position);
                        if(mShowNextBtnInterface !=null){
                            mShowNextBtnInterface.showNextBtn();
                        }
                    } else {
                        mTouchedPosition = -1;
                        notifyDataSetChanged();
                    }
                }

            }
        });

            // The watcher is detached while the saved text and state are loaded and reattached
            // afterwards, so loading is not handled as an edit.
            viewHolder.optionView.removeTextChangedListener();
            if (option != null) {
                viewHolder.optionView.setChecked(option.getSelected());
                viewHolder.optionView.setText(option.getOptiontitle() + OptionAction.getSubTitle(option));
                // Type 5 shows the option's own open answer. Other types show the first nested
                // option's answer when nested options exist.
                if (mQType == 5) {
                    viewHolder.optionView.setOpenText(option.getOpenanswer());
                } else {
                    if (option.getNestoptions() != null && option.getNestoptions().size() != 0) {
                        viewHolder.optionView.setOpenText(option.getNestoptions().get(0).getOpenanswer());
                    }
                }
                viewHolder.optionView.setOptionType(isOpenType(option) ? "open" : "normal");
                // 清除可能标红的字体
                viewHolder.optionView.setTextColor(ColorStateList.valueOf(0xff333333));
        }

        // 开放题
        viewHolder.optionView.addTextChangedListener(new MyWatcher(viewHolder));
        // Focus is cleared on every bind. Only the touched row then asks for focus, 500 ms later;
        // -1 cancels focus in every row.
        viewHolder.optionView.clearEtFocus();
        if (mTouchedPosition != -1 && mTouchedPosition == position) {
            final ViewHolder holder = viewHolder;
            holder.optionView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    holder.optionView.requestEtFocus();
                }
            }, 500);
        } else if (mTouchedPosition == -1) {
                viewHolder.optionView.cancelEtFocus();
            }

        return convertView;
    }

    /**
     * scrollView and linearLayout host the recommended-phrase flow for open rows; optionView is
     * the option widget itself.
     */
    class ViewHolder {
        private CheckedOptionView optionView;
        private ScrollView scrollView;
        private LinearLayout linearLayout;
    }



    /**
     * 是否已选中某问题的开放选项
     */
    private boolean isMultipleQuestionOpenOption(Option option) {
        // True only for type-2 questions when the option is already selected and its nested
        // question's ismust reads as "true" in any letter case.
        return mQType == 2 && option.getSelected() && Boolean.parseBoolean(option.getNestQuestion().getIsmust());
    }

    /**
     * 是否是开放题
     */
    private boolean isOpenType(Option option) {
        // Depends only on the question type, so every row of a type-5 question is an open row.
        return mQType == 5;
    }

    /**
     * 点击选项后的回调（用于显示下一步按钮）
     */
    public interface NextBtnVisibityInterface {
        void showNextBtn();
    }

    /**
     * Optional; when it is null, the touch handler skips the callback.
     */
    public NextBtnVisibityInterface mShowNextBtnInterface;

    public void setNextBtnVisibityInterface(NextBtnVisibityInterface showNextBtnInterface) {
        mShowNextBtnInterface = showNextBtnInterface;
    }


    /**
     * Phrase chips are built at most once per view. The code runs only for open rows whose scroll
     * view is still GONE, and it makes the scroll view VISIBLE once chips exist. With no
     * recommendations the scroll view stays GONE, and the check runs again on the next bind.
     */
    private void createLoadedView(final ViewHolder holder) {
        if (holder.optionView.getOptionType() == CheckedOptionView.TYPE_OPEN && holder.scrollView.getVisibility() == View.GONE) {
            mCQuestion.resetRecommendTexts();
            final List<RecommendText> recommendTexts = mCQuestion.getRecommendTexts();
            if (recommendTexts.size() != 0) {
                holder.scrollView.setVisibility(View.VISIBLE);
                holder.scrollView.setFillViewport(true);
                FlowLayout flowLayout = new FlowLayout(mContext);
                flowLayout.setFillLine(true);
                flowLayout.setBackgroundResource(R.drawable.grid_item_bg_normal);  // 容器背景
                // dip2px scales the sizes by screen density: 10 dp container padding and spacing,
                // 4 dp vertical and 7 dp horizontal chip padding, and a 5 dp corner radius.
                int padding = DisplayUtil.dip2px(mContext, 10);
                flowLayout.setPadding(padding, padding, padding, padding);
                flowLayout.setHorizontalSpacing(padding);
                flowLayout.setVerticalSpacing(padding);
                int paddingVertical = DisplayUtil.dip2px(mContext, 4);
                int paddingHorizontal = DisplayUtil.dip2px(mContext, 7);
                int radius = DisplayUtil.dip2px(mContext, 5);
                int selectColor = 0xffa9a9a9;
                // A single pressed drawable is shared by all chips, while each chip gets its own
                // normal drawable and selector.
                GradientDrawable pressedDrawable = DisplayUtil.createDrawable(selectColor, selectColor, radius);

                for (int i = 0; i < recommendTexts.size(); i++) {
                    TextView textView = new TextView(mContext);

                    GradientDrawable normalDrawable = DisplayUtil.createDrawable(mContext.getResources().getColor(R.color.text_recommend), selectColor, radius);
                    Drawable drawable = DisplayUtil.createSelector(normalDrawable, pressedDrawable);

                    textView.setBackgroundDrawable(drawable);

                    final String text = recommendTexts.get(i).getText();
                    textView.setText(text);
                    textView.setTextColor(Color.rgb(0, 0, 0));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    textView.setGravity(Gravity.CENTER);

                    textView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

                    // A tap checks the row, marks the first option selected and appends two spaces
                    // plus the phrase to the current text. Null text counts as empty. Example:
                    // "good" and the chip "clean" give "good  clean".
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.optionView.setChecked(true);
                            mOptions.get(0).setSelected(true);
                            holder.optionView.setOpenText((holder.optionView.getText()==null?"":holder.optionView.getText()) + "  " + text);
                        }
                    });

                    flowLayout.addView(textView);
                }


                holder.linearLayout.addView(flowLayout);
            }
        }
    }

    /**
     * Gets the selected options after each text edit and is passed to OptionAction when a
     * selection is added.
     */
    private TextChangedListener textChangedListener;

    public void setTextChangedListener(TextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
    }

    public interface TextChangedListener {
        void textChanged(List<Option> text);
    }

    /**
     * The watcher reads the row position from the widget's tag at each edit, not at creation, so a
     * recycled view writes to the option it currently shows.
     */
    class MyWatcher implements CheckedOptionView.OnEtTextWatcher {

        private ViewHolder holder;

        public MyWatcher(ViewHolder listener) {
            holder = listener;
        }

        @Override
        public void afterTextChange(Editable s) {
            int position = (int) holder.optionView.getTag();
            Option option = mOptions.get(position);
            // When the option has a nested question, the text goes to every nested option;
            // otherwise it goes to the option's own open answer.
            if (option.getNestQuestion() != null) {
                for (NestOption nestOption : option.getNestoptions()) {
                    nestOption.setOpenanswer(s.toString());
                }
            } else {
                option.setOpenanswer(s.toString());
            }
            if (textChangedListener != null) {
                textChangedListener.textChanged(getOptions());
            }
        }
    }

}
