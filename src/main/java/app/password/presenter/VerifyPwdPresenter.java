/*
 * Checks the user's current password. verifyPassword reads the view's text, encrypts it with the
 * fixed public key and sends it to checkPassword while the activity shows loading. On success,
 * loading is hidden and the view is told to proceed. A retry runs the whole method again and
 * re-reads the text. No format rule is applied before sending.
 */
package app.password.presenter;

import com.transsion.xuanniao.lib.pwd.view.VerifyPwdActivity;

import util.helper.ApiHelper;
import app.api.account.PasswordApi;
import app.base.mvp.ApiError;
import app.base.mvp.ContextHolder;
import app.base.net.ResponseCallback;

public class VerifyPwdPresenter extends ContextHolder<VerifyPwdView>{
    public PasswordApi passwordApi = new PasswordApi();

    public void verifyPassword() {
        try {
            getActivity().showLoading();
            String input = contextProvider.getPassword();
            String password = ApiHelper.encryptWithPublicKey(input,
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB");
            passwordApi.checkPassword(getActivity(), password, new ResponseCallback(getActivity(), ApiError.class) {
                @Override
                public void onSuccess(int code, Object data, String msg) {
                    getActivity().hideLoading();

                    // Reached only when checkPassword succeeds.
                    contextProvider.proceed();

                }

                @Override
                public void onRetry() {
                    verifyPassword();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final VerifyPwdActivity getActivity() {
        return (VerifyPwdActivity) contextProvider.getContext();
    }
}
