/*
 * Tests the JavaScript bridge that the web home registers on its WebView as window.app. logIn goes
 * through LoginActivity to CreisNewActivity and keeps that WebView's shadow. call finds a
 * @JavascriptInterface method by name and argument count through bridgeMethod, invokes it on the
 * registered object and idles the main looper. pageGot then reads the last javascript: URL the app
 * loaded back into the page. callFromBridge makes the same call from another thread, while the
 * DeviceWebView shadow makes some WebView methods check their thread, so page calls that touch the
 * view must reach the main thread.
 */
package com.pelmetro.chinaindex.questionnaire;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.events.ui.activity.CreisNewActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.LoginActivity;
import com.pelmetro.chinaindex.questionnaire.service.UploadPicService;
import com.pelmetro.chinaindex.questionnaire.utils.SharedPrefUtils;
import com.pelmetro.chinaindex.questionnaire.utils.recorder.Recorder;
import com.pelmetro.creislib.activity.CreisdataMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web home's page calls on window.app, made on the object its WebView registers, and what comes back to the page. */
public class WebHomeTest extends AppTestBase {
    /**
     * Set by logIn before every test. web is the home WebView's shadow, through which bridge calls
     * are made and page loads are read.
     */
    private LoginActivity login;
    private CreisNewActivity home;
    private ShadowWebView web;

    @Before
    public void logIn() throws Exception {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_login_username)).setText("zhangsan");
        ((TextView) login.findViewById(R.id.et_login_password)).setText("Zs@2024");
        login.findViewById(R.id.btn_login).performClick();
        // openWebHome builds the home screen that the login starts.
        home = openWebHome(login);
        web = shadowOf((WebView) home.wView.getView());
    }

    @Test
    public void dataStoreSetsGetsAndRemoves() throws Exception {
        call("setCreisData", "city", "北京");
        call("getCreisData", "city");
        assertEquals("javascript:WEB.getCreisData('北京')", pageGot());
        // Removing an empty key and looking up an empty key both leave the stored city in place.
        // Only removing city itself makes the next lookup return an empty string.
        call("removeCreisKey", "");
        call("getCreisData", "");
        call("getCreisData", "city");
        assertEquals("javascript:WEB.getCreisData('北京')", pageGot());
        call("removeCreisKey", "city");
        call("getCreisData", "city");
        assertEquals("javascript:WEB.getCreisData('')", pageGot());
    }

    @Test
    public void logoutClearsTokenAndOpensLogin() throws Exception {
        call("logoutCreisApp");
        // Logout empties the saved token, starts LoginActivity and finishes the home screen.
        assertEquals("", SharedPrefUtils.getUserDataNewToken(app));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void openViewCallTelAndSelectCityStartTheirResults() throws Exception {
        // displayBrowserHeader of 1 sets IS_USE_WAP_TITLE to true in the started intent.
        call("openView", server.baseUrl() + "/app/news", "{\"displayBrowserHeader\":\"1\"}");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(CreisdataMainActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/app/news", view.getStringExtra(CreisdataMainActivity.WAP_URL));
        assertTrue(view.getBooleanExtra(CreisdataMainActivity.IS_USE_WAP_TITLE, false));

        call("creisCallTel", "13800000001");
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());

        // selectCityConfirm sets RESULT_OK with the guid, and cityCount 3 becomes the string extra
        // cityNum "3". The home screen then finishes.
        call("selectCityConfirm", "{\"guid\":\"c01\",\"cityCount\":3}");
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
        assertEquals("c01", shadowOf(home).getResultIntent().getStringExtra("guid"));
        assertEquals("3", shadowOf(home).getResultIntent().getStringExtra("cityNum"));
        assertTrue(home.isFinishing());
    }

    /** The device's geocoding, which Robolectric leaves without answers. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Gives the same single address for any coordinates and ignores max.
            Address address = new Address(Locale.CHINA);
            address.setLocality("北京市");
            address.setAddressLine(0, "北京市朝阳区建国路1号");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void locationGoesBackWithCity() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        // The simulated GPS fix must reach the page with longitude as xLocation and latitude as
        // yLocation, each as a string.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        call("getLocationInfo");
        String sent = pageGot();
        assertTrue(sent, sent.startsWith("javascript:WEB.setLocation('{"));
        assertTrue(sent, sent.contains("\"xLocation\":\"116.4\"") && sent.contains("\"yLocation\":\"39.9\"")
                && sent.contains("\"city\":\"北京\""));
    }

    @Test
    public void imageUploadedAndLinkSentBack() throws Exception {
        File image = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The image is passed as a file: URI. The bridge starts UploadPicService, the test runs
        // that start itself, and the page receives the uploaded file's URL.
        call("uploadImageToServer", image.toURI().toString());
        waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(UploadPicService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitUntil(() -> pageGot().startsWith("javascript:WEB.uploadImageDownloadLinkToserver"));
        assertEquals("picture", server.uploadedFiles().get(0).kind);
        assertEquals("javascript:WEB.uploadImageDownloadLinkToserver('" + server.uploadedFiles().get(0).url + "')", pageGot());

        // An empty path is refused with a toast rather than uploaded.
        call("uploadImageToServer", "");
        waitUntil(() -> "图片地址无效".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void recordingUploadedAndLinkSentBack() throws Exception {
        String info = "{\"id\":\"q7\",\"surveyId\":\"101\"}";
        call("startRecording", info);
        assertEquals("javascript:WEB.openAudioRecordingState('" + Recorder.STATE_RECORDING + "')", pageGot());
        // A second start while recording is already running reports OCCUPY_RECORD_ERROR to the
        // page.
        call("startRecording", info);
        assertEquals("javascript:WEB.openAudioRecordingState('" + Recorder.OCCUPY_RECORD_ERROR + "')", pageGot());
        // what the microphone wrote meanwhile
        try (FileOutputStream out = new FileOutputStream(new Recorder("101_q7" + Recorder.SUFFIX).getPath())) {
            out.write("#!AMR\n".getBytes());
        }
        // Three seconds of looper time pass between start and stop, and the page receives
        // audioTimes 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        call("stopRecording", info);
        waitUntil(() -> pageGot().startsWith("javascript:WEB.sendAudioLinkToWap"));
        assertEquals("recording", server.uploadedFiles().get(0).kind);
        assertEquals("javascript:WEB.sendAudioLinkToWap('{\"id\":\"q7\",\"audioFileUrl\":\""
                + server.uploadedFiles().get(0).url + "\",\"audioTimes\":\"3\"}')", pageGot());
    }

    @Test
    public void shareCopyLinkPutsLinkOnClipboard() throws Exception {
        // linkCopy 1 shows a copy-link button in the share popup, and clicking it puts shareUrl on
        // the clipboard.
        call("sendAppShareInfo", "{\"shareUrl\":\"" + server.baseUrl() + "/app/share/1\",\"linkCopy\":1}");
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.iv_copylink).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.baseUrl() + "/app/share/1", clipboard.getText().toString());
    }

    /** Calls a method the page sees on window.app, as the page passes its arguments. */
    private void call(String name, Object... args) throws Exception {
        // Arguments pass through as given, so their runtime types must fit the method's
        // parameters.
        bridgeMethod(name, args.length).invoke(web.getJavascriptInterface("app"), args);
        // Idling runs whatever the bridge posted to the main thread before the test checks its
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The method window.app shows the page under this name and number of arguments. */
    private Method bridgeMethod(String name, int argCount) {
        // getDeclaredMethods lists only the bridge's own class, not inherited methods. The first
        // annotated match is returned, and setAccessible lets it be called even if it is not
        // public.
        for (Method method : web.getJavascriptInterface("app").getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == argCount
                    && method.isAnnotationPresent(JavascriptInterface.class)) {
                method.setAccessible(true);
                return method;
            }
        }
        throw new AssertionError("window.app has no " + name);
    }

    /** The last script the app sent to the page. */
    private String pageGot() {
        // Idles first so that scripts posted to the main thread have been loaded before the URL is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return web.getLastLoadedUrl();
    }

    @Test
    public void storedValueWithQuoteReachesPageWhole() throws Exception {
        // The single quote in the value is escaped with a backslash, which keeps the JavaScript
        // string literal whole.
        call("setCreisData", "name", "O'Brien");
        call("getCreisData", "name");
        assertEquals("javascript:WEB.getCreisData('O\\'Brien')", pageGot());
    }

    /** The device's web view, which refuses a call made off the thread that created it. */
    @Implements(WebView.class)
    public static class DeviceWebView extends ShadowWebView {
        @RealObject
        private WebView real;

        @Implementation
        protected boolean canGoBack() {
            // Runs the real WebView's checkThread before each delegated method, so a call from a
            // non-main thread is refused here just as the shadow's description says.
            ReflectionHelpers.callInstanceMethod(real, "checkThread");
            return super.canGoBack();
        }

        @Implementation
        protected void goBack() {
            ReflectionHelpers.callInstanceMethod(real, "checkThread");
            super.goBack();
        }

        @Implementation
        protected void reload() {
            ReflectionHelpers.callInstanceMethod(real, "checkThread");
            super.reload();
        }

        @Implementation
        protected void clearCache(boolean includeDiskFiles) {
            ReflectionHelpers.callInstanceMethod(real, "checkThread");
            super.clearCache(includeDiskFiles);
        }
    }

    @Test
    @Config(shadows = DeviceWebView.class)
    public void pageCallsFromBridgeThreadRunOnUiThread() throws Throwable {
        // Two history entries give goBack a page to return to, so the original URL ends up at
        // /app/.
        web.pushEntryToHistory(server.baseUrl() + "/app/");
        web.pushEntryToHistory(server.baseUrl() + "/app/news");
        callFromBridge("goBack");
        assertEquals(server.baseUrl() + "/app/", home.wView.getOriginalUrl());
        callFromBridge("clearH5Cache");
        assertTrue(web.wasClearCacheCalled());
        // reload and clearH5CacheAndReload each reload once, which adds up to two invocations.
        callFromBridge("reload");
        callFromBridge("clearH5CacheAndReload");
        assertEquals(2, web.getReloadInvocations());
        callFromBridge("sendAppShareInfo", "{\"shareUrl\":\"" + server.baseUrl() + "/app/share/1\",\"linkCopy\":1}");
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    /** Calls a method on window.app from a thread of its own, off the main thread as a device's web view calls it, and waits for it. */
    private void callFromBridge(String name, Object... args) throws Throwable {
        Object bridge = web.getJavascriptInterface("app");
        Method method = bridgeMethod(name, args.length);
        // A one-element array carries the thrown error out of the thread.
        // InvocationTargetException is unwrapped so the bridge's own exception is the one
        // rethrown.
        Throwable[] thrown = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                method.invoke(bridge, args);
            } catch (InvocationTargetException e) {
                thrown[0] = e.getCause();
            } catch (IllegalAccessException e) {
                thrown[0] = e;
            }
        }, "JavaBridge");
        thread.start();
        thread.join();
        if (thrown[0] != null) {
            throw thrown[0];
        }
        // Idles after join so that calls the bridge posted to the main thread have run before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anImageIsUploadedAfterAStartThatFoundTheQueueEmpty() throws Exception {
        File image = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent[] starts = new Intent[3];
        // Two calls queue two images and record two service starts without running the service
        // yet.
        for (int i = 0; i < 2; i++) {
            call("uploadImageToServer", image.toURI().toString());
            waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
            starts[i] = shadowOf(app).getNextStartedService();
        }
        // the first start uploads both images; the second start then finds nothing queued
        ServiceController<UploadPicService> service = Robolectric.buildService(UploadPicService.class, starts[0]).create().startCommand(0, 1);
        // Waits for both uploads and an empty TASKS queue. The sleeps give the service's worker
        // time to settle around the second start.
        waitUntil(() -> server.uploadedFiles().size() == 2 && UploadPicService.TASKS.isEmpty());
        Thread.sleep(100);
        service.withIntent(starts[1]).startCommand(0, 2);
        Thread.sleep(100);

        // A third image after the start that found nothing must still be uploaded, so the service
        // keeps taking work after an empty start.
        call("uploadImageToServer", image.toURI().toString());
        waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        waitUntil(() -> server.uploadedFiles().size() == 3);
    }
}
