/*
 * Keeps a reference to the user info activity and implements the date-select dialog's listener
 * interface; its body only stores that activity.
 */
package account.center.presenter;

import app.ui.dialog.DateSelectDialog;

import com.transsion.xuanniao.lib.account.center.view.UserInfoActivity;

public class BirthdayPickerListener implements DateSelectDialog.DateSelectListener {

    public final UserInfoActivity activity;

    public BirthdayPickerListener(UserInfoActivity activity) {
        this.activity = activity;
    }

}
