/*
 * Exercises the unuploaded tab of MainActivity, the upload behind it, and crash reporting, all
 * against the test server. pendingSurveys saves three answers and marks each with status 1: a
 * plain 101, a 102 with a recording in two parts, and a 103 mystery visit with a photo. After
 * Upload is clicked, awaitResult polls for the result dialog, and the samples and files the server
 * recorded are checked. Other tests cut the server off during a batch, close the screen during an
 * upload, and crash a thread to see the report written, zipped and sent.
 */
package com.pelmetro.chinaindex.questionnaire;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelmetro.chinaindex.questionnaire.events.entity.AnsweredSurvey;
import com.pelmetro.chinaindex.questionnaire.events.entity.Option;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.MainActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.adapter.UnuploadedAdapter;
import com.pelmetro.chinaindex.questionnaire.service.UploadCrashService;
import com.pelmetro.chinaindex.questionnaire.utils.DateUtil;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import surveyserver.SurveyServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The unuploaded tab of MainActivity, the upload engine behind it (UploadHelp) and the error reports, against the stand-in. */
public class UploadTest extends AppTestBase {
    /**
     * The header that opens every AMR file; amr() appends its frames after these bytes.
     */
    private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();

    @Test
    public void plainRecordedAndMysterySurveysUploadAndTheEmptyListGoesToTheSurveyTab() throws Exception {
        MainActivity main = MainScreen.open();
        List<AnsweredSurvey> surveys = pendingSurveys();
        Fragment tab = MainScreen.select(main, MainScreen.UNUPLOADED);
        // All three pending answers are listed and select-all starts checked, so one Upload click
        // sends every one.
        assertEquals("共3份", text(tab, R.id.tvTotalCount));
        assertTrue(((CheckBox) tab.getView().findViewById(R.id.cbSelectAll)).isChecked());

        tab.getView().findViewById(R.id.btnUpload).performClick();
        assertEquals("上传成功：3份\n\n上传失败：0份", awaitResult());

        // the plain survey's answer, the recording merged from its parts, the photo uploaded before its survey
        assertEquals("1010101", server.uploadedSamples("101").get(0).getAsJsonArray("answerData").get(0).getAsJsonObject().get("iAnswers").getAsString());
        JsonObject recorded = server.uploadedSamples("102").get(0);
        assertEquals("20001", recorded.get("frameId").getAsString());
        String recordingUrl = recorded.getAsJsonArray("soundRecordingFiles").get(0).getAsJsonObject().get("sPath").getAsString();
        // The 2-frame and 3-frame parts arrive as one file equal to amr(5): a single header
        // followed by all five frames.
        assertArrayEquals(amr(5), Files.readAllBytes(uploaded("recording", recordingUrl).toPath()));
        JsonObject mystery = server.uploadedSamples("103").get(0);
        assertEquals("30001", mystery.get("frameId").getAsString());
        // The photo's sImgSrc is a server URL, and a non-empty stored file of kind picture must
        // exist under that URL.
        String photoUrl = mystery.getAsJsonArray("answerData").get(0).getAsJsonObject().get("sImgSrc").getAsString();
        assertTrue(uploaded("picture", photoUrl).length() > 0);
        for (AnsweredSurvey survey : surveys) {
            // Every uploaded answer ends with status 2 in the local store.
            assertEquals("2", DBUtil.getInstance(app).getAnsweredSurvey(survey).getStatus());
        }

        // Confirming the result dialog once the list is empty switches to the survey tab. There,
        // every listed survey shows one successful upload.
        MainScreen.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainScreen.SURVEYS, ((TabLayout) main.findViewById(R.id.main_tab_layout)).getSelectedTabPosition());
        ListView list = (ListView) MainScreen.tab(main, MainScreen.SURVEYS).getView().findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            TextView count = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvNum);
            assertEquals("已成功上传1份", count.getText().toString());
        }
    }

    @Test
    public void aBatchCutOffMidwayEndsInTheResultDialogWithEveryRowStillSelectedAndTheErrorReported() throws Exception {
        MainActivity main = MainScreen.open();
        pendingSurveys();
        Fragment tab = MainScreen.select(main, MainScreen.UNUPLOADED);
        // Stopping the server after the tab has loaded makes every upload of the batch fail.
        server.stop();

        tab.getView().findViewById(R.id.btnUpload).performClick();
        assertTrue(awaitResult().startsWith("上传成功：0份\n\n上传失败：3份\n\n失败原因："));
        // After the failure every row stays selected, and the adapter still holds all three
        // answers.
        assertTrue(((CheckBox) tab.getView().findViewById(R.id.cbSelectAll)).isChecked());
        UnuploadedAdapter rows = (UnuploadedAdapter) ((ExpandableListView) tab.getView().findViewById(R.id.listView)).getExpandableListAdapter();
        assertEquals(3, rows.getSurveys().size());
        for (AnsweredSurvey survey : rows.getSurveys()) {
            assertTrue(survey.getSelected());
        }

        // RepositoryImpl reports the failed sample upload once the server answers again
        server = SurveyServer.start(server.port());
        // The server is restarted on its former port so the report can reach the same address. Its
        // message must begin with the sample-upload URL constant.
        waitUntil(() -> !server.errorMessages().isEmpty());
        assertTrue(server.errorMessages().get(0).startsWith(Constants.URL.UPLOAD_SAMPLE));
    }

    @Test
    public void anUncaughtExceptionIsWrittenAndSentWithTheData() throws Exception {
        Reply.loginOld(app, "zhangsan", "Zs@2024");
        // one default handler per JVM, as per process: CrashHandler takes it as SimpleAppLike gives it
        Thread.setDefaultUncaughtExceptionHandler(null);
        CrashHandler.getInstance().init(app);
        // The exception is thrown on a thread of its own, so nothing catches it and it reaches the
        // default handler. join returns only after the handler has run on that thread.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("测试崩溃");
        });
        crashing.start();
        crashing.join();

        // The handler's start of UploadCrashService is only recorded, so the test builds the
        // service and runs that intent itself.
        Intent upload = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UploadCrashService.class, upload).create().startCommand(0, 1);
        waitUntil(() -> !server.errorMessages().isEmpty());
        assertTrue(server.errorMessages().get(0).startsWith("java.lang.IllegalStateException: 测试崩溃"));
        // The report arrives as an uploaded file of kind error under user id 1001.
        SurveyServer.UploadedFile zip = server.uploadedFiles().get(0);
        assertEquals("error", zip.kind);
        assertEquals("1001", zip.userId);
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.file.toPath()))) {
            boolean written = false;
            // Scans every zip entry for a file under crash/crash- whose UTF-8 text holds the
            // exception message. Any one matching entry is enough.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                written |= entry.getName().contains("crash/crash-") && new String(in.readAllBytes(), "UTF-8").contains("测试崩溃");
            }
            assertTrue(written);
        }
    }

    /**
     * Saved to the unuploaded list as the answering screens do: a plain 101, a 102 on its frame
     * sample with a recording in two parts, and a 103 on its shop with a photo.
     */
    private List<AnsweredSurvey> pendingSurveys() throws Exception {
        AnsweredSurvey plain = MainScreen.answer("101", null, null, "2024-06-01 10:00:01", "10101", null);
        AnsweredSurvey recorded = MainScreen.answer("102", MainScreen.frameSample(app), null, "2024-06-01 10:00:02", "10201", null);
        new File(Constants.AUDIO_PATH).mkdirs();
        // The recording is saved as two numbered parts named after the answer's smsid in the audio
        // directory.
        write(new File(Constants.AUDIO_PATH, recorded.getSmsid() + "_1.amr"), amr(2));
        write(new File(Constants.AUDIO_PATH, recorded.getSmsid() + "_2.amr"), amr(3));
        Option photo = new Option();
        // The photo option has an empty option id and points at the small JPEG written to the
        // cache directory.
        photo.setOptionid("");
        photo.setImgSrc(photo().getPath());
        photo.setAddtime(DateUtil.getCurrentDate());
        AnsweredSurvey mystery = MainScreen.answer("103", null, MainScreen.mysteryShop(app), "2024-06-01 10:00:03", "10314", photo);
        List<AnsweredSurvey> surveys = Arrays.asList(plain, recorded, mystery);
        for (AnsweredSurvey survey : surveys) {
            // Status 1 puts each of the three answers on the unuploaded list.
            DBUtil.getInstance(app).updateStauts(survey, "1", "");
        }
        return surveys;
    }

    /** The result dialog's text, once every survey of the batch has ended. */
    private static String awaitResult() throws Exception {
        // Polls until a showing dialog's message begins with the success label, which marks the
        // final result dialog of the batch.
        waitUntil(() -> MainScreen.latestDialog() != null && MainScreen.latestDialog().isShowing()
                && MainScreen.message(MainScreen.latestDialog()).startsWith("上传成功"));
        return MainScreen.message(MainScreen.latestDialog());
    }

    /**
     * Returns the stored server file whose kind and URL both match, and fails the test if there is
     * none.
     */
    private File uploaded(String kind, String url) {
        for (SurveyServer.UploadedFile file : server.uploadedFiles()) {
            if (file.kind.equals(kind) && file.url.equals(url)) {
                return file.file;
            }
        }
        throw new AssertionError("not uploaded: " + url);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** An AMR recording of so many 20 ms frames (12.2 kbit/s, 32 bytes each). */
    private static byte[] amr(int frames) {
        // Arrays.copyOf zero-fills past the header, and each 32-byte frame then gets 0x3C as its
        // first byte. For 2 frames that is 6 header bytes plus 64, or 70 bytes, with 0x3C at
        // offsets 6 and 38.
        byte[] data = Arrays.copyOf(AMR_HEADER, AMR_HEADER.length + frames * 32);
        for (int i = 0; i < frames; i++) {
            data[AMR_HEADER.length + i * 32] = 0x3C;
        }
        return data;
    }

    private File photo() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 40 by 30 ARGB bitmap compressed as JPEG at quality 90 gives a small but real image
        // file.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        File file = new File(app.getCacheDir(), "photo.jpg");
        write(file, jpeg.toByteArray());
        return file;
    }

    private static void write(File file, byte[] data) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    @Test
    public void theScreenClosedDuringAnUploadEndsQuietly() throws Exception {
        Reply.loginOld(app, "zhangsan", "Zs@2024");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting for the satisfaction row means the survey list has synced before the answer is
        // saved.
        surveyRow(screen.get(), "2024年物业服务满意度调查");
        AnsweredSurvey plain = MainScreen.answer("101", null, null, "2024-06-01 10:00:01", "10101", null);
        DBUtil.getInstance(app).updateStauts(plain, "1", "");
        MainScreen.select(screen.get(), MainScreen.UNUPLOADED).getView().findViewById(R.id.btnUpload).performClick();
        // The screen is finished and driven through pause, stop and destroy while the upload runs.
        // The answer must still reach status 2, and the final idle runs whatever was left posted
        // to the destroyed screen.
        screen.get().finish();
        screen.pause().stop().destroy();
        waitUntil(() -> "2".equals(DBUtil.getInstance(app).getAnsweredSurvey(plain).getStatus()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
