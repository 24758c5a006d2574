/*
 * Presenter that only carries state for its view: an integer type, a phone number, a password and
 * a registration record.
 */
package app.password.presenter;

import com.transsion.xuanniao.lib.model.data.Register;

import app.base.mvp.ContextHolder;

public class PwdInfoPresenter extends ContextHolder<PwdInfoView> {

    public int type;
    public String phone;
    public String password;
    public Register register;
}
