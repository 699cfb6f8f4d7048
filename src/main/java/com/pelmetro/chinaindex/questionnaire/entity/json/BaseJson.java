/*
 * Gson model of the newer API's response envelope: a meta block holding the status code and
 * message, and a data block holding the user fields of UserDataNew.
 */
package com.pelmetro.chinaindex.questionnaire.entity.json;

/**
 * 新接口的返回：{"meta":{"code":1,"message":"..."},"data":{...}}，code 为 1 表示成功
 */
public class BaseJson {
    private MetaBean meta;
    private UserDataNew data;

    public MetaBean getMeta() {
        return meta;
    }

    public UserDataNew getData() {
        return data;
    }

    public static class MetaBean {
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
