/*
 * Holds the state of the last registration step and the callback for a successful register
 * response. RegisterSuccessCallback reads accountType from the enclosing presenter to name the
 * type in a register_success event. It then hides loading and tells the view to finish
 * registration.
 */
package app.registry.presenter;

import android.content.Context;
import android.os.Bundle;

import com.transsion.xuanniao.lib.api.XNApiManager;
import com.transsion.xuanniao.lib.model.data.Register;
import com.transsion.xuanniao.lib.model.data.VerificationCode;
import com.transsion.xuanniao.lib.registry.view.RegistryStepThreeActivity;

import util.helper.ApiHelper;
import app.account.tracking.EventTracker;
import app.api.account.RegisterApi;
import app.base.mvp.ContextHolder;
import app.base.net.ResponseCallback;

public class RegistryStepThreePresenter extends ContextHolder<RegistryStepThreeView> {

    public int accountType;
    public String password;
    public VerificationCode verificationCode;
    public RegisterApi registerApi = new RegisterApi();

    /**
     * An inner class, so each instance uses its own presenter's accountType and view.
     */
    public class RegisterSuccessCallback extends ResponseCallback {

        /**
         * Typed to Register, so the response is parsed as that class, though onSuccess does not
         * read data.
         */
        public RegisterSuccessCallback(Context context, Class<Register> responseClass) {
            super(context, responseClass);
        }

        @Override
        public void onSuccess(int code, Object data, String msg) {
            String typeName = ApiHelper.getTypeName(accountType);
            Bundle bundle = new Bundle();
            bundle.putString("app_id", XNApiManager.instance().getAppId());
            bundle.putString("account_type", typeName);
            EventTracker.TrackerHolder.instance.trackEvent("register_success", 108860000017L, bundle);
            getActivity().hideLoading();
            contextProvider.finishRegistry();
        }

        @Override
        public void onRetry() {

        }
    }

    public final RegistryStepThreeActivity getActivity() {
        return (RegistryStepThreeActivity) contextProvider.getContext();
    }

}
