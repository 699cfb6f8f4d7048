/*
 * Renders each survey as a list row with its title, a recording icon, an uploaded-count line and
 * action buttons whose visibility follows the current user's roles for that survey. getItemView
 * takes the survey from the inherited data list and queries the database for the roles on every
 * bind. One AdapterOnClickListener per inflated row is built from the inherited listener and
 * shared by the three buttons. Its position is reset on each bind so clicks refer to the survey
 * the row currently shows.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveysRole;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;

import java.util.List;

public class NewSurveysAdapter extends BaseSurveyInfoAdapter<SurveyInfo> {

    @Override
    View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row gets its views cached and a single listener attached to all three buttons; a
        // recycled row reuses them from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_survey, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            viewHolder.ivRecord = (ImageView) convertView.findViewById(R.id.ivRecord);
            viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
            viewHolder.btnStart = (Button) convertView.findViewById(R.id.btnStart);
            viewHolder.btnManage = (Button) convertView.findViewById(R.id.btnManage);
            viewHolder.btnManage1 = (Button) convertView.findViewById(R.id.btnManage1);
            viewHolder.listener = new AdapterOnClickListener(mListener);
            viewHolder.btnStart.setOnClickListener(viewHolder.listener);
            viewHolder.btnManage.setOnClickListener(viewHolder.listener);
            viewHolder.btnManage1.setOnClickListener(viewHolder.listener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // This runs on every bind; without it, a recycled row's buttons would carry the position
        // of the survey it showed before.
        viewHolder.listener.setPosition(position);
        SurveyInfo surveyInfo = mDataList.get(position);

        viewHolder.tvTitle.setText(surveyInfo.getTitle());
        // The icon is shown only when the status string equals "1"; null or any other value hides
        // it with GONE.
        viewHolder.ivRecord.setVisibility("1".equals(surveyInfo.getSoundRecordingStatus()) ?
                View.VISIBLE : View.GONE);

        // The role lookup is done per bind with this survey and the user returned by
        // SimpleAppLike.getCurrentUser().
        List<SurveysRole> roles = DBUtil.getInstance(mContext).getSurveysRoleFromDB(surveyInfo, SimpleAppLike.getCurrentUser());

        // The scan covers all roles, and one user can hold both. Role id "4" sets isReviewSurveys
        // and "1" sets showStart.
        boolean isReviewSurveys = false;
        boolean showStart = false;
        for (SurveysRole surveysRole : roles) {
            if (surveysRole.getRoleid().equals("4")) {
                isReviewSurveys = true;
            }
            if (surveysRole.getRoleid().equals("1")) {
                showStart = true;
            }

        }

        // Boolean.valueOf(String) is true only for "true" in any letter case; null or other text
        // gives false, selecting the plain answer background.
        boolean isSamples = Boolean.valueOf(surveyInfo.getIshavesamplesframe());
        // btnManage1 is reset to GONE first so that only the first branch shows it; otherwise a
        // recycled row could keep it visible.
        viewHolder.btnManage1.setVisibility(View.GONE);
        // Trace: roles {"1"} show only btnManage1. No roles, or only others, show btnStart alone.
        // Any set containing "4", e.g. {"1","4"}, shows btnStart and btnManage.
        if (showStart && !isReviewSurveys) {
            viewHolder.btnStart.setVisibility(View.GONE);
            viewHolder.btnManage.setVisibility(View.GONE);
            viewHolder.btnManage1.setVisibility(View.VISIBLE);
        } else if (!isReviewSurveys) {
            viewHolder.btnStart.setVisibility(View.VISIBLE);
            viewHolder.btnStart.setBackgroundResource(isSamples ? R.drawable.sample_btn_answer_selecter : R.drawable.btn_answer_selecter);
            viewHolder.btnManage.setVisibility(View.GONE);
        } else {
            viewHolder.btnStart.setVisibility(View.VISIBLE);
            viewHolder.btnStart.setBackgroundResource(isSamples ? R.drawable.sample_btn_answer_selecter : R.drawable.btn_answer_selecter);
            viewHolder.btnManage.setVisibility(View.VISIBLE);
        }

        // A null upload total is shown as 0; any other value is concatenated as it is into the
        // count text.
        if (surveyInfo.getUploadtotal() != null) {
            viewHolder.tvNum.setText("已成功上传" + surveyInfo.getUploadtotal() + "份");
        } else {
            viewHolder.tvNum.setText("已成功上传" + 0 + "份");
        }

        return convertView;
    }

    /**
     * Cached child views of one row plus the click listener shared by its three buttons.
     */
    static class ViewHolder {
        TextView tvTitle;
        ImageView ivRecord;
        TextView tvNum;
        Button btnStart;
        Button btnManage;
        AdapterOnClickListener listener;
        Button btnManage1;

    }
}
