/*
 * A wheel of Integer years that lists each year from startYear to endYear inclusive. The
 * constructor reads the range from attributes, builds the list, jumps without animation to the
 * selected year, and installs a wheel listener. That listener copies each chosen item into
 * selectedYear and forwards it to the YearSelectedListener. A year's wheel position is its offset
 * from startYear, so every range setter rebuilds the list and then moves the selection back inside
 * the new bounds.
 */
package com.transsion.xuanniao.lib.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.widget.wheel.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class YearPicker extends WheelPicker<Integer> {

    public int startYear;
    public int endYear;
    /**
     * Changed only by the wheel listener; setSelectedYear moves the wheel and relies on the
     * resulting selection event to update this field.
     */
    public int selectedYear;

    public YearSelectedListener yearSelectedListener;

    public YearPicker(Context context) {
        this(context, null);
    }

    public YearPicker(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public YearPicker(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        readAttributes(context, attributeSet);
        // Four digits set the item width, matching the width of a four-digit year.
        setItemMaximumWidthText("0000");
        updateYear();
        setSelectedYear(selectedYear, false);
        setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelSelected(Object data, int position) {
                selectedYear = (int) data;
                if (yearSelectedListener != null) {
                    yearSelectedListener.onYearSelected(selectedYear);
                }
            }
        });
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        // With no attributes, all three int fields stay 0, so updateYear builds the one-item list
        // [0].
        if (attributeSet == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        selectedYear = calendar.get(Calendar.YEAR);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.YearPicker);
        startYear = typedArray.getInteger(R.styleable.YearPicker_startYear, 1900);
        endYear = typedArray.getInteger(R.styleable.YearPicker_endYear, 2100);
        typedArray.recycle();
    }

    /**
     * set start year of list
     */
    public void setStartYear(int startYear) {
        this.startYear = startYear;
        updateYear();
        // Clamps a selection that now falls before the range. With a range of 2000..2010 and a
        // selection of 1995, the wheel moves to 2000 at position 0.
        if (this.startYear > this.selectedYear) {
            setSelectedYear(this.startYear, false);
        } else {
            setSelectedYear(this.selectedYear, false);
        }
    }

    /**
     * set end year of list
     */
    public void setEndYear(int endYear) {
        this.endYear = endYear;
        updateYear();
        // Clamps a selection that now falls past the new end year to that end year.
        if (this.selectedYear > endYear) {
            setSelectedYear(this.endYear, false);
        } else {
            setSelectedYear(this.selectedYear, false);
        }
    }

    /**
     * The start is applied first, so the clamp in setEndYear sees the new startYear when it
     * computes positions.
     */
    public void setYear(int startYear, int endYear) {
        this.setStartYear(startYear);
        this.setEndYear(endYear);
    }

    public void setSelectedYear(int year) {
        setSelectedYear(year, true);
    }

    public void setSelectedYear(int year, boolean smoothScroll) {
        // For example, startYear 1900 and year 2024 give position 124. No bounds check is done
        // here.
        int position = year - startYear;
        setCurrentPosition(position, smoothScroll);
    }

    public int getSelectedYear() {
        return this.selectedYear;
    }

    public void setOnYearSelectedListener(YearSelectedListener listener) {
        this.yearSelectedListener = listener;
    }

    @Override
    public final void updateYear() {
        List<Integer> list = new ArrayList<>();
        // Both ends are inclusive; if startYear is greater than endYear, the list is empty.
        for (int i = startYear; i <= endYear; i++) {
            list.add(i);
        }
        setDataList(list);
    }

    /**
     * Receives each year chosen on the wheel.
     */
    public interface YearSelectedListener {
        void onYearSelected(int year);
    }
}
