/*
 * Builds an object of the given class from a flat XML string by reflection. Each start tag's
 * lowercased name is looked up as a public field, which is set to that element's text. Tags
 * without a matching field are skipped silently. When no tag matches, the result is null rather
 * than an empty object.
 */
package com.pelmetro.chinaindex.questionnaire.manager;

import android.util.Xml;

import java.io.StringReader;
import java.lang.reflect.Field;

import org.xmlpull.v1.XmlPullParser;

public class XmlParserManager {
    /**
     * @Description : 通过xml字符串和bean类型封装bean
     * @param xml
     * @param className
     * @return
     */
    public static <T> T getBean(String xml, Class<T> className) {
        Object beanObj = null;
        int count = 0;
        try {
            XmlPullParser xmlpull = Xml.newPullParser();
            xmlpull.setInput(new StringReader(xml));
            int eventType = xmlpull.getEventType();
            String tagName;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Field names must be lowercase to match; a tag UserName sets the field
                        // username.
                        tagName = xmlpull.getName().toLowerCase();
                        if (beanObj != null) {
                            try {
                                // getField sees only public fields; a missing one throws and is
                                // swallowed by the empty catch, skipping that tag.
                                Field matchField = beanObj.getClass().getField(tagName);
                                if (matchField != null) {
                                    count++;
                                    try {
                                        // nextText works only for text-only elements; when it
                                        // throws, the fallback stores getText, the text at the
                                        // current event. The field must accept a String, or the
                                        // set fails and the tag is skipped.
                                        matchField.set(beanObj, xmlpull.nextText());
                                    } catch (Exception e) {
                                        matchField.set(beanObj, xmlpull.getText());
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        break;
                    case XmlPullParser.START_DOCUMENT:
                        // The bean is created at the first event, so the class needs an accessible
                        // no-argument constructor.
                        beanObj = className.newInstance();
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        break;
                }
                eventType = xmlpull.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or reflection failure surfaces as an unchecked SolviVoNetException.
            throw new SolviVoNetException(e.getMessage(), e);
        }
        // count rises whenever a field is found, even if setting it then fails, so a non-null
        // result proves only a name match.
        return count != 0 ? (T) beanObj : null;
    }

}
