/*
 * View contract that supplies the new password text and closes the screen.
 */
package app.password.presenter;

import app.base.mvp.ContextProvider;

public interface SetPwdView extends ContextProvider {
    public String getPassword();
    public void close();
}
