/*
 * Gson model of the image upload response. Its DataBean also serves as a local upload-queue entry,
 * holding the source path and status next to the URL the server returns.
 */
package com.pelmetro.chinaindex.questionnaire.entity.json;

/**
 * 图片上传的返回：{"meta":{"code":1},"data":{"fileUrl":"..."}}，code 为 1 表示成功。
 * DataBean 同时是上传队列里的一项：filePath 为本地图片，status 为 1 表示已上传。
 */
public class PicFileUploadBean {
    private MetaBean meta;
    private DataBean data;

    public MetaBean getMeta() {
        return meta;
    }

    public DataBean getData() {
        return data;
    }

    public static class MetaBean {
        private int code;

        public int getCode() {
            return code;
        }
    }

    public static class DataBean {
        /**
         * filePath and status are filled in by the app; an item freshly parsed from a response has
         * null and 0 here.
         */
        public String filePath;
        public int status;
        private String fileUrl;

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }
    }
}
