/*
 * View for the security screen, given the account after the password check.
 */
package app.account.presenter;

import app.base.mvp.ContextProvider;
import com.transsion.xuanniao.lib.model.data.Account;

public interface AccountSecurityView extends ContextProvider {
  void showAccount(Account account);
}
