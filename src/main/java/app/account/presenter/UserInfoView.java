package app.account.presenter;

import app.base.mvp.ContextProvider;
import com.transsion.xuanniao.lib.model.data.Account;

/**
 * Shows account information to user.
 */
public interface UserInfoView extends ContextProvider {

  /**
   * Called after each successful field update, with the locally patched account.
   */
  void showAccount(Account account);
}
