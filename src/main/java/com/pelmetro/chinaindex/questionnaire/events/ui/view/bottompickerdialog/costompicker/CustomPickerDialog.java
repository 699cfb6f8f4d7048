/*
 * Builds a bottom-anchored dialog with one NumberPicker per data column, all sharing the width
 * equally and starting at the requested indexes. setOriIndexs must come before build, which reads
 * those indexes, and show does nothing until build has created the dialog. OK dismisses the dialog
 * and passes every column's selected index, in column order, to the listener; cancel or a touch
 * outside only dismisses.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.view.bottompickerdialog.costompicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.pelmetro.chinaindex.questionnaire.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的滚轮选择框，每个 ArrayData 一列。点"确定"后按列回传选中的下标。
 * 用法：new CustomPickerDialog(context).setOriIndexs(初始下标).build(listener, datas).show()
 */
public class CustomPickerDialog {

    public interface PickerListener {
        void onPick(int... indexs);
    }

    private final Context mContext;
    /**
     * Read only during build and may be shorter than the column list; columns without an entry
     * start at 0.
     */
    private int[] mOriIndexs;
    private Dialog mDialog;

    public CustomPickerDialog(Context context) {
        mContext = context;
    }

    /**
     * 各列初始选中的下标，超出范围时取最近的有效值
     */
    public CustomPickerDialog setOriIndexs(int[] oriIndexs) {
        mOriIndexs = oriIndexs;
        return this;
    }

    public CustomPickerDialog build(final PickerListener listener, List<ArrayData> datas) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_custom_picker, null);
        LinearLayout columns = (LinearLayout) view.findViewById(R.id.ll_picker_columns);
        final List<NumberPicker> pickers = new ArrayList<>();
        boolean hasEmptyColumn = false;
        for (int i = 0; i < datas.size(); i++) {
            List<String> data = datas.get(i).getData();
            NumberPicker picker = new NumberPicker(mContext);
            // Blocks focus to the picker's inner text field so tapping a value does not bring up
            // the keyboard.
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // An empty column gets no range or values, and any such column stops OK from reporting
            // a pick at all.
            if (data.isEmpty()) {
                hasEmptyColumn = true;
            } else {
                String[] values = data.toArray(new String[0]);
                picker.setMinValue(0);
                picker.setMaxValue(values.length - 1);
                picker.setDisplayedValues(values);
                picker.setWrapSelectorWheel(false);
                // With 5 values: ori 7 is clamped to 4, -1 to 0, and a column with no entry starts
                // at 0.
                int ori = mOriIndexs != null && i < mOriIndexs.length ? mOriIndexs[i] : 0;
                picker.setValue(Math.max(0, Math.min(values.length - 1, ori)));
            }
            // Width 0 with weight 1 splits the row equally, e.g. three columns each take a third.
            columns.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            pickers.add(picker);
        }
        // With no columns there is nothing to report, so OK then only closes the dialog.
        final boolean canPick = !hasEmptyColumn && !pickers.isEmpty();

        mDialog = new Dialog(mContext, R.style.BottomPickerDialog);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(true);
        view.findViewById(R.id.tv_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (canPick && listener != null) {
                    int[] indexs = new int[pickers.size()];
                    for (int i = 0; i < pickers.size(); i++) {
                        indexs[i] = pickers.get(i).getValue();
                    }
                    listener.onPick(indexs);
                }
            }
        });
        // Gravity BOTTOM and full width make the dialog sit across the bottom edge of the screen.
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }
}
