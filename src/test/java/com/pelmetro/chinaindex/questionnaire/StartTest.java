/*
 * Starts SplashActivity under Robolectric and checks which screen it opens next. With no saved
 * token it goes to LoginActivity, and with a saved login it goes to CreisNewActivity on the
 * server's /app/ page. A stopped server also leads to login, an old-version flag delays login by
 * three seconds, and a denied phone-state permission keeps the splash up with a dialog. Each test
 * puts its state in place (saved preferences, server, permissions) before setup(), so the splash
 * finds that state when it starts.
 */
package com.pelmetro.chinaindex.questionnaire;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.pelmetro.chinaindex.questionnaire.events.ui.activity.CreisNewActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.LoginActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.SplashActivity;
import com.pelmetro.chinaindex.questionnaire.utils.SharedPrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The app started from its launcher screen, and the routes the splash takes. */
public class StartTest extends AppTestBase {

    @Test
    public void withoutTokenTheSplashReachesLogin() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // waitForStarted returns the Intent of the next activity the splash starts. Only the class
        // name decides the route; the short name is printed just for the test log.
        Intent next = waitForStarted(splash);
        System.out.println("Reached: " + next.getComponent().getShortClassName());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withValidTokenTheSplashGoesStraightToTheWebHome() throws Exception {
        // Saves the data of a real login against the test server, so the splash finds a valid
        // token. The expected wap_url is then the server's base URL plus /app/.
        SharedPrefUtils.saveUserInfoNew(app, RepositoryTest.loginNew("zhangsan", "Zs@2024").getData());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = waitForStarted(splash);
        assertEquals(CreisNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/app/", next.getStringExtra("wap_url"));
    }

    @Test
    public void unreachableServerLeadsToLogin() throws Exception {
        // The server is stopped before the splash is built, so whatever check the splash makes
        // cannot reach it. The expected outcome is the login screen, not an error.
        server.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), waitForStarted(splash).getComponent().getClassName());
    }

    @Test
    public void oldVersionUserGoesToLoginAfterThreeSeconds() throws Exception {
        SharedPrefUtils.setUserDataNewUserIsOldVersion(app, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 2900 ms of main-looper time is just short of the three-second delay, so nothing has
        // started yet. The next 100 ms reach exactly 3000 ms, and the login start then appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionKeepsTheSplashAndExplains() throws Exception {
        // Denying the phone-state permission before setup makes the splash request it during
        // startup.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // Drains any start already recorded, so the later assertNull only sees starts that happen
        // after the denial.
        shadowOf(splash).getNextStartedActivity();
        int[] results = new int[asked.length];
        // Only the first requested permission is marked denied. The rest of the array stays 0,
        // which is PERMISSION_GRANTED.
        results[0] = PackageManager.PERMISSION_DENIED;
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked, results);

        // Five seconds covers the three-second delay used on the old-version route. With no start
        // recorded and an alert dialog present, the denial has halted navigation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
