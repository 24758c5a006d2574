/*
 * Holds the state of the account-verification screen: the entered account, contact details, type,
 * ticket and country code. It also gives typed access to its activity.
 */
package app.verify.account;

import app.api.account.AccountApi;
import app.base.mvp.ContextHolder;

import com.transsion.xuanniao.lib.api.XNApiManager;
import com.transsion.xuanniao.lib.model.data.CountryData;
import com.transsion.xuanniao.lib.verify.view.VerifyAccountActivity;

public class AccountPresenter extends ContextHolder<AccountView> {
    public String account;
    public String phone;
    public String email;
    public int type;
    public AccountApi model = new AccountApi();
    public String ticket;
    /**
     * The default country code is read from the library context when the presenter is created.
     */
    public String countryCode = CountryData.getCountryCode(XNApiManager.instance().getContext());

    public final VerifyAccountActivity getActivity() {
        // The cast throws if the provider's context is not a VerifyAccountActivity.
        return (VerifyAccountActivity) contextProvider.getContext();
    }

}
