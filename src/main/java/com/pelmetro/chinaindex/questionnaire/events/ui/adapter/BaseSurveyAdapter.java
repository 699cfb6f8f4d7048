/*
 * Groups answered surveys by survey id for an expandable list. setData copies the given list, then
 * orderData records each distinct id and its title in first-seen order and builds one child list
 * per id. Groups are found by position through surveyIds, so surveyIds and surveyMap must stay in
 * step; setData rebuilds both together. Selection state lives on the AnsweredSurvey objects, and
 * subclasses supply the row views.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredSurvey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseSurveyAdapter extends BaseExpandableListAdapter {
	protected Context mContext;
	protected List<AnsweredSurvey> mDataList=new ArrayList<AnsweredSurvey>();
	/**
	 * Declared as HashMap but created as LinkedHashMap, so iteration follows id order.
	 * getSurveyMaps returns this same object.
	 */
	protected HashMap<String, List<AnsweredSurvey>> surveyMap=new LinkedHashMap<String, List<AnsweredSurvey>>();
	protected ArrayList<String> surveyIds;
	/**
	 * Parallel to surveyIds: titles.get(i) is the title of the first survey seen with
	 * surveyIds.get(i).
	 */
	protected ArrayList<String> titles;
	
	public BaseSurveyAdapter(Context context) {
		mContext = context;
	}

	/**
	 * dataList must not be null. Its entries are copied into the adapter's own list, but the
	 * survey objects themselves are shared, so selection changes made here also show in the
	 * caller's objects.
	 */
	public void setData(List<AnsweredSurvey> dataList) {
		mDataList.clear();
		surveyMap.clear();
		mDataList.addAll(dataList);
		orderData();
		notifyDataSetChanged();
	}

	//排序并分配数据
	private void orderData() {
		// 得到调查id
		surveyIds = new ArrayList<String>();
		titles = new ArrayList<String>();
		// For example, surveys with ids A, B, A give surveyIds [A, B], with titles taken from the
		// first and second surveys.
		for (int i = 0; i < mDataList.size(); i++) {
			String surveyid = mDataList.get(i).getSurveyid();
			if (!surveyIds.contains(surveyid)) {
				surveyIds.add(surveyid);
				titles.add(mDataList.get(i).getSurveyInfo().getTitle());
			}
		}
		// 按id顺序分类，并添加到集合中
		for (int i = 0; i < surveyIds.size(); i++) {
			List<AnsweredSurvey> list = new ArrayList<AnsweredSurvey>();
			for (int j = 0; j < mDataList.size(); j++) {
				String surveyid = mDataList.get(j).getSurveyid();
				if (surveyIds.get(i).equals(surveyid)) {
					list.add(mDataList.get(j));
				}
			}
			surveyMap.put(surveyIds.get(i), list);
		}
		Log.i("", "");
	}
	
	
	abstract View getItemGroupView(int groupPosition,
			boolean isExpanded, View convertView, ViewGroup parent);
	abstract View getItemChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent);
	
	/**
	 * A group counts as selected only if every survey in it is selected. An empty or missing group
	 * counts as selected.
	 */
	public boolean isGroupSelected(int groupPosition){
		List<AnsweredSurvey> list=getGroup(groupPosition);
		if(list!=null){
			for(AnsweredSurvey s:list){
				if(s.getSelected()==false){
				return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Sets the same flag on every survey, and so on every group, then redraws.
	 */
	public void selectedAll(boolean isSelected) {
		//遍历全部.设为相同状态
		for(AnsweredSurvey s:mDataList){
			s.setSelected(isSelected);
		}
		notifyDataSetChanged();
	}
	
	public Map<String, List<AnsweredSurvey>> getSurveyMaps(){
		return surveyMap;
	}
	
	public List<AnsweredSurvey> getSurveys(){
		return mDataList;
	}

	@Override
	public int getGroupCount() {
		return surveyMap.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<AnsweredSurvey> surveyGroup = getGroup(groupPosition);
		return surveyGroup == null ? 0 : surveyGroup.size();
	}

	@Override
	public List<AnsweredSurvey> getGroup(int groupPosition) {
		// Returns null before any data has been grouped; getChildrenCount turns that into zero
		// children.
		return surveyMap.size()==0?null:surveyMap.get(surveyIds.get(groupPosition));
	}

	@Override
	public AnsweredSurvey getChild(int groupPosition, int childPosition) {
		// A child position of -1 returns null instead of an index error.
		if (childPosition == -1) {
			return null;
		}
		return surveyMap.get(surveyIds.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		return getItemGroupView(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		return getItemChildView(groupPosition, childPosition, isLastChild, convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
}
