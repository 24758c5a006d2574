package app.ui.dialog;

import com.transsion.xuanniao.lib.comm.widget.MonthPicker;

/**
 * <p>Class: MonthChangeListener </p>
 * <p>Description: month picker listener of the date dialog</p>
 *
 */
public class MonthChangeListener implements MonthPicker.MonthSelectedListener {

    public final DateSelectDialog dialog;

    /**
     * Keeps the dialog to reach its state; declares no methods itself.
     */
    public MonthChangeListener(DateSelectDialog dialog) {
        super();
        this.dialog = dialog;
    }

}
