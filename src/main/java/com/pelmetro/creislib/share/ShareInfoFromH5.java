/*
 * Carries the share settings a web page passes to the app: a share link, an image-share page
 * address and four int switches, one per share option, all read through getters only. It
 * implements Serializable, so the whole object can be serialized as one value.
 */
package com.pelmetro.creislib.share;

import java.io.Serializable;

/**
 * 网页通过 sendAppShareInfo 传来的分享信息（JSON 的键即字段名）。
 * 各分享方式的开关为 1 时显示该选项。
 */
public class ShareInfoFromH5 implements Serializable {

    private String shareUrl;//分享链接
    private String imgShareUrl;//图片分享页面地址
    private int showImgShare;//图片分享
    private int linkCopy;//复制链接
    private int weChatShare;//微信好友
    private int friendsCircleShare;//朋友圈

    public String getShareUrl() {
        return shareUrl;
    }

    public String getImgShareUrl() {
        return imgShareUrl;
    }

    public int getShowImgShare() {
        return showImgShare;
    }

    public int getLinkCopy() {
        return linkCopy;
    }

    public int getWeChatShare() {
        return weChatShare;
    }

    public int getFriendsCircleShare() {
        return friendsCircleShare;
    }
}
