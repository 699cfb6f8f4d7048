/*
 * Lists chart rows below a fixed header. Position 0 is always the header, and position n from 1
 * onward shows chart entry n minus one. One row layout holds both the header part and the data
 * part, and getView switches which part is visible, so a recycled view can serve either role.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.entity.ChartsDatas;

import java.text.DecimalFormat;

public class ChartDataAdapter extends BaseAdapter {
	private ChartsDatas chartsDatas;
	private final Activity activity;

	public ChartDataAdapter(Activity activity, ChartsDatas chartsDatas) {
		this.chartsDatas = chartsDatas;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		int count = chartsDatas.getChartsDatas().size();
		// Both branches return count plus one. For example, 3 entries give 4 rows, and no entries
		// leave only the header.
		if(count==0){
			return 1;
		}
		return count+1;
	}

	@Override
	public Object getItem(int position) {
		// The header position has no data item.
		return position == 0 ? null : chartsDatas.getChartsDatas().get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.chart_data_item, parent, false);
			vh = new ViewHolder();
			// 得到各个控件的对象
			vh.tvQuestion = (TextView) convertView
					.findViewById(R.id.tvQuestion);
			vh.rlLayoutHeader = (RelativeLayout)convertView.findViewById(R.id.rlLayoutHeader);
			vh.rlLayout = (RelativeLayout)convertView.findViewById(R.id.rlLayout);
			vh.tvFloorName = (TextView) convertView.findViewById(R.id.tvFloorName);
			vh.tvSampleCount = (TextView) convertView.findViewById(R.id.tvSampleCount);
			vh.tvAverage = (TextView) convertView.findViewById(R.id.tvAverage);
			convertView.setTag(vh); // 设置ViewHolder对象到Tag
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		if(position == 0){
			vh.rlLayoutHeader.setVisibility(View.VISIBLE);
			vh.rlLayout.setVisibility(View.GONE);
		}else{
			vh.rlLayoutHeader.setVisibility(View.GONE);
			vh.rlLayout.setVisibility(View.VISIBLE);
			vh.tvFloorName.setText(chartsDatas.getChartsDatas().get(position-1).getGroupName());
			vh.tvSampleCount.setText(chartsDatas.getChartsDatas().get(position-1).getCount());
			// A missing average shows as 0.00. Values are formatted to two decimal places, so
			// "3.456" becomes "3.46". A non-numeric string makes Double.valueOf throw
			// NumberFormatException.
			String avg=chartsDatas.getChartsDatas().get(position-1).getAvg();
			if(avg==null){
				avg="0";
			}
			DecimalFormat df=new DecimalFormat("0.00");  
			//格式化小数  
			String s=df.format(Double.valueOf(avg));
			//返回的是String类型的  
			vh.tvAverage.setText(s);
		}
		return convertView;
	}

	/**
	 * Child views of one row, cached in the row's tag.
	 */
	static class ViewHolder {
		public TextView tvQuestion;
		public RelativeLayout rlLayoutHeader;
		public RelativeLayout rlLayout;
		public TextView tvFloorName;
		public TextView tvSampleCount;
		public TextView tvAverage;
	}
}
