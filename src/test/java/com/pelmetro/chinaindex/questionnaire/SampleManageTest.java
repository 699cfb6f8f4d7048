/*
 * Tests SampleManageActivity's quality, progress and charts pages, and the detail and
 * progress-check screens opened from them. Each test first uploads samples through upload, which
 * saves an answered survey and its answers with DBUtil, sends them with the repository's
 * uploadSample and waits for completion. It then opens the manage screen from the survey list.
 * Views are read through texts and groups, which flatten shown TextViews into one space-joined
 * string so that a row compares as a single line. The uploads field carries state between upload
 * calls within one test so that each sample gets its own start and end times.
 */
package com.pelmetro.chinaindex.questionnaire;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.events.entity.Answer;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredQuestion;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredSurvey;
import com.pelmetro.chinaindex.questionnaire.events.entity.UploadSample;
import com.pelmetro.chinaindex.questionnaire.events.entity.UploadSampleResult;
import com.pelmetro.chinaindex.questionnaire.events.entity.UploadSamples;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.SampleDetailActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.SampleManageActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.SampleProgressCheckActivity;
import com.pelmetro.chinaindex.questionnaire.repository.Repository;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static com.pelmetro.chinaindex.questionnaire.SampleScreens.click;
import static com.pelmetro.chinaindex.questionnaire.SampleScreens.find;
import static com.pelmetro.chinaindex.questionnaire.SampleScreens.finished;
import static com.pelmetro.chinaindex.questionnaire.SampleScreens.fromSurveyList;
import static com.pelmetro.chinaindex.questionnaire.SampleScreens.rowWith;
import static com.pelmetro.chinaindex.questionnaire.SampleScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SampleManageActivity's pages (quality, progress, charts) as zhangsan opens them with Manage on the survey list. */
public class SampleManageTest extends AppTestBase {
    /**
     * Goes into the minute digit of each upload's times: the first upload runs 10:00:00 to
     * 10:00:30, the second 10:01:00 to 10:01:30. It stays one digit only for up to ten uploads.
     */
    private int uploads;

    @Test
    public void qualityPageGroupsUploadedSamplesByInterviewerAndOpensTheirDetail() throws Exception {
        SampleManageActivity manage = manageMysterySamples();
        // Each group reads "login n=(a-b)" with n = a − b; neither upload is excluded yet, so both
        // read 1=(1-0).
        assertEquals(Arrays.asList("zhaoliu 1=(1-0)", "zhangsan 1=(1-0)"), groups(manage));

        SampleDetailActivity detail = detail(manage, "zhaoliu");
        assertNotNull(find(detail.getWindow().getDecorView(), "独立售楼处"));
        // The remove button must be visible on a sample that has not been decided yet.
        assertTrue(detail.findViewById(R.id.btnRemove).isShown());
    }

    @Test
    public void approvedAndExcludedSamplesAreSeenInTheStandInsLaterAnswers() throws Exception {
        SampleManageActivity manage = manageMysterySamples();
        decide(manage, "zhaoliu", R.id.btnPass, "审核通过！");
        decide(manage, "zhangsan", R.id.btnRemove, "排除成功！");
        // The quality page refreshes only after the results return, so the test polls: the
        // excluded group goes from 1=(1-0) to 0=(1-1).
        waitUntil(() -> groups(manage).equals(Arrays.asList("zhaoliu 1=(1-0)", "zhangsan 0=(1-1)")));

        Reply<UploadSamples> later = new Reply<>();
        SimpleAppLike.getRepository().getAllSamples(app, "103", later);
        List<String> states = new ArrayList<>();
        for (UploadSample sample : later.await().value.getUploadSamples()) {
            states.add(sample.getLoginId() + " " + sample.getSampleState());
        }
        // Read back through the repository: the approved sample's state is 1 and the excluded
        // one's is 2.
        assertEquals(Arrays.asList("zhaoliu 1", "zhangsan 2"), states);
    }

    @Test
    public void progressPageCountsEachBuildingAndChecksItsCompletedSamples() throws Exception {
        SampleManageActivity manage = manageFrameSample();
        ViewGroup progress = manage.findViewById(R.id.lvProgress);
        // The progress list has one row per building, and two buildings are expected.
        waitUntil(() -> progress.getChildCount() == 2);
        // Four samples with one executed (the uploaded frame 20001) leave 4 − 1 = 3.
        assertEquals("样本总量：4 执行总量：1 剩余：3", texts(manage.findViewById(R.id.relativeLayout)));
        assertEquals("阳光花园 1号楼  查看 > 总体样本量：2 执行量：1 剩余：1", texts(progress.getChildAt(0)));
        assertEquals("阳光花园 2号楼  查看 > 总体样本量：2 执行量：0 剩余：2", texts(progress.getChildAt(1)));

        // Clicking check on the first building's row opens its completed samples.
        click(progress.getChildAt(0).findViewById(R.id.check));
        SampleProgressCheckActivity check = started(manage, SampleProgressCheckActivity.class);
        ViewGroup completed = check.findViewById(R.id.sampleProgressExpandList);
        // The expandable list must lay out two rows before the first row, the building's group, is
        // read.
        waitUntil(() -> completed.getChildCount() == 2);
        assertEquals("阳光花园-1号楼 1=(1-0)", texts(completed.getChildAt(0)));
    }

    @Test
    public void chartsPageShowsEachGradedQuestionsAnswers() throws Exception {
        SampleManageActivity manage = manageFrameSample();
        // The click goes to the parent of the 样本数据 label, the view that holds the label, since
        // click asserts the view is shown and enabled.
        click((View) find(manage.getWindow().getDecorView(), "样本数据").getParent());
        RecyclerView questions = manage.findViewById(R.id.rl_questions);
        ViewGroup chart = manage.findViewById(R.id.lvSampleData);
        waitUntil(() -> chart.getChildCount() == 2);
        // With one uploaded answer scored 4, the chart row gives the property, a count of 1 and an
        // average of 4.00.
        assertEquals("Q1.您对所住房屋质量的评价[等级题] 阳光花园 1 4.00", texts(questions) + " " + texts(chart.getChildAt(1)));

        // a swipe to the next question (the matrix's first index) charts it
        questions.smoothScrollBy(questions.getWidth(), 0);
        // The scroll animates, so the looper is idled for two seconds to let it settle and the
        // chart reload start before polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> texts(chart).endsWith("5.00"));
        assertEquals("Q3.1.停车[矩阵等级题] 阳光花园 1 5.00", texts(questions) + " " + texts(chart.getChildAt(1)));
    }

    /** zhaoliu and zhangsan have each uploaded a sample of 103; zhangsan manages it. */
    private SampleManageActivity manageMysterySamples() throws Exception {
        // The logins switch between uploads so that each sample is recorded under its own
        // interviewer. The last login is the one that opens the manage screen.
        Reply.loginOld(app, "zhaoliu", "Zl@2024");
        upload("103", "30001", "10301", "1030101");
        Reply.loginOld(app, "zhangsan", "Zs@2024");
        upload("103", "30002", "10301", "1030102");
        SampleManageActivity manage = fromSurveyList("售楼处神秘客户暗访", R.id.btnManage, SampleManageActivity.class);
        waitUntil(() -> groups(manage).size() == 2);
        return manage;
    }

    /** zhangsan has uploaded 102's sample in 1号楼 301, answering Q1 (较好, 4) and the matrix's 停车 (很满意, 5). */
    private SampleManageActivity manageFrameSample() throws Exception {
        Reply.loginOld(app, "zhangsan", "Zs@2024");
        // The answers are pairs: question 10201 with option 1020104, then matrix row 1020301 with
        // option 102030105.
        upload("102", "20001", "10201", "1020104", "1020301", "102030105");
        return fromSurveyList("阳光花园住户入户调查", R.id.btnManage, SampleManageActivity.class);
    }

    /** The interviewer's first sample on the quality page opens its detail. */
    private static SampleDetailActivity detail(SampleManageActivity manage, String loginId) throws Exception {
        ViewGroup quality = manage.findViewById(R.id.sampleMagageExpandList);
        View group = rowWith(quality, loginId);
        // In the expandable list a group row is followed by its first child, so index + 1 is the
        // interviewer's first sample.
        click(quality.getChildAt(quality.indexOfChild(group) + 1).findViewById(R.id.llLayout));
        SampleDetailActivity detail = started(manage, SampleDetailActivity.class);
        // btnPass becomes shown only once the detail has loaded.
        waitUntil(() -> detail.findViewById(R.id.btnPass).isShown());
        return detail;
    }

    /** Approves or excludes the interviewer's sample in its detail, then goes back to the quality page. */
    private static void decide(SampleManageActivity manage, String loginId, int button, String toast) throws Exception {
        SampleDetailActivity detail = detail(manage, loginId);
        click(detail.findViewById(button));
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        detail.onBackPressed();
        // Without finished, the quality page would not receive the detail's result and would not
        // refresh the counts.
        finished(manage, detail);
    }

    /** Each group of the quality page as "interviewer count". */
    private static List<String> groups(SampleManageActivity manage) {
        ViewGroup quality = manage.findViewById(R.id.sampleMagageExpandList);
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < quality.getChildCount(); i++) {
            // Only group rows hold tvGroupItems, so sample rows are left out.
            if (quality.getChildAt(i).findViewById(R.id.tvGroupItems) != null) {
                groups.add(texts(quality.getChildAt(i)));
            }
        }
        return groups;
    }

    /** The shown texts under the view, joined by spaces. */
    private static String texts(View view) {
        if (view instanceof TextView) {
            // A hidden TextView gives an empty string, which the caller drops, so hidden views add
            // no extra spaces.
            return view.isShown() ? ((TextView) view).getText().toString() : "";
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            // Empty results are skipped, so a group with nothing shown contributes nothing to the
            // join.
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return String.join(" ", texts);
    }

    /** A sample uploaded as UploadHelp sends it: an answered survey stored with its answers (question id, option id, …). */
    private void upload(String surveyId, String frameId, String... answers) throws Exception {
        DBUtil db = DBUtil.getInstance(app);
        AnsweredSurvey answered = new AnsweredSurvey();
        answered.setSurveyid(surveyId);
        answered.setSampleFrameId(frameId);
        // A random smsid keeps every upload distinct even when the same frame is uploaded again.
        answered.setSmsid(UUID.randomUUID().toString());
        answered.setDstart("2024-06-01 10:0" + uploads + ":00");
        // The counter advances only after the end time is built, so both times of one upload share
        // the same minute.
        answered.setDend("2024-06-01 10:0" + uploads++ + ":30");
        // The answered survey is saved before its answers, since each saveAnswers call takes it as
        // the owner.
        db.saveAnsweredSurvey(answered);
        // The answers run in question/option pairs; an odd count would index past the end of the
        // array and throw.
        for (int i = 0; i < answers.length; i += 2) {
            AnsweredQuestion question = new AnsweredQuestion();
            question.setQuestionid(answers[i]);
            Answer answer = new Answer();
            answer.setOptionid(answers[i + 1]);
            db.saveAnswers(answered, question, Collections.singletonList(answer));
        }
        // A one-element array lets the anonymous callback set a flag, because captured locals must
        // be effectively final.
        boolean[] done = new boolean[1];
        SimpleAppLike.getRepository().uploadSample(Collections.singletonList(answered), new Repository.UploadCallback<UploadSampleResult>() {
            @Override
            public void next(UploadSampleResult result) {
                // Each result must carry success "000"; any other value fails the test inside the
                // callback.
                assertEquals("000", result.getSuccess());
            }

            @Override
            public void completed() {
                done[0] = true;
            }

            @Override
            public void failure(String message) {
                // A failure becomes an AssertionError, so an upload error is not mistaken for a
                // completed one.
                throw new AssertionError(message);
            }
        });
        waitUntil(() -> done[0]);
    }

    @Test
    public void anEmptyCheckRefreshedAfterAnUploadShowsTheNewSample() throws Exception {
        SampleManageActivity manage = manageFrameSample();
        ViewGroup progress = manage.findViewById(R.id.lvProgress);
        waitUntil(() -> progress.getChildCount() == 2);
        click(progress.getChildAt(1).findViewById(R.id.check));
        SampleProgressCheckActivity check = started(manage, SampleProgressCheckActivity.class);
        // The empty hint shows that 2号楼 has no completed samples yet.
        waitUntil(() -> check.findViewById(R.id.ivEmptyHint).isShown());

        // The upload happens after the check screen has loaded, so only the refresh can bring the
        // new sample in.
        upload("102", "20003", "10201", "1020104");
        ExpandableListView completed = check.findViewById(R.id.sampleProgressExpandList);
        check.getToolbar().getMenu().performIdentifierAction(R.id.action_refresh, 0);
        // The adapter appears only once the refreshed data has arrived; idling afterwards lets the
        // rows lay out.
        waitUntil(() -> completed.getExpandableListAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("阳光花园-2号楼 1=(1-0)", texts(completed.getChildAt(0)));
    }

    @Test
    public void aSampleWhoseAnswersMatchNoGroupOpensScoredZero() throws Exception {
        Reply.loginOld(app, "zhangsan", "Zs@2024");
        // Question 10311 with option 1031101 is the only answer, and the detail must still open
        // and show a total of 0分.
        upload("103", "30002", "10311", "1031101");
        SampleManageActivity manage = fromSurveyList("售楼处神秘客户暗访", R.id.btnManage, SampleManageActivity.class);
        waitUntil(() -> groups(manage).size() == 1);
        SampleDetailActivity detail = detail(manage, "zhangsan");
        assertEquals("0分", ((TextView) detail.findViewById(R.id.tv_totalscore)).getText().toString());
    }
}
