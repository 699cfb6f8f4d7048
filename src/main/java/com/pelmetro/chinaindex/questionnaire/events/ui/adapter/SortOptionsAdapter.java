/*
 * Backs a drag-sort list for a ranking question. Options are kept in one list, with the selected
 * ones first in ranked order and the unselected ones after them. On creation, unselected options
 * get the largest int as their sort value and the list is sorted. setChecked moves an option
 * across the boundary found by getDividePosition, drop moves an option by dragging, and both then
 * renumber every option's sort value from 1. Each row's title adds the chosen answers of the
 * nested question whose sortnumber matches the row's 1-based position; clearAllData resets the
 * nested answers of unselected positions, and checkMaxAnswerNum reports whether answersmax is
 * already reached.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.action.OptionAction;
import com.pelmetro.chinaindex.questionnaire.events.entity.NestOption;
import com.pelmetro.chinaindex.questionnaire.events.entity.Option;
import com.pelmetro.chinaindex.questionnaire.events.entity.Question;
import com.pelmetro.chinaindex.questionnaire.events.entity.SortingProblemNest;
import com.pelmetro.chinaindex.questionnaire.utils.DateUtil;
import com.pelmetro.chinaindex.questionnaire.utils.ToastUtil;
import com.pelmetro.drag_sort_listview_lib.DragSortListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SortOptionsAdapter extends BaseAdapter implements DragSortListView.DropListener {
    /* 成员 */
    private List<Option> mOptions;
    private final Question mCQuestion;
    private List<SortingProblemNest> mSortingProblemNests;
    private Context mContext;
    /**
     * Parsed from the question's answersmax; a value of 0 or less means no upper limit in
     * checkMaxAnswerNum.
     */
    private int mMaxAnswerNum;//最多排序个数
    private int mMinAnswerNum;//最少排序个数

    /* 构造函数 */
    public SortOptionsAdapter(Activity context, Question question) {
        this.mContext = context;
        this.mCQuestion = question;
        mOptions = question.getOptions();
        sortOptions();
        mSortingProblemNests = question.getSortingProblemNestList();
        // Both limits are parsed here, so a non-numeric answersmax or answersmin makes the
        // constructor throw NumberFormatException.
        mMaxAnswerNum = Integer.parseInt(mCQuestion.getAnswersmax());
        mMinAnswerNum = Integer.parseInt(mCQuestion.getAnswersmin());
    }

    // 选项如果未被选中，其序号设为"2147483647"，然后对选项排序
    private void sortOptions() {
        for (Option o : mOptions) {

            if (!o.getSelected()) {
                // Unselected options get the largest int as their sort value before sorting; the
                // resulting order comes from Option's own natural ordering.
                o.setSort("2147483647");
            }
        }
        Collections.sort(mOptions);
    }

    /* 内部类：ViewHolder，对应于每个ListViewItem，相当于ListView总行列 */
    static class ViewHolder {
        TextView title;
        TextView num;
        ImageView dragger;
    }

    /* 回调接口 */
    public interface onSortChangedListener {
        /**
         * Called from drop with the index where the dragged option landed.
         */
        public void sortChanged(int sortPosition);
    }

    /* 回调接口实例 */
    private onSortChangedListener mListener;

    /* 回调函数 */
    public void setOnSortChangedListener(onSortChangedListener listener) {
        this.mListener = listener;
    }

    /**
     * 获取父问题排序后所有被选中的选项
     *
     * @return 被选中的选项集合
     */
    public List<Option> getParentSoredOptions() {
        // 保存返回的结果
        List<Option> result = new ArrayList<Option>();
        // Selected options sit before unselected ones, so this returns them in ranked order.
        for (Option o : mOptions) {
            // 拿出剩下被选中的排列好序的选项
            if (o.getSelected()) {
                result.add(o);
            }
        }
        return result;
    }

    public List<Option> getSoredOptions() {
        // Delegates to OptionAction with the current option order and the nested questions.
        return OptionAction.getSoredOptions(mContext, mCQuestion, mOptions, mSortingProblemNests);
    }

    /**
     * 获取position位置的选项实例
     *
     * @param position 列表中的位置
     */
    public Option getOption(int position) {
        return mOptions.get(position);
    }

    @Override
    public int getCount() {
        return mOptions == null ? 0 : mOptions.size();
    }

    @Override
    public Option getItem(int position) {
        return mOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private String getSubTitle(int pos) {
        StringBuilder builder = new StringBuilder();
        // Matches on the row's 1-based position rather than on the option itself, so nested
        // answers belong to the rank slot.
        if (mSortingProblemNests == null) {
            return "";
        }
        Iterator<SortingProblemNest> iterator = mSortingProblemNests.iterator();
        while (iterator.hasNext()) {
            SortingProblemNest sortingProblemNest = iterator.next();
            if (String.valueOf(pos + 1).equals(sortingProblemNest.getSortnumber())) {
                List<NestOption> nestoptions = sortingProblemNest.getNestoptions();
                if (nestoptions == null || nestoptions.isEmpty()) {
                    continue;
                }
                Iterator<NestOption> iterator1 = nestoptions.iterator();
                while (iterator1.hasNext()) {
                    NestOption nestOption = iterator1.next();
                    if (nestOption.getSelected()) {
                        // Each selected nested answer is preceded by "、". For nested question type
                        // "5" the typed open answer is used, or a space when it is empty.
                        builder.append("、");
                        if (sortingProblemNest.getNestQuestion() != null && sortingProblemNest.getNestQuestion().getIquestiontype().equals(String.valueOf(5)) ) {
                            if( !TextUtils.isEmpty(nestOption.getOpenanswer())){
                                builder.append(nestOption.getOpenanswer());
                            } else {
                                builder.append(" ");
                            }
                        } else {
                            builder.append(nestOption.getSuboptiontitle());
                        }
                    }
                }
                if (builder.length() > 0) {
                    // Swaps the leading "、" for a newline and a bracket: answers A and B become
                    // "、A、B" and then "\n(A、B)".
                    builder.replace(0,1,"\n(").append(")");
                }
            }

        }

        return builder.toString();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_option_sort, parent, false);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.title);
            holder.num = convertView.findViewById(R.id.num);
            holder.dragger = convertView.findViewById(R.id.drag_handle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Option option = mOptions.get(position);
        // The drag handle and number show only for selected options, so only those can be dragged
        // and display a rank.
        if (option.getSelected()) {
            holder.dragger.setVisibility(View.VISIBLE);
            holder.num.setVisibility(View.VISIBLE);
        } else {
            holder.dragger.setVisibility(View.GONE);
            holder.num.setVisibility(View.GONE);
        }

        holder.title.setText(option.getOptiontitle() + getSubTitle(position));
        // A positive sort value is shown as it is; otherwise the 1-based position is shown. A
        // non-numeric sort string throws here.
        if (Integer.valueOf(option.getSort()) > 0) {
            holder.num.setText(option.getSort());
        } else {
            holder.num.setText("" + (position + 1));
        }

        return convertView;
    }

    /**
     * 设置选中状态
     *
     * @param position   当前选项位置
     * @param isSelected 欲设置的状态
     */
    public void setChecked(int position, boolean isSelected) {
        Option option = getItem(position);
        // The boundary is taken before the option is removed, and both insert indexes below rely
        // on that.
        int divide = getDividePosition();
        option.setSelected(isSelected);
        mOptions.remove(option);
        if (isSelected) {
            option.setAddtime(DateUtil.getCurrentDate());
            // Selecting: with [A,B | C,D] and D checked, divide is 2, D is removed and reinserted
            // at 2, giving [A,B,D,C], so the new choice ranks last.
            mOptions.add(divide, option);
        } else {
            option.setAddtime("");
            // Unselecting: with [A,B,C | D] and A unchecked, divide is 3, removal shifts the rest
            // left, and insertion at 2 gives [B,C,A,D], so A becomes the first unselected option.
            mOptions.add(divide - 1, option);
        }
        // Renumbers every option from 1 in list order, unselected ones included, which replaces
        // the 2147483647 values.
        int i = 0;
        for (Option o : mOptions) {
            o.setSort("" + (++i));
        }
        notifyDataSetChanged();
    }

    /*
     * 获取选项列表的索引中，被选中和未被选中的分界线，若都被选中，则返回集合最后一个索引+1
     * @return position 分界线索引
     */
    public int getDividePosition() {
        // Counts the run of selected options from the start and stops at the first unselected one;
        // an empty list or an unselected first option gives 0.
        int position = 0;
        for (int i = 0; i < mOptions.size(); i++) {
            Option option = mOptions.get(i);
            if (option.getSelected()) {
                position = i + 1;
            } else {
                break;
            }
        }
        return position;
    }

    /**
     * 获取position位置的选项选中状态
     *
     * @param position 欲查询的选项位置
     * @return 选项选中状态
     */
    public boolean isChecked(int position) {
        return getItem(position).getSelected();
    }

    @Override
    public void drop(int from, int to) {

        // Dropping on the same index changes nothing and does not call the listener.
        if (from != to) {
            // 调整位置（此步不可少！）
            Option item = mOptions.remove(from);
            mOptions.add(to, item);
            // 修改引用位置标记（也叫标记“排位值”）
            int i = 0;
            for (Option o : mOptions) {
                o.setSort("" + (++i));
            }
            /* 上面两步，本质就是对数据源对应 id 的原子数据执行了一次移动操作*/
            mListener.sortChanged(to);
            notifyDataSetChanged();
        }
    }

    /*
     * 清空未选中选项对应的子选项数据
     */
    public void clearAllData() {
        for (int i = 0; i < mOptions.size(); i++) {
            boolean checked = isChecked(i);//保存选中状态
            if (!checked) {
                //清空子选项数据
                for (
                        SortingProblemNest nest : mSortingProblemNests
                        ) {
                    // Nested entries are matched by 1-based list position, so this clears the
                    // answers tied to each unselected slot; entries with no nested options are
                    // skipped.
                    if (String.valueOf(i + 1).equals(nest.getSortnumber())) {
                        if (nest.getNestoptions() == null) continue;
                        for (
                                NestOption nestOption : nest.getNestoptions()
                                ) {
                            nestOption.setSelected(false);
                            nestOption.setOpenanswer("");
                        }
                    }

                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 检查是否达到最大排序选项的数量
     *
     * @param position 指定的option位置
     * @return boolean
     */
    public boolean checkMaxAnswerNum(int position) {
        // Returns true and shows a toast only when an unselected option is about to be added while
        // answersmax options are already selected; deselecting is never blocked.
        if (mMaxAnswerNum > 0) {
            if (!mOptions.get(position).getSelected()) {
                if (getParentSoredOptions().size() >= mMaxAnswerNum) {
                    String message = "最多只能排序" + mMaxAnswerNum + "个";
                    ToastUtil.showShort(mContext, message);
                    return true;
                }
            }
        }
        return false;
    }

}
