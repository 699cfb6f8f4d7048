/*
 * Renders the expandable list of surveys waiting to be uploaded. Group rows carry a selection
 * checkbox, and child rows show sample data or the end time, plus a checkbox, an upload spinner
 * and a retry button. Upload state is kept on AnsweredSurvey flags: showUploadingPb and
 * showRetryButton find the matching item in mDataList by id and start time, set its flags and
 * redraw, and getItemChildView turns those flags into spinner and retry visibility. Group checkbox
 * events scan every survey in surveyMap and tell the OnGroupItemCheckInterface whether all of them
 * are selected. Both listeners are read or captured when rows are bound, so they must be
 * registered before the list is drawn.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredSurvey;
import com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleData;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;

import java.util.List;

/**
 * 未提交列表Adapter
 *
 */
public class UnuploadedAdapter extends BaseSurveyAdapter {
    private static final String TAG = "UnuploadedAdapter";
    private OnButtonClickListener mListener;
    private OnGroupItemCheckInterface mCheckListener;
    /**
     * Starts each scan as true. It is cleared when any unselected survey is found and reset to
     * true straight after reporting false, so the next scan also begins from true.
     */
    private boolean isAllSelected = true;

    public UnuploadedAdapter(final Context context) {
        super(context);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mListener = listener;
    }

    public void setOnAllSurveyMapSelectedListener(OnGroupItemCheckInterface onGroupItemCheckInterface) {
        this.mCheckListener = onGroupItemCheckInterface;
    }

    /**
     * Surveys match on id plus start time, so an object that is a different instance from the list
     * entry can still be found. The start time of survey1 must be non-null.
     */
    private boolean isSameSurvey(AnsweredSurvey survey1, AnsweredSurvey survey2) {
        if (survey1.getId() == survey2.getId() && survey1.getDstart().equals(survey2.getDstart())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the first match is changed: its uploading flag is set and its error flag cleared. The
     * list is redrawn even when nothing matches.
     */
    public void showUploadingPb(AnsweredSurvey survey) {
        AnsweredSurvey surveyInList;
        for (int i = 0; i < mDataList.size(); i++) {
            surveyInList = mDataList.get(i);
            if (isSameSurvey(surveyInList, survey)) {
                surveyInList.setUploading(true);
                surveyInList.setUploaderror(false);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The opposite of showUploadingPb: the first match gets the error flag and loses the uploading
     * flag, so its retry button shows and its spinner hides.
     */
    public void showRetryButton(AnsweredSurvey survey) {
        AnsweredSurvey surveyInList;
        for (int i = 0; i < mDataList.size(); i++) {
            surveyInList = mDataList.get(i);
            if (isSameSurvey(surveyInList, survey)) {
                surveyInList.setUploaderror(true);
                surveyInList.setUploading(false);
                break;
            }
        }
        notifyDataSetChanged();

    }


    /**
     * Receives retry clicks with the group and child positions last bound to that button.
     */
    public static interface OnButtonClickListener {
        public void onButtonClick(View view, int groupPosition, int childPosition);

    }

    /**
     * Listeners are attached only when the view is inflated. The click handler captures
     * mCheckListener at that moment, while the checked-change listener reads the field each time
     * it fires.
     */
    @Override
    View getItemGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        List<AnsweredSurvey> surveys = getGroup(groupPosition);
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.group_item_unupload_survey, parent, false);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvGroupCount = (TextView) convertView.findViewById(R.id.groupCount);
            holder.imArrow = (ImageView) convertView.findViewById(R.id.imArrow);
            holder.groupCheckBox = (CheckBox) convertView.findViewById(R.id.groupCheckBox);

            holder.groupCheckBox.setOnClickListener(new OnGroupItemClickLinsener(holder, mCheckListener));

            // Fires on any state change, including setChecked calls during binding that change the
            // state. mCheckListener is called without a null check, so it must be registered
            // before groups are bound.
            holder.groupCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    //判断所有组是否全选

                    for (String key : surveyMap.keySet()) {
                        for (AnsweredSurvey survey : surveyMap.get(key)) {
                            if (!survey.getSelected()) {
                                isAllSelected = false;
                            }
                        }
                    }
                    // Example: if even one survey in any group is unselected, the listener gets
                    // false and the flag is reset; if none is, it gets true.
                    if (!isAllSelected) {
                        isAllSelected = true;
                        mCheckListener.onGroupItemChecked(false);
                    } else {
                        mCheckListener.onGroupItemChecked(true);
                    }

                }
            });
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // Done for new and recycled views alike, so the click handler and the displayed state
        // follow the group now shown.
        holder.groupCheckBox.setTag(surveys);
        holder.groupCheckBox.setChecked(this.isGroupSelected(groupPosition));
        // These tags store the row's positions on the view. -1 marks a group row, where child rows
        // store their own index.
        convertView.setTag(R.id.tvTitle, groupPosition);
        convertView.setTag(R.id.tvTime, -1);

        holder.tvTitle.setText(titles.get(groupPosition));
        setGroupCount(holder.tvGroupCount, getChildrenCount(groupPosition));
        holder.imArrow.setImageResource(isExpanded ? R.mipmap.expend_listview_collect : R.mipmap.expend_listview_expend);
        return convertView;
    }

    /**
     * Listeners are built once per inflated view and kept in the holder. Each bind updates the
     * survey tag and the retry positions, so a recycled view acts on its current row.
     */
    @Override
    View getItemChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        AnsweredSurvey survey = getChild(groupPosition, childPosition);
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.child_item_unuploaded_survey, parent, false);
            holder.pb = (ProgressBar) convertView.findViewById(R.id.progressBar);
            // SRC_IN keeps the spinner drawable's shape but replaces its colour with the primary
            // light colour.
            holder.pb.getIndeterminateDrawable()
                    .setColorFilter(convertView.getResources().getColor(R.color.style_color_primary_light), PorterDuff.Mode.SRC_IN);

            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);

            holder.rlHasSample = (RelativeLayout) convertView.findViewById(R.id.rlHasSample);
            holder.tvProperty = (TextView) convertView.findViewById(R.id.tvProperty);
            holder.tvRoomNumber = (TextView) convertView.findViewById(R.id.tvRoomNumber);

            holder.childCheckbox = (CheckBox) convertView.findViewById(R.id.childCheckbox);
            holder.childCheckbox.setOnCheckedChangeListener(new OnChildItemCheckListener(holder));

            holder.listener = new OnRetryClickListener(mListener);
            holder.ibRetry = (ImageButton) convertView.findViewById(R.id.ibRetry);
            holder.ibRetry.setOnClickListener(holder.listener);
            // Keeps the row itself able to take focus and clicks.
            holder.ibRetry.setFocusable(false);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Must run before setChecked below. If the bind changes the state,
        // OnChildItemCheckListener then writes to this row's survey and not the previous one.
        holder.childCheckbox.setTag(survey);
        convertView.setTag(R.id.tvTitle, groupPosition);
        convertView.setTag(R.id.tvTime, childPosition);
        holder.listener.setPosition(groupPosition, childPosition);

        AnsweredSurvey answeredSurvey = getChild(groupPosition, childPosition);
        // Looked up on every bind. A null result means there is no sample data, and the time is
        // shown in place of the sample layout.
        ExtractedSampleData data = DBUtil.getInstance(mContext).getExtractedSampleDataFromDB(answeredSurvey);
        if (data != null) {
            holder.tvProperty.setText(data.getPropertyname());
            data.getPropertyname().contains("号楼");
            // Floor, unit and room are joined with dashes, e.g. floor 3, unit 2, room 101 gives
            // "3-2-101", with no suffix added.
            String floorInfo = data.getFloornumber()
                    + "-" + data.getUnit() + "-" + data.getRoomnumber();
            holder.tvRoomNumber.setText(floorInfo);

            holder.rlHasSample.setVisibility(View.VISIBLE);
            holder.tvTime.setVisibility(View.GONE);
        } else {
            holder.tvTime.setText(answeredSurvey.getDend());
            holder.rlHasSample.setVisibility(View.GONE);
            holder.tvTime.setVisibility(View.VISIBLE);
        }
        // The end time text is set in both branches, and only its visibility decides whether it
        // appears.
        holder.tvTime.setText(answeredSurvey.getDend());


        holder.childCheckbox.setChecked(answeredSurvey.getSelected());
        // Both visibilities come straight from the flags that showUploadingPb and showRetryButton
        // set.
        holder.pb.setVisibility(answeredSurvey.getUploading() ? View.VISIBLE : View.GONE);
        holder.ibRetry.setVisibility(answeredSurvey.getUploaderror() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    static class GroupViewHolder {
        TextView tvTitle;
        ImageView imArrow;
        CheckBox groupCheckBox;
        TextView tvGroupCount;
    }


    static class ChildViewHolder {
        ProgressBar pb;
        TextView tvTime;

        TextView tvProperty;
        TextView tvUnit;
        TextView tvFloorNumber;
        RelativeLayout rlHasSample;
        TextView tvRoomNumber;

        CheckBox childCheckbox;
        ImageButton ibRetry;
        OnRetryClickListener listener;
    }

    /**
     * Writes the checkbox's new state into the survey tagged on it, then rebinds the list.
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

    /**
     * As in the click handling above, the CheckBox has already toggled itself when onClick runs,
     * so setChecked restores its earlier state. The tagged surveys then take the opposite of that
     * state.
     */
    private class OnGroupItemClickLinsener implements View.OnClickListener {

        private GroupViewHolder groupViewHolder;
        OnGroupItemCheckInterface onGroupItemCheckInterface;

        public OnGroupItemClickLinsener(GroupViewHolder groupViewHolder, OnGroupItemCheckInterface onGroupItemCheckInterface) {
            this.groupViewHolder = groupViewHolder;
            this.onGroupItemCheckInterface = onGroupItemCheckInterface;
        }

        @Override
        public void onClick(View v) {
            groupViewHolder.groupCheckBox.setChecked(!groupViewHolder.groupCheckBox.isChecked());
            List<AnsweredSurvey> surveys = (List<AnsweredSurvey>) groupViewHolder.groupCheckBox.getTag();
            for (AnsweredSurvey survey : surveys) {
                survey.setSelected(!groupViewHolder.groupCheckBox.isChecked());
            }
            notifyDataSetChanged();

            // The scan runs after the surveys are updated, so it reflects this click. The
            // interface used is the one captured at inflation and is called without a null check.
            for (String key : surveyMap.keySet()) {
                for (AnsweredSurvey survey : surveyMap.get(key)) {
                    if (!survey.getSelected()) {
                        isAllSelected = false;
                    }
                }
            }
            if (!isAllSelected) {
                isAllSelected = true;
                onGroupItemCheckInterface.onGroupItemChecked(false);
            } else {
                onGroupItemCheckInterface.onGroupItemChecked(true);
            }

        }
    }

    /**
     * Shows the count in parentheses with the number in orange, e.g. 3 children gives " ( 3 )".
     */
    private void setGroupCount(TextView textView, int itemCount) {
        textView.setText(Html.fromHtml(" ( <font color=\"#FF9933\">" + itemCount + "</font>" + " )"));
    }

    /**
     * One instance per child view. Retry clicks are forwarded with the positions from the last
     * setPosition, and only when a callback was captured at construction.
     */
    public class OnRetryClickListener implements View.OnClickListener {

        private int mChildPosition, mGroupPosition;
        private OnButtonClickListener mCallbacks;

        public OnRetryClickListener(OnButtonClickListener callbacks) {
            this.mCallbacks = callbacks;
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

    /**
     * Receives true only when every survey in every group is selected, and false otherwise.
     */
    public interface OnGroupItemCheckInterface {
        void onGroupItemChecked(boolean isAllSelectedWanged);
    }
}
