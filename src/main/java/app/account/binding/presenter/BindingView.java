/*
 * Lets the presenter read the entered phone and report that the check passed.
 */
package app.account.binding.presenter;

import app.base.mvp.ContextProvider;

/**
 * @see BindingInfoActivity
 */
public interface BindingView extends ContextProvider {
  String getPhone();

  void onCheckPassed();
}
