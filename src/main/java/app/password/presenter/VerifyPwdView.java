/*
 * View contract that gives the typed password and a hook to call once it checks out.
 */
package app.password.presenter;

import app.base.mvp.ContextProvider;

public interface VerifyPwdView extends ContextProvider{
    public String getPassword();
    public void proceed();
}
