/*
 * Passes the code input's events on the second registration step to the activity: a get-code tap
 * goes to its presenter, and the end of the countdown turns the get-code button back on.
 */
package app.registry.listener;

import com.transsion.xuanniao.lib.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.lib.registry.view.RegistryStepTwoActivity;

public class SmsCodeListener implements SmsCodeInput.SmsCodeListener {
    public final RegistryStepTwoActivity activity;

    public SmsCodeListener(RegistryStepTwoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetCodeClicked() {
        // Tapping get-code sends a new code for the contact.
        activity.presenter.sendCaptcha();
    }

    @Override
    public void onCountDownFinished() {
        // Lets the user ask for another code once the countdown has run out.
        activity.smsCodeInput.setGetCodeEnable(true);
    }
}
