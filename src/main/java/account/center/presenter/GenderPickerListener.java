/*
 * Keeps a reference to the user info activity and implements the gender-select dialog's listener
 * interface; its body only stores that activity.
 */
package account.center.presenter;

import app.ui.dialog.GenderSelectDialog;

import com.transsion.xuanniao.lib.account.center.view.UserInfoActivity;

public class GenderPickerListener implements GenderSelectDialog.GenderSelectListener {

    public final UserInfoActivity activity;

    public GenderPickerListener(UserInfoActivity activity) {
        this.activity = activity;
    }

}
