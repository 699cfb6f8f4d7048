package com.pelmetro.chinaindex.questionnaire;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.events.ui.activity.MainActivity;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps through the screens shared by the sample-frame, mystery and sample-management tests. */
final class SampleScreens {
    private SampleScreens() {
    }

    /** The old-login home's survey tab, once synced: the button of the survey's row opens its screen. */
    static <T extends Activity> T fromSurveyList(String title, int button, Class<T> type) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(AppTestBase.surveyRow(main, title).findViewById(button));
        return started(main, type);
    }

    /** The screen the caller started last, started from its intent as Android would. */
    static <T extends Activity> T started(Activity caller, Class<T> type) throws Exception {
        Intent intent = AppTestBase.waitForStarted(caller);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The started screen is left: its result reaches the caller. */
    static void finished(Activity caller, Activity screen) {
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks as a user can (the view must be shown and enabled) and lets the screen redraw. */
    static void click(View view) {
        assertTrue("not clickable: " + view, view.isShown() && view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The child of the list (a row) that shows this text, or null. */
    static View rowWith(View list, String text) {
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (find(group.getChildAt(i), text) != null) {
                return group.getChildAt(i);
            }
        }
        return null;
    }

    /** The shown text view under root that reads this text, or null. */
    static TextView find(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
