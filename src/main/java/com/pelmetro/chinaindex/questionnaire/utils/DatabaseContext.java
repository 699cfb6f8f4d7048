package com.pelmetro.chinaindex.questionnaire.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.pelmetro.chinaindex.questionnaire.Constants;

import java.io.File;

/**
 * Keeps the database file in Constants.DATABASE_PATH on the external storage instead of the app's
 * private folder, so the version screen and the crash upload can zip it with the other survey
 * files. The folder is created when the database is first opened.
 */
public class DatabaseContext extends ContextWrapper {

    public DatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        File dir = new File(Constants.DATABASE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }
}
