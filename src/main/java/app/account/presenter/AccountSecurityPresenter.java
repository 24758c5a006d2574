/*
 * Holds the account shown on the security screen and answers which contact details it carries.
 * checkPasswordExists shows loading and sends a request with no body, so OkHttp sends a GET,
 * through the shared ApiClient to the password-existence endpoint. On success it stores the reply
 * in passwordExists before asking the view to show account, so the view always sees the updated
 * flag. getBindLevel and hasPhoneAndEmail read account directly, so it must be set before they are
 * called.
 */
package app.account.presenter;

import app.api.account.PasswordApi;
import app.base.mvp.ContextHolder;
import app.base.net.ApiClient;
import app.base.net.RequestUtils;
import app.base.net.ResponseCallback;
import util.helper.ApiHelper;
import com.transsion.xuanniao.lib.account.center.view.AccountSecurityActivity;
import com.transsion.xuanniao.lib.model.data.Account;
import com.transsion.xuanniao.lib.model.data.Pwd;

import java.util.HashMap;

import okhttp3.Request;

public class AccountSecurityPresenter extends ContextHolder<AccountSecurityView> {

  /**
   * False until the first reply to checkPasswordExists arrives.
   */
  public boolean passwordExists;
  public Account account;

  public PasswordApi repo = new PasswordApi();

  public void checkPasswordExists() {
    getActivity().showLoading();
    AccountSecurityActivity activity = getActivity();
    ResponseCallback callback = new ResponseCallback(getActivity(), Pwd.class) {
      @Override public void onRetry() {
        // A retry repeats the whole call, including showing loading again.
        checkPasswordExists();
      }

      @Override public void onSuccess(int nil, Object data, String ignored) {
        Pwd response = (Pwd) data;
        getActivity().hideLoading();
        passwordExists = response.exist;
        contextProvider.showAccount(account);
      }
    };
    // asks the server whether the account already has a password
    HashMap<String, String> params = null;
    RequestUtils requestUtils = new RequestUtils();
    String url = ApiHelper.buildUrl("/xuanniao/password/exist");
    try {
      Request.Builder builder = new Request.Builder().url(requestUtils.appendParams(url, params));
      ApiClient.getInstance(activity).httpClient.newCall(builder.build()).enqueue(callback);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public AccountSecurityActivity getActivity() {
    return (AccountSecurityActivity) contextProvider.getContext();
  }

  public boolean hasEmail() {
    // An empty email counts as absent, the same as null.
    return account != null && account.email != null && !"".equals(account.email);
  }

  public boolean hasPhone() {
    return account != null && account.phone != null && !"".equals(account.phone);
  }

  /**
   * The result depends only on the phone: 3 when it is set, 2 otherwise. For example, a phone of
   * "" gives 2 whatever the email.
   */
  public int getBindLevel() {
    if (account.phone != null && !account.phone.isEmpty()) {
      return 3;
    }
    return 2;
  }

  public boolean hasPhoneAndEmail() {
    return account.phone != null && !"".equals(account.phone) && account.email != null && !"".equals(account.email);
  }

  public String getPhone() {
    return account != null ? account.phone : null;
  }

  public String getEmail() {
    return account != null ? account.email : null;
  }
}
