/*
 * Shows a dialog of year, month, day, hour and minute wheels limited to a start and an end time,
 * and hands the chosen time to a handler as text in FORMAT. The single Calendar selected is shared
 * by all steps. show sets it from the given time clamped to the range, each wheel change rebuilds
 * it in onPicked, refresh redraws every wheel from it, and the OK button formats it.
 */
package com.fenranex.xyapp.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

// 日期时间选择对话框：年月日(时分)，范围在开始和结束时间之间，结果格式 yyyy-MM-dd HH:mm
public class CustomDatePicker {

    /**
     * Gets the chosen time only when OK is pressed, and Cancel calls nothing.
     */
    public interface ResultHandler {
        void handle(String time);
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private final Activity activity;
    private final ResultHandler handler;
    private final Calendar startTime;
    private final Calendar endTime;
    private final Calendar selected = Calendar.getInstance();
    private boolean specificTime;
    /**
     * Both flags are read when show and refresh run, so set them before show.
     */
    private boolean loop = true;

    private NumberPicker year, month, day, hour, minute;
    private AlertDialog dialog;

    public CustomDatePicker(Activity activity, ResultHandler handler, String start, String end) {
        this.activity = activity;
        this.handler = handler;
        // A start or end that does not parse in FORMAT falls back to the current time.
        startTime = parse(start);
        endTime = parse(end);
    }

    public void showSpecificTime(boolean show) {
        specificTime = show;
    }

    public void setIsLoop(boolean isLoop) {
        loop = isLoop;
    }

    public void show(String now) {
        selected.setTime(parse(now).getTime());
        if (selected.before(startTime)) {
            selected.setTime(startTime.getTime());
        }
        if (selected.after(endTime)) {
            selected.setTime(endTime.getTime());
        }
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        year = addPicker(row, "年");
        month = addPicker(row, "月");
        day = addPicker(row, "日");
        hour = addPicker(row, "时");
        minute = addPicker(row, "分");
        // The hidden wheels still feed the hour and minute of selected into onPicked, so the
        // result keeps the initial time of day.
        if (!specificTime) {
            ((View) hour.getParent()).setVisibility(View.GONE);
            ((View) minute.getParent()).setVisibility(View.GONE);
        }
        refresh();
        dialog = new AlertDialog.Builder(activity)
                .setTitle("选择时间")
                .setView(row)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        handler.handle(new SimpleDateFormat(FORMAT, Locale.CHINA).format(selected.getTime()));
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
    }

    private NumberPicker addPicker(LinearLayout row, String unit) {
        LinearLayout cell = new LinearLayout(activity);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        NumberPicker picker = new NumberPicker(activity);
        // Blocks focus on the wheel's text field, so values change only by scrolling, not by
        // typing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                onPicked();
            }
        });
        TextView label = new TextView(activity);
        label.setText(unit);
        cell.addView(picker);
        cell.addView(label);
        // Zero width with weight 1 gives every cell an equal share of the row.
        row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /** Takes the pickers' values, keeps the day inside its month and the time inside the range. */
    private void onPicked() {
        int y = year.getValue();
        // The wheel shows months 1 to 12, while Calendar counts them from 0.
        int m = month.getValue() - 1;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m, 1);
        // Clamping the day stops Calendar from rolling it into the next month. Picking February
        // 2023 while the day wheel reads 31 gives min(31, 28) = 28.
        int d = Math.min(day.getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH));
        // clear zeroes seconds and milliseconds, so a picked time can compare equal to start or
        // end, which parse also zeroes.
        selected.clear();
        selected.set(y, m, d, hour.getValue(), minute.getValue());
        if (selected.before(startTime)) {
            selected.setTime(startTime.getTime());
        }
        if (selected.after(endTime)) {
            selected.setTime(endTime.getTime());
        }
        refresh();
    }

    /** Sets each picker's range from the fields above it and the start and end times, then its value. */
    private void refresh() {
        // atStart stays true while every field above matches startTime, and only then is the next
        // wheel limited to the start's value. atEnd does the same with endTime. Example: with
        // start 2020-03-15 08:30 and selected 2020-05-02, the year minimum is 2020 and the month
        // minimum shows 3, but May differs from March, so the day wheel runs from 1.
        boolean atStart = true;
        boolean atEnd = true;
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
        NumberPicker[] pickers = {year, month, day, hour, minute};
        for (int i = 0; i < fields.length; i++) {
            int f = fields[i];
            int offset = f == Calendar.MONTH ? 1 : 0;
            int min = atStart ? startTime.get(f) : selected.getActualMinimum(f);
            // Away from the range edges the limit is the calendar's own, taken from selected, so
            // February 2024 allows day 29.
            int max = atEnd ? endTime.get(f) : selected.getActualMaximum(f);
            int value = selected.get(f);
            NumberPicker p = pickers[i];
            p.setDisplayedValues(null);
            p.setMinValue(min + offset);
            p.setMaxValue(max + offset);
            // The value is set after the new limits, so it falls inside them.
            p.setValue(value + offset);
            p.setWrapSelectorWheel(loop);
            atStart = atStart && value == startTime.get(f);
            atEnd = atEnd && value == endTime.get(f);
        }
    }

    private static Calendar parse(String time) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(time));
        } catch (ParseException e) {
            c.setTime(new Date());
        }
        // This matters for the current-time fallback, whose seconds would otherwise make it
        // compare later than a picked time in the same minute.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
