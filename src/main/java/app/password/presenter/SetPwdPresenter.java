/*
 * Checks a new password typed into the view against one rule, encrypts it with a fixed public key
 * and sends it, either as a reset carried in the registration record or as a change from the old
 * password kept in a field. Each submit method shows loading on the activity while the call runs.
 * On success it hides loading and closes the view. When the callback asks for a retry, the same
 * method runs again and re-reads the view. Exceptions raised inside the try blocks are printed and
 * swallowed.
 */
package app.password.presenter;

import android.os.Bundle;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.api.XNApiManager;
import com.transsion.xuanniao.lib.model.data.Register;
import com.transsion.xuanniao.lib.pwd.view.SetPwdActivity;

import util.helper.ApiHelper;
import app.account.tracking.EventTracker;
import app.api.account.PasswordApi;
import app.base.mvp.ApiError;
import app.base.mvp.ContextHolder;
import app.base.net.ResponseCallback;

public class SetPwdPresenter extends ContextHolder<SetPwdView> {

    public PasswordApi passwordApi = new PasswordApi();
    /**
     * Needed by submitNewPassword, which does nothing while this is null; its password field is
     * overwritten with the encrypted new password.
     */
    public Register register;
    /**
     * Old password in plain text for submitPassword, which does nothing while this is null.
     */
    public String password;
    /**
     * Optional tracking label; null or empty falls back to changePwd.
     */
    public String business;

    /**
     * Resets the password through resetPassword, carrying the encrypted text inside register; text
     * that breaks the rule only shows the rule toast.
     */
    public void submitNewPassword() {
        try {

            if (register != null) {
                // 8 to 16 letters and digits, neither all digits nor all letters
                String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$";
                // For example, abc12345 passes, 12345678 fails the all-digits lookahead, and
                // abc_1234 fails because the underscore is outside the allowed class.
                if (contextProvider.getPassword().matches(regex)) {
                    getActivity().showLoading();
                    String business;
                    // The label is read from the field now, and again in onSuccess, so each event
                    // uses the field's value at the moment it fires.
                    if (this.business != null && !"".equals(this.business)) {
                        business = this.business;
                    } else {
                        business = "changePwd";
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("app_id", XNApiManager.instance().getAppId());
                    bundle.putString("business", business);
                    // Tracked before the request is sent, so an attempt is recorded even when the
                    // call fails.
                    EventTracker.TrackerHolder.instance.trackEvent("set_pwd", 108860000043L, bundle);

                    register.password = ApiHelper.encryptWithPublicKey(contextProvider.getPassword(),
                            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB");
                    // The response is parsed as Register, but onSuccess does not read data.
                    passwordApi.resetPassword(getActivity(), register, new ResponseCallback(getActivity(), Register.class) {
                        @Override
                        public void onSuccess(int code, Object data, String msg) {

                            getActivity().hideLoading();
                            contextProvider.close();

                            String business;
                            if (SetPwdPresenter.this.business == null || "".equals(SetPwdPresenter.this.business)) {
                                business = "changePwd";
                            } else {
                                business = SetPwdPresenter.this.business;
                            }
                            Bundle successBundle = new Bundle();
                            successBundle.putString("app_id", XNApiManager.instance().getAppId());
                            successBundle.putString("business", business);
                            EventTracker.TrackerHolder.instance.trackEvent("set_pwd_success", 108860000044L, successBundle);
                        }

                        @Override
                        public void onRetry() {
                            // Reads and checks the view's current text again, so any edits made
                            // since the first attempt are sent.
                            submitNewPassword();
                        }
                    });


                } else {
                    // Loading is not shown on this branch, so there is nothing to hide.
                    getActivity().showToast(getActivity().getString(R.string.xn_password_rule));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the password: the stored old password and the view's new text are both encrypted and
     * sent to changePassword. Only the new text is checked against the rule.
     */
    public void submitPassword() {
        try {

            if (password != null) {
                // 8 to 16 letters and digits, neither all digits nor all letters
                String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$";
                if (contextProvider.getPassword().matches(regex)) {
                    getActivity().showLoading();
                    // The first argument is the old password taken from the field; the second is
                    // the new one taken from the view.
                    passwordApi.changePassword(getActivity(), ApiHelper.encryptWithPublicKey(password,
                                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB"),
                            ApiHelper.encryptWithPublicKey(contextProvider.getPassword(),
                                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB"),
                            new ResponseCallback(getActivity(), ApiError.class) {
                                @Override
                                public void onSuccess(int code, Object data, String msg) {
                                    getActivity().hideLoading();
                                    contextProvider.close();

                                }

                                @Override
                                public void onRetry() {
                                    submitPassword();
                                }
                            });


                } else {
                    getActivity().showToast(getActivity().getString(R.string.xn_password_rule));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Casts the view's context. A context that is not a SetPwdActivity throws ClassCastException,
     * which inside the try blocks is printed.
     */
    public final SetPwdActivity getActivity() {
        return (SetPwdActivity) contextProvider.getContext();
    }
}
