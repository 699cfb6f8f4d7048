/*
 * Static holder of the Application, filled by SimpleAppLike.onBaseContextAttached.
 */
package com.pelmetro.chinaindex.questionnaire;

import android.app.Application;
import android.content.Context;

public class SampleApplicationContext {
    public static Application application;
    public static Context context;
}
