/*
 * Shows uploaded samples in an expandable list. Each group is a name from groupItems, whose
 * samples are looked up in uploadSampleMap under that name, and each child row is one
 * UploadSample. Group rows show the valid count as the total minus the samples in state "2", with
 * the removed count in red. Child rows show the sample's rates and timing plus a pass or no-pass
 * icon. Tapping a child row opens SampleDetailActivity through startActivityForResult on the held
 * Activity, passing the sample, the group name and the survey.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.entity.UploadSample;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.SampleDetailActivity;
import com.pelmetro.chinaindex.questionnaire.utils.DateUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 按访员分组展示样本
 */

public class SampleQualityAdapter extends BaseExpandableListAdapter {

    /**
     * Extra key, sent with the value "SampleQualityAdapter", that lets the detail screen tell
     * which list opened it.
     */
    public static String FROM = "from";
    /**
     * Request code passed to startActivityForResult when a sample row is tapped.
     */
    private static final int GET_SAMPLE_DETAIL = 100;
    private final List<String> groupItems;
    private final Activity activity;
    private SurveyInfo mSurveyInfo;
    /**
     * Keyed by the group names held in groupItems; each value is the ordered sample list for that
     * group.
     */
    private final HashMap<String, List<UploadSample>> uploadSampleMap;

    public SampleQualityAdapter(Activity context, HashMap<String, List<UploadSample>> uploadSampleMap, List<String> groupItems, SurveyInfo surveyInfo) {
        this.activity = context;
        this.uploadSampleMap = uploadSampleMap;
        this.groupItems = groupItems;
        this.mSurveyInfo = surveyInfo;
    }

    @Override
    public int getGroupCount() {
        // The group count comes from the map while group lookups index groupItems, so both are
        // expected to describe the same set of names.
        return uploadSampleMap.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getGroup(groupPosition).size();
    }

    @Override
    public List<UploadSample> getGroup(int groupPosition) {
        // Turns the position into a name through groupItems, then into that name's sample list; a
        // name absent from the map gives null.
        return uploadSampleMap.get(groupItems.get(groupPosition));
    }

    @Override
    public UploadSample getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are always 0 and hasStableIds is false, so the list cannot use ids to match rows
        // across data changes.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupHolder = null;//初始化一个父选项的container对象
        if (convertView == null) {//如果当前父选项没有缓存
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sample_quality_group_item, parent,false);
            convertView = view;
            groupHolder = new GroupViewHolder();
            groupHolder.tvGroupItems = view.findViewById(R.id.tvGroupItems);
            groupHolder.count = view.findViewById(R.id.count);
            groupHolder.imArrow = view.findViewById(R.id.imArrow);
            convertView.setTag(groupHolder);//绑定自定义的viewholder对象到父选项视图中
        } else {//如果存在可用的convertView
            groupHolder = (GroupViewHolder) convertView.getTag();//从convertView获取viewholder对象
        }
        // The arrow image follows the expanded state and is set on every bind, because holders are
        // reused across groups.
        groupHolder.imArrow.setImageResource(isExpanded ? R.mipmap.expend_listview_collect : R.mipmap.expend_listview_expend);//根据父选项的展开状态设置索引图
        groupHolder.tvGroupItems.setText(groupItems.get(groupPosition));

        int validateSampleCount = getChildrenCount(groupPosition);//获取样本的所有个数
        int rejectCount = findRemovedSamples(groupPosition);//获取剔除样本的所有个数
        // Builds the text as valid=(total-removed). For example, 10 samples with 3 in state "2"
        // give "7=(10-" and "3", which display as 7=(10-3) with the 3 in red.
        String textTotal = validateSampleCount - rejectCount + "=(" + validateSampleCount + "-";
        String textReject = rejectCount + "";
        setTextColor(textTotal, textReject, groupHolder.count);
        return convertView;

    }

    private class ChildViewHolder {
        RelativeLayout llLayoutHeader, llLayout;
        View divider_line;
        ImageView ivState;
        TextView tvPercent, tvCount, tvTime, tvSameAnswer;
    }

    private class GroupViewHolder {
        TextView tvGroupItems, count;
        ImageView imArrow;
    }

    public void setTextColor(String textTotal,String textReject,TextView textView){
        // The closing parenthesis goes after the font tag, so only the removed count is coloured.
        textView.setText(Html.fromHtml(textTotal+"<font color=\"#ff3333\">"+textReject+"</font>)"));
    }

    //拿到被删除的样本个数
    private int findRemovedSamples(int groupPosition){
        // Counts the samples whose state string equals "2"; an empty group gives 0.
        int count = 0;
        List<UploadSample> list = getGroup(groupPosition);
        for(UploadSample sample: list){
            if(sample.getSampleState().equals("2")){
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        //初始化视图
        ChildViewHolder childViewHolder = null;
        if (convertView == null) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sample_quality_child_item, parent, false);
            convertView = view;
            childViewHolder = new ChildViewHolder();
            childViewHolder.llLayoutHeader = view.findViewById(R.id.llLayoutHeader);
            childViewHolder.llLayout = view.findViewById(R.id.llLayout);
            childViewHolder.divider_line = view.findViewById(R.id.divider_line);
            childViewHolder.ivState = view.findViewById(R.id.ivState);
            childViewHolder.tvPercent = view.findViewById(R.id.tvPercent);
            childViewHolder.tvCount = view.findViewById(R.id.tvCount);
            childViewHolder.tvTime = view.findViewById(R.id.tvTime);
            childViewHolder.tvSameAnswer = view.findViewById(R.id.tvSameAnswer);
            convertView.setTag(childViewHolder);//绑定自定义的viewholder对象到子选项视图中
        } else {//如果存在可用的convertView
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        //点击事件
        childViewHolder.llLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //点击跳到样本详情Activity
                Intent intent = new Intent(activity, SampleDetailActivity.class);
                Bundle bundle = new Bundle();
                // The sample object itself is stored under "sampleId"; it and the survey go in as
                // Serializable values.
                bundle.putSerializable("sampleId", getChild(groupPosition, childPosition));
                bundle.putString("visitor",groupItems.get(groupPosition));
                bundle.putString(FROM,"SampleQualityAdapter");
                bundle.putSerializable("survey", mSurveyInfo);
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, GET_SAMPLE_DETAIL);
            }
        });

        //赋值
        boolean isGrey = getChild(groupPosition, childPosition).getSampleState().equals("0");//为0时，不显示状态图标；为1时，显示通过图标；其他情况显示未通过图标
        boolean isGreen = getChild(groupPosition, childPosition).getSampleState().equals("1");
        // The header and divider show only on the first child, so each expanded group gets one
        // column header above its rows.
        childViewHolder.llLayoutHeader.setVisibility(childPosition == 0 ? View.VISIBLE : View.GONE);
        childViewHolder.divider_line.setVisibility(childPosition == 0 ? View.VISIBLE : View.GONE);
        childViewHolder.tvPercent.setText(getChild(groupPosition, childPosition).getValidRate() + "%");
        childViewHolder.tvCount.setText(getChild(groupPosition, childPosition).getAnswersCount() + "个");
        // answerSecond is parsed as a double before DateUtil formats it; a non-numeric value
        // throws NumberFormatException.
        childViewHolder.tvTime.setText(DateUtil.formatSecond(Double.valueOf(getChild(groupPosition, childPosition).getAnswerSecond())));
        childViewHolder.tvSameAnswer.setText(getChild(groupPosition, childPosition).getSameAnswer() + "%");
        // Both branches set the icon's visibility, so a recycled row never keeps the previous
        // sample's icon state.
        if (isGrey) {
            childViewHolder.ivState.setVisibility(View.GONE);
        } else {
            childViewHolder.ivState.setVisibility(View.VISIBLE);
            childViewHolder.ivState.setBackgroundResource(isGreen ? R.mipmap.icon_sample_pass : R.mipmap.icon_sample_no_pass);
        }
        return convertView;
    }
}
