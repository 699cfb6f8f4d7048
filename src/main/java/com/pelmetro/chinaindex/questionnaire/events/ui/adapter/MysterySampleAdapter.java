/*
 * Lists the sample assignments of one survey, one row per SampleDataDistribution in mDataList,
 * showing the survey title, location, times and a status label derived from the research status
 * code. Row views are reused through a ViewHolder kept in the view's tag, so each bind resets
 * shared state before the status switch changes it. The status decides what the start button
 * opens: reviewed or submitted samples open a read-only detail screen, and the others open the
 * questionnaire screen. Both screens are started with startActivityForResult on the host activity,
 * so results come back there.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.entity.SampleDataDistribution;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.MysteryQuestionActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.SampleDetailActivity;

public class MysterySampleAdapter extends BaseSurveyInfoAdapter<SampleDataDistribution> {

    /**
     * Request code for the detail screen; the questionnaire screen is started with request code 0.
     */
    private static final int GET_SAMPLE_DETAIL = 100;
    /**
     * Bundle key under which the sample is passed to the detail screen.
     */
    public static final String SAMPLE_DATA = "sample_data";
    private static final String SAMPLE_ID = "sample_id";
    SurveyInfo mSurveyInfo;
    Activity activity;

    public MysterySampleAdapter(Activity activity, SurveyInfo surveyInfo) {
        mSurveyInfo = surveyInfo;
        this.activity = activity;
    }

    @Override
    View getItemView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // A new row is inflated and wired only on first use; a reused row gets its holder back
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sample_data_distribution, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.tvTitle = convertView.findViewById(R.id.tvTitle);
            viewHolder.address = convertView.findViewById(R.id.address);
            viewHolder.distributeTime = convertView.findViewById(R.id.distribute_time);
            viewHolder.submittime = convertView.findViewById(R.id.submit_time);
            viewHolder.status = convertView.findViewById(R.id.status);
            viewHolder.ivInvalid = convertView.findViewById(R.id.ivInvalid);
            viewHolder.btnStart = convertView.findViewById(R.id.btnStart);

            /**                 为Holder绑定监听事件                                               **/
            viewHolder.listener = new AdapterOnClickListener(mListener);
            viewHolder.btnStart.setOnClickListener(viewHolder.listener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        /**                 根据position的改变，为Holder设置相应的position变量                             **/
        viewHolder.listener.setPosition(position);

        viewHolder.tvTitle.setText(mSurveyInfo.getTitle());
        // City, property name and address are joined with no separator.
        viewHolder.address.setText(mDataList.get(position).getCity() + mDataList.get(position).getPropertyName() + mDataList.get(position).getAddress());
        viewHolder.distributeTime.setText("分配时间：" + mDataList.get(position).getAddTime());
        // A null upload time hides the submit-time line.
        if (mDataList.get(position).getUploadTime() != null) {
            viewHolder.submittime.setVisibility(View.VISIBLE);
            viewHolder.submittime.setText("提交时间：" + mDataList.get(position).getUploadTime());
        } else {
            viewHolder.submittime.setVisibility(View.GONE);
        }

        // The marker and button are reset on every bind because the view may come from a row with
        // another status; individual cases below change them again.
        viewHolder.ivInvalid.setVisibility(View.GONE);
        viewHolder.btnStart.setVisibility(View.VISIBLE);
        viewHolder.btnStart.setBackgroundResource(R.drawable.sample_btn_look_selecter);
        // True for codes -200, 250, 270 and 210, which open the read-only detail screen; false for
        // all other codes.
        final boolean finalLook;
        switch (mDataList.get(position).getResearchStatus()) {
            case "-200":
                viewHolder.status.setText("经理审核不通过");
                finalLook = true;
                break;
            case "250":
                viewHolder.status.setText("督导审核通过");
                finalLook = true;
                break;
            case "270":
                viewHolder.status.setText("经理审核通过");
                finalLook = true;
                break;
            case "210":
                viewHolder.status.setText("已提交");
                finalLook = true;
                break;
            case "-220": //  补访
                finalLook = false;
                viewHolder.status.setText("补访");
                viewHolder.btnStart.setBackgroundResource(R.drawable.sample_btn_modify_selecter);
                break;
            case "-230": //  重访

                // For this code the start button is hidden and the invalid marker is shown.
                viewHolder.ivInvalid.setVisibility(View.VISIBLE);
                viewHolder.btnStart.setVisibility(View.GONE);
                finalLook = false;
                viewHolder.status.setText("重访");
                viewHolder.btnStart.setBackgroundResource(R.drawable.sample_btn_modify_selecter);
                break;
            case "-210":
                finalLook = false;
                viewHolder.status.setText("未提交");
                viewHolder.btnStart.setBackgroundResource(R.drawable.btn_answer_again_selecter);
                break;
            case "0":
                finalLook = false;
                viewHolder.status.setText("未开始");
                viewHolder.btnStart.setBackgroundResource(R.drawable.sample_btn_answer_selecter);

                break;
            default:
                // An unknown code sets no status text and is treated as not read-only.
                finalLook = false;
                break;
        }

        // Final copy so the click handler below can read the status label.
        final ViewHolder holder = viewHolder;
        viewHolder.btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalLook) {
                    Intent mIntent = new Intent(activity, SampleDetailActivity.class);
                    Bundle mBundle = new Bundle();
                    // The detail screen receives the sample and the survey as serializable extras.
                    mBundle.putSerializable(SAMPLE_DATA, mDataList.get(position));
                    mBundle.putSerializable("survey", mSurveyInfo);
                    mIntent.putExtras(mBundle);
                    activity.startActivityForResult(mIntent, GET_SAMPLE_DETAIL);
                } else {
                    // Rows showing the "重访" label start nothing, even though that case already
                    // hides the button.
                    if (!holder.status.getText().equals("重访")) {
                        Intent intent = new Intent(activity, MysteryQuestionActivity.class);
                        // The questionnaire screen receives the survey and the sample under
                        // separate extra keys.
                        intent.putExtra("Extra_Info", mSurveyInfo);
                        intent.putExtra("sampleData_Distributions", mDataList.get(position));
                        activity.startActivityForResult(intent, 0);
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Kept as the row view's tag so a reused row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView tvTitle;
        TextView address;
        TextView distributeTime;
        TextView submittime;
        TextView status;
        ImageView ivInvalid;
        Button btnStart;
        AdapterOnClickListener listener;
    }
}
