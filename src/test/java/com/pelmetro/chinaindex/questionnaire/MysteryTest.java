/*
 * Drives survey 103's mystery-visit flow for zhaoliu on a tall screen. openSamples logs in through
 * the old login, opens the survey's row from the survey list and waits for the four sample rows;
 * openQuestions then taps the start button of the FIRST address row to open
 * MysteryQuestionActivity. Each test picks options by their visible text, checks the per-port and
 * total scores through assertScores, and attaches photos through photo(), which answers the photo
 * picker's request with a real JPEG. The submit test also checks what the test server received,
 * what the database keeps, and how the sample list shows the result afterwards.
 */
package com.pelmetro.chinaindex.questionnaire;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelmetro.chinaindex.questionnaire.events.entity.SampleDataDistribution;
import com.pelmetro.chinaindex.questionnaire.events.entity.SurveyInfo;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.MysteryQuestionActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.MysterySampleActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.SampleDetailActivity;
import com.pelmetro.chinaindex.questionnaire.utils.photoView.PhotoPickerActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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

/** 103's mystery samples as zhaoliu works them: MysterySampleActivity's list, MysteryQuestionActivity by ports, the submit. */
@Config(qualifiers = "h800dp") // a screen that shows the four samples, and a port's questions, at once
public class MysteryTest extends AppTestBase {
    /**
     * The address of the sample row that every question test opens; rowWith finds a row by this
     * text.
     */
    private static final String FIRST = "北京金色家园中关村大街1号";

    @Test
    public void theSyncedListShowsEachSampleAndNoButtonOnARevisit() throws Exception {
        // Opening the list this way logs in and waits for four rows, so each row below is already
        // bound.
        MysterySampleActivity samples = openSamples();
        ViewGroup list = samples.findViewById(R.id.mystery_listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // One string per row: address, status, and " 进入" only when the start button is shown,
            // so a row with a hidden button yields just the address and status.
            rows.add(((TextView) row.findViewById(R.id.address)).getText() + " " + ((TextView) row.findViewById(R.id.status)).getText()
                    + (row.findViewById(R.id.btnStart).isShown() ? " 进入" : ""));
        }
        // a revisit the server has opened again (iState 1) starts anew; one it has not stays closed
        assertEquals(Arrays.asList(FIRST + " 未开始 进入", "北京金色家园中关村大街3号 未开始 进入",
                "北京绿城小镇回龙观东大街8号 未开始 进入", "北京绿城小镇回龙观东大街10号 重访"), rows);
        // Beyond the hidden button, the closed revisit row also shows its invalid marker.
        assertTrue(rowWith(list, "重访").findViewById(R.id.ivInvalid).isShown());
    }

    @Test
    public void answersAreScoredPerPortAndInTotalAndAPhotoKeepsTheChosenOption() throws Exception {
        MysteryQuestionActivity questions = openQuestions(openSamples());
        View screen = questions.getWindow().getDecorView();
        // Picks the reception type first, so the reception port's questions appear.
        click(find(screen, "独立售楼处"));
        click(find(screen, "是"));
        click(find(screen, "部分"));
        // With only the reception port answered, it scores 80 and display scores 0; the expected
        // total of 53 is not the plain mean of 80 and 0 (which is 40).
        assertScores(screen, "80", "0", "53分");
        // Taps the view that holds the port title, not the title text itself, to switch to the
        // 环境展示 port.
        click((View) find(screen, "环境展示").getParent());
        click(find(screen, "一般"));
        assertScores(screen, "80", "60", "73分");

        // Attaching a photo rebinds the question list, so the checks below confirm that the chosen
        // option and all three scores survive it.
        photo(questions, "*Q4.样板间是否整洁（请拍照）");
        assertTrue(((RadioButton) find(screen, "一般")).isChecked());
        assertScores(screen, "80", "60", "73分");
    }

    @Test
    public void anUnansweredSubmitIsRefusedAndAnsweredOneReachesTheStandIn() throws Exception {
        MysterySampleActivity samples = openSamples();
        MysteryQuestionActivity questions = openQuestions(samples);
        View screen = questions.getWindow().getDecorView();
        // Answers the reception port's three questions in order.
        for (String option : new String[]{"独立售楼处", "是", "完整"}) {
            click(find(screen, option));
        }
        click((View) find(screen, "环境展示").getParent());
        click(find(screen, "整洁"));
        photo(questions, "*Q4.样板间是否整洁（请拍照）");
        // Q5 still has no photo, so submitting must be refused with a toast that names Q.5.
        click(screen.findViewById(R.id.bt_submit));
        waitUntil(() -> "Q.5请拍摄售楼处外观照片还有题目未答,请作答！".equals(ShadowToast.getTextOfLatestToast()));
        // The refused submit must not reach the server.
        assertTrue(server.uploadedSamples("103").isEmpty());

        photo(questions, "*Q5.请拍摄售楼处外观照片");
        click(screen.findViewById(R.id.bt_submit));
        // The activity finishes only once the upload is done, so the toast and the server's
        // records are read after this.
        waitUntil(questions::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        JsonObject sample = server.uploadedSamples("103").get(0);
        assertEquals("30001 zhaoliu", sample.get("frameId").getAsString() + " " + sample.get("loginId").getAsString());
        List<String> answers = new ArrayList<>();
        // Each answer becomes "questionId:answer". A photo becomes "photo" only when its URL lies
        // under the server's base URL; otherwise the raw value is kept, so a wrong URL shows up in
        // the failed assertion.
        for (JsonElement answer : sample.getAsJsonArray("answerData")) {
            JsonObject a = answer.getAsJsonObject();
            String photo = a.has("sImgSrc") ? a.get("sImgSrc").getAsString() : null;
            answers.add(a.get("iQuestionID").getAsString() + ":"
                    + (photo == null ? a.get("iAnswers").getAsString() : photo.startsWith(server.baseUrl() + "/") ? "photo" : photo));
        }
        // Sorted because only the set of answers is checked, not the order in answerData; 10313
        // appears twice, once for its option and once for its photo.
        Collections.sort(answers);
        assertEquals(Arrays.asList("10301:1030101", "10311:1031101", "10312:1031201", "10313:1031301", "10313:photo",
                "10314:photo"), answers);
        // The distribution kept for the survey passed in the intent's "Extra_Info" extra now
        // carries the submitted status.
        SampleDataDistribution frame = SimpleAppLike.getDButil().getDistributeData(
                (SurveyInfo) questions.getIntent().getSerializableExtra("Extra_Info")).get(0);
        assertEquals("30001 210", frame.getSamplesFrameID() + " " + frame.getResearchStatus());

        finished(samples, questions);
        ViewGroup list = samples.findViewById(R.id.mystery_listview);
        // The list refreshes on its own, so the test waits for the first row to show 已提交 before
        // tapping its button.
        waitUntil(() -> find(rowWith(list, FIRST), "已提交") != null);
        click(rowWith(list, FIRST).findViewById(R.id.btnStart));
        // A submitted row opens the read-only detail; with 完整 and 整洁 chosen, the total shown there
        // is 100分.
        SampleDetailActivity detail = started(samples, SampleDetailActivity.class);
        waitUntil(() -> find(detail.getWindow().getDecorView(), "独立售楼处") != null);
        assertEquals("100分", ((TextView) detail.findViewById(R.id.tv_totalscore)).getText().toString());
    }

    @Test
    public void changingTheReceptionTypeAfterAPortIsAnsweredShowsThePortsOfTheNewType() throws Exception {
        MysteryQuestionActivity questions = openQuestions(openSamples());
        View screen = questions.getWindow().getDecorView();
        click(find(screen, "独立售楼处"));
        click(find(screen, "是"));
        // After a reception question is answered, the test reopens the type choice by tapping the
        // view that holds 分组 and switches to 临时接待点.
        click((View) find(screen, "分组").getParent());
        click(find(screen, "临时接待点"));
        // The new type brings its own questions, such as the badge question, and every score drops
        // back to 0.
        assertNotNull(find(screen, "*Q2.接待人员是否佩戴工牌"));
        assertScores(screen, "0", "0", "0分");
    }

    private MysterySampleActivity openSamples() throws Exception {
        Reply.loginOld(app, "zhaoliu", "Zl@2024");
        MysterySampleActivity samples = fromSurveyList("售楼处神秘客户暗访", R.id.btnStart, MysterySampleActivity.class);
        // Rows arrive only after the sync, so the test waits for all four.
        waitUntil(() -> ((ViewGroup) samples.findViewById(R.id.mystery_listview)).getChildCount() == 4);
        return samples;
    }

    private static MysteryQuestionActivity openQuestions(MysterySampleActivity samples) throws Exception {
        click(rowWith(samples.findViewById(R.id.mystery_listview), FIRST).findViewById(R.id.btnStart));
        return started(samples, MysteryQuestionActivity.class);
    }

    /** The per-port scores (接待服务, 环境展示) and the total the screen shows. */
    private static void assertScores(View screen, String reception, String display, String total) {
        // Each port's score is read from the view that holds that port's title, not from the title
        // view itself.
        List<String> scores = new ArrayList<>();
        for (String port : new String[]{"接待服务", "环境展示"}) {
            scores.add(((TextView) ((View) find(screen, port).getParent()).findViewById(R.id.tv_score)).getText().toString());
        }
        assertEquals(Arrays.asList(reception, display), scores);
        assertEquals(total, ((TextView) screen.findViewById(R.id.tv_totalscore)).getText().toString());
    }

    /** A photo taken for the question with this title: the list is scrolled to it and the picker hands back the photo's path. */
    private void photo(MysteryQuestionActivity screen, String title) throws Exception {
        RecyclerView list = screen.findViewById(R.id.rv_questions);
        // Scrolls one position at a time until the question with this title is bound, since the
        // recycler only inflates visible rows.
        for (int i = 0; find(list, title) == null; i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        GridView pictures = ((View) find(list, title).getParent()).findViewById(R.id.gv_question_pictures);
        // Tapping the first picture cell asks MysteryQuestionActivity to start PhotoPickerActivity
        // for a result.
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Writes a real 8×8 JPEG into the cache directory, so the app gets a decodable file at the
        // returned path.
        File file = File.createTempFile("photo", ".jpg", app.getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Sends back the picker's result, with the file's path as the only entry of the
        // EXTRA_RESULT list.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(PhotoPickerActivity.EXTRA_RESULT, new ArrayList<>(Collections.singletonList(file.getPath()))));
        shadowOf(Looper.getMainLooper()).idle();
        // The question now lists the new file by name.
        assertNotNull(find((View) find(list, title).getParent(), file.getName()));
    }
}
