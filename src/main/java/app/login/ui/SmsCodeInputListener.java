/*
 * Connects the SMS code widget to the login screen. A tap on get-code asks the presenter for a
 * captcha. When the countdown ends, the button is re-enabled only if activity.isGetCodeEnabled()
 * returns true.
 */
package app.login.ui;

import com.transsion.xuanniao.lib.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.lib.login.view.LoginActivity;

public class SmsCodeInputListener implements SmsCodeInput.SmsCodeListener {

  public final LoginActivity activity;

  public SmsCodeInputListener(LoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onGetCodeClicked() {
    activity.presenter.requestCaptcha();
  }

  @Override
  public void onCountDownFinished() {
    activity.smsCodeInput.setGetCodeEnable(activity.isGetCodeEnabled());
  }
}
