/*
 * Holds the state that the binding info screen shares with its callbacks: the selected country
 * code, whether a code was requested, the login-bind flag, and the account type that ExistCallback
 * reads.
 */
package app.account.binding.presenter;

import app.api.account.AccountApi;
import app.base.mvp.ContextHolder;

import com.transsion.xuanniao.lib.account.binding.view.BindingInfoActivity;
import com.transsion.xuanniao.lib.api.XNApiManager;
import com.transsion.xuanniao.lib.model.data.CountryData;

/**
 * @see BindingInfoActivity
 */
public class BindingPresenter extends ContextHolder<BindingView> {
  public AccountApi model = new AccountApi();

  public String countryCode;

  public boolean codeRequested = false;

  public boolean loginBind;

  public int accountType;

  public BindingPresenter() {
    // Starts with the country code that CountryData returns for the app context.
    this.countryCode = CountryData.getCountryCode(XNApiManager.instance().getContext());
  }

  public BindingInfoActivity getActivity() {
    return (BindingInfoActivity) contextProvider.getContext();
  }
}
