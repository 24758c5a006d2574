/*
 * Shows the fetched account and reacts once logout has succeeded.
 */
package app.account.presenter;

import app.base.mvp.ContextProvider;
import com.transsion.xuanniao.lib.model.data.Account;

public interface UserCenterView extends ContextProvider {

  void showAccount(Account account);

  void onLogoutSuccess();
}
