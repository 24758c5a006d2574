/*
 * Opens CountrySelectActivity for a result when the country code of the phone input is tapped. It
 * passes the LoginActivity's countrySelectRequestCode, which lets that activity match the returned
 * result to this request.
 */
package app.login.ui;

import android.content.Intent;

import com.transsion.xuanniao.lib.comm.widget.PhoneInput;
import com.transsion.xuanniao.lib.login.view.CountrySelectActivity;
import com.transsion.xuanniao.lib.login.view.LoginActivity;

public class PhoneInputListener implements PhoneInput.CountryCodeListener {

  public final LoginActivity activity;

  public PhoneInputListener(LoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCountryCodeClick() {
    Intent intent = new Intent(activity, CountrySelectActivity.class);
    activity.startActivityForResult(intent, activity.countrySelectRequestCode);
  }
}
