/*
 * Shows the current user's new surveys and keeps their local copies in step with the server. A
 * refresh or load-more fetches one page of survey infos and their roles, then attaches the roles
 * to each survey and syncs them with the database. It then picks the survey ids to download: every
 * id for a new or unknown user, otherwise ids missing locally or with a changed publish time.
 * Outdated and no-longer-listed copies are deleted on worker threads that report back through
 * deleteHandler. The questions for each picked id are then fetched and stored once every request
 * has answered, and the list is reloaded from the database. Taps open the survey screens, and a
 * long press deletes a stored survey.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredSurvey;
import com.pelmetro.chinaindex.questionnaire.events.entity.Questions;
import com.pelmetro.chinaindex.questionnaire.events.entity.Survey;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfos;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveysRole;
import com.pelmetro.chinaindex.questionnaire.events.entity.UserInfo;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.MysterySampleActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.SampleFloorActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.SampleManageActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.SurveyActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.adapter.BaseSurveyInfoAdapter;
import com.pelmetro.chinaindex.questionnaire.events.ui.adapter.NewSurveysAdapter;
import com.pelmetro.chinaindex.questionnaire.events.ui.view.LoadMoreListView;
import com.pelmetro.chinaindex.questionnaire.repository.Repository;
import com.pelmetro.chinaindex.questionnaire.utils.DateUtil;
import com.pelmetro.chinaindex.questionnaire.utils.DecodeUtil;
import com.pelmetro.chinaindex.questionnaire.utils.DialogUtil;
import com.pelmetro.chinaindex.questionnaire.utils.SharedPrefUtils;
import com.pelmetro.chinaindex.questionnaire.utils.StringUtils;
import com.pelmetro.chinaindex.questionnaire.utils.ToastUtil;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;

import datetime.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 新闻卷界面
 */

public class NewSurveysFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, BaseSurveyInfoAdapter.OnButtonClickListener, AdapterView
        .OnItemClickListener, LoadMoreListView.OnLoadMoreListener, AdapterView.OnItemLongClickListener {
    /**
     * Tag for the timing logs written by the delete and save threads.
     */
    public static final String TAG = "NewSurveysFragment";
    /**
     * Used both as the request code and as the result code that onActivityResult waits for, so
     * only a survey screen returning 100 triggers a reload.
     */
    public static final int REQUEST_NEW_SURVEY = 100;
    /**
     * Request code for the sample management screen; onActivityResult has no branch for it.
     */
    public static final int SAMPLE_MANAGE = 200;
    private LoadMoreListView listView;
    private NewSurveysAdapter newSurveysAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Page size sent with every page request and also used to read the matching page of stored
     * templates in findPauseOrEndSurveys.
     */
    private final int mPageSize = 50;
    private ImageView ivEmptyHint;
    /**
     * One-based page number: refresh resets it to 1, and onLoadMore increments it before asking,
     * so the first load-more requests page 2. It also appears in the download progress text.
     */
    private int mPageIndex = 1;
    /**
     * The list the adapter shows and the one that click positions index into. refresh points it at
     * the server's list, onLoadMore appends to it, and getSurveyInfoFromDB replaces it with the
     * stored, sorted list.
     */
    private List<SurveyInfo> mSurveyInfos = new ArrayList<>();
    /**
     * Ids whose questions must be downloaded in the current batch; its size is the total that
     * successCount plus failCount must reach before saving.
     */
    private List<String> mRequestSurveyIdList;
    /**
     * Server roles: refresh replaces the list with page 1's roles, and load-more appends each
     * further page's roles.
     */
    private List<SurveysRole> mSurveyRoles;
    /**
     * Per-batch tallies of finished question requests; saveHandler resets both to zero after each
     * batch.
     */
    private int successCount, failCount;
    /**
     * Filled by the question callbacks, then read and cleared by the save thread; a copy-on-write
     * list lets that thread iterate without a ConcurrentModificationException.
     */
    private List<Survey> surveys = new CopyOnWriteArrayList<>();
    /**
     * Separate copy of the server list from refresh().
     */
    private List<SurveyInfo> onlyGpsSurvey = new ArrayList<>();
    /**
     * Taken from the application context in onCreate, so the helper does not hold the activity.
     */
    private DBUtil mDBUtil;
    /**
     * Stored templates that are absent from the server list; rebuilt by each findPauseOrEndSurveys
     * call and deleted on a worker thread.
     */
    private List<SurveyInfo> pauseOrEndSurveys = new ArrayList<>();
    /**
     * Surveys whose question download failed; their titles go into the result dialog, and the list
     * is cleared by saveHandler.
     */
    private List<SurveyInfo> failSurveys = new ArrayList<>();

    /**
     * Plain factory; the fragment takes no arguments.
     */
    public static NewSurveysFragment newInstance() {
        return new NewSurveysFragment();
    }

    /**
     * Adds the menu that holds the manual refresh action.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh action follows the same path as the first load: the spinner is switched on
        // in a posted runnable, and then refresh runs.
        if (item.getItemId() == R.id.action_refresh) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    refresh();
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The adapter and id list are created once per fragment instance, before any view exists;
     * onViewCreated attaches the adapter to the list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mDBUtil = DBUtil.getInstance(getActivity().getApplicationContext());
        newSurveysAdapter = new NewSurveysAdapter();
        mRequestSurveyIdList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_surveys, container, false);
    }

    /**
     * Finds the views and registers this fragment as the listener for taps, long presses,
     * load-more, row buttons and pull-to-refresh.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.style_color_primary_light),
                getResources().getColor(R.color.style_color_primary),
                getResources().getColor(R.color.style_color_primary_dark));
        listView = (LoadMoreListView) view.findViewById(R.id.listView);
        ivEmptyHint = (ImageView) view.findViewById(R.id.ivEmptyHint);
        listView.setAdapter(newSurveysAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnLoadMoreListener(this);
        listView.setOnItemLongClickListener(this);
        newSurveysAdapter.setOnButtonClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * The first load is posted to the swipe layout's queue, so setRefreshing(true) runs after the
     * view is attached and the spinner actually shows.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                refresh();
            }
        });
    }

    /**
     * A pull-to-refresh gesture restarts from page 1.
     */
    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Back on this tab, the rows show the upload counts stored meanwhile.
        if (!hidden) {
            getSurveyInfoFromDB();
        }
    }

    /**
     * Reloads the stored list only when both the request code and the result code equal
     * REQUEST_NEW_SURVEY.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NEW_SURVEY && resultCode == REQUEST_NEW_SURVEY) {
            getSurveyInfoFromDB();
        }
    }

    /**
     * Requests page 1. For code "000" it stores the surveys and roles and starts the download
     * chain. For "001" it shows the server error, turning a message containing "expire token" into
     * a re-login hint. A network failure falls back to the stored list.
     */
    private void refresh() {
        mPageIndex = 1;
        SimpleAppLike.getRepository().getSurveyInfos(mPageIndex, mPageSize, new Repository
                .Callback<SurveyInfos>() {
            @Override
            public void success(SurveyInfos surveyInfosList) {
                // The callback may arrive after the activity is gone, so it only stops the spinner
                // and returns.
                if (getActivity() == null || getActivity().isFinishing()) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                if (surveyInfosList != null) {
                    if ("000".equals(surveyInfosList.getSuccess())) {
                        // onlyGpsSurvey gets its own copy, while mSurveyInfos takes the server's
                        // list object itself.
                        onlyGpsSurvey.clear();
                        onlyGpsSurvey.addAll(surveyInfosList.getSurveys());
                        mSurveyInfos = surveyInfosList.getSurveys();
                        mSurveyRoles = surveyInfosList.getSurveysRole();
                        // Roles are attached first and compared with the database second, and both
                        // happen before the download step reads mSurveyInfos.
                        setSurveyRoles();
                        updateSurveyRoles();
                        swipeRefreshLayout.setRefreshing(false);
                        // An empty page 1 starts no download and no reload, so the adapter keeps
                        // its previous rows.
                        if (mSurveyInfos != null && mSurveyInfos.size() != 0) {
                            getRequestNewSurveyIds();
                        }
                    } else if ("001".equals(surveyInfosList.getSuccess())) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (StringUtil.isNotEmpty(surveyInfosList.getError())) {
                            if (surveyInfosList.getError().contains("expire token")) {
                                ToastUtil.showShort(getActivity(), "用户token过期，请注销后重新登录");
                            } else {
                                ToastUtil.showShort(getActivity(), surveyInfosList.getError());
                            }
                        }
                    }
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void failure(String message) {
                swipeRefreshLayout.setRefreshing(false);
                // Without the server, the stored templates are still shown.
                getSurveyInfoFromDB();
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                ToastUtil.showShort(getActivity(), message);
            }
        });
    }

    /**
     * Loads the next page and merges it into the current lists, then reruns the same role and
     * download chain as refresh.
     */
    @Override
    public void onLoadMore() {
        listView.setLoadingMore(true);
        mPageIndex++;
        SimpleAppLike.getRepository().getSurveyInfos(mPageIndex, mPageSize, new Repository
                .Callback<SurveyInfos>() {
            @Override
            public void success(SurveyInfos surveyInfosList) {
                listView.setLoadingMore(false);
                if (getActivity() == null || getActivity().isFinishing()) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // For "000" the new page is appended; an empty page only ends the loading footer
                // and leaves every list unchanged.
                if (surveyInfosList != null && "000".equals(surveyInfosList.getSuccess())) {
                    List<SurveyInfo> surveyInfos = surveyInfosList.getSurveys();
                    List<SurveysRole> surveysRoles = surveyInfosList.getSurveysRole();
                    swipeRefreshLayout.setRefreshing(false);
                    if (surveyInfos != null && surveyInfos.size() != 0) {
                        mSurveyInfos.addAll(surveyInfos);
                        // The roles of the page just loaded join those of the earlier pages.
                        mSurveyRoles.addAll(surveysRoles);
                        setSurveyRoles();
                        updateSurveyRoles();
                        getRequestNewSurveyIds();
                    } else {
                        listView.setLoadingMore(false);
                    }
                } else if (surveyInfosList != null && "001".equals(surveyInfosList.getSuccess())) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (StringUtil.isNotEmpty(surveyInfosList.getError())) {
                        ToastUtil.showShort(getActivity(), surveyInfosList.getError());
                    }
                }
            }

            @Override
            public void failure(String message) {
                // Failure ends both loading indicators and falls back to the stored list;
                // mPageIndex stays incremented.
                listView.setLoadingMore(false);
                swipeRefreshLayout.setRefreshing(false);
                getSurveyInfoFromDB();
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ToastUtil.showShort(getActivity(), message);
                }
            }
        });
    }

    /**
     * Gives each survey the roles whose survey id equals its own. Example: with roles r1 for A and
     * r2 for B, survey A gets [r1]. A survey with no match gets an empty list, never null.
     */
    private void setSurveyRoles() {
        for (SurveyInfo surveyInfo : mSurveyInfos) {
            List<SurveysRole> surveysRoles = new ArrayList<>();
            for (SurveysRole surveysRole : mSurveyRoles) {
                if (surveyInfo.getSurveyid().equals(surveysRole.getSurveyid())) {
                    surveysRoles.add(surveysRole);
                }
            }
            surveyInfo.setSurveyRoles(surveysRoles);
        }
    }

    /**
     * 数据库中存放的权限信息是否是最新的
     * 1.同一期问卷，权限是否发生变化
     */
    private void updateSurveyRoles() {
        // For each survey, the server roles are compared as sets with the roles stored for the
        // current user, and the database is rewritten only when the two differ. Nothing happens
        // when no user is stored.
        UserInfo userInfo = DBUtil.getInstance(getActivity()).getCurrentUserFromDB(getActivity());
        if (userInfo != null) {
            for (SurveyInfo surveyInfo : mSurveyInfos) {
                List<SurveysRole> surveysRoleList = new ArrayList<>();
                for (SurveysRole surveysRole : mSurveyRoles) {
                    if (surveysRole.getSurveyid().equals(surveyInfo.getSurveyid())) {
                        surveysRoleList.add(surveysRole);
                    }
                }
                List<SurveysRole> surveysRoles = DBUtil.getInstance(getActivity())
                        .getSurveysRoleFromDB(surveyInfo, userInfo);
                // Two-way containsAll ignores order and repeat counts, using SurveysRole.equals.
                // Example: server [r1, r2] against stored [r2, r1] matches and is skipped; stored
                // [r1] differs and triggers the update.
                if (surveysRoleList.containsAll(surveysRoles) && surveysRoles.containsAll(surveysRoleList)) {
                    continue;
                } else {
                    DBUtil.getInstance(getActivity()).updateSurveyRoles(userInfo, surveysRoles, surveysRoleList);
                }
            }
        }

    }

    /**
     * Clears the previous batch's ids and then picks which ones to download. isDBExist only checks
     * for a current user.
     */
    private void getRequestNewSurveyIds() {
        mRequestSurveyIdList.clear();
        if (isDBExist()) {
            if (mDBUtil.isNewUser(getActivity())) {
                getAllSurveyIds();
            } else {
                getNewSurveyIds();
            }
        } else {
            getAllSurveyIds();
        }
    }

    /**
     * Every listed survey is queued for download, skipping the delete steps.
     */
    private void getAllSurveyIds() {
        for (SurveyInfo surveyInfo : mSurveyInfos) {
            mRequestSurveyIdList.add(surveyInfo.getSurveyid());
        }
        requestNewSurveys();
    }

    /**
     * Computes the download list for a returning user, then continues to the delete steps. A
     * missing user or a null stored list ends the chain here, with no reload.
     */
    private void getNewSurveyIds() {
        UserInfo userInfo = SimpleAppLike.getCurrentUser();
        if (userInfo == null) {
            return;
        }
        List<SurveyInfo> oldSurveyInfos = mDBUtil.getTemplateSurvey(userInfo);
        if (oldSurveyInfos == null) {
            return;
        }
        // First pass copies the recording and GPS flags from the server into the stored templates
        // without downloading them again. The flags are read from mSurveyInfos at the matched
        // index j (after load-more it is the stored list plus the new server page).
        for (int i = 0; i < oldSurveyInfos.size(); i++) {
            for (int j = 0; j < mSurveyInfos.size(); j++) {
                if (oldSurveyInfos.get(i).getSurveyid().equals(mSurveyInfos.get(j).getSurveyid())) {
                    if (!oldSurveyInfos.get(i).getSoundRecordingStatus().equals(mSurveyInfos.get(j)
                            .getSoundRecordingStatus())) {
                        oldSurveyInfos.get(i).setSoundRecordingStatus(mSurveyInfos.get(j).getSoundRecordingStatus());
                        mDBUtil.updateSurveyByUserInfoAndSurveyId(oldSurveyInfos.get(i));
                    }
                    if (!oldSurveyInfos.get(i).getIsNeedGPS().equals(mSurveyInfos.get(j).getIsNeedGPS())) {
                        oldSurveyInfos.get(i).setIsNeedGPS(mSurveyInfos.get(j).getIsNeedGPS());
                        mDBUtil.updateSurveyGPSStatus(oldSurveyInfos.get(i));
                    }
                }
            }
        }

        // Reads the templates again so the comparison below sees the flags just written.
        List<SurveyInfo> allSurveys = mDBUtil.getTemplateSurvey(userInfo);
        if (allSurveys == null) {
            return;
        }
        List<String> surveyIdsFromDB = new ArrayList<>();
        List<String> surveyIds = new ArrayList<>();
        for (SurveyInfo surveyInfo : allSurveys) {
            surveyIdsFromDB.add(surveyInfo.getSurveyid());
        }
        for (SurveyInfo surveyInfo : mSurveyInfos) {
            surveyIds.add(surveyInfo.getSurveyid());
        }
        // An id on the server but not stored is new and gets downloaded.
        for (String surveyId : surveyIds) {
            if (!surveyIdsFromDB.contains(surveyId)) {
                mRequestSurveyIdList.add(surveyId);
            }
        }
        List<String> updatedSurveys = new ArrayList<>();
        List<SurveyInfo> oldSurveys = new ArrayList<>();
        // A changed publish time marks a revised survey. Example: server A at t2 and stored A at
        // t1 queue A for download and its old copy for deletion; server B with no stored B was
        // already queued above.
        for (SurveyInfo surveyInfo : mSurveyInfos) {
            for (SurveyInfo surveyInfoFromDb : allSurveys) {
                if (surveyInfo.getSurveyid().equals(surveyInfoFromDb.getSurveyid()) && !surveyInfo
                        .getPublishtime().equals
                        (surveyInfoFromDb.getPublishtime())) {
                    updatedSurveys.add(surveyInfo.getSurveyid());
                    oldSurveys.add(surveyInfoFromDb);
                }
            }
        }
        // Both branches reach findPauseOrEndSurveys; the first one gets there through
        // deleteHandler message 0 after the stale copies are deleted.
        if (updatedSurveys.size() > 0) {
            mRequestSurveyIdList.addAll(updatedSurveys);
            deleteUpdateSurvey(oldSurveys);
        } else {
            findPauseOrEndSurveys(mSurveyInfos);
        }
    }

    /**
     * Deletes the outdated copies off the main thread behind a progress dialog, then posts message
     * 0 to continue the chain.
     */
    private void deleteUpdateSurvey(final List<SurveyInfo> oldSurveys) {
        DialogUtil.show(getActivity(), "删除更新问卷...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (SurveyInfo surveyInfo : oldSurveys) {
                    long startMills = System.currentTimeMillis();
                    mDBUtil.deleteTemplateSurvey(surveyInfo);
                    long endMills = System.currentTimeMillis();
                    Log.i(TAG, "删除更新问卷耗时： " + (endMills - startMills) + "毫秒");
                }
                deleteHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so the
     * next step runs there. Message 0 follows deletion of revised copies, 1 follows deletion of
     * dropped surveys, and 2 follows a user deletion.
     */
    private Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    DialogUtil.dismiss();
                    findPauseOrEndSurveys(mSurveyInfos);
                    break;
                case 1:
                    DialogUtil.dismiss();
                    requestNewSurveys();
                    break;
                case 2:
                    DialogUtil.dismiss();
                    getSurveyInfoFromDB();
                    ToastUtil.showShort(getActivity(), "问卷已删除");
                    break;
            }
        }
    };

    /**
     * Stored templates on the current page whose ids are missing from the given server list are
     * queued for deletion. Example: page 1 stores A, B and C while the server lists A and C, so B
     * is removed.
     */
    private void findPauseOrEndSurveys(List<SurveyInfo> surveysFromServer) {
        UserInfo userInfo = SimpleAppLike.getCurrentUser();
        if (userInfo == null) {
            return;
        }
        List<SurveyInfo> oldSurveysFromDb = mDBUtil.getTemplateSurveysByIndex(userInfo, mPageIndex, mPageSize);
        pauseOrEndSurveys.clear();
        List<String> surveyIds = new ArrayList<>();
        for (SurveyInfo surveyInfo : surveysFromServer) {
            surveyIds.add(surveyInfo.getSurveyid());
        }
        for (SurveyInfo surveyInfo : oldSurveysFromDb) {
            if (!surveyIds.contains(surveyInfo.getSurveyid())) {
                pauseOrEndSurveys.add(surveyInfo);
            }
        }
        deletePauseOrEndSurveys();
    }

    /**
     * With nothing to delete it goes straight to downloading; otherwise the download starts from
     * deleteHandler message 1 after the worker thread.
     */
    private void deletePauseOrEndSurveys() {
        if (pauseOrEndSurveys.size() != 0) {
            DialogUtil.show(getActivity(), "删除结束或暂停问卷...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (SurveyInfo surveyInfo : pauseOrEndSurveys) {
                        long startMills = System.currentTimeMillis();
                        mDBUtil.deleteTemplateSurvey(surveyInfo);
                        long endMills = System.currentTimeMillis();
                        Log.i(TAG, "删除结束或暂停问卷耗时： " + (endMills - startMills) + "毫秒");
                    }
                    deleteHandler.sendEmptyMessage(1);
                }
            }).start();
        } else {
            requestNewSurveys();
        }
    }

    /**
     * Sends one question request for each survey whose id matches a queued id, so an id that
     * appears twice in either list is requested more than once. An empty queue just reloads the
     * stored list.
     */
    public void requestNewSurveys() {
        if (mRequestSurveyIdList.size() > 0) {
            DialogUtil.show(getActivity(),
                    getString(R.string.cache_progressbar_msg) + "(第" + mPageIndex + "页)");
            for (int i = 0; i < mSurveyInfos.size(); i++) {
                for (int j = 0; j < mRequestSurveyIdList.size(); j++) {
                    if (mSurveyInfos.get(i).getSurveyid().equals(mRequestSurveyIdList.get(j))) {
                        requestSurveyQuestions(mSurveyInfos.get(i));
                    }
                }
            }
        } else {
            getSurveyInfoFromDB();
        }
    }

    /**
     * Only checks that a current user is known; the database itself is not queried.
     */
    private boolean isDBExist() {
        return SimpleAppLike.getCurrentUser() != null;
    }

    /**
     * Fetches one survey's questions. Success wraps the info, questions, logic dimensions and
     * ports into a Survey after the UTF-8 decode step. Success and failure both call saveSurveys,
     * so a failed request still counts toward finishing the batch.
     */
    private void requestSurveyQuestions(final SurveyInfo surveyInfo) {
        SimpleAppLike.getRepository().getSurveyQuestions(SharedPrefUtils.getUserId(getActivity()),
                surveyInfo, new Repository.Callback<Questions>() {
                    @Override
                    public void success(Questions questions) {
                        Survey survey = new Survey();
                        survey.setInfo(surveyInfo);
                        DecodeUtil.decodeUTF8(questions.getQuestions());
                        survey.setQuestions(questions.getQuestions());
                        survey.setLogicDimensions(questions.getLogicDimensions());
                        survey.setPorts(questions.getPorts());
                        surveys.add(survey);
                        successCount++;
                        saveSurveys();
                    }

                    @Override
                    public void failure(String message) {
                        failCount++;
                        failSurveys.add(surveyInfo);
                        saveSurveys();
                    }
                });
    }

    /**
     * Saving starts when the tallies reach the queue size. Example: with 3 queued ids, 2 successes
     * and 1 failure, the third callback makes 3 == 3 and saves the 2 surveys. If every request
     * fails, an empty list is saved.
     */
    private void saveSurveys() {
        if (successCount + failCount == mRequestSurveyIdList.size()) {
            saveSurveysToDB(surveys);
        }
    }

    /**
     * Stores the downloaded surveys off the main thread. It then points the answered surveys of
     * every queued id at the new templates and reports success in arg1 (1 or 0). It clears the
     * shared list last, so the next batch starts empty.
     */
    private void saveSurveysToDB(final List<Survey> surveys) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long beginMills = System.currentTimeMillis();
                boolean isCacheOk = mDBUtil.saveNewUserTemplateSurvey(getActivity(), surveys);
                long endMills = System.currentTimeMillis();
                Log.i(TAG, "存储问卷时间：" + (endMills - beginMills) + "毫秒");
                updateAnswerdSurveys(mRequestSurveyIdList);
                Message message = new Message();
                message.arg1 = isCacheOk ? 1 : 0;
                saveHandler.sendMessage(message);
                surveys.clear();
            }
        }).start();
    }

    /**
     * Ends the batch on the handler's thread. A failed save only shows a toast and does not
     * reload. Failed downloads open the result dialog, and otherwise the stored list is reloaded;
     * the counters are reset in every case.
     */
    private Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DialogUtil.dismiss();
            if (getActivity() == null || getActivity().isFinishing()) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            if (msg.arg1 == 0) {
                ToastUtil.showShort(getActivity(), "缓存失败");
            } else {
                if (failCount > 0) {
                    showFailDialog();
                } else {
                    getSurveyInfoFromDB();
                }
            }
            failSurveys.clear();
            successCount = failCount = 0;
        }
    };

    /**
     * Builds an HTML message with the success count in blue, the failure count in red, and one
     * line per failed title. It runs before saveHandler resets the counters, so the numbers
     * reflect the batch. Confirming reloads the stored list.
     */
    private void showFailDialog() {
        StringBuilder builder = new StringBuilder();
        builder.append("缓存成功：");
        builder.append("<font color=\"#3474B4\">");
        builder.append(successCount);
        builder.append("</font>");
        builder.append("份");
        builder.append("<br/><br/>");
        builder.append("缓存失败：");
        builder.append("<font color=\"red\">");
        builder.append(failCount);
        builder.append("</font>");
        builder.append("份");
        for (SurveyInfo surveyInfo : failSurveys) {
            builder.append("<br/><br/>");
            builder.append("失败问卷：");
            builder.append(surveyInfo.getTitle());
        }
        new AlertDialog.Builder(getActivity())
                .setTitle("缓存结果")
                .setMessage(Html.fromHtml(builder.toString()))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getSurveyInfoFromDB();
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Replaces mSurveyInfos with the current user's stored templates in SurveyInfo's natural
     * order. The adapter gets that same list, so click positions stay aligned. An empty result
     * shows the empty hint image and a toast.
     */
    private void getSurveyInfoFromDB() {
        UserInfo userInfo = SimpleAppLike.getCurrentUser();
        if (userInfo != null) {
            mSurveyInfos = mDBUtil.getAllTemplateSurveys(userInfo);
            if (mSurveyInfos.size() > 0) {
                Collections.sort(mSurveyInfos);
            } else {
                ivEmptyHint.setVisibility(View.VISIBLE);
                ToastUtil.showShort(getActivity(), "从数据库中未获取到问卷");
            }
            newSurveysAdapter.setData(mSurveyInfos);
        } else {
            ToastUtil.showShort(getActivity(), "获取新闻卷失败，用户信息读取失败");
        }
    }

    /**
     * Runs on the save thread. For each queued id, including ones whose download failed, the
     * stored answers are linked to the template now saved under that id and written back.
     */
    private void updateAnswerdSurveys(List<String> surveyIds) {
        UserInfo userInfo = SimpleAppLike.getCurrentUser();
        for (String surveyId : surveyIds) {
            List<AnsweredSurvey> answeredSurveyFromDB = mDBUtil.getSurveysBySurveyId(surveyId, userInfo);
            SurveyInfo newSurveyInfoFromDB = mDBUtil.getSurveyBySurveyId(userInfo, surveyId);
            for (AnsweredSurvey answeredSurvey : answeredSurveyFromDB) {
                answeredSurvey.setSurveyInfo(newSurveyInfoFromDB);
            }
            mDBUtil.updataAnsweredSurveys(answeredSurveyFromDB);
        }
    }

    /**
     * Manage buttons open the sample manager with status 0. Start first goes through the location
     * permission check when the survey's GPS flag is "1", and otherwise opens the survey screen
     * directly.
     */
    @Override
    public void onButtonClick(View view, int position) {
        // The position indexes mSurveyInfos; the GPS flag below is read from the same survey.
        SurveyInfo surveyInfo = mSurveyInfos.get(position);
        Intent intent;
        switch (view.getId()) {
            case R.id.btnManage:
            case R.id.btnManage1:
                intent = new Intent(getActivity(), SampleManageActivity.class);
                intent.putExtra("Extra_Info", surveyInfo);
                intent.putExtra("Survey_Status", 0);
                startActivityForResult(intent, SAMPLE_MANAGE);
                break;
            case R.id.btnStart:
                if ("1".equals(surveyInfo.getIsNeedGPS())) {
                    getGPSPermission(surveyInfo);
                    return;
                }
                gotoSurveyOrSampleOrMysterySampleActivity(surveyInfo);
                break;
        }
    }

    /**
     * Boolean.valueOf is true only for the text "true", ignoring case. With a sample frame, a type
     * of "1" or null opens the floor screen and any other type opens the mystery screen; without
     * one, the plain survey screen opens. Every launch carries the start time and a fresh random
     * sMsID.
     */
    private void gotoSurveyOrSampleOrMysterySampleActivity(SurveyInfo surveyInfo) {
        Intent intent;
        if (Boolean.valueOf(surveyInfo.getIshavesamplesframe())) {
            if (surveyInfo.getSurveyType() != null) {
                if ("1".equals(surveyInfo.getSurveyType())) {
                    intent = new Intent(getActivity(), SampleFloorActivity.class);
                } else {
                    intent = new Intent(getActivity(), MysterySampleActivity.class);
                }
            } else {
                intent = new Intent(getActivity(), SampleFloorActivity.class);
            }
            intent.putExtra("Extra_Info", surveyInfo);
            intent.putExtra("Survey_Status", 0);
            intent.putExtra("Extra_BeginTime", DateUtil.getCurrentDate());
            intent.putExtra("sMsID", UUID.randomUUID().toString());
            startActivityForResult(intent, REQUEST_NEW_SURVEY);
        } else {
            intent = new Intent(getActivity(), SurveyActivity.class);
            intent.putExtra("Extra_Info", surveyInfo);
            intent.putExtra("Survey_Status", 0);
            intent.putExtra("Extra_BeginTime", DateUtil.getCurrentDate());
            intent.putExtra("sMsID", UUID.randomUUID().toString());
            startActivityForResult(intent, REQUEST_NEW_SURVEY);
        }
    }

    /**
     * Request code used to match the location permission result.
     */
    private static final int GPS_PERMISSION_CODE = 1000;

    /**
     * With fine location already granted, the survey opens at once. Otherwise the permission is
     * requested, and onRequestPermissionsResult reacts only to a denial.
     */
    private void getGPSPermission(final SurveyInfo surveyInfo) {
        if (getActivity() == null) {
            return;
        }
        int checkResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (checkResult != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, GPS_PERMISSION_CODE);
        } else {
            getLocation(surveyInfo);
        }
    }

    /**
     * Forwards to the screen chooser; no location is read here.
     */
    private void getLocation(SurveyInfo surveyInfo) {
        gotoSurveyOrSampleOrMysterySampleActivity(surveyInfo);
    }

    /**
     * Sends the user to this app's system settings page, using the details action on newer
     * platforms and the settings component on older ones.
     */
    private void settingDialog() {
        AlertDialog.Builder dialogBuilder = DialogUtil.dialogBuilder(getActivity(),
                "提示", "您的定位权限没有打开，点击确定去设置");
        dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //跳转到手机原生设置页面
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", SimpleAppLike.getContext().getPackageName(), null));
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", SimpleAppLike.getContext().getPackageName());
                }
                startActivity(intent);
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Reads only the first result, since exactly one permission is requested under this code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == GPS_PERMISSION_CODE) {
            if (getActivity() == null) {
                return;
            }
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                settingDialog();
            }
        }
    }

    /**
     * A tap shows the survey's introduction popup.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        showPopupWindow(view, index);
    }

    /**
     * Returning true consumes the long press, so the tap handler does not also run.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
        deleteSurveyDialog(position);
        return true;
    }

    private void deleteSurveyDialog(final int position) {
        final SurveyInfo surveyInfo = mSurveyInfos.get(position);
        String surveyName = surveyInfo.getTitle();
        // The survey is taken when the dialog is built; the deletion itself runs off the main thread
        // and reports through deleteHandler message 2.
        AlertDialog.Builder dialogBuilder = DialogUtil.dialogBuilder(getActivity(), "提示", "确定删除问卷" + surveyName + "吗？");
        dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface textDialog, int which) {
                textDialog.dismiss();
                DialogUtil.show(getActivity(), "问卷删除中...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long startMills = System.currentTimeMillis();
                        mDBUtil.deleteTemplateSurvey(surveyInfo);
                        long endMills = System.currentTimeMillis();
                        deleteHandler.sendEmptyMessage(2);
                    }
                }).start();
            }
        });
        dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The dialog closes only through its two buttons, not by back or an outside touch.
        AlertDialog dialog = dialogBuilder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows the survey's introduction below the tapped row. Sample-frame surveys and empty
     * introductions show nothing. The popup is focusable; with a background drawable set and
     * outside touches enabled, touching outside closes it, and the interceptor returning false
     * passes touches through normally.
     */
    private void showPopupWindow(View view, int index) {
        String introduction = mSurveyInfos.get(index).getStartcontent();
        if (Boolean.valueOf(mSurveyInfos.get(index).getIshavesamplesframe())) {
            return;
        }
        if (introduction == null || introduction.equals("")) {
            return;
        }
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_window, null);
        TextView tv = (TextView) contentView.findViewById(R.id.tvIntroduction);
        tv.setText("导语：" + "\t" + StringUtils.html(introduction));

        PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setTouchable(true);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        popupWindow.setOutsideTouchable(true);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.showAsDropDown(view);
    }

    /**
     * Adds nothing beyond the default stop handling.
     */
    @Override
    public void onStop() {
        super.onStop();
    }
}
