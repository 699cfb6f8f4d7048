/*
 * Shows the logged-in user's answered surveys that are not yet uploaded, all preselected, and
 * uploads the selected ones through the UploadHelp instance. refresh() finds the user by the id in
 * SharedPrefUtils, reloads the list from DBUtil, selects everything and shows or hides the upload
 * button. An upload marks each row with progress, hides the button and hands the batch to
 * UploadHelp. UploadingError adds the failure reason to the error text and shows a retry button on
 * the row. UploadingSuccess re-reads each survey's stored status to count outcomes, then shows a
 * summary dialog and reloads. The select-all box and the adapter's group checks are kept in step
 * through isSelectAllClick.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredSurvey;
import com.pelmetro.chinaindex.questionnaire.events.entity.UserInfo;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.MainActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.adapter.UnuploadedAdapter;
import com.pelmetro.chinaindex.questionnaire.utils.SharedPrefUtils;
import com.pelmetro.chinaindex.questionnaire.utils.UploadHelp;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 未上传调研列表
 */
public class UnuploadedFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, UnuploadedAdapter.OnButtonClickListener,
        UnuploadedAdapter.OnGroupItemCheckInterface, CompoundButton.OnCheckedChangeListener, UploadHelp.UploadingListener {

    public static final String TAG = "UnuploadedFragment";
    private CheckBox cbSelectAllsurvey;
    private Button btnUpload;
    private ExpandableListView expandableListView;
    private UnuploadedAdapter mAdapter;
    private TextView tvTotalCount;
    /**
     * Batch tallies are filled by UploadingSuccess and UploadingError, and uploadResult reads and
     * then resets them. mCount is the size of the batch last reported.
     */
    private int mSuccessCount;
    private int mFailCount;
    private int mCount;
    private StringBuilder mErrorMessage = new StringBuilder();
    private DBUtil mDBUtil;
    private UploadHelp mUploadHelp;
    private ProgressDialog pDialog;

    /**
     * False only while onGroupItemChecked mirrors the adapter's state onto the box, so that
     * mirroring does not reselect every survey.
     */
    private boolean isSelectAllClick = true;

    public static UnuploadedFragment newInstance() {
        return new UnuploadedFragment();
    }


    public UnuploadedFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new UnuploadedAdapter(getActivity());
        mDBUtil = DBUtil.getInstance(getActivity());

        mUploadHelp = UploadHelp.getInstance(getActivity());
        // Registers this fragment so that upload outcomes reach UploadingSuccess and
        // UploadingError.
        mUploadHelp.setOnUploadingListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unuploaded, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnUpload = (Button) view.findViewById(R.id.btnUpload);
        ImageView ivEmptyHint = (ImageView) view.findViewById(R.id.ivEmptyHint);

        btnUpload.setOnClickListener(this);
        expandableListView = (ExpandableListView) view.findViewById(R.id.listView);
        expandableListView.setEmptyView(ivEmptyHint);

        cbSelectAllsurvey = (CheckBox) view.findViewById(R.id.cbSelectAll);
        tvTotalCount = (TextView) view.findViewById(R.id.tvTotalCount);
        cbSelectAllsurvey.setOnCheckedChangeListener(this);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // refresh runs before the adapter is bound; it relies on tvTotalCount and
        // cbSelectAllsurvey, found in onViewCreated.
        refresh();
        expandableListView.setAdapter(mAdapter);
        expandableListView.setOnItemLongClickListener(this);

        mAdapter.setOnButtonClickListener(this);
        mAdapter.setOnAllSurveyMapSelectedListener(this);
    }

    /**
     * 刷新
     */
    private void refresh() {

        // The user is the first UserInfo row stored for the saved id. If none is found, the list
        // is left as it is, but the button visibility is still updated.
        List<UserInfo> datas = mDBUtil.getUserInfos(SharedPrefUtils.getUserId(getActivity()));

        if (datas.size() > 0) {
            UserInfo currUser = datas.get(0);

            //还未上传
            List<AnsweredSurvey> answeredSurveyList = mDBUtil.getUnSummitSurvey(currUser);
            // surveyInfo是否暂停隐藏
            mDBUtil.hideSurveysWhenSurveyInfoPause(answeredSurveyList);
            mAdapter.setData(answeredSurveyList);
            setTotalCount(answeredSurveyList.size());

            // Every non-empty refresh leaves the box ticked and every reloaded survey selected.
            if (mAdapter.getGroupCount() > 0) {
                // If the box was not already ticked, this fires onCheckedChanged, which selects
                // all. The explicit selectedAll covers a box that was already ticked and so fires
                // nothing.
                cbSelectAllsurvey.setChecked(true);
                mAdapter.selectedAll(true);
            }
        }

        changeUploadViewVisibility();
    }


    /**
     * 总数统计
     *
     * @param total
     */
    private void setTotalCount(int total) {
        tvTotalCount.setText(Html.fromHtml("共<font color=\"#FF3333\">" + total + "</font>" + "份"));
    }

    void changeUploadViewVisibility() {
        // The upload button is shown only while at least one group is listed.
        if (mAdapter.getGroupCount() == 0) {
            btnUpload.setVisibility(View.GONE);
        } else {
            btnUpload.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only btnUpload registers this listener, so any click starts an upload.
        uploadSurveys();
    }

    /**
     * 上传
     */
    private void uploadSurveys() {
        // Flattens the adapter's map of survey lists into one list, then keeps the selected
        // surveys. With nothing selected, no upload starts and the button stays usable.
        Map<String, List<AnsweredSurvey>> listData = mAdapter.getSurveyMaps();
        List<AnsweredSurvey> check = new ArrayList<>();
        for (String onlyId : listData.keySet()) {
            List<AnsweredSurvey> answeredSurveys = listData.get(onlyId);
            check.addAll(answeredSurveys);
        }

        List<AnsweredSurvey> uploadingList = new ArrayList<>();
        for (AnsweredSurvey answeredSurvey : check) {
            if (answeredSurvey.getSelected()) {
                uploadingList.add(answeredSurvey);
            }
        }

        if (uploadingList.size() > 0) {
            //禁用按钮
            btnUpload.setClickable(false);
            show("正在上传...");
            uploadAnsweredSurveys(uploadingList);
        }
    }

    /**
     * 调研上传
     *
     * @param answeredSurveyList
     */
    private void uploadAnsweredSurveys(List<AnsweredSurvey> answeredSurveyList) {
        // Hidden for the whole upload; changeUploadViewVisibility in uploadResult brings it back.
        btnUpload.setVisibility(View.GONE);

        for (AnsweredSurvey answeredSurvey : answeredSurveyList) {
            mAdapter.showUploadingPb(answeredSurvey);
        }

        // 开始上传
        mUploadHelp.upLoadAnsweredSurveys(answeredSurveyList);
    }

    /**
     * A retry wraps one survey in a list so it takes the same path as a batch, making mCount 1.
     */
    private void uploadAnsweredSurvey(AnsweredSurvey answeredSurvey) {
        List<AnsweredSurvey> singleList = new ArrayList<>();
        singleList.add(answeredSurvey);
        uploadAnsweredSurveys(singleList);
    }

    @Override
    public void UploadingSuccess(List<AnsweredSurvey> answeredSurveys) {
        // The helper keeps this fragment after its screen is gone; a batch ending then has nothing
        // to report to.
        if (getActivity() == null) {
            return;
        }
        // A survey counts as a success only if its re-read status is "2"; any other status counts
        // as a failure. With 3 surveys, two of them "2", the tallies are 2 successes and 1
        // failure, which equals mCount, so the summary is shown.
        mCount = answeredSurveys.size();

        for (AnsweredSurvey answeredSurvey : answeredSurveys) {
            String status = mDBUtil.getAnsweredSurvey(answeredSurvey).getStatus();

            if ("2".equals(status)) {
                mSuccessCount++;
            } else {
                mFailCount++;
            }
        }

        // The progress dialog closes before the summary opens. refresh then reloads the list and
        // selects all again.
        dismiss();
        uploadResult();
        refresh();
    }

    @Override
    public void UploadingError(Bundle bundle) {
        // Each error code is appended with a ";" separator to form the failure reasons line. A
        // retry button appears only if the bundle carries the survey.
        String errorResultCode = bundle.getString("error");
        AnsweredSurvey answeredSurvey = (AnsweredSurvey) bundle.getSerializable("answeredSurvey");
        if (answeredSurvey != null) {
            mAdapter.showRetryButton(answeredSurvey);//显示重传按钮
        }
        mErrorMessage.append(errorResultCode).append(";");
    }

    /**
     * 上传成功与失败的结果统计
     */
    void uploadResult() {// 上传完成，上传成功、失败统计
        // The summary and the reset happen only once successes plus failures equal mCount.
        if (mSuccessCount + mFailCount == mCount) {
            btnUpload.setClickable(true);
            changeUploadViewVisibility();
            // Builds HTML with the success count in blue and the failure count in red, for example
            // 上传成功：2份, two line breaks, then 上传失败：1份. Failure reasons are added only when any were
            // collected.
            StringBuilder sbTitle = new StringBuilder();
            sbTitle.append("上传成功：");
            sbTitle.append("<font color=\"#3474B4\">");
            sbTitle.append(mSuccessCount);
            sbTitle.append("</font>");
            sbTitle.append("份");

            sbTitle.append("<br/><br/>");
            sbTitle.append("上传失败：");
            sbTitle.append("<font color=\"red\">");
            sbTitle.append(mFailCount);
            sbTitle.append("</font>");
            sbTitle.append("份");

            if (mErrorMessage.length() > 0) {
                sbTitle.append("<br/><br/>");
                sbTitle.append("失败原因：");
                sbTitle.append(mErrorMessage.toString());
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle("上传结果")
                    .setMessage(Html.fromHtml(sbTitle.toString()))
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {//构建信息框
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // If the list is empty, the host, which must be MainActivity, switches
                            // to the survey tab.
                            if (mAdapter.getGroupCount() == 0) {
                                ((MainActivity) getActivity()).replaceFragment(getString(R.string.tab_survey_title));
                            }
                        }
                    });

            builder.create().show();

            // Resetting all tallies and the error text lets the next batch start from zero.
            mCount = 0;
            mSuccessCount = 0;
            mFailCount = 0;
            mErrorMessage = new StringBuilder();
        }
    }


    private void show(String msg) {
        Activity activity = getActivity();
        // The ProgressDialog is created only once, and only while the activity is alive and not
        // finishing. Later calls reuse it, and neither a touch outside nor the back key closes it.
        if (pDialog == null && (activity != null && !activity.isFinishing())) {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setCanceledOnTouchOutside(false);//当点击对话框外时不会消失
            pDialog.setCancelable(false);//按返回键不会消失
        }
        // With no live activity, no dialog is created and nothing is shown.
        if (pDialog == null) {
            return;
        }
        pDialog.setMessage(msg);
        pDialog.show();
    }

    private void dismiss() {
        // Does nothing if the dialog was never created or is already hidden.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }


    @Override
    public void onButtonClick(View view, int groupPosition, int childPosition) {
        // The retry button uploads just that survey.
        if (view.getId() == R.id.ibRetry) {//重传按钮
            AnsweredSurvey answeredSurvey = mAdapter.getChild(groupPosition, childPosition);
            uploadAnsweredSurvey(answeredSurvey);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Same row-tag convention as the unfinished list: a child position of -1 marks a group
        // header, and pressing one deletes the whole group.
        final int groupPos = (int) view.getTag(R.id.tvTitle);//组item位置
        final int childPos = (int) view.getTag(R.id.tvTime);//子item位置

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage(childPos == -1 ? "还未提交，确认删除这组问卷么？" :
                        mAdapter.getChild(groupPos, childPos).getSurveyInfo().getTitle() + "还未提交，确认删除么？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (childPos == -1) {
                            mDBUtil.deleteMultipleAnsweredSurveys(mAdapter.getGroup(groupPos));
                        } else {
                            mDBUtil.deleteSingleAnsweredSurvey(mAdapter.getChild(groupPos, childPos));
                        }

                        // Reloading reselects every remaining survey and updates the total.
                        refresh();
                        changeUploadViewVisibility();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

        // Returning false leaves the long press unconsumed.
        return false;
    }

    /**
     * 全选/非全选
     *
     * @param buttonView
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Applies the box's state to all surveys only for changes made by the user or by refresh,
        // not for mirroring from onGroupItemChecked.
        if (isSelectAllClick)
            mAdapter.selectedAll(isChecked);
    }

    @Override
    public void onGroupItemChecked(boolean isSelectedAll) {
        // The adapter reports whether every group is checked. The flag lets the box mirror that
        // state without reapplying selection to all surveys.
        isSelectAllClick = false;
        cbSelectAllsurvey.setChecked(isSelectedAll);
        isSelectAllClick = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
