/*
 * Lets the policy presenter hand a named link to the screen.
 */
package app.account.policy;

import app.base.mvp.ContextProvider;

public interface PolicyView extends ContextProvider {
  void showPolicyLink(String name, String url);
}
