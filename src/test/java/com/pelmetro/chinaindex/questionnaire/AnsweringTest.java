/*
 * Robolectric tests that drive SurveyActivity the way a user would, starting from MainActivity or
 * through the building and sample screens. They check page order, toasts, dialogs, stored database
 * rows and what the fake server received. The helper methods wrap each gesture and then idle the
 * main looper, so posted work such as page changes and dialog button handlers runs before the next
 * assertion. The survey field holds the activity under test; start101 sets it, or a test builds it
 * from the intent that startSampleOf102 returns.
 */
package com.pelmetro.chinaindex.questionnaire;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredSurvey;
import com.pelmetro.chinaindex.questionnaire.events.entity.ExtractedSampleData;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.MainActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.SampleFloorActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.SampleFloorListActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.SurveyActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.fragment.question.GradeQuestionFragment;
import com.pelmetro.chinaindex.questionnaire.events.ui.fragment.question.MatrixQuestionFragment;
import com.pelmetro.chinaindex.questionnaire.events.ui.fragment.question.MultipleQuestionFragment;
import com.pelmetro.chinaindex.questionnaire.events.ui.fragment.question.OpenQuestionFragment;
import com.pelmetro.chinaindex.questionnaire.events.ui.fragment.question.SingleQuestionFragment;
import com.pelmetro.chinaindex.questionnaire.events.ui.fragment.question.SortQuestionFragment;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;
import com.pelmetro.chinaindex.questionnaire.utils.recorder.RecorderService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Answering in SurveyActivity as zhangsan: 101 started from the survey tab, 102 from a sample of its building list. */
public class AnsweringTest extends AppTestBase {
    private SurveyActivity survey;

    /**
     * Walks survey 101 through ten pages, covering all six fragment types, and submits at the end.
     */
    @Test
    public void answering101ToTheEndGivesEachTypeItsFragmentAndSubmitReachesTheServer() throws Exception {
        start101();
        assertPage(SingleQuestionFragment.class, "Q1.");
        pick(0);
        assertPage(MultipleQuestionFragment.class, "Q2.");
        pick(0);
        next();
        assertPage(GradeQuestionFragment.class, "Q3.");
        score((SeekBar) page().findViewById(R.id.score_bar), 75);
        next();
        assertPage(SingleQuestionFragment.class, "Q4.");
        pick(0);
        assertPage(OpenQuestionFragment.class, "Q5.");
        next(); // optional, left empty
        assertPage(SortQuestionFragment.class, "Q6.");
        pick(0); // first place asks its nested question
        // The nested question opens as an AlertDialog with its own option list; one option is
        // picked and confirmed before the remaining places are filled.
        AlertDialog nested = (AlertDialog) ShadowDialog.getLatestDialog();
        pick((ListView) nested.findViewById(R.id.listView), 0);
        tap(nested.getButton(AlertDialog.BUTTON_POSITIVE));
        pick(1);
        pick(2);
        next();
        assertPage(SingleQuestionFragment.class, "Q7.");
        // Q7 starts a new catalog section, and its heading is checked here.
        assertEquals("以下为分项评价", ((TextView) page().findViewById(R.id.tvCatalog)).getText().toString());
        pick(0);
        assertPage(MultipleQuestionFragment.class, "Q8.");
        pick(0);
        next();
        assertPage(MatrixQuestionFragment.class, "Q9.");
        // Matrix questions have one score bar per row, and both rows are answered.
        for (int i = 0; i < 2; i++) {
            score((SeekBar) row(i).findViewById(R.id.score_bar), 20);
        }
        next();
        assertPage(MatrixQuestionFragment.class, "Q10.");
        for (int i = 0; i < 2; i++) {
            tap(row(i).findViewById(R.id.radioYes));
        }
        next();

        // The positive button submits the survey; the activity finishes with RESULT_SUCCESS, and
        // exactly one upload for 101 is expected.
        tap(dialog("您已完成本次问卷").getButton(AlertDialog.BUTTON_POSITIVE));
        waitUntil(() -> survey.isFinishing());
        assertEquals(SurveyActivity.RESULT_SUCCESS, shadowOf(survey).getResultCode());
        List<JsonObject> uploaded = server.uploadedSamples("101");
        assertEquals(1, uploaded.size());
        String answers = uploaded.get(0).get("answerData").toString();
        // Checks that two answer codes appear, as quoted strings, in the uploaded answerData and
        // that a third does not.
        assertTrue(answers, answers.contains("\"1010304\"") && answers.contains("\"101100104\"") && !answers.contains("\"10105\""));
    }

    /**
     * Two refusal paths: Next on Q2 with nothing picked shows the minimum-choice message, and Next
     * on Q3 with no score shows the generic prompt; the page does not change either time.
     */
    @Test
    public void requiredQuestionLeftEmptyIsRefusedWithTheCodesMessage() throws Exception {
        start101();
        pick(0);
        next();
        assertEquals("最少选择1个", ShadowToast.getTextOfLatestToast());
        assertPage(MultipleQuestionFragment.class, "Q2.");
        pick(0);
        next();
        next();
        assertEquals("请作答...", ShadowToast.getTextOfLatestToast());
        assertPage(GradeQuestionFragment.class, "Q3.");
    }

    @Test
    public void skipLogicTakesTheNewRouteAfterAnEarlierAnswerIsChanged() throws Exception {
        start101();
        pick(0);
        pick(0);
        next();
        score((SeekBar) page().findViewById(R.id.score_bar), 100);
        next();
        pick(0); // 是
        assertPage(OpenQuestionFragment.class, "Q5.");
        // Going back shows Q4 again, and the new answer decides which page follows.
        tap(page().findViewById(R.id.btnUp));
        assertPage(SingleQuestionFragment.class, "Q4.");
        pick(1); // 否 skips to Q6
        assertPage(SortQuestionFragment.class, "Q6.");
    }

    /**
     * The neutral button on the completion dialog stores the answers locally with status 1 and
     * sends nothing to the server.
     */
    @Test
    public void savingToPendingUploadLeavesStatus1() throws Exception {
        start101();
        pick(1); // 否 ends the survey at once
        tap(dialog("您已完成本次问卷").getButton(AlertDialog.BUTTON_NEUTRAL));
        assertTrue(survey.isFinishing());
        assertEquals("1", answered101().getStatus());
        assertTrue(server.uploadedSamples("101").isEmpty());
    }

    /**
     * Back after one answer offers to save the survey as unfinished; the tag typed with spaces
     * around it is stored trimmed, with status 0.
     */
    @Test
    public void backWithAnswersSavesToUnfinishedWithTheTag() throws Exception {
        start101();
        pick(0);
        survey.onBackPressed();
        AlertDialog save = dialog("问卷将保存到未完成");
        ((EditText) save.findViewById(R.id.et_tag)).setText(" 约了周六 ");
        tap(save.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(survey.isFinishing());
        AnsweredSurvey saved = answered101();
        assertEquals("0", saved.getStatus());
        assertEquals("约了周六", saved.getTag());
    }

    /**
     * Sign opens a picker whose first column lists research statuses; choosing one finishes the
     * activity with result 100 and stores a status and tag value on sample 20001.
     */
    @Test
    public void signButtonStoresTheResearchStatusOnTheSample() throws Exception {
        survey = Robolectric.buildActivity(SurveyActivity.class, startSampleOf102()).setup().get();
        tap(page().findViewById(R.id.childBtnSign));
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker statuses = (NumberPicker) ((ViewGroup) picker.findViewById(R.id.ll_picker_columns)).getChildAt(0);
        // Selects by label rather than by index, so the order of the statuses does not matter
        // here.
        statuses.setValue(Arrays.asList(statuses.getDisplayedValues()).indexOf("拒访"));
        tap(picker.findViewById(R.id.tv_picker_ok));

        assertTrue(survey.isFinishing());
        assertEquals(100, shadowOf(survey).getResultCode());
        ExtractedSampleData sample = DBUtil.getInstance(app).getExtractedSampleDataWithSampleId("20001");
        assertEquals("4", sample.getResearchstatus());
        assertEquals("1", sample.getTagvalue());
    }

    /**
     * Starting a 102 sample asks RecorderService to start; pausing and resuming the screen then
     * sends pause and resume, and destroying it leaves recording off.
     */
    @Test
    public void recordingRunsWhileA102SampleIsAnsweredToTheEnd() throws Exception {
        ActivityController<SurveyActivity> controller = Robolectric.buildActivity(SurveyActivity.class, startSampleOf102()).setup();
        survey = controller.get();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RecorderService.ACTION_START, start.getIntExtra(RecorderService.ACTION_TYPE, 0));
        // Robolectric does not run services that are started through an intent, so the service is
        // built by hand from the captured intent.
        ServiceController<RecorderService> recorder = Robolectric.buildService(RecorderService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle(); // its "recording" broadcast reaches SurveyActivity

        assertPage(GradeQuestionFragment.class, "Q1.");
        score((SeekBar) page().findViewById(R.id.score_bar), 60);
        next();
        pick(2);
        assertPage(MatrixQuestionFragment.class, "Q3.");
        for (int i = 0; i < 2; i++) {
            score((SeekBar) row(i).findViewById(R.id.score_bar), 20); // 满意, the fourth of five
        }
        next();
        assertPage(OpenQuestionFragment.class, "Q4.");
        next(); // optional, left empty
        dialog("您已完成本次问卷");

        // only a screen that knows the service is recording pauses and resumes it rather than stopping it
        controller.pause();
        assertEquals(RecorderService.ACTION_PAUSE, shadowOf(app).getNextStartedService().getIntExtra(RecorderService.ACTION_TYPE, 0));
        controller.resume();
        assertEquals(RecorderService.ACTION_RESUME, shadowOf(app).getNextStartedService().getIntExtra(RecorderService.ACTION_TYPE, 0));
        // A full teardown of the screen must leave recording off.
        controller.pause().stop().destroy();
        assertFalse(RecorderService.isRecording());
        // The service is destroyed separately because it was created outside the activity.
        recorder.destroy();
    }

    /**
     * Cancel on the completion dialog keeps the survey open, so the answer that ended it can be
     * changed and the survey goes on to Q2.
     */
    @Test
    public void anAnswerThatEndedTheSurveyCanBeChangedAfterCancel() throws Exception {
        start101();
        pick(1); // 否 ends the survey at once
        AlertDialog done = dialog("您已完成本次问卷");
        tap(done.getButton(AlertDialog.BUTTON_NEGATIVE));
        pick(0); // 是 goes on
        assertPage(MultipleQuestionFragment.class, "Q2.");
        // The latest dialog is still the cancelled one, so no new completion dialog appeared.
        assertEquals(done, ShadowDialog.getLatestDialog());
    }

    /**
     * Logs in through MainActivity, taps start on the 101 row, and builds SurveyActivity from the
     * intent that MainActivity launched.
     */
    private void start101() throws Exception {
        MainActivity main = openMain("zhangsan", "Zs@2024");
        tap(surveyRow(main, "2024年物业服务满意度调查").findViewById(R.id.btnStart));
        survey = Robolectric.buildActivity(SurveyActivity.class, waitForStarted(main)).setup().get();
    }

    /** Start on 102, its first building, then the answer button of that building's first sample (20001). */
    private Intent startSampleOf102() throws Exception {
        MainActivity main = openMain("zhangsan", "Zs@2024");
        tap(surveyRow(main, "阳光花园住户入户调查").findViewById(R.id.btnStart));
        final SampleFloorActivity floors = Robolectric.buildActivity(SampleFloorActivity.class, waitForStarted(main)).setup().get();
        // Waits until the building fragment is attached before reading its grid.
        waitUntil(() -> !floors.getSupportFragmentManager().getFragments().isEmpty());
        GridView grid = (GridView) floors.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.gridView);
        pick(grid, 0);
        Activity samples = Robolectric.buildActivity(SampleFloorListActivity.class, waitForStarted(floors)).setup().get();
        ExpandableListView list = (ExpandableListView) samples.findViewById(R.id.sampleExpendList);
        // Lays out the list's children so that getChildAt can reach the first sample's answer
        // button.
        shadowOf(list).populateItems();
        tap(list.getChildAt(0).findViewById(R.id.groupBtnAnswer));
        return waitForStarted(samples);
    }

    private View page() {
        ViewPager pager = (ViewPager) survey.findViewById(R.id.vp_question);
        return currentFragment(pager).getView();
    }

    private Fragment currentFragment(ViewPager pager) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so the
        // current page is found by rebuilding that tag.
        return survey.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
    }

    private void assertPage(Class<? extends Fragment> type, String number) {
        // Idles first, so any pending page change has finished before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(type, currentFragment((ViewPager) survey.findViewById(R.id.vp_question)).getClass());
        String title = ((TextView) page().findViewById(R.id.tvQuestion)).getText().toString();
        assertTrue(title, title.startsWith(number));
    }

    /** Taps an option of the current question (the sort list where the question sorts). */
    private void pick(int position) {
        ListView list = (ListView) page().findViewById(R.id.listView);
        // Sort questions hide the plain list and show the drag-sort list instead.
        pick(list.isShown() ? list : (ListView) page().findViewById(R.id.dragSortListView), position);
    }

    private static void pick(AbsListView list, int position) {
        shadowOf(list).populateItems();
        // Clicks through the list's own item-click path, so the fragment's listener runs as it
        // would for a real tap.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        ListView list = (ListView) page().findViewById(R.id.listView);
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /** Drags the score bar to the progress and lets go. */
    private static void score(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress alone does not end a drag, so the stop callback is called by hand, as it
        // would be when a finger lifts.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** Next, a second after the last click as a user taps it. */
    private void next() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(page().findViewById(R.id.btnNext));
    }

    /** A click, and what it posts on the main looper (dialog buttons answer that way). */
    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the start of the message is compared, so longer dialog texts still match.
        assertTrue(dialog.isShowing() && shadowOf(dialog).getMessage().toString().startsWith(message));
        return dialog;
    }

    private AnsweredSurvey answered101() {
        // Exactly one stored row for 101 is expected for the current user.
        List<AnsweredSurvey> answered = DBUtil.getInstance(app).getSurveysBySurveyId("101", SimpleAppLike.getCurrentUser());
        assertEquals(1, answered.size());
        return answered.get(0);
    }

    /**
     * After going back from Q3 to Q1, the sign picker must list each of the seven statuses once,
     * in this order.
     */
    @Test
    public void theSignPickerListsEachStatusOnceOnAPageShownAgain() throws Exception {
        survey = Robolectric.buildActivity(SurveyActivity.class, startSampleOf102()).setup().get();
        score((SeekBar) page().findViewById(R.id.score_bar), 60);
        next();
        pick(2);
        assertPage(MatrixQuestionFragment.class, "Q3.");
        for (int i = 0; i < 2; i++) {
            // Each back tap waits a second first, as next() does.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            tap(page().findViewById(R.id.btnUp));
        }
        assertPage(GradeQuestionFragment.class, "Q1.");
        tap(page().findViewById(R.id.childBtnSign));
        NumberPicker statuses = (NumberPicker) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_picker_columns)).getChildAt(0);
        assertEquals(Arrays.asList("未开始", "拒访", "空置", "无人在家", "再次约访", "已完成", "其他"), Arrays.asList(statuses.getDisplayedValues()));
    }
}
