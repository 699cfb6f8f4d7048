/*
 * Shows one surveyed sample's answers as an expandable list. Each group is a question and each
 * child is an answered detail, found in a map keyed by question whose inner map ties each answer
 * detail to its nested sub-answers. setData swaps in both collections and then builds image path
 * lists for plain picture questions and mystery-mark picture questions, which getChildrenCount and
 * getChildView read later. Picture-type groups collapse to one child that holds a horizontal strip
 * of photos, while other groups get one child per answer detail. Each group opens itself whenever
 * its header is drawn.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.entity.Question;
import com.pelmetro.chinaindex.questionnaire.events.entity.SampleDataDistribution;
import com.pelmetro.chinaindex.questionnaire.events.entity.SampleDetail;
import com.pelmetro.chinaindex.questionnaire.events.ui.view.HorizontalListView;
import com.pelmetro.chinaindex.questionnaire.utils.QuestionType;
import com.pelmetro.chinaindex.questionnaire.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AndsweredSampleAdapter extends BaseExpandableListAdapter {
	private List<Question> sampleQuestions = new ArrayList<Question>();//这次调查所对应问卷的全部问题
	/**
	 * Both map levels keep insertion order, and that order matters: getChild turns the inner key
	 * set into a list, so child positions follow the order in which answers were put in.
	 */
	private LinkedHashMap<Question, LinkedHashMap<SampleDetail, List<SampleDetail>>> answeredSampleMap = new LinkedHashMap<Question, LinkedHashMap<SampleDetail, List<SampleDetail>>>();//被调查者对应的问题和下级问题
	/**
	 * Filled by getPictureQuestionPaths. A question gets an entry only if it has at least one
	 * answer detail, and getChildrenCount reads a missing entry as zero children.
	 */
	private LinkedHashMap<Question, ArrayList<String>> pictureQuestionMap=new LinkedHashMap<Question, ArrayList<String>>();
	/**
	 * Filled by getMesteryQuestionPaths. Unlike the plain picture map, null and empty image
	 * sources are dropped, so a question is present only when it has at least one real path.
	 */
	private LinkedHashMap<Question, ArrayList<String>> mysteryPictureQuestionMap=new LinkedHashMap<Question, ArrayList<String>>();
	
	private SampleDataDistribution sampleData;
	private Context context;
	/**
	 * Kept so that getGroupView can open each group as it is drawn.
	 */
	private ExpandableListView andsweredSampleExListView;
	private static final String STR_NUM = "Q";
	/**
	 * Used by getMatrixTitle to put a blank line between a matrix row title and its answer text.
	 */
	private static final String STR_NEW_LINE = "\r\n\r\n";
	private static final String STR_FEN = "分";
	/**
	 * Separator inside option lines for question types 6 and 7 in getChildView.
	 */
	private static final String STR_TAB = "\r\t";
	private static final String TAG="AndsweredSampleAdapter";

	public AndsweredSampleAdapter(Context context,
			ExpandableListView andsweredSampleExListView,
			SampleDataDistribution sampleData) {
		this.sampleData = sampleData;
		this.context = context;
		this.andsweredSampleExListView = andsweredSampleExListView;
	}

	/**
	 * If either argument is null, both collections are replaced by empty ones, which gives zero
	 * groups. Otherwise the caller's objects are kept by reference, not copied, and the picture
	 * maps are cleared and rebuilt before the list is notified.
	 */
	public void setData(List<Question> sampleQuestions,
			LinkedHashMap<Question, LinkedHashMap<SampleDetail, List<SampleDetail>>> answeredSampleMap) {
		if (sampleQuestions == null || answeredSampleMap == null) {
			this.sampleQuestions = new ArrayList<Question>();
			this.answeredSampleMap = new LinkedHashMap<Question, LinkedHashMap<SampleDetail, List<SampleDetail>>>();
		} else {
			this.sampleQuestions = sampleQuestions;
			this.answeredSampleMap = answeredSampleMap;
			// The path builders only put entries, so these maps are cleared first; otherwise
			// questions from earlier data would keep their photos.
			mysteryPictureQuestionMap.clear();
			pictureQuestionMap.clear();
			//得到图片路径
			getPictureQuestionPaths();
			getMesteryQuestionPaths();
		}
		notifyDataSetChanged();
	}
	
	/**
	 * For each mystery-mark picture question, collects the non-empty image sources of its answer
	 * details in answer order. For example, sources "a.jpg", "" and null give ["a.jpg"]. The
	 * method reads answeredSampleMap directly, so every such question must have an entry there.
	 */
	private void getMesteryQuestionPaths(){
		if (sampleQuestions.size()>0) {
			for(Question question:sampleQuestions){
				//神秘顾客上传图片
				if(QuestionType.isMysteryMarkPicture(question)){
					LinkedHashMap<SampleDetail, List<SampleDetail>> lm=answeredSampleMap.get(question);
					ArrayList<String> pics=new ArrayList<String>();
					for(SampleDetail d:lm.keySet()){
						if(d.getImgSrc()!=null && !d.getImgSrc().equals("")){
							pics.add(d.getImgSrc());
						}
					}
					if(pics.size()!=0){
						mysteryPictureQuestionMap.put(question, pics);
					}
				}
			}
		}
	}
	
	/**
	 * Does the same walk for plain picture questions, but keeps every answer detail's image
	 * source, including null or empty ones. A question with two answer details therefore gets a
	 * two-element list even when one source is empty.
	 */
	private void getPictureQuestionPaths() {
		if (sampleQuestions.size()>0) {
			for(Question question:sampleQuestions){
				//普通图片
				if(QuestionType.isPicture(question)){
					LinkedHashMap<SampleDetail, List<SampleDetail>> lm=answeredSampleMap.get(question);
					ArrayList<String> pics=new ArrayList<String>();
					for(SampleDetail d:lm.keySet()){
						pics.add(d.getImgSrc());
					}
					if(pics.size()!=0){
						pictureQuestionMap.put(question, pics);
					}
				}
			}
		}
	}

	// 获取组的个数
	public int getGroupCount() {
		return sampleQuestions.size();
	}

	// 获取每一个分组中的项的数量
	public int getChildrenCount(int groupPosition) {
		// A plain picture question shows all its photos in one child row, so it reports 1 when a
		// path list was built and 0 otherwise. A mystery-mark picture question reports 1 if any
		// answer detail exists, even one without an image, because that row can still show text.
		// Every other question gets one child per answer detail.
		if(QuestionType.isPicture(sampleQuestions.get(groupPosition))){
			if(pictureQuestionMap.get(sampleQuestions.get(groupPosition))!=null){
				return 1;
			}else{
				return 0;
			}
		}else if(QuestionType.isMysteryMarkPicture(sampleQuestions.get(groupPosition))){
			if(answeredSampleMap.get(sampleQuestions.get(groupPosition)).size()!=0){
				return 1;
			}else{
				return 0;
			}
		}
		else{
			return answeredSampleMap.get(sampleQuestions.get(groupPosition))
					.size();
		}
	}

	// 获取指定的组Item的id
	public long getGroupId(int groupPosition) {
		// Ids are constant and hasStableIds returns false, so the list view does not depend on
		// them.
		return 0;
	}

	// 获取指定子Item的id
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	// id是否稳定
	public boolean hasStableIds() {
		return false;
	}

	// 获取索引为groupPosition的分组Item
	public Question getGroup(int groupPosition) {
		return sampleQuestions.get(groupPosition);
	}

	// 获取索引为childPosition的子Item
	public LinkedHashMap<SampleDetail, List<SampleDetail>> getChild(
			int groupPosition, int childPosition) {
		// Rebuilds the ordered key list on every call and picks the entry at childPosition. The
		// result is a one-entry map of that answer detail and its nested details. For example,
		// childPosition 1 over keys A, B, C returns {B: nested(B)}.
		LinkedHashMap<SampleDetail, List<SampleDetail>> linkedHashMap = answeredSampleMap
				.get(sampleQuestions.get(groupPosition));
		List<SampleDetail> sampleDetails = new ArrayList<SampleDetail>();
		for (SampleDetail sampleDetail : linkedHashMap.keySet()) {
			sampleDetails.add(sampleDetail);
		}
		SampleDetail sampleDetail = sampleDetails.get(childPosition);
		List<SampleDetail> detailOptions = linkedHashMap.get(sampleDetail);
		LinkedHashMap<SampleDetail, List<SampleDetail>> result = new LinkedHashMap<SampleDetail, List<SampleDetail>>();
		result.put(sampleDetail, detailOptions);
		return result;
	}

	// 子Item是否能够被选定，返回true表示可以点击，返回false表示不能点击
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	// 获取分组的视图
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		// Views are inflated only when there is no recycled row. The holder stored in the tag
		// saves the view lookups when the row is reused.
		if (null == convertView) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.answered_sample_group_item, parent, false);
			holder = new GroupViewHolder();
			holder.tvQuestion = (TextView) convertView
					.findViewById(R.id.tvQuestion);
			holder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
			holder.view1 = convertView.findViewById(R.id.view1);
			holder.view2 = convertView.findViewById(R.id.view2);
			holder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// Both separator views are hidden above the first question only. The group is then opened
		// each time its header is drawn.
		holder.view1.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
		holder.view2.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
		
		//控制组是否展开
		andsweredSampleExListView.expandGroup(groupPosition);

		// The header is Q, then the question number, the title and the type name in parentheses.
		// For example, number 3, title Age and type name Single give "Q3Age(Single)".
		holder.tvQuestion
				.setText(
						STR_NUM+sampleQuestions.get(groupPosition).getNum()+ 
						sampleQuestions.get(groupPosition).getTitle()
						+"("+sampleQuestions.get(groupPosition).getSquestiontype()+")");
		//控制描述题目描述的显示
		if(!sampleQuestions.get(groupPosition).getDescribe().equals("")){
			holder.tvDescription.setVisibility(View.VISIBLE);
			holder.tvDescription.setText(StringUtils.html(sampleQuestions.get(groupPosition).getDescribe()));			
		}else{
			holder.tvDescription.setVisibility(View.GONE);
		}
		Log.i(TAG, sampleQuestions.get(groupPosition).getNum());
		return convertView;
	}

	// 获取子项的视图
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.answered_sample_child_item, parent, false);
			holder = new ChildViewHolder();
			holder.reLayout = (RelativeLayout)convertView.findViewById(R.id.reLayout);
			holder.tvOption = (TextView) convertView
					.findViewById(R.id.tvOption);
			holder.tvNestOption = (TextView) convertView
					.findViewById(R.id.tvNestOption);
			holder.hListview = (HorizontalListView) convertView
					.findViewById(R.id.horizon_listview);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// getChild returns a one-entry map, so this loop only pulls out its single key and that
		// key's nested list.
		LinkedHashMap<SampleDetail, List<SampleDetail>> linkedHashMap = getChild(
				groupPosition, childPosition);
		SampleDetail sampleDetail = null;
		List<SampleDetail> sampleDetailOptions = null;
		for (SampleDetail sd : linkedHashMap.keySet()) {
			sampleDetail = sd;
			sampleDetailOptions = linkedHashMap.get(sd);
		}
		StringBuilder sb = new StringBuilder();
		String tvOption="";
		// The numeric type string is parsed, so a non-numeric value throws NumberFormatException.
		// Each case sets whether the text row or the photo strip is visible, because a recycled
		// row keeps whatever visibility it had before.
		switch (Integer.valueOf(sampleQuestions.get(groupPosition)
				.getIquestiontype())) {
		case 3:
			//填空
			holder.reLayout.setVisibility(View.VISIBLE);
			holder.hListview.setVisibility(View.GONE);
			tvOption=sampleDetail==null?"":sampleDetail.getText();
			break;
		case 5:
			holder.reLayout.setVisibility(View.VISIBLE);
			holder.hListview.setVisibility(View.GONE);
			tvOption = sampleDetail==null?"":sampleDetail.getAnswersNote();
			break;
		case 6:
			//6-填空题（多项）
			holder.reLayout.setVisibility(View.VISIBLE);
			holder.hListview.setVisibility(View.GONE);
			// Shows the detail's sort value between two literal characters, then STR_TAB, then the
			// detail's text.
			tvOption="第"+(sampleDetail==null?"":sampleDetail.getSort())+"位"
					+STR_TAB
					+(sampleDetail==null?"":sampleDetail.getText());
			break;
		case 7:
			//神秘顾客上传照片
			ArrayList<String> paths=mysteryPictureQuestionMap.get(sampleQuestions.get(groupPosition));
			boolean ifTextVisible=false;
			for(SampleDetail s:answeredSampleMap.get(sampleQuestions.get(groupPosition)).keySet()){
				if(s.getText()!=null){
					tvOption=sampleDetail==null?"":s.getText()+STR_TAB;
					ifTextVisible=true;
				}
			}
			if(paths!=null){
				// A new PhotoViewAdapter is set on every bind, so a recycled row does not keep
				// photos from an earlier question.
				PhotoViewAdapter adapter=new PhotoViewAdapter(context, paths);
				holder.hListview.setVisibility(View.VISIBLE);
				holder.hListview.setAdapter(adapter);
				holder.reLayout.setVisibility(ifTextVisible?View.VISIBLE:View.GONE);
			}else{
				holder.hListview.setVisibility(View.GONE);
				holder.reLayout.setVisibility(ifTextVisible?View.VISIBLE:View.GONE);
			}
			break;
		case 8:
			//原始图片
			ArrayList<String> picpaths=pictureQuestionMap.get(sampleQuestions.get(groupPosition));
			if(picpaths!=null){
				holder.reLayout.setVisibility(View.GONE);
				holder.hListview.setVisibility(View.VISIBLE);
				PhotoViewAdapter adapter=new PhotoViewAdapter(context, picpaths);
				holder.hListview.setAdapter(adapter);
			}
			break;
		case 50:
			//矩阵描述
			//标题
			holder.reLayout.setVisibility(View.VISIBLE);
			holder.hListview.setVisibility(View.GONE);
			// The answer is prefixed with the matrix index at the same position as the child, so
			// matrixindexes needs at least as many entries as the question has answers.
			tvOption=getMatrixTitle(groupPosition, childPosition)+(sampleDetail==null?"":sampleDetail.getText());
			break;
		case 51:
			//标题
			holder.reLayout.setVisibility(View.VISIBLE);
			holder.hListview.setVisibility(View.GONE);
			tvOption=getMatrixTitle(groupPosition, childPosition)+(sampleDetail==null?"":sampleDetail.getText());
			break;
		default:
			holder.reLayout.setVisibility(View.VISIBLE);
			holder.hListview.setVisibility(View.GONE);
			tvOption=sampleDetail!=null?sampleDetail.getText():"";
			break;
		}
		
		holder.tvOption.setText(tvOption);

		
		// 控制嵌套选项的显示
		if (sampleDetailOptions == null || sampleDetailOptions.size() == 0) {
			// Nested details are joined inside parentheses. Each non-empty note and each non-empty
			// text is followed by a comma, and the last comma is removed. For example, notes ""
			// and "n" with texts "a" and "" give "(a,n)". If all notes and texts are empty, the
			// result is "()". getAnswersNote and getText must not be null here.
			holder.tvNestOption.setVisibility(View.GONE);
		} else {
			holder.tvNestOption.setVisibility(View.VISIBLE);
			sb.append("(");
			for (SampleDetail sd : sampleDetailOptions) {
				if (!sd.getAnswersNote().equals("")) {
					sb.append(sd.getAnswersNote());
					sb.append(",");
				}
				if (!sd.getText().equals("")) {
					sb.append(sd.getText());
					sb.append(",");
				}
				
			}
			if (sb.charAt(sb.length() - 1) == ',') {
				sb.deleteCharAt(sb.length() - 1);
			}
			sb.append(")");
			holder.tvNestOption.setText(sb.toString());
		}

		return convertView;
	}

	/**
	 * Views of a group row, cached in the row's tag.
	 */
	private class GroupViewHolder {
		TextView tvQuestion;
		TextView tvDescription;
		View view1;
		View view2;
	}

	/**
	 * Views of a child row, cached in the row's tag.
	 */
	private class ChildViewHolder {
		TextView tvOption;
		TextView tvNestOption;
		HorizontalListView hListview;
		RelativeLayout reLayout;
	}

	/**
	 * Builds Q, the matrix index's qnum and title, then a blank line. For example, qnum 2 and
	 * title Taste give "Q2Taste" followed by STR_NEW_LINE.
	 */
	private String getMatrixTitle(int groupPosition, int childPosition) {
		return STR_NUM
				+ sampleQuestions.get(groupPosition).getMatrixindexes()
						.get(childPosition).getQnum()
				+ sampleQuestions.get(groupPosition).getMatrixindexes()
						.get(childPosition).getTitle()+STR_NEW_LINE;
	}
}
