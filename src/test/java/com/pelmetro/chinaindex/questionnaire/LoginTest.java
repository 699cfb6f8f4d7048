/*
 * Drives LoginActivity the way a user does, by typing into fields and clicking only views that are
 * shown and enabled, against the SurveyServer that AppTestBase starts. One test covers each way
 * in: account and password, OA token, phone and SMS code, the old login with a dynamic password,
 * and a captcha. Codes sent by SMS are read back with server.lastSmsCode. A successful new login
 * is proved by opening the started CreisNewActivity and fetching the URL its WebView loaded with
 * the same headers, so the page's "current login" text confirms the token belongs to that user.
 * Failures are checked through the latest toast and the absence of any started activity.
 */
package com.pelmetro.chinaindex.questionnaire;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.events.ui.activity.BangBrowserActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.CreisNewActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.LoginActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.MainActivity;
import com.pelmetro.chinaindex.questionnaire.utils.SharedPrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen's ways in, through LoginActivity/LoginNewFragment, against the stand-in. */
public class LoginTest extends AppTestBase {

    @Test
    public void accountAndPasswordReachWebHome() throws Exception {
        // Plain account and password on the default tab.
        LoginActivity login = openLogin();
        type(login, R.id.et_login_username, "zhangsan");
        type(login, R.id.et_login_password, "Zs@2024");
        click(login, R.id.btn_login);
        assertWebHomeFor(login, "张三（zhangsan）");
    }

    @Test
    public void oaAccountAsksForOaTokenThenReachesWebHome() throws Exception {
        final LoginActivity login = openLogin();
        type(login, R.id.et_login_username, "wangwu");
        type(login, R.id.et_login_password, "Ww@2024");
        click(login, R.id.btn_login);
        // For this account the first click only reveals the OA code row. The same button then
        // submits the code.
        waitUntil(() -> login.findViewById(R.id.rl_oa).isShown());
        type(login, R.id.et_oa_code, "135790");
        click(login, R.id.btn_login);
        assertWebHomeFor(login, "王五（wangwu）");
    }

    @Test
    public void phoneAndSmsCodeReachWebHome() throws Exception {
        LoginActivity login = openLogin();
        // Switches to the phone tab. The code is typed only after the server has recorded one for
        // the number.
        click(login, R.id.tv_login_phone);
        type(login, R.id.et_login_phone, "13800000001");
        click(login, R.id.tv_login_getcode);
        waitUntil(() -> server.lastSmsCode("13800000001") != null);
        type(login, R.id.et_login_code, server.lastSmsCode("13800000001"));
        click(login, R.id.btn_login);
        assertWebHomeFor(login, "张三（zhangsan）");
    }

    @Test
    public void oldLoginWithDynamicPasswordReachesMainWithUserStored() throws Exception {
        final LoginActivity login = openLogin();
        // The old login shows its dynamic password row after the first click, and a second click
        // submits the code.
        click(login, R.id.tv_older_version_login);
        type(login, R.id.et_old_login_username, "lisi");
        type(login, R.id.et_old_login_password, "Ls@2024");
        click(login, R.id.btn_old_login);
        waitUntil(() -> login.findViewById(R.id.ll_old_login_dynamic).isShown());
        type(login, R.id.et_old_login_dynamic_pwd, server.lastSmsCode("13800000002"));
        click(login, R.id.btn_old_login);

        // The old login starts MainActivity rather than the web home. It also stores the user id,
        // the password and the current user.
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        assertEquals("1002", SharedPrefUtils.getUserId(app));
        assertEquals("Ls@2024", SharedPrefUtils.getUserPassWord(app));
        assertEquals("lisi", SimpleAppLike.getCurrentUser().getLoginid());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.et_login_username, "zhangsan");
        type(login, R.id.et_login_password, "wrong");
        click(login, R.id.btn_login);
        // The toast carries the server's message. Waiting for it means the reply has arrived,
        // after which no activity may have started.
        waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreRefused() throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.et_login_username, "zhangsan");
        // With the password empty the new login button stays disabled, so click would fail. Only
        // the disabled state is checked.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());

        click(login, R.id.tv_older_version_login);
        type(login, R.id.et_old_login_username, "zhangsan");
        // The old login refuses at once with a toast. The check follows the click without waiting,
        // so no request is awaited.
        click(login, R.id.btn_old_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void captchaResultCompletesTheLogin() throws Exception {
        final LoginActivity login = openLogin();
        type(login, R.id.et_login_username, "lisi");
        type(login, R.id.et_login_password, "Ls@2024");
        click(login, R.id.btn_login);
        final ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        // Robolectric records startActivityForResult, so the captcha request is read from the
        // for-result list.
        waitUntil(() -> (asked[0] = shadowOf(login).getNextStartedActivityForResult()) != null);
        assertEquals(BangBrowserActivity.class.getName(), asked[0].intent.getComponent().getClassName());

        BangBrowserActivity captcha = Robolectric.buildActivity(BangBrowserActivity.class, asked[0].intent).setup().get();
        WebView page = (WebView) captcha.findViewById(R.id.bang_web_view);
        String captchaUrl = shadowOf(page).getLastLoadedUrl();
        // The captcha screen loads the server's /captcha page with a query.
        assertTrue(captchaUrl, captchaUrl.startsWith(server.baseUrl() + "/captcha?"));
        // the page, once solved, navigates to the address holding gt, challenge and validate
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.solveCaptcha(captchaUrl));
        // Handing the solved address to the page's WebViewClient finishes the captcha screen with
        // RESULT_OK.
        assertTrue(captcha.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(captcha).getResultCode());

        // The captcha intent also sits in the started list and is taken off here. Otherwise the
        // waitForStarted inside assertWebHomeFor would return it instead of the web home.
        shadowOf(login).getNextStartedActivity(); // the captcha screen, handled above
        // Delivers the captcha result to the login screen as if the captcha activity had returned
        // it.
        shadowOf(login).receiveResult(asked[0].intent, Activity.RESULT_OK, shadowOf(captcha).getResultIntent());
        assertWebHomeFor(login, "李四（lisi）");
    }

    private static LoginActivity openLogin() {
        // setup() creates, starts and resumes the activity, so its views are ready.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Sets the text directly. TextView.setText still notifies text watchers, so the screen reacts
     * as it does to typing.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Clicks as a user can: the view must be shown and enabled. */
    private static void click(Activity activity, int id) {
        // The failure message names the view by its resource entry name.
        View view = activity.findViewById(id);
        assertTrue("not clickable: " + activity.getResources().getResourceEntryName(id), view.isShown() && view.isEnabled());
        view.performClick();
    }

    /**
     * The login screen starts the web home; started as it asks, the home's WebView loads the
     * stand-in's /app/ with the headers that tell the server who is logged in.
     */
    private void assertWebHomeFor(LoginActivity login, String user) throws Exception {
        CreisNewActivity home = openWebHome(login);
        ShadowWebView web = shadowOf((WebView) home.wView.getView());
        assertEquals(server.baseUrl() + "/app/", web.getLastLoadedUrl());
        Map<String, String> headers = web.getLastAdditionalHttpHeaders();
        // The token header must be the new token that the login stored.
        assertEquals(SharedPrefUtils.getUserDataNewToken(app), headers.get("token"));
        // The page is fetched with the WebView's headers because the server shows the logged-in
        // user from them.
        assertTrue(fetch(web.getLastLoadedUrl(), headers).contains("当前登录：" + user));
    }

    /** What the page shows when loaded with these headers. */
    private static String fetch(String url, Map<String, String> headers) throws Exception {
        // Each header the WebView sent is copied onto the request.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        try (InputStream in = connection.getInputStream()) {
            // The "\\A" delimiter makes Scanner return the whole UTF-8 body as one token. An error
            // status makes getInputStream throw, which fails the test.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }
}
