/*
 * Gson model of the OA login response. The status code and message sit inside the outer data
 * object and the login id one level deeper, so callers read data, then data, then loginId.
 */
package com.pelmetro.chinaindex.questionnaire.entity.json;

/**
 * OA 登录的返回：{"data":{"code":1,"message":"...","data":{"loginId":"..."}}}，data.code 为 1 表示成功
 */
public class OaLoginDataBean {
    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        private int code;
        private String message;
        private DataBean data;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public DataBean getData() {
            return data;
        }
    }

    public static class DataBean {
        private String loginId;

        public String getLoginId() {
            return loginId;
        }
    }
}
