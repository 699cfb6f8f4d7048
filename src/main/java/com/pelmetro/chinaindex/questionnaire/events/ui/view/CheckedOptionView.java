/*
 * A vertical option row whose constructor inflates its children and then starts it unchecked and
 * as a normal option. The host drives it through setters: setChecked swaps only the marker image,
 * setOptionType shows or hides the input field, and the focus helpers move focus and the soft
 * keyboard. Touches on the field go out through one listener slot and edits through one
 * TextWatcher slot, and each is replaced when set again.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.chinaindex.questionnaire.R;

/**
 * 选项行：选中标记 + 选项文字，开放（填空）选项下方另有一个输入框。
 * 行本身不处理点击，点击交给所在的列表；输入框的触摸通过 OnEtTouchListener 通知适配器，
 * 输入内容通过 OnEtTextWatcher 回写到选项。
 */
public class CheckedOptionView extends LinearLayout {

    /**
     * getOptionType 的取值：普通选项
     */
    public static final int TYPE_NORMAL = 0;
    /**
     * getOptionType 的取值：开放（填空）选项
     */
    public static final int TYPE_OPEN = 1;

    private ImageView mIvCheck;
    private TextView mTvTitle;
    private EditText mEtOpen;
    private int mOptionType = TYPE_NORMAL;
    /**
     * The single watcher currently added to the field, kept so that the next add or a remove can
     * take it off; null when there is none.
     */
    private TextWatcher mTextWatcher;
    private OnEtTouchListener mOnEtTouchListener;

    public interface OnEtTextWatcher {
        void afterTextChange(Editable s);
    }

    public interface OnEtTouchListener {
        void onTouch(View v, MotionEvent event);
    }

    public CheckedOptionView(Context context) {
        this(context, null);
    }

    public CheckedOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_checked_option, this, true);
        mIvCheck = (ImageView) findViewById(R.id.iv_option_check);
        mTvTitle = (TextView) findViewById(R.id.tv_option_title);
        mEtOpen = (EditText) findViewById(R.id.et_option_open);
        // Registered once here, so the listener it forwards to can be swapped later without
        // touching the field.
        mEtOpen.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mOnEtTouchListener != null) {
                    mOnEtTouchListener.onTouch(v, event);
                }
                // 输入框自己仍处理触摸（获取焦点、移动光标）
                return false;
            }
        });
        // Gives a defined state before any setter runs: unchecked marker and hidden field.
        setChecked(false);
        setOptionType("normal");
    }

    public void setText(String text) {
        mTvTitle.setText(text);
    }

    public void setTextColor(ColorStateList colors) {
        mTvTitle.setTextColor(colors);
    }

    public void setChecked(boolean checked) {
        mIvCheck.setImageResource(checked ? R.drawable.option_checked : R.drawable.option_unchecked);
    }

    /**
     * "open" 显示输入框，其它值为普通选项
     */
    public void setOptionType(String type) {
        // Any value other than "open", null included, gives a normal option.
        mOptionType = "open".equals(type) ? TYPE_OPEN : TYPE_NORMAL;
        mEtOpen.setVisibility(mOptionType == TYPE_OPEN ? VISIBLE : GONE);
    }

    public int getOptionType() {
        return mOptionType;
    }

    /**
     * 设置输入框内容，null 视为空
     */
    public void setOpenText(String text) {
        mEtOpen.setText(text == null ? "" : text);
        // Puts the cursor at the end of the new text.
        mEtOpen.setSelection(mEtOpen.getText().length());
    }

    /**
     * 输入框当前内容
     */
    public String getText() {
        // Returns the input field's text, not the title that setText sets.
        return mEtOpen.getText().toString();
    }

    public void setOnEtTouchListener(OnEtTouchListener listener) {
        mOnEtTouchListener = listener;
    }

    /**
     * 监听输入框内容；同一时间只保留一个监听
     */
    public void addTextChangedListener(final OnEtTextWatcher watcher) {
        removeTextChangedListener();
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the after-change event is passed on.
                watcher.afterTextChange(s);
            }
        };
        mEtOpen.addTextChangedListener(mTextWatcher);
    }

    public void removeTextChangedListener() {
        if (mTextWatcher != null) {
            mEtOpen.removeTextChangedListener(mTextWatcher);
            mTextWatcher = null;
        }
    }

    /**
     * 去掉输入框的焦点（不动软键盘）
     */
    public void clearEtFocus() {
        mEtOpen.clearFocus();
    }

    /**
     * 输入框获取焦点并弹出软键盘
     */
    public void requestEtFocus() {
        // Normal options keep the field hidden, so there is nothing to focus.
        if (mEtOpen.getVisibility() != VISIBLE) {
            return;
        }
        mEtOpen.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mEtOpen, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 去掉输入框的焦点并收起软键盘
     */
    public void cancelEtFocus() {
        mEtOpen.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEtOpen.getWindowToken(), 0);
        }
    }
}
