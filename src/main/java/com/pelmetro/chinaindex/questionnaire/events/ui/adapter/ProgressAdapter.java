/*
 * Feeds a list view with one row per ProgressData2 entry, showing a title built from selected
 * fields, the total, completed and remaining counts in red, and a progress bar. The ProgressData3
 * list decides which fields form the title: reflect turns each entry's index string into a getter
 * name and calls it on the row's ProgressData2, keeping the ProgressData3 order. Tapping a row's
 * check area rebuilds the same map and starts SampleProgressCheckActivity with the conditions, a
 * dash-joined title and the survey info. A count of "-1" is shown as "--".
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.entity.ProgressData2;
import com.pelmetro.chinaindex.questionnaire.events.entity.ProgressData3;
import com.pelmetro.chinaindex.questionnaire.events.entity.ProgressDatas;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.SampleProgressCheckActivity;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProgressAdapter extends BaseAdapter {
    /**
     * Holds both lists; row positions index the ProgressData2 list, while the ProgressData3 list
     * is shared by every row.
     */
    ProgressDatas progressDatas;
    private final Activity activity;
    private final SurveyInfo mSurveyInfo;

    public ProgressAdapter(Activity activity, SurveyInfo surveyInfa, ProgressDatas progressDatas) {
        this.activity = activity;
        this.progressDatas = progressDatas;
        this.mSurveyInfo = surveyInfa;
    }

    @Override
    public int getCount() {
        return progressDatas.getProgressDatas().getProgressData2().size();
    }

    @Override
    public Object getItem(int position) {
        return progressDatas.getProgressDatas().getProgressData2().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Standard view-holder reuse: the child views are looked up once per inflated row and
        // cached in the tag.
        if (convertView == null) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_data_item, parent, false);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            holder.tvTotalCount = (TextView) view.findViewById(R.id.tvTotalCount);
            holder.tvExecuteCount = (TextView) view.findViewById(R.id.tvExecuteCount);
            holder.tvRemainCount = (TextView) view.findViewById(R.id.tvRemainCount);
            holder.progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
            holder.check = (RelativeLayout) view.findViewById(R.id.check);
            view.setTag(holder);
            convertView = view;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final List<ProgressData3> progressData3s = progressDatas.getProgressDatas().getProgressData3();
        final ProgressData2 progressData2 = progressDatas.getProgressDatas().getProgressData2().get(position);
        // The map is rebuilt on every bind, so each scroll onto a row repeats the reflective
        // calls.
        Map<String, String> stringMap = reflect(progressData3s, progressData2);
        StringBuffer sb = new StringBuffer();
        // The map is a LinkedHashMap, so values come out in ProgressData3 order, space-separated
        // with a trailing space; values "A" and "B" give "A B ".
        Iterator<String> it = stringMap.keySet().iterator();
        while (it.hasNext()) {
            sb.append(stringMap.get(it.next()) + " ");
        }
        String total = progressDatas.getProgressDatas().getProgressData2().get(position).getTotalCount();
        String execute = progressDatas.getProgressDatas().getProgressData2().get(position).getCompleteCount();
        String remain = progressDatas.getProgressDatas().getProgressData2().get(position).getUnfinishCount();
        progressDatas.getProgressDatas().getProgressData3();
        holder.tvTitle.setText(sb.toString());
        // "-1" marks an unknown count and is turned into "--" before display and before the
        // progress-bar check below.
        if (total.equals("-1")) {
            total = "--";
        }
        if (execute.equals("-1")) {
            execute = "--";
        }
        if (remain.equals("-1")) {
            remain = "--";
        }
        setTextColor("总体样本量：", total, holder.tvTotalCount);
        setTextColor("执行量：", execute, holder.tvExecuteCount);
        setTextColor("剩余：", remain, holder.tvRemainCount);
        String finalTotal = total;
        String finalExecute = execute;
        // The bar shows the counts only when both are real numbers, and is empty otherwise.
        // Integer.valueOf throws NumberFormatException on anything that is not an integer string.
        if (!finalTotal.equals("--") && !finalExecute.equals("--")) {
            holder.progressbar.setMax(Integer.valueOf(finalTotal));
            holder.progressbar.setProgress(Integer.valueOf(finalExecute));
        } else {
            holder.progressbar.setProgress(0);
        }
        // The listener is set on every bind and captures this row's data, so a recycled view never
        // opens the previous row's conditions.
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SampleProgressCheckActivity.class);
                Map<String, String> stringMap = reflect(progressData3s, progressData2);
                StringBuffer sb = new StringBuffer();
                StringBuffer sTitle = new StringBuffer();
                Iterator<String> it = stringMap.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    // With keys "_a" and "_b" holding "A" and "B", this builds "_a|A,_b|B," and
                    // "A-B-"; the trailing separators are then removed, which needs at least one
                    // entry in the map.
                    sb.append(key + "|" + stringMap.get(key) + ",");
                    sTitle.append(stringMap.get(key) + "-");
                }
                sb.deleteCharAt(sb.length() - 1);
                sTitle.deleteCharAt(sTitle.length() - 1);
                intent.putExtra("sConditions", sb.toString());
                intent.putExtra("title", sTitle.toString());
                final Bundle extra = new Bundle();
                extra.putSerializable("surveyInfo", mSurveyInfo);
                intent.putExtras(extra);
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        public TextView tvTitle;
        public TextView tvTotalCount;
        public TextView tvExecuteCount;
        public TextView tvRemainCount;
        public ProgressBar progressbar;
        public RelativeLayout check;
    }

    /**
     * For each ProgressData3, drops the index's first character and capitalises the second to form
     * a getter name, so "_city" becomes "getCity", then stores the getter's String result under
     * the original index. Any failure, such as a missing getter, a non-String result or an index
     * shorter than two characters, is swallowed and that entry is left out. A repeated index
     * overwrites its value but keeps its first position.
     */
    public Map<String, String> reflect(List<ProgressData3> progressData3, ProgressData2 progressBean) {
        Map<String, String> map = new LinkedHashMap<>();
        for (ProgressData3 item : progressData3) {
            String item3 = item.getIndex();
            try {
                Class<?> cls = Class.forName("com.pelmetro.chinaindex.questionnaire.events.entity.ProgressData2");
                // 获取 item3 对应的get 方法， 即 getXXX 方法
                String methodName = "get" + item3.substring(1, 2).toUpperCase() + item3.substring(2);
                Method method = cls.getMethod(methodName);
                String methodvalue = (String) method.invoke(progressBean);
                map.put(item3, methodvalue);
            } catch (Exception e) {
            }
        }
        return map;
    }

    /**
     * Puts the plain title before the value wrapped in a red font tag and renders the result
     * through Html.fromHtml, so only the value is coloured.
     */
    public void setTextColor(String title, String info, TextView tv) {
        String htm = "<font color=\"#ff3333\">" + info + "</font>";
        String htmlTotal = title + htm;
        tv.setText(Html.fromHtml(htmlTotal));
    }
}
