package com.pelmetro.chinaindex.questionnaire.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the asset question.properties: question type code (as in QuestionType) to the fully
 * qualified name of the QuestionBaseFragment subclass that shows that type.
 */
public class QuestionPropertyReader {

    private static final String FILE_NAME = "question.properties";

    private final Context mContext;

    public QuestionPropertyReader(Context context) {
        mContext = context;
    }

    /**
     * A fresh map on every call. It is empty when the asset cannot be read.
     */
    public Map<String, String> getProperties() {
        Map<String, String> map = new HashMap<>();
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = mContext.getAssets().open(FILE_NAME);
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        for (String key : properties.stringPropertyNames()) {
            map.put(key, properties.getProperty(key).trim());
        }
        return map;
    }
}
