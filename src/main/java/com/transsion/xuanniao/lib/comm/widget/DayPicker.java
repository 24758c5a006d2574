/*
 * A wheel of day numbers starting at 1, whose length is set by setEndDay, so day d sits at wheel
 * position d - 1. When the wheel settles on an item, the day is stored in selectedDay. If a
 * listener is set, the day is also copied into the dialog held by that listener, which is reached
 * as a DayChangeListener.
 */
package com.transsion.xuanniao.lib.comm.widget;

import android.content.Context;
import android.util.AttributeSet;

import app.ui.dialog.DayChangeListener;
import com.transsion.xuanniao.lib.comm.widget.wheel.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class DayPicker extends WheelPicker<Integer> {

    public interface DaySelectedListener {
    }

    public int maxDay;
    public int selectedDay;

    public DaySelectedListener listener;

    public DayPicker(Context context) {
        this(context, null);
    }

    public DayPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DayPicker(Context context, AttributeSet attrs,
                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setItemMaximumWidthText("00");
        setOnWheelChangeListener(new OnWheelChangeListener() {
            @Override
            public void onWheelSelected(Object data, int position) {
                selectedDay = (int) data;
                if (listener != null) {
                    ((DayChangeListener) listener).dialog.selectedDay = selectedDay;
                }
            }
        });

    }

    /**
     * Rebuilds the list 1..endDay and keeps the selection in range without animation. For example,
     * with selectedDay 31 and endDay 30 the list becomes 1..30 and position 29 is chosen. A
     * selectedDay already within range keeps its position.
     */
    public void setEndDay(int endDay) {
        this.maxDay = endDay;
        List<Integer> dataList = new ArrayList<>();
        for (int i = 1; i <= maxDay; i++) {
            dataList.add(i);
        }
        setDataList(dataList);
        if (selectedDay > endDay) {
            setSelectedDay(maxDay, false);
        } else {
            setSelectedDay(selectedDay, false);
        }
    }

    public void setSelectedDay(int day, boolean smoothScroll) {
        setCurrentPosition(day - 1, smoothScroll);
    }

    public void setSelectedDay(int day) {
        setSelectedDay(day, true);
    }

    public void setOnDaySelectedListener(DaySelectedListener listener) {
        this.listener = listener;
    }
}
