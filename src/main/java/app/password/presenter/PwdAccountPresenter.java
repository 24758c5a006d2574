/*
 * Presenter that holds a registration record for the password account view.
 */
package app.password.presenter;

import com.transsion.xuanniao.lib.model.data.Register;

import app.base.mvp.ContextHolder;

public class PwdAccountPresenter extends ContextHolder<PwdAccountView> {

    public Register register;

}
