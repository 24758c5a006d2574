/*
 * Loads the account for the user centre screen and keeps the last reply in account. loadAccount
 * shows loading and fetches through AccountApi. On success it stores the account, shows it, and
 * clears the needs-update flag in AccountPrefs. logoutApi is used by LogoutRequestCallback, which
 * reaches back into this presenter for the activity and view.
 */
package app.account.presenter;

import app.api.account.AccountApi;
import app.api.account.LogoutApi;
import app.base.mvp.ContextHolder;
import app.base.net.ResponseCallback;
import app.account.prefs.AccountPrefs;
import com.transsion.xuanniao.lib.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.lib.model.data.Account;

public class UserCenterPresenter extends ContextHolder<UserCenterView> {

  public Account account;
  public AccountApi api = new AccountApi();
  public LogoutApi logoutApi = new LogoutApi();
  public boolean loggedOut;
  public boolean needCallBack;

  /**
   * Loads the account from the server and shows it.
   */
  public void loadAccount() {
    getActivity().showLoading();
    api.fetchAccount(getActivity(), new ResponseCallback(getActivity(), Account.class) {
      @Override public void onRetry() {
        // A retry shows loading again and fetches again.
        loadAccount();
      }

      @Override public void onSuccess(int nil, Object data, String ignored) {
        Account response = (Account) data;
        getActivity().hideLoading();
        account = response;
        contextProvider.showAccount(response);
        AccountPrefs cache = AccountPrefs.getInstance(getActivity());
        cache.saveBoolean(cache.needToUpdateInfoKey, false);
        cache.commit();
      }
    });
  }

  public UserCenterActivity getActivity() {
    return (UserCenterActivity) contextProvider.getContext();
  }
}
