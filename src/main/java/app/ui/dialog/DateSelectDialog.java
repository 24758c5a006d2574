/*
 * Shows year, month and day pickers in a dialog and, on submit, writes the chosen date into the
 * user info screen. Callers set selectedYear, selectedMonth, selectedDay and maxYear before the
 * dialog is first shown, because onCreate reads them to preset the pickers. YearChangeListener
 * then keeps selectedYear and the day range in step with the year picker. Submit copies the date
 * into the presenter, sends it as a yyyy-MM-dd birthday field and updates the birthday text view.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.widget.DayPicker;
import com.transsion.xuanniao.lib.comm.widget.MonthPicker;
import com.transsion.xuanniao.lib.comm.widget.YearPicker;

import app.account.presenter.UserInfoPresenter;
import account.center.presenter.BirthdayPickerListener;
import util.helper.ApiHelper;

public class DateSelectDialog extends Dialog implements View.OnClickListener {

    /**
     * A value of -1 means no preset, and onCreate leaves the matching picker at its own default.
     */
    public int              selectedYear  = -1;
    public int              selectedMonth = -1;
    public int              selectedDay   = -1;
    public int              maxYear       = -1;
    public DateSelectListener listener;
    public YearPicker         yearPicker;
    public MonthPicker        monthPicker;
    public DayPicker          dayPicker;

    public DateSelectDialog(Context context) {
        super(context, R.style.CDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.date_select_dailog);

        WindowManager wm = this.getWindow().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // The dialog takes four fifths of the screen width, so a screen 1080 px wide gives 864 px.
        lp.width = dm.widthPixels * 4 / 5;
        this.getWindow().setAttributes(lp);

        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);

        yearPicker = findViewById(R.id.yearPicker);
        yearPicker.setOnYearSelectedListener(new YearChangeListener(this));

        monthPicker = findViewById(R.id.monthPicker);
        monthPicker.setOnMonthSelectedListener(new MonthChangeListener(this));

        dayPicker = findViewById(R.id.dayPicker);
        dayPicker.setOnDaySelectedListener(new DayChangeListener(this));

        if (selectedYear != -1) {
            yearPicker.setSelectedYear(selectedYear);
        }

        if (selectedMonth != -1) {
            monthPicker.setSelectedMonth(selectedMonth);
        }

        if (selectedDay != -1) {
            // The day range is computed from year and month, so a preset day only gets a correct
            // end day when selectedYear and selectedMonth are set as well.
            int maxDays = ApiHelper.getMaxDayOfMonth(selectedYear, selectedMonth);
            dayPicker.setEndDay(maxDays);
            dayPicker.setSelectedDay(selectedDay);
        }


        if (maxYear != -1) {
            // Limits the year picker to the range from maxYear minus 100 up to maxYear, which is
            // 101 values.
            yearPicker.setYear(maxYear - 100, maxYear);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            dismiss();
        } else if (v.getId() == R.id.submit) {
            // Submit needs listener to be a BirthdayPickerListener whose activity has a presenter;
            // any other listener type makes this cast throw.
            BirthdayPickerListener birthdayListener = (BirthdayPickerListener) listener;
            UserInfoPresenter presenter = birthdayListener.activity.presenter;
            presenter.selectedMonth = selectedMonth;
            presenter.selectedYear = selectedYear;
            presenter.selectedDay = selectedDay;

            // Format as yyyy-MM-dd
            StringBuilder builder = new StringBuilder().append(selectedYear).append("-");
            // Single-digit values get a leading zero, so month 3 is written as 03 while month 11
            // stays 11; the day is handled the same way.
            if (selectedMonth < 10) {
                builder.append("0");
            }
            builder.append(selectedMonth).append("-");
            if (selectedDay < 10) {
                builder.append("0");
            }
            builder.append(selectedDay);

            // The same formatted string goes to the presenter and to the activity's birthday text
            // view.
            presenter.updateField("birthday", builder.toString());
            ((TextView) birthdayListener.activity.findViewById(R.id.birthday)).setText(builder.toString());
            dismiss();
        }
    }

    public interface DateSelectListener {
    }
}
