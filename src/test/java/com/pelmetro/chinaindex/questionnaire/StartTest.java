package com.pelmetro.chinaindex.questionnaire;

import android.content.Intent;

import com.pelmetro.chinaindex.questionnaire.events.ui.activity.LoginActivity;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTestBase {

    @Test
    public void withoutTokenTheSplashReachesLogin() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = waitForStarted(splash);
        System.out.println("Reached: " + next.getComponent().getShortClassName());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
