/*
 * Feeds a horizontal strip whose first cell is an add-picture tile, followed by one cell per image
 * stored for the current question's answers. setDataChanged runs from the constructor and can be
 * called again. It reads the sample distribution's answered survey from the database and rebuilds
 * parallel lists of image paths and file names. getView shifts each later position back by one to
 * index those lists.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.events.entity.Answer;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredSurvey;
import com.pelmetro.chinaindex.questionnaire.events.entity.Question;
import com.pelmetro.chinaindex.questionnaire.events.entity.SampleDataDistribution;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HorizontalListViewAdapter extends BaseAdapter{

	private static final String TAG = "HorizontalListViewAdapter";

	private ArrayList<String> paths = new ArrayList<>();
	private ArrayList<String> names = new ArrayList<>();
    private final SampleDataDistribution sampleDataDistribution;
	private LayoutInflater mInflater;
	private Context mContext;
    private final Question mCQuestion;

    //传入当前问题和样本分配，并从数据库加载已存图片
    public HorizontalListViewAdapter(Context context, Question question, SampleDataDistribution sampleDataDistribution){
        this.mContext = context;
        mCQuestion = question;
		this.sampleDataDistribution = sampleDataDistribution;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setDataChanged();

    }

	@Override
	public int getCount() {
		// One extra cell for the add tile at position 0, so two stored images give a count of 3.
		return paths.size()+1;
	}

	@Override
	public String getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if(convertView == null)
		{
			holder = new HorizontalListViewAdapter.ViewHolder();
			convertView = mInflater.inflate(R.layout.horizontal_list_item, null);
			holder.mImage=(ImageView)convertView.findViewById(R.id.img_list_item);
			holder.mTitle = (TextView) convertView.findViewById(R.id.text_list_item);
		
			convertView.setTag(holder);
		
		}
		else
		{
			holder = (HorizontalListViewAdapter.ViewHolder)convertView.getTag();
		}
		if(position == 0){
            holder.mImage.setImageResource(R.mipmap.add_pic);
            holder.mTitle.setText("添加图片");

		}else {
            // Position 3 reads paths[2]; a path whose file no longer exists still shows its name,
            // but with the add icon.
            if (new File(paths.get(position-1)).exists()) {
                holder.mTitle.setText(names.get(position-1));
                Glide.with(mContext).load(paths.get(position-1)).into(holder.mImage);
            } else {
                holder.mTitle.setText(names.get(position-1));
                holder.mImage.setImageResource(R.mipmap.add_pic);
            }
        }

		return convertView;
	}

	private static class ViewHolder{
		private ImageView mImage;
		private TextView mTitle;	
	}

    //数据变化从db里取
	public void setDataChanged() {
        AnsweredSurvey answeredSurvey = SimpleAppLike.getDButil().getAnsweredSurveysBySDD(sampleDataDistribution);
		// With no answered survey the lists are left as they were and nothing is refreshed.
		if(answeredSurvey == null)
		{
			return;
		}
		List<Answer> answers = SimpleAppLike.getDButil()
                .getAnswersFromDB(SimpleAppLike.getDButil()
                .getAnsweredQuestion(mCQuestion.getQuestionid(), answeredSurvey));
		// Both lists are cleared before reloading; if the answer list is null they stay empty and
		// no refresh follows.
		paths.clear();
		names.clear();
		if(answers==null)
			return;
		for(Answer a : answers){
			// imgSrc is taken over imgPath; an answer with neither adds no cell.
			if(a.getImgSrc()!=null)
				paths.add(a.getImgSrc());
			else if(a.getImgPath()!=null)
				paths.add(a.getImgPath());
		}
		for (String path : paths){
            // Text after the last slash, e.g. "dir/p.jpg" gives "p.jpg"; a path without a slash is
            // used whole since lastIndexOf gives -1. Built from paths, so names stay index-aligned
            // with it.
            String name = path.substring(path.lastIndexOf("/") + 1);
            names.add(name);
        }
		notifyDataSetChanged();	
	}

	/**
	 * Returns the adapter's own list, which setDataChanged rebuilds in place.
	 */
	public List<String> getNames(){
		return names;
	}
}
