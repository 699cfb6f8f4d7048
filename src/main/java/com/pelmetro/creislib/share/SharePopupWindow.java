/*
 * Bottom share sheet built from one inflated layout. The constructor finds the views, sizes the
 * window to full width and content height, and sends clicks on its controls to a single listener
 * from the caller, which tells them apart by view id. shareSelection hides the options that the
 * share info turns off, and ShareRealizationForApp calls it after construction and before showing
 * the window. The option rows are public so callers can reach them.
 */
package com.pelmetro.creislib.share;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.pelmetro.creislib.R;

public class SharePopupWindow extends PopupWindow {
    public RelativeLayout rl;
    private final View detail_share;
    public LinearLayout ll_pyquan;//朋友圈
    public LinearLayout ll_wxhy;//微信好友
    public LinearLayout ll_copylink;//复制信息
    private final ImageView iv_wxhy;//微信好友
    private final ImageView iv_pyquan;//朋友圈
    private final ImageView iv_copylink;//复制信息
    private final Button btn_cancel;//取消
    public LinearLayout ll_picshare;//图片分享

    public SharePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE); //加载内布局
        // Inflated with a null parent because the PopupWindow, not a view hierarchy, hosts the
        // view; its width and height are set explicitly below.
        detail_share = inflater.inflate(R.layout.creis_detail_share_creisdata, null);

        rl = (RelativeLayout) detail_share.findViewById(R.id.rl);
        ll_pyquan = (LinearLayout) detail_share.findViewById(R.id.ll_pyquan);
        ll_wxhy = (LinearLayout) detail_share.findViewById(R.id.ll_wxhy);

        ll_copylink = (LinearLayout) detail_share.findViewById(R.id.ll_copylink);
        iv_wxhy = (ImageView) detail_share.findViewById(R.id.iv_wxhy);
        iv_pyquan = (ImageView) detail_share.findViewById(R.id.iv_pyquan);
        iv_copylink = (ImageView) detail_share.findViewById(R.id.iv_copylink);

        btn_cancel = (Button) detail_share.findViewById(R.id.btn_cancel);
        ll_picshare = (LinearLayout) detail_share.findViewById(R.id.ll_picshare);

        // 设置弹出窗体的View
        this.setContentView(detail_share);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // 设置按钮监听
        rl.setOnClickListener(itemsOnClick);
        // Besides rl above, clicks are wired on the three icons, the cancel button and the
        // picture-share row; the ll_pyquan, ll_wxhy and ll_copylink rows get no listener, and only
        // their visibility is set later.
        iv_wxhy.setOnClickListener(itemsOnClick);
        iv_pyquan.setOnClickListener(itemsOnClick);
        btn_cancel.setOnClickListener(itemsOnClick);
        iv_copylink.setOnClickListener(itemsOnClick);
        ll_picshare.setOnClickListener(itemsOnClick);
    }

    /**
     * 根据分享的内容来显示选项内容
     */
    public void shareSelection(ShareInfoFromH5 shareInfo) {
        // Null info leaves every option at its current visibility.
        if (shareInfo == null) return;

        // A flag shows its row only when it equals exactly 1; any other value, including 0, sets
        // GONE so the row takes no space.
        ll_picshare.setVisibility(shareInfo.getShowImgShare() == 1 ? View.VISIBLE : View.GONE);
        ll_copylink.setVisibility(shareInfo.getLinkCopy() == 1 ? View.VISIBLE : View.GONE);
        ll_wxhy.setVisibility(shareInfo.getWeChatShare() == 1 ? View.VISIBLE : View.GONE);
        ll_pyquan.setVisibility(shareInfo.getFriendsCircleShare() == 1 ? View.VISIBLE : View.GONE);
    }
}
