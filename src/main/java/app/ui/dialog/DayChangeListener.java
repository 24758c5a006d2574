package app.ui.dialog;

import com.transsion.xuanniao.lib.comm.widget.DayPicker;

/**
 * <p>Class: DayChangeListener </p>
 * <p>Description: day picker listener of the date dialog</p>
 *
 */
public class DayChangeListener implements DayPicker.DaySelectedListener {

    public final DateSelectDialog dialog;

    /**
     * Keeps the dialog to reach its state; declares no methods itself.
     */
    public DayChangeListener(DateSelectDialog dialog) {
        super();
        this.dialog = dialog;
    }
}
