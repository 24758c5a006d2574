/*
 * A wheel of month numbers from minMonth to maxMonth, 1 to 12 by default, that keeps the dialog's
 * month in step and resizes its day wheel. The constructor fills the list and selects minMonth
 * before attaching the change listener, so that first selection notifies no one. setSelectedMonth
 * maps a month to a position and records it at once, while wheel scrolls update selectedMonth
 * through the listener.
 */
package com.transsion.xuanniao.lib.comm.widget;

import util.helper.ApiHelper;
import app.ui.dialog.DateSelectDialog;
import app.ui.dialog.MonthChangeListener;

import android.content.Context;
import android.util.AttributeSet;

import com.transsion.xuanniao.lib.comm.widget.wheel.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class MonthPicker extends WheelPicker<Integer> {

    public interface MonthSelectedListener {
    }

    public int selectedMonth;
    public MonthSelectedListener listener;

    public int minMonth = 1;
    public int maxMonth = 12;

    public MonthPicker(Context context) {
        this(context, null);
    }

    public MonthPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthPicker(Context context, AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setItemMaximumWidthText("00");
        populateMonths();
        setSelectedMonth(minMonth, false);
        setOnWheelChangeListener(new OnWheelChangeListener() {
            @Override
            public void onWheelSelected(Object data, int position) {
                // The order matters: dialog.selectedMonth is stored, then the day wheel is resized
                // for dialog.selectedYear and the new month. This clamps the day, for example from
                // 31 to 28.
                selectedMonth = (int) data;
                if (listener != null) {
                    // MonthSelectedListener declares no methods, so the dialog is reached by
                    // casting the listener to MonthChangeListener.
                    DateSelectDialog dialog = ((MonthChangeListener) listener).dialog;
                    dialog.selectedMonth = selectedMonth;
                    // 月份变化后按所选年月重新计算当月天数
                    dialog.dayPicker.setEndDay(ApiHelper.getMaxDayOfMonth(dialog.selectedYear, selectedMonth));
                }
            }
        });
    }

    /**
     * The list must be rebuilt after changing minMonth or maxMonth, since positions are offsets
     * from minMonth.
     */
    public void populateMonths() {
        List<Integer> dataList = new ArrayList<>();
        for (int i = minMonth; i <= maxMonth; i++) {
            dataList.add(i);
        }
        setDataList(dataList);
    }

    /**
     * Returns the last month set through setSelectedMonth or picked on the wheel.
     */
    public int getSelectedMonth() {
        return selectedMonth;
    }

    public void setSelectedMonth(int month) {
        setSelectedMonth(month, true);
    }

    public void setSelectedMonth(int month, boolean smoothScroll) {
        // The position is an offset from minMonth. With the default range, month 3 maps to
        // position 2.
        int pos = month - minMonth;
        setCurrentPosition(pos, smoothScroll);
        this.selectedMonth = month;
    }

    public void setOnMonthSelectedListener(MonthSelectedListener listener) {
        this.listener = listener;
    }
}
