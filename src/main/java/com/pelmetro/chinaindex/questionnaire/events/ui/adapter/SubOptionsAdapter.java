/*
 * Shows the options of a nested question as CheckedOptionView rows and tracks their selection and
 * open-text answers. setData has to be called before the list is drawn, because getView and
 * getChoicedOption read the nested question's type, and type "5" rows are open-answer rows. The
 * two add methods apply single-choice or multiple-choice toggling to a position. getChoicedOption
 * reports the selected options, counting type "5" ones only when their text is not blank. Touching
 * a row's edit box selects it and records its position, so the next redraw gives that row focus.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.adapter;

import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.entity.NestOption;
import com.pelmetro.chinaindex.questionnaire.events.entity.NestQuestion;
import com.pelmetro.chinaindex.questionnaire.events.ui.view.CheckedOptionView;
import com.pelmetro.chinaindex.questionnaire.utils.DateUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 子选项适配器
 *
 */

public class SubOptionsAdapter extends BaseAdapter {
    /**
     * A list owned by the adapter and refilled by setData; the NestOption objects are the caller's
     * own, so selection changes reach them.
     */
    private List<NestOption> mSubOptions = new ArrayList<NestOption>();
    /**
     * The row whose edit box should get focus on the next bind, or -1 to drop focus; it starts at
     * 0.
     */
    private int mTouchedPosition;
    private NestQuestion mNestQuestion;

    public SubOptionsAdapter() {
    }

    /**
     * 设置子选项所属的数据
     *
     * @param nestQuestion 从题目
     * @param subOptions   从题目对应的选项
     */
    public void setData(NestQuestion nestQuestion, List<NestOption> subOptions) {
        this.mNestQuestion = nestQuestion;
        mSubOptions.clear();
        mSubOptions.addAll(subOptions);
        notifyDataSetChanged();
    }

    /**
     * 单选题子选项的选择处理
     *
     * @param position     选项的位置
     * @param extraMessage 互斥时的额外信息
     */
    public void addSingleChoicedSubOption(int position, String extraMessage) {
        NestOption nestOption = mSubOptions.get(position);
        Iterator<NestOption> it = mSubOptions.iterator();
        while (it.hasNext()) {
            NestOption next = it.next();
            // extraMessage is parsed with Boolean.valueOf, so only "true", in any letter case,
            // counts as set.
            boolean extra = Boolean.valueOf(extraMessage);
            if (extra) {
                // When the flag is set, every option is cleared, the touched one included, so the
                // toggle below always leaves it selected. Otherwise only the others are cleared,
                // and touching an already selected option deselects it.
                next.setSelected(false);
            } else {
                if (next.getId() != nestOption.getId()) {
                    next.setSelected(false);
                }
            }

        }
        nestOption.setSelected(!nestOption.getSelected());
        nestOption.setAddtime(DateUtil.getCurrentDate());
        notifyDataSetChanged();
    }

    public void addMultipleChoicedSubOption(int position, String extraMessage) {
        NestOption nestOption = mSubOptions.get(position);
        //互斥事件处理
        boolean extra = Boolean.valueOf(extraMessage);
        // With the flag set and exactly one option chosen, touching that same option keeps it
        // selected instead of toggling it off; any other case is a plain toggle.
        if (extra && getChoicedOption().size() == 1) {
            if (getChoicedOption().get(0).getId() == nestOption.getId()) {
                nestOption.setSelected(true);
            } else {
                nestOption.setSelected(!nestOption.getSelected());
            }
        } else {
            nestOption.setSelected(!nestOption.getSelected());
        }


        nestOption.setAddtime(DateUtil.getCurrentDate());
        notifyDataSetChanged();
    }

    /**
     * 获得从题目被选中的选项集合
     *
     * @return 选项的集合
     */
    public List<NestOption> getChoicedOption() {
        List<NestOption> list = new ArrayList<NestOption>();
        Iterator<NestOption> it = mSubOptions.iterator();
        while (it.hasNext()) {
            NestOption next = it.next();
            if(next.getSelected()) {
                // For type "5", a selected option counts only if its open answer has
                // non-whitespace text; an answer of "  ", for example, is left out.
                if (mNestQuestion.getIquestiontype().equals(String.valueOf(5))) {
                    if (next.getOpenanswer() == null || next.getOpenanswer().trim().toString().equals("")) {
                    } else {
                        list.add(next);
                    }
                } else {
                    list.add(next);
                }
            }

        }
        return list;
    }

    @Override
    public int getCount() {
        return mSubOptions.size();
    }

    @Override
    public Object getItem(int position) {
        return mSubOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        CheckedOptionView optionView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option, parent, false);
            viewHolder.optionView = convertView.findViewById(R.id.checkedOptionView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final NestOption subOption = mSubOptions.get(position);
        // The old watcher is removed before the text is filled in, and a new one bound to this
        // row's option is added afterwards.
        viewHolder.optionView.removeTextChangedListener();
        if (Boolean.valueOf(mNestQuestion.getIquestiontype().equals(String.valueOf(5)))) { //如果是主观题
            viewHolder.optionView.setOptionType("open");
        } else {
            viewHolder.optionView.setOptionType("normal");
        }

        viewHolder.optionView.setChecked(subOption.getSelected());
        viewHolder.optionView.setText(subOption.getSuboptiontitle());
        viewHolder.optionView.setOpenText(subOption.getOpenanswer());
        viewHolder.optionView.setOnEtTouchListener(new CheckedOptionView.OnEtTouchListener() { //点击编辑框，改变选中状态
            @Override
            public void onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Only the finger-up event acts. Type "5" rows are always selected by a touch,
                    // while other types toggle.
                    if (mNestQuestion.getIquestiontype().equals(String.valueOf(5))) {
                        subOption.setSelected(true);
                    } else {
                        subOption.setSelected(!subOption.getSelected());
                    }
                    if (subOption.getSelected()) {
                        mTouchedPosition = position;
                    } else {
                        mTouchedPosition = -1;
                    }
                    notifyDataSetChanged();
                }
            }
        });
        //监听文本框事件
        viewHolder.optionView.addTextChangedListener(new CheckedOptionView.OnEtTextWatcher() {
            @Override
            public void afterTextChange(Editable s) {
                // Every text change is written straight into the option and updates its add time.
                subOption.setOpenanswer(s.toString());
                subOption.setAddtime(DateUtil.getCurrentDate());
                Log.i("Watcher", "afterTextChange " + s.toString());
            }
        });
        // Focus is cleared on every bind and given back after 500 ms only to the recorded row;
        // when the recorded row is -1, every row's focus is cancelled.
        viewHolder.optionView.clearEtFocus();
        if (mTouchedPosition == position) {
            viewHolder.optionView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewHolder.optionView.requestEtFocus();
                }
            }, 500);
        } else if (mTouchedPosition == -1) {
            viewHolder.optionView.cancelEtFocus();
        }
        return convertView;
    }
}
