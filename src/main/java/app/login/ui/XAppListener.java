/*
 * Handles the two answers of an IXApp callback: onAgree enables the analytics library, and
 * onDisagree finishes the login activity.
 */
package app.login.ui;

import com.transsion.ga.AthenaAnalytics;
import com.transsion.xuanniao.lib.api.IXApp;
import com.transsion.xuanniao.lib.login.view.LoginActivity;

public class XAppListener implements IXApp.Callback {

  public final LoginActivity activity;

  public XAppListener(LoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAgree() {
    AthenaAnalytics.enable(true);
  }

  @Override
  public void onDisagree() {
    activity.finish();
  }
}
