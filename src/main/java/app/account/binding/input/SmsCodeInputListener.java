/*
 * Connects SMS code widget events on the binding verify screen to other parts: a get-code tap asks
 * the presenter to send a code, and the end of the countdown re-enables the get-code button.
 */
package app.account.binding.input;

import com.transsion.xuanniao.lib.account.binding.view.BindingVerifyCodeActivity;
import com.transsion.xuanniao.lib.comm.widget.SmsCodeInput;

public class SmsCodeInputListener implements SmsCodeInput.SmsCodeListener {
  public final BindingVerifyCodeActivity activity;

  public SmsCodeInputListener(BindingVerifyCodeActivity activity) {
    this.activity = activity;
  }

  @Override public void onGetCodeClicked() {
    activity.presenter.sendCode();
  }

  @Override public void onCountDownFinished() {
    activity.smsCodeInput.setGetCodeEnable(true);
  }
}
