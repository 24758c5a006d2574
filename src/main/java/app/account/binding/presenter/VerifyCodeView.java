/*
 * Callbacks the verify-code presenter uses to read the code and report progress.
 */
package app.account.binding.presenter;

import app.base.mvp.ContextProvider;

public interface VerifyCodeView extends ContextProvider {
  void onCodeSent();

  String getCode();

  void onBindSuccess();
}
