/*
 * Opens the country picker when the country-code part of a phone input is tapped. The picker is
 * started for a result under the binding info activity's country request code.
 */
package app.account.binding.input;

import android.content.Intent;

import com.transsion.xuanniao.lib.account.binding.view.BindingInfoActivity;
import com.transsion.xuanniao.lib.comm.widget.PhoneInput;
import com.transsion.xuanniao.lib.login.view.CountrySelectActivity;

public class CountryInputListener implements PhoneInput.CountryCodeListener {
  public final BindingInfoActivity activity;

  public CountryInputListener(BindingInfoActivity activity) {
    this.activity = activity;
  }

  @Override public void onCountryCodeClick() {
    Intent intent = new Intent(activity, CountrySelectActivity.class);
    activity.startActivityForResult(intent, activity.countryCodeRequest);
  }
}
