/*
 * Feeds an expandable list where each group is a parent sample and its children are the samples
 * mapped to it in sampleMaps. Each row shows a composed room label, a status label from
 * researchStatusMaps, a tip icon, and Answer and Sign buttons that call the listeners given to the
 * two setters. Research status "0" shows the buttons; any other status shows the status text
 * instead, plus the next visit time for "7", and tapping the row swaps between the two. setData
 * has to be called before groups are shown, and both listeners set before a button is tapped.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleData;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.GotoSurveyActivityListener;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.ShowDialogListener;

import java.util.LinkedHashMap;
import java.util.List;

public class SampleListAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Gives the group order: every position lookup goes through this list, while getGroupCount
	 * uses sampleMaps.size(), so both have to describe the same parents.
	 */
	private List<ExtractedSampleData> allParentSamples;// 父样本
	private List<ExtractedSampleData> allChildSamples;// 子样本
	/**
	 * Starts empty so getGroupCount returns 0 before setData is called.
	 */
	private LinkedHashMap<ExtractedSampleData, List<ExtractedSampleData>> sampleMaps = new LinkedHashMap<ExtractedSampleData, List<ExtractedSampleData>>();
	/**
	 * Maps a research status code to its display label; a code with no entry leaves the status
	 * text empty.
	 */
	private LinkedHashMap<String, String> researchStatusMaps;

	private GotoSurveyActivityListener gotoSurveyActivityListener;
	private ShowDialogListener showDialogListener;

	private final SurveyInfo surveyInfo;

	/**
	 * Used by getGroupView to expand or collapse each group according to its status.
	 */
	private ExpandableListView sampleExpendList;

	public SampleListAdapter(Context context,ExpandableListView sampleExpendList, final SurveyInfo surveyInfo) {
		this.context = context;
		this.sampleExpendList = sampleExpendList;
		this.surveyInfo = surveyInfo;
	}

	/**
	 * Stores the given collections as they are, with no copy, and redraws the list.
	 */
	public void setData(
			LinkedHashMap<ExtractedSampleData, List<ExtractedSampleData>> sampleMaps,
			List<ExtractedSampleData> allParentSamples,
			List<ExtractedSampleData> allChildSamples,
			LinkedHashMap<String, String> researchStatusMaps) {
		this.sampleMaps = sampleMaps;
		this.allParentSamples=allParentSamples;
		this.allChildSamples=allChildSamples;
		this.researchStatusMaps = researchStatusMaps;
		this.notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return sampleMaps.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A parent with no entry in the map has zero children instead of failing.
		if(sampleMaps.get(allParentSamples.get(groupPosition))==null)
			return 0;
		return sampleMaps.get(allParentSamples.get(groupPosition)).size();
	}

	@Override
	public  List<ExtractedSampleData> getGroup(int groupPosition) {
		// Returns the parent's child list, not the parent sample itself; the group Sign button
		// passes this list on to showDialog.
		return sampleMaps.get(allParentSamples.get(groupPosition));
	}

	@Override
	public ExtractedSampleData  getChild(int groupPosition, int childPosition) {
		return sampleMaps.get(allParentSamples.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every id is 0, and hasStableIds is false, so the list does not rely on ids to track
		// rows.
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
	public View getGroupView(final int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		final ExtractedSampleData extractedSampleData=allParentSamples.get(groupPosition);
		final GroupViewHolder groupViewHolder;
		
		// Child views are looked up once per inflated row and cached in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sample_list_group_item, parent, false);
			groupViewHolder = new GroupViewHolder();
			groupViewHolder.grouptReLayout = (RelativeLayout) convertView.findViewById(R.id.reLayout);
			groupViewHolder.groupTvRoomNum = (TextView) convertView.findViewById(R.id.groupTvRoomNum);
			groupViewHolder.groupBtnSign = (Button) convertView.findViewById(R.id.groupBtnSign);
			groupViewHolder.groupBtnAnswer = (Button) convertView.findViewById(R.id.groupBtnAnswer);
			groupViewHolder.groupTvSign = (TextView) convertView.findViewById(R.id.tvSign);
			groupViewHolder.groupTvTime = (TextView) convertView.findViewById(R.id.tvTime);
			groupViewHolder.groupIvTip = (ImageView) convertView.findViewById(R.id.icon_tip);
			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		// Listeners are set again on every bind and capture this position's sample, so recycled
		// rows act on the right data.
		groupViewHolder.groupBtnAnswer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSurveyActivityListener.gotoSurveyActivity(extractedSampleData);
			}
		});
		groupViewHolder.groupBtnSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogListener.showDialog(allParentSamples.get(groupPosition),getGroup(groupPosition));
			}
		});
		// For any status other than "0", each tap flips between showing the buttons and showing
		// the status text, judged by whether the Answer button is visible. With status "3", a tap
		// after binding shows the buttons and hides the label, and the next tap reverses it. For
		// "7" the next-visit time is hidden and shown together with the label.
		groupViewHolder.grouptReLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!allParentSamples.get(groupPosition).getResearchstatus().equals("0")) {
					boolean isVisible = groupViewHolder.groupBtnAnswer.getVisibility() == View.VISIBLE;
					groupViewHolder.groupBtnAnswer.setVisibility(isVisible ? View.GONE : View.VISIBLE);
					groupViewHolder.groupBtnSign.setVisibility(isVisible ? View.GONE : View.VISIBLE);
					groupViewHolder.groupTvSign.setVisibility(isVisible ? View.VISIBLE : View.GONE);
					if (allParentSamples.get(groupPosition).getResearchstatus().equals("7")) {
						groupViewHolder.groupTvTime.setVisibility(isVisible ? View.VISIBLE : View.GONE);
					}
				}
			}
		});

		// Chooses the Answer button's background before its visibility is set below.
		showBtnAnswerBack(extractedSampleData, groupViewHolder.groupBtnAnswer);
		// Runs on every bind, so a group with a non-"0" status is always expanded and a "0" group
		// collapsed, overriding any manual expand or collapse whenever the row is redrawn.
		if (!allParentSamples.get(groupPosition).getResearchstatus().equals("0")) {
			groupViewHolder.groupBtnAnswer.setVisibility(View.GONE);
			groupViewHolder.groupBtnSign.setVisibility(View.GONE);
			groupViewHolder.groupTvSign.setVisibility(View.VISIBLE);
			sampleExpendList.expandGroup(groupPosition);
			String researchStatusMap=researchStatusMaps.get(allParentSamples.get(groupPosition).getResearchstatus());
			groupViewHolder.groupTvSign.setText(researchStatusMap);
			if (allParentSamples.get(groupPosition).getResearchstatus().equals("7")) {
				groupViewHolder.groupTvTime.setVisibility(View.VISIBLE);
				groupViewHolder.groupTvTime.setText(allParentSamples.get(groupPosition).getNextvisittime());
			}else{
				groupViewHolder.groupTvTime.setVisibility(View.GONE);
			}
		} else {
			groupViewHolder.groupBtnAnswer.setVisibility(View.VISIBLE);
			groupViewHolder.groupBtnSign.setVisibility(View.VISIBLE);
			groupViewHolder.groupTvSign.setVisibility(View.GONE);
			groupViewHolder.groupTvTime.setVisibility(View.GONE);
			sampleExpendList.collapseGroup(groupPosition);
		}
		// The tip shows only when tagvalue is "1", the status is not "0" and submmittag is "0".
		groupViewHolder.groupIvTip.setVisibility(allParentSamples.get(groupPosition).getTagvalue().equals("1")&&
				!allParentSamples.get(groupPosition).getResearchstatus().equals("0")&&
				allParentSamples.get(groupPosition).getSubmmittag().equals("0")
				? View.VISIBLE : View.GONE);
		// An empty land value adds no prefix; otherwise it is followed by a dash.
		String land=allParentSamples.get(groupPosition).getLand().equals("")?"":allParentSamples.get(groupPosition).getLand()+"-";
		// When the survey title contains this literal, the label also carries the owner type and
		// name: land "A", floor "3", unit "2", room "101", owner type "T" and name "N" give
		// "A-3-2-101(T,N)". Otherwise it is "A-3-2-101(T)", with no brackets when the owner type
		// is empty.
		if(surveyInfo.getTitle().contains("碧桂园")){
			groupViewHolder.groupTvRoomNum.setText(land+
					allParentSamples.get(groupPosition).getFloornumber()+"-"+
					allParentSamples.get(groupPosition).getUnit()+"-"+
					allParentSamples.get(groupPosition).getRoomnumber()+"("+allParentSamples.get(groupPosition).getOwnertype()
					+","+allParentSamples.get(groupPosition).getName()+")");
		}else{
			String ownerType = allParentSamples.get(groupPosition).getOwnertype().equals("") ? "" : "(" + allParentSamples.get(groupPosition).getOwnertype() + ")";
			groupViewHolder.groupTvRoomNum.setText(land+allParentSamples.get(groupPosition).getFloornumber()+"-"+
					allParentSamples.get(groupPosition).getUnit()+"-"+
					allParentSamples.get(groupPosition).getRoomnumber()+ownerType);
		}

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// getChild is called again each time a field is needed, so every read looks the sample up
		// anew through both collections.
		final ExtractedSampleData extractedSampleData=getChild(groupPosition,childPosition);

		final ChildViewHolder childViewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sample_list_child_item, parent, false);
			childViewHolder = new ChildViewHolder();
			childViewHolder.childReLayout=(RelativeLayout)convertView.findViewById(R.id.childReLayout);
			childViewHolder.childTvSign=(TextView)convertView.findViewById(R.id.childTvSign);
			childViewHolder.childTvRoomNum=(TextView)convertView.findViewById(R.id.childTvRoomNum);
			childViewHolder.childBtnSign= (Button) convertView.findViewById(R.id.childBtnSign);
			childViewHolder.childBtnAnswer = (Button) convertView.findViewById(R.id.childBtnAnswer);
			childViewHolder.childIvTip=(ImageView)convertView.findViewById(R.id.icon_tip);
			childViewHolder.childTvTime=(TextView)convertView.findViewById(R.id.tvTime);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		childViewHolder.childBtnAnswer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSurveyActivityListener.gotoSurveyActivity(extractedSampleData);
			}
		});
		// Same toggle as the group row: for a non-"0" status a tap swaps the buttons and the
		// status text, and also the time for "7".
		childViewHolder.childReLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!getChild(groupPosition,childPosition).getResearchstatus().equals("0")){
					boolean isVisible = childViewHolder.childBtnAnswer.getVisibility() == View.VISIBLE;
					childViewHolder.childBtnAnswer.setVisibility(isVisible ? View.GONE : View.VISIBLE);
					childViewHolder.childBtnSign.setVisibility(isVisible ? View.GONE : View.VISIBLE);
					childViewHolder.childTvSign.setVisibility(isVisible ? View.VISIBLE : View.GONE);
					if(getChild(groupPosition,childPosition).getResearchstatus().equals("7")){
						childViewHolder.childTvTime.setVisibility(isVisible ? View.VISIBLE : View.GONE);
					}
				}
			}
		});
		childViewHolder.childBtnSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Children pass null as the second argument, where groups pass their child list.
				showDialogListener.showDialog(getChild(groupPosition,childPosition), null);
			}
		});

		/**
		 * 回显已作答的样本
		 */
		showBtnAnswerBack(extractedSampleData, childViewHolder.childBtnAnswer);
		// Unlike groups, child rows are never expanded or collapsed here; only the buttons, label
		// and time change with the status.
		if (!getChild(groupPosition,childPosition).getResearchstatus().equals("0")) {
			childViewHolder.childBtnAnswer.setVisibility(View.GONE);
			childViewHolder.childBtnSign.setVisibility(View.GONE);
			childViewHolder.childTvSign.setVisibility(View.VISIBLE);
			String researchStatusMap=researchStatusMaps.get(getChild(groupPosition,childPosition).getResearchstatus());
			childViewHolder.childTvSign.setText(researchStatusMap);
			if (getChild(groupPosition,childPosition).getResearchstatus().equals("7")) {
				childViewHolder.childTvTime.setVisibility(View.VISIBLE);
				childViewHolder.childTvTime.setText(getChild(groupPosition,childPosition).getNextvisittime());
			}else{
				childViewHolder.childTvTime.setVisibility(View.GONE);
			}
		} else {
			childViewHolder.childBtnAnswer.setVisibility(View.VISIBLE);
			childViewHolder.childBtnSign.setVisibility(View.VISIBLE);
			childViewHolder.childTvSign.setVisibility(View.GONE);
			childViewHolder.childTvTime.setVisibility(View.GONE);
		}

		String land = getChild(groupPosition,childPosition).getLand().equals("") ? "" : getChild(groupPosition,childPosition).getLand() + "-";
		// Child rows need the survey title to equal this literal exactly, while group rows accept
		// a title that merely contains it; the label formats are the same as for groups.
		if (surveyInfo.getTitle().equals("碧桂园")) {
			childViewHolder.childTvRoomNum.setText(land +
					getChild(groupPosition,childPosition).getFloornumber() + "-" +
					getChild(groupPosition,childPosition).getUnit() + "-" +
					getChild(groupPosition,childPosition).getRoomnumber() + "("+
					getChild(groupPosition,childPosition).getOwnertype() + ","+
					getChild(groupPosition,childPosition).getName()+")");
		} else {
			String ownerType = getChild(groupPosition,childPosition).getOwnertype().equals("") ? "" : "(" + getChild(groupPosition,childPosition).getOwnertype() + ")";
			childViewHolder.childTvRoomNum.setText(land + getChild(groupPosition,childPosition).getFloornumber() + "-" +
					getChild(groupPosition,childPosition).getUnit() + "-" +
					getChild(groupPosition,childPosition).getRoomnumber() + ownerType);
		}
		// Same tip rule as groups: tagvalue "1", a status other than "0", and submmittag "0".
		childViewHolder.childIvTip.setVisibility(getChild(groupPosition,childPosition).getTagvalue().equals("1")&&
				!getChild(groupPosition,childPosition).getResearchstatus().equals("0")&&
				getChild(groupPosition,childPosition).getSubmmittag().equals("0")? View.VISIBLE : View.GONE);

		return convertView;
	}

	/**
	 * Gives the Answer button the answer-again background when the sample already has an answered
	 * survey, and the plain answer background otherwise.
	 */
	private void showBtnAnswerBack(ExtractedSampleData ExtractedSampleData, Button button) {
		if (ExtractedSampleData.getAnsweredSurvey() != null) {
			button.setBackgroundResource(R.drawable.btn_answer_again_selecter);
		} else {
			button.setBackgroundResource(R.drawable.btn_answer_selecter);
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setShowDialogListener(ShowDialogListener showDialogListener) {
		this.showDialogListener = showDialogListener;
	}

	public void setGotoSurveyActivityListener(
			GotoSurveyActivityListener gotoSurveyActivityListener) {
		this.gotoSurveyActivityListener = gotoSurveyActivityListener;
	}

	/**
	 * Caches the group row's child views; the fields are filled once when the row is inflated.
	 */
	class GroupViewHolder {
		RelativeLayout grouptReLayout;
		Button groupBtnSign;
		Button groupBtnAnswer;
		TextView groupTvRoomNum;
		TextView groupTvSign;
		TextView groupTvTime;
		ImageView groupIvTip;
	}

	/**
	 * Caches the child row's views in the same way for child rows.
	 */
	class ChildViewHolder {
		RelativeLayout childReLayout;
		Button childBtnSign;
		Button childBtnAnswer;
		TextView childTvRoomNum;
		TextView childTvSign;
		TextView childTvTime;
		ImageView childIvTip;
	}
}
