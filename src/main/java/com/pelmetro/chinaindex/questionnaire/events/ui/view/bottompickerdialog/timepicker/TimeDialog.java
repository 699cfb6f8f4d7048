/*
 * Builds a bottom-anchored dialog with a DatePicker and a 24-hour TimePicker, both starting at the
 * initial time or at the current time when none is set. setInitDate must come before build, and
 * show does nothing before build. OK combines the two pickers into one Date to the minute and
 * hands it to the callback after dismissing; cancel and outside touches only dismiss.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.view.bottompickerdialog.timepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.pelmetro.chinaindex.questionnaire.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 底部弹出的日期时间选择框（到分钟）。
 * 用法：new TimeDialog(context).setInitDate(初始时间).build(callback).show()
 */
public class TimeDialog {

    public interface TimeDialogCallback {
        void onSelectDatetime(Date date);
    }

    private final Context mContext;
    private Date mInitDate;
    private Dialog mDialog;

    public TimeDialog(Context context) {
        mContext = context;
    }

    public TimeDialog setInitDate(Date initDate) {
        mInitDate = initDate;
        return this;
    }

    public TimeDialog build(final TimeDialogCallback callback) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_time_picker, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.dp_time_date);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.tp_time_time);

        // Calendar.getInstance uses the device's default time zone, so both the start values and
        // the returned Date are local wall-clock times.
        Calendar calendar = Calendar.getInstance();
        if (mInitDate != null) {
            calendar.setTime(mInitDate);
        }
        // Calendar and DatePicker both count months from 0, so the month passes through unchanged;
        // the null listener means the date is only read when OK is pressed.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        mDialog = new Dialog(mContext, R.style.BottomPickerDialog);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(true);
        view.findViewById(R.id.tv_time_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_time_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus commits a value still being typed into the picker's text field,
                // so the hour and minute read next include it.
                timePicker.clearFocus();
                Calendar selected = Calendar.getInstance();
                // clear() resets every field first, so seconds and milliseconds of the result are
                // 0; picking 14:05 gives exactly 14:05:00.000.
                selected.clear();
                selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                mDialog.dismiss();
                if (callback != null) {
                    callback.onSelectDatetime(selected.getTime());
                }
            }
        });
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
