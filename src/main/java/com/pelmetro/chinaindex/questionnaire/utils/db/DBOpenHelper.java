package com.pelmetro.chinaindex.questionnaire.utils.db;

import android.content.Context;

import com.pelmetro.chinaindex.questionnaire.events.entity.dao.DaoMaster;

/**
 * Opens the app's database file under the name DB_NAME. Pass a DatabaseContext to keep the file in
 * the survey folder. A new schema version drops every table and creates them again, so templates
 * and unsent answers stored under the old version are lost.
 */
public class DBOpenHelper extends DaoMaster.DevOpenHelper {

    public static final String DB_NAME = "questionnaire.db";

    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null);
    }
}
