/*
 * A drop-down popup whose layout holds two fixed text buttons, delete and rename, which take their
 * labels and click results from the first two ActionItems added through addAction. show copies the
 * titles of items 0 and 1 into the buttons and then anchors the popup below the given view. A
 * click on either button dismisses the popup and passes item 0 or item 1, with that index, to the
 * listener from setItemOnClickListener. So at least two items must be added before show, and a
 * listener must be set before any click.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.view.picturepopupwindow;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;

import java.util.ArrayList;

public class TitlePopup extends PopupWindow {
    protected final int LIST_PADDING = 10;

    private Rect mRect = new Rect();

    private final int[] mLocation = new int[2];

    private int mScreenWidth, mScreenHeight;

    private boolean mIsDirty;

    private int popupGravity = 0;

    private OnItemOnClickListener mItemOnClickListener;

    private Context mContext;

    /**
     * Order matters here: index 0 feeds the delete button and index 1 feeds the rename button; any
     * further items are never shown.
     */
    private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private TextView delete;
	private TextView rename;

    /**
     * 上下文
     *
     * @param context
     */
    public TitlePopup(Context context) {
        // Both dimensions wrap the inflated content.
        this(context, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }


    /**
     * 
     * 构造函数
     *
     * @param context 上下文
     * @param width   宽
     * @param height  高
     */
    public TitlePopup(Context context, int width, int height) {
        this.mContext = context;

        //设置可以获得焦点
        setFocusable(true);
        //设置弹窗内可点击
        setTouchable(true);
        //设置弹窗外可点击
        setOutsideTouchable(true);

        // 设置弹窗的宽度和高度
        setWidth(width);
        setHeight(height);

        // A non-null background lets outside touches and the back key dismiss the popup on older
        // platform versions.
        setBackgroundDrawable(new BitmapDrawable());
      
        // 设置弹窗的布局界面
        View contentView=LayoutInflater.from(mContext).inflate(R.layout.picture_delete_rename, null);
        setContentView(contentView);
        Log.e("", "3333=========="+contentView.getHeight()+"    "+contentView.getWidth());
        delete =(TextView) contentView.findViewById(R.id.popup_delete);
        rename=(TextView) contentView.findViewById(R.id.popup_rename);
        delete.setOnClickListener(onclick);
        rename.setOnClickListener(onclick);
    }
    /**
     * One listener serves both buttons and tells them apart by view id.
     */
    View.OnClickListener onclick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The popup is closed before the callback runs, so the listener always sees it
			// dismissed.
			dismiss();
			switch (v.getId()) {
			case R.id.popup_delete:
				// mItemOnClickListener is called with no null check, so setItemOnClickListener
				// must come before the user can click.
				mItemOnClickListener.onItemClick(mActionItems.get(0), 0);
				break;
			case R.id.popup_rename:
				mItemOnClickListener.onItemClick(mActionItems.get(1), 1);
				break;
			default:
				break;
			}
		}
	};

    /**
     * 显示弹窗列表界面
     */
    public void show(View view) {
    	// get(1) throws IndexOutOfBoundsException when fewer than two items were added.
    	delete.setText(mActionItems.get(0).mTitle);
    	rename.setText(mActionItems.get(1).mTitle);
    	showAsDropDown(view);
    }
    

    /**
     * 增加一个子项
     *
     * @param action
     */
    public void addAction(ActionItem action) {
        // Null actions are ignored and do not shift the indexes of later items.
        if (action != null) {
            mActionItems.add(action);
            mIsDirty = true;
        }
    }

 
    /**
     * 清除子项
     */
    public void cleanAction() {
        if (!mActionItems.isEmpty()) {
            mActionItems.clear();
            mIsDirty = true;
        }
    }

    /**
     * 根据位置得到对应的子项
     *
     * @param position
     * @return
     */
    public ActionItem getAction(int position) {
        // Out-of-range positions return null instead of throwing; with two items, position 2 or -1
        // gives null.
        if (position < 0 || position >= mActionItems.size())
            return null;
        return mActionItems.get(position);
    }

    /**
     * 设置子项的点击监听器
     *
     * @param listener
     */
    public void setItemOnClickListener(OnItemOnClickListener listener) {
        this.mItemOnClickListener = listener;
    }

    /**
     * 
     *
     * 子项的点击监听接口
     */
    public interface OnItemOnClickListener {
        public void onItemClick(ActionItem item, int position);
    }

}
