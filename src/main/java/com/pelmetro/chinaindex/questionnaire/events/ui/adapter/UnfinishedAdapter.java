/*
 * Renders the expandable list of unfinished surveys. Each group row shows a title, a child count
 * and an expand arrow. Each child row shows either sample data read from the database, or the
 * survey's end time and tag. setEditMode switches between a continue button on each child and
 * selection checkboxes on groups and children. Selection state is kept on the AnsweredSurvey
 * objects, which are attached to checkboxes as view tags so that recycled rows act on the item
 * they now display. Clicks on the button or on the checkbox area go, with their group and child
 * positions, to the listener registered through setOnButtonClickListener.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredSurvey;
import com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleData;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;

import java.util.List;

/**
 * 未完成列表Adapter
 *
 */
public class UnfinishedAdapter extends BaseSurveyAdapter {
    /**
     * Read on every bind to choose between the selection checkboxes and the continue button.
     */
    private boolean mIsEditMode = false;
    /**
     * Each child row's AdapterOnClickListener captures this when the row is first inflated. It
     * must therefore be set before rows are created, or those rows keep the earlier value.
     */
    private OnButtonClickListener mListener;

    public UnfinishedAdapter(final Context context) {
        super(context);
    }

    /**
     * notifyDataSetChanged rebinds every visible row, so checkboxes and continue buttons switch at
     * once.
     */
    public void setEditMode(boolean isEditMode) {
        this.mIsEditMode = isEditMode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }

    /**
     * Called with the positions that the clicked row was last bound to.
     */
    public static interface OnButtonClickListener {
        public void onButtonClick(View view, int groupPosition, int childPosition);
    }

    /**
     * Reuses the GroupViewHolder from convertView when one is given, otherwise inflates the layout
     * and wires the checkbox click handler once. The group's survey list is re-tagged on the
     * checkbox on every bind, so the handler, which holds only the holder, acts on the group now
     * shown.
     */
    @Override
    View getItemGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        List<AnsweredSurvey> surveys = getGroup(groupPosition);
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.group_item_unfinished_survey, parent, false);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvGroupCount = (TextView) convertView.findViewById(R.id.groupCount);
            holder.imArrow = (ImageView) convertView.findViewById(R.id.imArrow);
            holder.groupCheckBox = (CheckBox) convertView.findViewById(R.id.groupCheckBox);

            holder.groupCheckBox.setOnClickListener(new OnGroupItemClickLinsener(holder));
            convertView.setTag(holder);
            holder.groupCheckBox.setTag(surveys);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
            holder.groupCheckBox.setTag(surveys);
        }

        // Recomputed on every bind because a recycled view may still show another group's state.
        holder.groupCheckBox.setChecked(isGroupSelected(groupPosition));
        holder.groupCheckBox.setVisibility(mIsEditMode ? View.VISIBLE : View.GONE);

        // These position tags let code that holds only the row view find where it sits. A child
        // index of -1 marks a group row, while child rows store their real index.
        convertView.setTag(R.id.tvTitle, groupPosition);
        convertView.setTag(R.id.tvTime, -1);

        holder.tvTitle.setText(titles.get(groupPosition));
        setGroupCount(holder.tvGroupCount, getChildrenCount(groupPosition));
        holder.imArrow.setImageResource(isExpanded ? R.mipmap.expend_listview_collect : R.mipmap.expend_listview_expend);
        return convertView;
    }

    /**
     * Listeners are created once per inflated view and kept in the holder. Each bind refreshes the
     * checkbox's survey tag and the listener's positions, so a recycled view reports the row it
     * now displays.
     */
    @Override
    View getItemChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        AnsweredSurvey survey = getChild(groupPosition, childPosition);
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.child_item_unfinished_survey, parent, false);
            holder.llCheckBox = (LinearLayout) convertView.findViewById(R.id.llChildCheckBox);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.childCheckbox);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.tvTag = (TextView) convertView.findViewById(R.id.tvTag);
            holder.tvTag1 = (TextView) convertView.findViewById(R.id.tvTag1);

            holder.rlNormal = (RelativeLayout) convertView.findViewById(R.id.rlNormal);
            holder.rlHasSample = (RelativeLayout) convertView.findViewById(R.id.rlHasSample);
            holder.tvProperty = (TextView) convertView.findViewById(R.id.tvProperty);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            holder.tvRoomNumber = (TextView) convertView.findViewById(R.id.tvRoomNumber);

            holder.childCheckbox = (CheckBox) convertView.findViewById(R.id.childCheckbox);
            holder.childCheckbox.setOnCheckedChangeListener(new OnChildItemCheckListener(holder));

            // 单个item的按钮
            holder.btnContinue = (Button) convertView.findViewById(R.id.btnContinue);
            holder.listener = new AdapterOnClickListener(mListener);
            holder.btnContinue.setOnClickListener(holder.listener);
            holder.llCheckBox.setOnClickListener(holder.listener);
            // A focusable child inside a list row would take focus and clicks from the row itself.
            holder.btnContinue.setFocusable(false);
            convertView.setTag(holder);
            holder.childCheckbox.setTag(survey);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
            holder.childCheckbox.setTag(survey);
        }
        convertView.setTag(R.id.tvTitle, groupPosition);
        convertView.setTag(R.id.tvTime, childPosition);
        // Needed on every bind, not only at creation, because the same listener object moves with
        // the view to other positions.
        holder.listener.setPosition(groupPosition, childPosition);

        // The survey is read through surveyIds and surveyMap for this group and child, and the
        // sample lookup and checkbox state below use it.
        AnsweredSurvey surveyTmp = surveyMap.get(surveyIds.get(groupPosition)).get(childPosition);
        // Queried on every bind. A null result means there is no sample data, and the end-time
        // layout is shown instead.
        ExtractedSampleData data = DBUtil.getInstance(mContext).getExtractedSampleDataFromDB(surveyTmp);
        if (data != null) {//有抽样数据
            String propertyName = data.getPropertyname();
            String propertyCode = data.getFloornumber();
            // The 号楼 suffix is added only when it is missing: "3" becomes "3号楼", while "3号楼" stays
            // as it is. With unit 2 and room 101, floorInfo reads "3号楼-2-101".
            propertyCode = propertyCode.contains("号楼") ? data.getFloornumber() : data.getFloornumber() + "号楼";
            String floorInfo = propertyCode
                    + "-" + data.getUnit() + "-" + data.getRoomnumber();

            // Only the name goes through Html.fromHtml for its dark colour. TextUtils.concat then
            // joins it with the plain floor info while keeping that styling.
            holder.tvProperty.setText(TextUtils.concat(Html.fromHtml("<font color='#333333'>" + propertyName + "</font>"), "    " + floorInfo));
            // A status of "0" is shown as 未完成, and any other value is mapped to its label by
            // DBUtil.
            holder.tvStatus.setText(data.getResearchstatus().equals("0") ? "未完成" : DBUtil.getInstance(mContext).getResearchStatusByValue(data.getResearchstatus()));
            holder.tvTag1.setText(surveyTmp.getTag());

            // Exactly one of the two layouts is made visible on each bind, so a recycled row never
            // shows both.
            holder.rlNormal.setVisibility(View.GONE);
            holder.rlHasSample.setVisibility(View.VISIBLE);

        } else {
            holder.tvTime.setText(surveyTmp.getDend());
            holder.tvTag.setText(surveyTmp.getTag());

            holder.rlNormal.setVisibility(View.VISIBLE);
            holder.rlHasSample.setVisibility(View.GONE);
        }


        holder.llCheckBox.setVisibility(mIsEditMode ? View.VISIBLE : View.GONE);
        holder.btnContinue.setVisibility(mIsEditMode ? View.GONE : View.VISIBLE);
        // checkBox and childCheckbox are found by the same id, so when this changes the state,
        // OnChildItemCheckListener fires and writes the value back.
        holder.checkBox.setChecked(surveyTmp.getSelected());
        return convertView;
    }

    static class GroupViewHolder {
        TextView tvTitle;
        ImageView imArrow;
        CheckBox groupCheckBox;
        TextView tvGroupCount;
    }


    static class ChildViewHolder {
        LinearLayout llCheckBox;
        TextView tvTime;
        TextView tvTag;
        TextView tvFloorNumber;

        TextView tvTag1;
        TextView tvProperty;
        TextView tvUnit;
        TextView tvRoomNumber;
        TextView tvStatus;

        RelativeLayout rlNormal;
        RelativeLayout rlHasSample;

        CheckBox checkBox;
        CheckBox childCheckbox;
        Button btnContinue;
        AdapterOnClickListener listener;
    }

    /**
     * Copies the new checked state into the AnsweredSurvey tagged on the checkbox, then rebinds
     * the list from the updated selection.
     */
    private class OnChildItemCheckListener implements CompoundButton.OnCheckedChangeListener {

        private ChildViewHolder childViewHolder;

        public OnChildItemCheckListener(ChildViewHolder childViewHolder) {
            this.childViewHolder = childViewHolder;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AnsweredSurvey childSurveys = (AnsweredSurvey) childViewHolder.childCheckbox.getTag();
            childSurveys.setSelected(isChecked);
            notifyDataSetChanged();
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mListener = listener;
    }

    /**
     * A CheckBox toggles itself before its click listener runs, so the setChecked below restores
     * the state it had before the click. Trace: a group that was unchecked stays unchecked here,
     * and all of its surveys are set to selected.
     */
    private class OnGroupItemClickLinsener implements View.OnClickListener {

        private GroupViewHolder groupViewHolder;

        public OnGroupItemClickLinsener(GroupViewHolder groupViewHolder) {
            this.groupViewHolder = groupViewHolder;
        }

        @Override
        public void onClick(View v) {
            groupViewHolder.groupCheckBox.setChecked(!groupViewHolder.groupCheckBox.isChecked());
            List<AnsweredSurvey> surveys = (List<AnsweredSurvey>) groupViewHolder.groupCheckBox.getTag();
            for (AnsweredSurvey survey : surveys) {
                survey.setSelected(!groupViewHolder.groupCheckBox.isChecked());

            }
            notifyDataSetChanged();
        }
    }

    /**
     * Writes the count inside parentheses with the number in orange, e.g. 5 children gives " ( 5
     * )".
     */
    private void setGroupCount(TextView textView, int itemCount) {
        textView.setText(Html.fromHtml(" ( <font color=\"#FF9933\">" + itemCount + "</font>" + " )"));
    }

    /**
     * One instance per child view. It keeps the callback captured at construction and the
     * positions set on each bind, and forwards a click only when that callback is non-null.
     */
    public class AdapterOnClickListener implements View.OnClickListener {

        private OnButtonClickListener mCallbacks;
        private int mGroupPosition;
        private int mChildPosition;

        public AdapterOnClickListener(OnButtonClickListener listener) {
            mCallbacks = listener;
        }

        public void setPosition(int groupPosition, int childPosition) {
            mGroupPosition = groupPosition;
            mChildPosition = childPosition;
        }

        @Override
        public void onClick(View v) {
            if (mCallbacks != null) {
                mCallbacks.onButtonClick(v, mGroupPosition, mChildPosition);
            }
        }
    }
}
