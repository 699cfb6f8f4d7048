/*
 * Drives the survey tab of MainActivity after a login through the older login path. It checks the
 * listed rows, the buttons each role sees, the introduction popup, long-press deletion and which
 * screen Start opens. serve restarts the test server on the same port, with or without survey 102
 * in its data, and logs in again. sync taps the toolbar refresh and polls synced until the refresh
 * indicator and any progress dialog are gone and the list has the expected count. Together these
 * let a test change what the server lists between syncs and check what the app keeps.
 */
package com.pelmetro.chinaindex.questionnaire;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pelmetro.chinaindex.questionnaire.events.entity.UserInfo;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.BaseActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.LoginActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.MainActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.MysterySampleActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.SampleFloorActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.SurveyActivity;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import surveyserver.SurveyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The survey tab of MainActivity (NewSurveysFragment) after the old login, against the stand-in. */
public class SurveyListTest extends AppTestBase {
    /**
     * Survey titles exactly as the server data lists them. Rows are found by their title text, so
     * these must match that data character for character.
     */
    private static final String SATISFACTION = "2024年物业服务满意度调查";
    private static final String HOUSEHOLD = "阳光花园住户入户调查";
    private static final String MYSTERY = "售楼处神秘客户暗访";

    @Test
    public void syncStoresAndListsEachUsersOwnSurveysWithButtonsByRole() throws Exception {
        // The first user sees three surveys. As reviewer of the satisfaction survey, both Start
        // and Manage show on its row.
        MainActivity main = openMain("zhangsan", "Zs@2024");
        View reviewer = surveyRow(main, SATISFACTION);
        assertEquals(3, ((ListView) main.findViewById(R.id.listView)).getCount());
        assertTrue(reviewer.findViewById(R.id.btnStart).isShown());
        assertTrue(reviewer.findViewById(R.id.btnManage).isShown());
        DBUtil db = DBUtil.getInstance(app);
        UserInfo zhangsan = SimpleAppLike.getCurrentUser();
        // The sync also stores survey 101 locally under the current user, with its ten questions.
        assertEquals(10, db.getQuestionsFromDB(db.getSurveyBySurveyId(zhangsan, "101")).size());

        // lisi on the same device, through the old-login form and his dynamic password
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switches the login screen to its older form. The dynamic-password field only appears
        // after the first submit, which waitUntil then polls for.
        login.findViewById(R.id.tv_older_version_login).performClick();
        ((TextView) login.findViewById(R.id.et_old_login_username)).setText("lisi");
        ((TextView) login.findViewById(R.id.et_old_login_password)).setText("Ls@2024");
        login.findViewById(R.id.btn_old_login).performClick();
        waitUntil(() -> login.findViewById(R.id.ll_old_login_dynamic).isShown());
        ((TextView) login.findViewById(R.id.et_old_login_dynamic_pwd)).setText(server.lastSmsCode("13800000002"));
        login.findViewById(R.id.btn_old_login).performClick();
        // The intent that the login starts is used to build a fresh MainActivity, so the second
        // user's list loads in it.
        MainActivity lisiMain = Robolectric.buildActivity(MainActivity.class, waitForStarted(login)).setup().get();

        View own = surveyRow(lisiMain, "装修服务回访");
        View manager = surveyRow(lisiMain, SATISFACTION);
        // The second user sees two surveys. His own shows Start; on the satisfaction survey he is
        // manager, so Start is hidden and btnManage1 shows instead.
        assertEquals(2, ((ListView) lisiMain.findViewById(R.id.listView)).getCount());
        assertTrue(own.findViewById(R.id.btnStart).isShown());
        assertFalse(manager.findViewById(R.id.btnStart).isShown());
        assertTrue(manager.findViewById(R.id.btnManage1).isShown());
        // The first user's three stored surveys are still there after the second user's sync, so
        // each user's stored data stays separate on one device.
        assertEquals(3, db.getAllTemplateSurveys(zhangsan).size());
    }

    @Test
    public void rowClickShowsTheIntroductionAsText() throws Exception {
        MainActivity main = openMain("zhangsan", "Zs@2024");
        ListView list = (ListView) main.findViewById(R.id.listView);
        View row = surveyRow(main, SATISFACTION);
        // Clicking the row at its own list position opens the introduction popup. Its text is the
        // stored introduction after a label and a tab character.
        list.performItemClick(row, list.getPositionForView(row), 0);

        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("导语：\t您好！我们正在进行物业服务满意度调查，约需5分钟，感谢您的配合。",
                ((TextView) popup.getContentView().findViewById(R.id.tvIntroduction)).getText().toString());
    }

    @Test
    public void longPressAndConfirmDeleteTheDownloadedSurvey() throws Exception {
        MainActivity main = openMain("zhangsan", "Zs@2024");
        final ListView list = (ListView) main.findViewById(R.id.listView);
        // The long press raises a confirmation dialog whose message embeds the survey title.
        surveyRow(main, HOUSEHOLD).performLongClick();

        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除问卷" + HOUSEHOLD + "吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The deletion completes after the click, so the test polls until the list is down to two
        // rows.
        waitUntil(() -> list.getCount() == 2);
        assertNull(shadowOf(list).findItemContainingText(HOUSEHOLD));
        // The deleted survey, 102, is gone from the store for the current user as well as from the
        // list.
        assertNull(DBUtil.getInstance(app).getSurveyBySurveyId(SimpleAppLike.getCurrentUser(), "102"));
    }

    @Test
    public void startOpensTheScreenOfTheSurveysKind() throws Exception {
        MainActivity main = openMain("zhangsan", "Zs@2024");
        // Each kind of survey opens its own screen: the satisfaction survey SurveyActivity, the
        // household survey SampleFloorActivity, and the mystery survey MysterySampleActivity.
        surveyRow(main, SATISFACTION).findViewById(R.id.btnStart).performClick();
        assertEquals(SurveyActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
        surveyRow(main, HOUSEHOLD).findViewById(R.id.btnStart).performClick();
        assertEquals(SampleFloorActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
        surveyRow(main, MYSTERY).findViewById(R.id.btnStart).performClick();
        assertEquals(MysterySampleActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
    }

    @Test
    public void aSurveyTheServerDropsAndListsAgainKeepsItsRolesOnLaterSyncs() throws Exception {
        // First the server drops 102 and the list shrinks to two. Then it lists 102 again and two
        // further syncs show three. The Manage button on the household row proves its role came
        // back and stayed over the second sync.
        MainActivity main = MainScreen.open();
        serve(false);
        sync(main, 2);
        serve(true);
        sync(main, 3);
        sync(main, 3);
        assertTrue(surveyRow(main, HOUSEHOLD).findViewById(R.id.btnManage).isShown());
    }

    @Test
    public void aDeletionConfirmedAfterTheListReloadsTakesTheSurveyTheDialogNamed() throws Exception {
        // The list first loads from a server without 102, so the satisfaction row is captured from
        // a two-row list. 102 is then restored before the refresh.
        serve(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = surveyRow(main, SATISFACTION);
        serve(true);
        ((BaseActivity) main).getToolbar().getMenu().performIdentifierAction(R.id.action_refresh, 0);
        // The long press uses the row view captured before the refresh, so the dialog names the
        // survey that row showed then.
        row.performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除问卷" + SATISFACTION + "吗？", shadowOf(confirm).getMessage().toString());
        // The reload to three rows finishes while the dialog is still open, so list positions may
        // no longer match the row the dialog was raised on.
        waitUntil(() -> synced(main, 3));

        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> synced(main, 2));
        DBUtil db = DBUtil.getInstance(app);
        // 101, the survey the dialog named, is gone and 102 is kept. The confirmed deletion
        // therefore follows the dialog's survey rather than a position in the reloaded list.
        assertNull(db.getSurveyBySurveyId(SimpleAppLike.getCurrentUser(), "101"));
        assertNotNull(db.getSurveyBySurveyId(SimpleAppLike.getCurrentUser(), "102"));
    }

    /** The stand-in started again on its port, with or without 102, and zhangsan logged in to it again. */
    private void serve(boolean with102) throws Exception {
        // The default data directory includes 102 and is served as it is when with102 is true.
        File data = SurveyServer.defaultDataDir();
        if (!with102) {
            // Every data file is copied to a new temp directory, so the default data itself is
            // never edited.
            File copy = Files.createTempDirectory("surveydata").toFile();
            for (File file : data.listFiles()) {
                Files.copy(file.toPath(), new File(copy, file.getName()).toPath());
            }
            File surveys = new File(copy, "surveys.json");
            JsonArray listed = new JsonArray();
            // Reads surveys.json as UTF-8 and keeps every entry whose iID is anything but 102. The
            // filtered array is written back over the copy.
            for (JsonElement survey : JsonParser.parseString(new String(Files.readAllBytes(surveys.toPath()), StandardCharsets.UTF_8)).getAsJsonArray()) {
                if (!"102".equals(survey.getAsJsonObject().get("iID").getAsString())) {
                    listed.add(survey);
                }
            }
            Files.write(surveys.toPath(), listed.toString().getBytes(StandardCharsets.UTF_8));
            data = copy;
        }
        // The port is read before stopping, so the restarted server answers at the same address.
        // Logging in again then gives a session on the new instance.
        int port = server.port();
        server.stop();
        server = SurveyServer.start(port, data);
        Reply.loginOld(app, "zhangsan", "Zs@2024");
    }

    /** Refresh from the toolbar, as the user taps it, until the sync has ended with so many surveys listed. */
    private static void sync(MainActivity main, int count) throws Exception {
        ((BaseActivity) main).getToolbar().getMenu().performIdentifierAction(R.id.action_refresh, 0);
        // Idling the main looper lets the refresh action run its posted work before polling
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> synced(main, count));
    }

    private static boolean synced(MainActivity main, int count) {
        // A sync counts as ended only when all three conditions hold: the swipe refresh is off,
        // the latest dialog is absent, hidden or not a ProgressDialog, and the list has exactly
        // count rows.
        Dialog progress = ShadowDialog.getLatestDialog();
        return !((SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout)).isRefreshing()
                && (progress == null || !progress.isShowing() || !(progress instanceof ProgressDialog))
                && ((ListView) main.findViewById(R.id.listView)).getCount() == count;
    }
}
