/*
 * Shows each question as one text row reading its number, a dot and its title. The caller's list
 * is kept itself, so later changes to it appear once the list view refreshes.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.entity.Question;

import java.util.List;

public class GradeQuestionAdapter extends BaseAdapter{

	private Context context;
	private final List<Question> questions;

    public GradeQuestionAdapter(Context context, List<Question> questions){
		this.context = context;
		this.questions = questions;
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Datalist dl;
		// Inflates a row only when none is recycled, storing its text view in the tag for reuse.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(
					R.layout.grade_question_item, null);
			dl = new Datalist();
			dl.mNameTextView = (TextView) convertView.findViewById(R.id.name);

			convertView.setTag(dl);
		}else{
			dl =(Datalist) convertView.getTag();
		}
		// Number 3 with title "Age" reads "3.Age".
		dl.mNameTextView.setText(questions.get(position).getNum() + "." +questions.get(position).getTitle());

		return convertView;
	}
	private class Datalist{
		public TextView mNameTextView;
	}
}
