/*
 * Links the code input on the verification screen to its presenter: a get-code tap sends a code,
 * and when the countdown ends the button is turned back on.
 */
package app.verify.code;

import com.transsion.xuanniao.lib.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.lib.verify.view.VerifyCodeActivity;

public class VerifyCodeListener implements SmsCodeInput.SmsCodeListener {
    public final VerifyCodeActivity activity;

    public VerifyCodeListener(VerifyCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetCodeClicked() {
        activity.presenter.sendCode();
    }

    @Override
    public void onCountDownFinished() {
        activity.smsCodeInput.setGetCodeEnable(true);
    }
}
