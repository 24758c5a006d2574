package app.ui.dialog;

import com.transsion.xuanniao.lib.comm.widget.YearPicker;

import util.helper.ApiHelper;

/**
 * <p>Class: YearChangeListener </p>
 * <p>Description: stores the picked year and updates the day range</p>
 *
 */
public class YearChangeListener implements YearPicker.YearSelectedListener {

    public final DateSelectDialog dialog;

    public YearChangeListener(DateSelectDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void onYearSelected(int newYear) {
        dialog.selectedYear = newYear;
        dialog.dayPicker.setEndDay(ApiHelper.getMaxDayOfMonth(newYear, dialog.selectedMonth));
    }
}
