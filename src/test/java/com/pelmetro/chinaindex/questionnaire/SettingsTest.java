/*
 * Tests MainActivity's settings tab (personal info, about, version info, logout) and the update
 * flow MainActivity starts after its version check, against the inherited SurveyServer. Screens
 * are opened by open, which takes main's next started intent, asserts its class and builds the
 * activity from it. updateDialog polls the shown dialogs for the one holding update_down. download
 * also points external storage at the download directory's parent and registers DownloadService's
 * binder by hand so UpdateActivity's bind succeeds under Robolectric. One test restarts the server
 * on the same port with a rewritten version file.
 */
package com.pelmetro.chinaindex.questionnaire;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.events.ui.activity.LoginActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.MainActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.UpdateActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.settingActivity.AboutUsActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.settingActivity.PersonalInfoActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.settingActivity.VersionInfoActivity;
import com.pelmetro.chinaindex.questionnaire.service.DownloadService;
import com.pelmetro.chinaindex.questionnaire.utils.SharedPrefUtils;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBOpenHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import surveyserver.SurveyServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab of MainActivity and the update MainActivity offers, against the stand-in. */
public class SettingsTest extends AppTestBase {

    @Test
    public void personalInfoAndAboutUsShowWhatTheyAre() throws Exception {
        MainActivity main = MainScreen.open();
        // select returns the settings fragment, whose view holds the entries clicked below.
        View settings = MainScreen.select(main, MainScreen.SETTINGS).getView();

        settings.findViewById(R.id.personal_info).performClick();
        Activity info = open(main, PersonalInfoActivity.class);
        // texts collects every TextView in layout order whether shown or not, so labels and values
        // alternate in the list.
        assertEquals(Arrays.asList("用户ID", "1001", "账号", "zhangsan", "权限截止日期", "2030-12-31", "邮箱", "zhangsan@survey.example"),
                texts(info.findViewById(R.id.base_content)));

        settings.findViewById(R.id.about_us).performClick();
        Activity about = open(main, AboutUsActivity.class);
        assertEquals(Arrays.asList("中指调查", app.getString(R.string.about_us_description)), texts(about.findViewById(R.id.base_content)));
    }

    @Test
    public void versionInfoSendsTheDatabaseOnALongPress() throws Exception {
        MainActivity main = MainScreen.open();
        // Waiting for the dialog ensures the version check has finished before version info opens,
        // so its text can mark the installed version as updatable.
        updateDialog(); // MainActivity's version check has found 2.1.0
        MainScreen.select(main, MainScreen.SETTINGS).getView().findViewById(R.id.version_info).performClick();
        Activity version = open(main, VersionInfoActivity.class);
        assertEquals("当前版本：2.0.0(可更新)", ((TextView) version.findViewById(R.id.tx_version_info)).getText().toString());

        View image = version.findViewById(R.id.imageView);
        // A DOWN with no UP, held for a second by idling, counts as a long press on the image.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("是否上传数据库文件？", MainScreen.message(MainScreen.latestDialog()));
        MainScreen.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // the database's zip, and the recordings' where earlier recordings left some, sent and deleted
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && !new File(Constants.ROOR_DATABASE_ZIP_PATH).exists() && !new File(Constants.ROOT_AUDIO_ZIP_PATH).exists());
        assertEquals("文件上传成功", ShadowToast.getTextOfLatestToast());
        // The first uploaded file is the database's zip, sent with kind "file" and the logged-in
        // user's id.
        SurveyServer.UploadedFile zip = server.uploadedFiles().get(0);
        assertEquals("file", zip.kind);
        assertEquals("1001", zip.userId);
        // zipEntries keeps only each entry's file name, so the database is found whatever folder
        // it was zipped under.
        assertTrue(zipEntries(zip.file).contains(DBOpenHelper.DB_NAME));
    }

    @Test
    public void logoutReturnsToTheNewLoginForm() throws Exception {
        MainActivity main = MainScreen.open();
        MainScreen.select(main, MainScreen.SETTINGS).getView().findViewById(R.id.extLogin).performClick();
        // The logout dialog's confirming action is its negative button.
        MainScreen.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(main.isFinishing());
        // Logout clears the stored user id to an empty string.
        assertEquals("", SharedPrefUtils.getUserId(app));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The login id is passed on, and LoginActivity shows the new form with the old-login view
        // hidden.
        assertEquals("zhangsan", intent.getStringExtra("loginid"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertTrue(login.findViewById(R.id.et_login_username).isShown());
        assertFalse(login.findViewById(R.id.sv_old_login).isShown());
    }

    @Test
    public void theNewerVersionIsDownloadedAsServed() throws Exception {
        MainActivity main = MainScreen.open();
        assertEquals("版本号：2.1.0", ((TextView) updateDialog().findViewById(R.id.version_number)).getText().toString());
        UpdateActivity update = download(main);
        // After a normal update download, UpdateActivity finishes itself.
        waitUntil(update::isFinishing);

        String served = server.baseUrl() + "/download/questionnaire-2.1.0.apk";
        try (InputStream in = new URL(served).openStream()) {
            // The saved file must match, byte for byte, what the server serves at the same path.
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(Constants.FILE_DOWNLOAD, "questionnaire-2.1.0.apk").toPath()));
        }
    }

    @Test
    public void aForcedUpdateRefusesBack() throws Exception {
        // The default data is copied to a temporary directory so that only version.json changes,
        // and the shared data stays as it is for other tests.
        File data = Files.createTempDirectory("data").toFile();
        for (File file : SurveyServer.defaultDataDir().listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        }
        Files.write(new File(data, "version.json").toPath(),
                "{\"version\": \"2.1.0\", \"isUpdate\": \"3\", \"note\": \"安全更新\"}".getBytes(StandardCharsets.UTF_8));
        server.stop();
        // Restarting on the same port keeps the app's base URL pointing at the server.
        server = SurveyServer.start(server.port(), data);

        MainActivity main = MainScreen.open();
        Dialog dialog = updateDialog();
        // The update dialog for this version cannot be dismissed by cancelling.
        assertFalse(shadowOf(dialog).isCancelable());
        UpdateActivity update = download(main);
        update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The back key and the cancel button are both tried; the toast and isFinishing show that
        // neither closed the screen.
        update.findViewById(R.id.cancel).performClick();
        assertEquals("此次为强制更新，不可取消", ShadowToast.getTextOfLatestToast());
        assertFalse(update.isFinishing());
        // once downloaded, a forced update ends the app rather than the screen
        waitUntil(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(update.isFinishing());
    }

    /** The update dialog MainActivity shows once the stand-in has answered with its newer version. */
    private static Dialog updateDialog() throws Exception {
        final Dialog[] update = new Dialog[1];
        waitUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Scans every shown dialog and keeps the last one that has the download button.
                update[0] = dialog.findViewById(R.id.update_down) != null ? dialog : update[0];
            }
            return update[0] != null;
        });
        return update[0];
    }

    /** Download on the update dialog: UpdateActivity, bound to DownloadService as Android binds it. */
    private UpdateActivity download(MainActivity main) throws Exception {
        updateDialog().findViewById(R.id.update_down).performClick();
        // the device's storage, where Constants made the app's paths in the first test (FileProvider shares from it)
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.FILE_DOWNLOAD).getParentFile().toPath());
        // The service is created directly, and its binder is registered for its component, so the
        // activity's bindService receives it.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
        return (UpdateActivity) open(main, UpdateActivity.class);
    }

    /** The screen main started, brought up as Android would. */
    private static Activity open(MainActivity main, Class<? extends Activity> screen) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The activity is built and set up from the intent, so it sees the extras main put there.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static List<String> zipEntries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Directory parts of entry names are dropped, leaving bare file names.
                names.add(new File(entry.getName()).getName());
            }
        }
        return names;
    }

    @Test
    public void aNewerVersionIsOfferedOverAnInstalledTwoDigitPart() throws Exception {
        // Compared part by part, 2 = 2 and then 0 < 1, so 2.1.0 is newer even though the installed
        // third part, 10, is larger than 0.
        SimpleAppLike.versionName = "2.0.10"; // the version installed
        MainScreen.open();
        assertEquals("版本号：2.1.0", ((TextView) updateDialog().findViewById(R.id.version_number)).getText().toString());
    }

    @Test
    public void cancelOnANormalUpdateBeforeTheServiceAnswersClosesTheScreen() throws Exception {
        MainActivity main = MainScreen.open();
        updateDialog().findViewById(R.id.update_down).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The service binder is not registered here, so the service never answers before cancel is
        // pressed.
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).create().start().resume().get();
        update.findViewById(R.id.cancel).performClick();
        // On a normal update, cancel closes the screen.
        assertTrue(update.isFinishing());
    }
}
