/*
 * Lists the current user's unfinished answered surveys in an expandable list and lets the user
 * resume one or delete them. refresh() loads the surveys from DBUtil for SimpleAppLike's current
 * user, hides paused ones, sorts them, passes them to UnfinishedAdapter and updates the count
 * label. It runs once the activity is created, after a successful return from a survey screen and
 * after each deletion. The toolbar's action_refresh item reloads the list and flips the adapter's
 * edit mode, which shows the select-all row and delete button. Resuming opens
 * MysteryQuestionActivity for survey type "2" or SurveyActivity otherwise, both under
 * REQUEST_UNFINISHED_SURVEY.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredSurvey;
import com.pelmetro.chinaindex.questionnaire.events.entity.SampleDataDistribution;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.entity.UserInfo;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.BaseActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.MysteryQuestionActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.SurveyActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.adapter.UnfinishedAdapter;
import com.pelmetro.chinaindex.questionnaire.utils.ToastUtil;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;

import java.util.Collections;
import java.util.List;

/**
 * 未完成调研列表Fragment
 */
public class UnFinishedFragment extends BaseFragment implements UnfinishedAdapter.OnButtonClickListener,
        View.OnClickListener, AdapterView.OnItemLongClickListener, CompoundButton.OnCheckedChangeListener {

    public static final String TAG = "UnFinishedFragment";
    /**
     * Request code given to both survey screens; onActivityResult reloads the list only for this
     * code.
     */
    public static final int REQUEST_UNFINISHED_SURVEY = 200;
    private RelativeLayout rlSelectAll;
    private CheckBox cbSelectAll;
    private Button btnDelete;
    private TextView tvTotalCount;

    /**
     * Both are created in onCreate, which the lifecycle runs before onViewCreated binds the
     * adapter to the list.
     */
    private DBUtil mDBUtil;
    private UnfinishedAdapter mAdapter;

    public static UnFinishedFragment newInstance() {
        return new UnFinishedFragment();
    }

    public UnFinishedFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the refresh/edit item appears in the
        // toolbar.
        setHasOptionsMenu(true);
        mDBUtil = DBUtil.getInstance(getActivity().getApplicationContext());
        mAdapter = new UnfinishedAdapter(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_un_finished, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cbSelectAll = (CheckBox) view.findViewById(R.id.cbSelectAll);
        rlSelectAll = (RelativeLayout) view.findViewById(R.id.llSelectAll);
        btnDelete = (Button) view.findViewById(R.id.btnDelete);

        ExpandableListView expandableListView = (ExpandableListView) view.findViewById(R.id.listView);
        ImageView ivEmptyHint = (ImageView) view.findViewById(R.id.ivEmptyHint);
        tvTotalCount = (TextView) view.findViewById(R.id.tvTotalCount);

        // The image is shown in place of the list whenever the adapter has no groups.
        expandableListView.setEmptyView(ivEmptyHint);
        expandableListView.setAdapter(mAdapter);
        expandableListView.setOnItemLongClickListener(this);

        mAdapter.setOnButtonClickListener(this);
        btnDelete.setOnClickListener(this);
        cbSelectAll.setOnCheckedChangeListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load happens here, after onViewCreated has found tvTotalCount, which
        // setTotalCount writes to.
        refresh();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_unfinished_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action_refresh item doubles as the edit/finish toggle: it reloads from the database
        // and then flips edit mode, and toggleEditMode retitles it.
        if (item.getItemId() == R.id.action_refresh) {
            refresh();
            toggleEditMode();
        }
        ToastUtil.showShort(getActivity(), "刷新成功");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cbSelectAll) {
            // Inverts the box, then applies its new state to every survey through selectedAll.
            cbSelectAll.setChecked(!cbSelectAll.isChecked());
            mAdapter.selectedAll(cbSelectAll.isChecked());
        } else if (v.getId() == R.id.btnDelete) {
            delete();
        }
    }

    @Override
    public void onButtonClick(View view, int groupPosition, int childPosition) {
        if (view.getId() == R.id.btnContinue) {
            AnsweredSurvey answeredSurvey = mAdapter.getChild(groupPosition, childPosition);
            SurveyInfo surveyInfo = answeredSurvey.getSurveyInfo();
            // 从数据库获取样框
            SampleDataDistribution sampleDistribution = mDBUtil.getSampleDistributionFromDB(answeredSurvey);
            // The null check keeps a missing type on the SurveyActivity path. A type "2" survey
            // with no stored sample distribution gets a toast and opens nothing.
            if (surveyInfo.getSurveyType() != null && surveyInfo.getSurveyType().equals("2")) {
                if (sampleDistribution == null) {
                    ToastUtil.showShort(getActivity(), "样框被删除");
                } else {
                    Intent intent = new Intent(getActivity(), MysteryQuestionActivity.class);
                    intent.putExtra("Extra_Info", surveyInfo);
                    intent.putExtra("sampleData_Distributions", sampleDistribution);
                    startActivityForResult(intent, REQUEST_UNFINISHED_SURVEY);
                }
            } else {
                Intent intent = new Intent(getActivity(), SurveyActivity.class);
                // SurveyActivity receives the whole AnsweredSurvey under "Extra_Info", while
                // MysteryQuestionActivity gets only its SurveyInfo under the same key.
                intent.putExtra("Extra_Info", mAdapter.getChild(groupPosition, childPosition));
                intent.putExtra("Survey_Status", 1);
                startActivityForResult(intent, REQUEST_UNFINISHED_SURVEY);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_SUCCESS from the survey screens reloads the list; any other result leaves
        // it as it is.
        if (requestCode == REQUEST_UNFINISHED_SURVEY && resultCode == SurveyActivity.RESULT_SUCCESS) {
            refresh();
        }
    }

    /**
     * 删除
     */
    private void delete() {
        // Removes each selected survey from the database only; the adapter still holds the old
        // list until refresh reloads it.
        for (AnsweredSurvey answeredSurvey : mAdapter.getSurveys()) {
            if (answeredSurvey.getSelected()) {
                mDBUtil.deleteSingleAnsweredSurvey(answeredSurvey);
            }
        }

        refresh();
        // Once nothing is left, toggleEditMode flips the mode, which from edit mode hides the
        // select-all row and delete button.
        if (mAdapter.getGroupCount() <= 0) {
            toggleEditMode();
        }
    }

    /**
     * 切换编辑模式
     */
    private void toggleEditMode() {
        // Flips the adapter flag, then reads it back to set the select-all row and delete button
        // visibility.
        boolean editable = !mAdapter.isEditMode();
        mAdapter.setEditMode(editable);

        boolean editMode = mAdapter.isEditMode();
        rlSelectAll.setVisibility(editMode ? View.VISIBLE : View.GONE);
        btnDelete.setVisibility(editMode ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();

        // The host must be a BaseActivity whose toolbar menu holds action_refresh; otherwise the
        // cast throws. The item reads "finish" in edit mode and "edit" otherwise.
        final Menu menu = ((BaseActivity) getActivity()).getToolbar().getMenu();
        menu.findItem(R.id.action_refresh).setTitle(getString(mAdapter.isEditMode() ?
                R.string.action_finish : R.string.action_edit));

    }

    /**
     * 刷新
     */
    private void refresh() {
        UserInfo currUser = SimpleAppLike.getCurrentUser();
        // Without a current user nothing is reloaded, and the list and count keep their previous
        // values.
        if (currUser != null) {
            List<AnsweredSurvey> answeredSurveyList = mDBUtil.getUnfinishedSurvey(currUser);
            // surveyInfo是否暂停隐藏
            mDBUtil.hideSurveysWhenSurveyInfoPause(answeredSurveyList);
            // Uses AnsweredSurvey's natural ordering, after the pause check and before the count
            // is taken.
            Collections.sort(answeredSurveyList);
            mAdapter.setData(answeredSurveyList);
            setTotalCount(answeredSurveyList.size());
        }
    }

    /**
     * 总数统计
     *
     * @param total
     */
    private void setTotalCount(int total) {
        // Renders the total in red between 共 and 份; a total of 3 shows 共3份 with the 3 in red.
        tvTotalCount.setText(Html.fromHtml("共<font color=\"#FF3333\">" + total + "</font>" + "份"));
    }

    /**
     * 长按
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     * @return
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows must carry their group and child positions as tags under these ids; a child
        // position of -1 marks a group header.
        final int groupPos = (int) view.getTag(R.id.tvTitle);//组item位置
        final int childPos = (int) view.getTag(R.id.tvTime);//子item位置
        // 对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage(childPos == -1 ? "还未完成，确认删除这组问卷么？" :
                        mAdapter.getChild(groupPos, childPos).getSurveyInfo().getTitle() + "还未完成，确认删除么？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (childPos == -1) {
                            // Pressing on a group header deletes every survey in that group.
                            mDBUtil.deleteMultipleAnsweredSurveys(mAdapter.getGroup(groupPos));
                        } else {
                            mDBUtil.deleteSingleAnsweredSurvey(mAdapter.getChild(groupPos, childPos));
                        }

                        refresh();
                        // If the deletion emptied the list while in edit mode, edit mode is left
                        // so the select-all row and delete button hide.
                        if (mAdapter.getGroupCount() <= 0 && mAdapter.isEditMode()) {
                            toggleEditMode();
                        }

                        dialog.dismiss();
                    }
                });
        // 取消按钮
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
        // Returning true consumes the long press, so it does not also count as a normal click.
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every check change, including the one set from onClick, is pushed to all surveys.
        mAdapter.selectedAll(isChecked);
    }

}
