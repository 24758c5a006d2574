/*
 * View contract for the info presenter, adding nothing beyond ContextProvider.
 */
package app.password.presenter;

import app.base.mvp.ContextProvider;

public interface PwdInfoView extends ContextProvider {
}
