/*
 * Lets the phone input on the first registration step open the country picker, with the chosen
 * code coming back to the activity's onActivityResult.
 */
package app.registry.listener;

import android.content.Intent;

import com.transsion.xuanniao.lib.comm.widget.PhoneInput;
import com.transsion.xuanniao.lib.login.view.CountrySelectActivity;
import com.transsion.xuanniao.lib.registry.view.RegistryStepOneActivity;

public class CountryPickListener implements PhoneInput.CountryCodeListener {

    public final RegistryStepOneActivity activity;

    public CountryPickListener(RegistryStepOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCountryCodeClick() {
        Intent intent = new Intent(activity, CountrySelectActivity.class);
        // The activity's own request code lets it tell this result apart from other results it
        // receives.
        activity.startActivityForResult(intent, activity.countryCodeRequestCode);
    }
}
