package com.pelmetro.chinaindex.questionnaire;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.pelmetro.chinaindex.questionnaire.events.ui.activity.CreisNewActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.MainActivity;
import com.pelmetro.chinaindex.questionnaire.utils.ClickFilter;
import com.pelmetro.chinaindex.questionnaire.utils.DialogUtil;
import com.pelmetro.chinaindex.questionnaire.utils.ToastUtil;
import com.pelmetro.chinaindex.questionnaire.utils.UploadHelp;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBOpenHelper;
import com.pelmetro.chinaindex.questionnaire.utils.db.DBUtil;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import surveyserver.SurveyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh survey server stand-in on one loopback port, which the
 * questionnaire.server setting points the whole app at before any app class reads it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static final int PORT = freePort();

    static {
        System.setProperty("questionnaire.server", "http://127.0.0.1:" + PORT);
    }

    protected SurveyServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = SurveyServer.start(PORT);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // The app keeps its database, repository, user, dialogs, event bus, upload helper and last
        // click in static fields, and the database file at a fixed path; each test starts from none.
        clearStatics(SimpleAppLike.class, "daoMaster", "daoSession", "mUserInfo", "sRepository");
        clearStatics(DBUtil.class, "instance", "appContext");
        SQLiteDatabase.deleteDatabase(new File(Constants.DATABASE_PATH, DBOpenHelper.DB_NAME));
        clearStatics(DialogUtil.class, "mProgressDialog");
        clearStatics(ToastUtil.class, "toast");
        clearStatics(EventBus.class, "defaultInstance");
        clearStatics(UploadHelp.class, "mUploadHelp");
        Field lastClick = ClickFilter.class.getDeclaredField("lastViewId");
        lastClick.setAccessible(true);
        lastClick.setInt(null, -1);
    }

    @After
    public void stopServer() {
        server.stop();
        if (DBUtil.getmDatabase() != null) {
            DBUtil.getmDatabase().close();
        }
    }

    /** Runs the main looper until the condition holds, as the app's network answers arrive on it. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent waitForStarted(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Builds the web home the finished login starts. */
    protected static CreisNewActivity openWebHome(Activity login) throws Exception {
        Intent intent = waitForStarted(login);
        assertEquals(CreisNewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CreisNewActivity.class, intent).setup().get();
    }

    /** The old login as LoginActivity finishes it, then the MainActivity it starts. */
    protected static MainActivity openMain(String loginId, String password) throws Exception {
        Reply.loginOld(RuntimeEnvironment.getApplication(), loginId, password);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The survey tab's row showing this title, once the sync has listed it. */
    protected static View surveyRow(MainActivity main, final String title) throws Exception {
        final ListView list = (ListView) main.findViewById(R.id.listView);
        waitUntil(() -> {
            shadowOf(list).populateItems();
            return shadowOf(list).findItemContainingText(title) != null;
        });
        return shadowOf(list).findItemContainingText(title);
    }

    private static void clearStatics(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            if (Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
