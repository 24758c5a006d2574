/*
 * View contract for the account presenter, adding nothing beyond ContextProvider.
 */
package app.password.presenter;

import app.base.mvp.ContextProvider;

public interface PwdAccountView extends ContextProvider {
}
