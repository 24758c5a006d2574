/*
 * Sends a verification code to the contact the user gave and reacts to the responses. sendCaptcha
 * fills the reused Verification with a type and a phone or email, then calls acquireCode while
 * loading shows. SendCaptchaCallback tells the view the captcha step is done and stores the
 * returned ticket on that same Verification. VerifyCodeCallback tracks a confirmed code and moves
 * the view on.
 */
package app.registry.presenter;

import android.content.Context;
import android.os.Bundle;

import com.transsion.xuanniao.lib.api.XNApiManager;
import com.transsion.xuanniao.lib.model.data.Verification;
import com.transsion.xuanniao.lib.model.data.VerificationCode;
import com.transsion.xuanniao.lib.registry.view.RegistryStepTwoActivity;

import app.account.tracking.EventTracker;
import app.api.account.VerificationApi;
import app.base.mvp.ContextHolder;
import app.base.net.ResponseCallback;

public class RegistryStepTwoPresenter extends ContextHolder<RegistryStepTwoView> {

    public VerificationApi verificationApi = new VerificationApi("REGISTER");
    /**
     * Reused across sends, so fields set by an earlier send remain unless they are overwritten.
     */
    public Verification verification = new Verification();
    /**
     * Must be set before sendCaptcha; it becomes the phone or the email depending on accountType.
     */
    public String contact;
    public int accountType;

    public void sendCaptcha() {
        Bundle bundle = new Bundle();
        bundle.putString("app_id", XNApiManager.instance().getAppId());
        EventTracker.TrackerHolder.instance.trackEvent("register_send_captcha", 108860000012L, bundle);
        getActivity().showLoading();
        // account type 3 is a phone number, anything else an e-mail address
        verification.type = accountType == 3 ? "SMS" : "EMS";
        // For example, accountType 3 gives type SMS with phone set, while accountType 1 gives type
        // EMS with email set.
        if (accountType == 3) {
            verification.phone = contact;
        } else {
            verification.email = contact;
        }
        verificationApi.acquireCode(getActivity(), verification, new SendCaptchaCallback(getActivity(), VerificationCode.class));
    }

    public final RegistryStepTwoActivity getActivity() {
        return (RegistryStepTwoActivity) contextProvider.getContext();
    }

    public class SendCaptchaCallback extends ResponseCallback {

        public SendCaptchaCallback(Context context, Class<VerificationCode> responseClass) {
            super(context, responseClass);
        }

        @Override
        public void onSuccess(int code, Object data, String msg) {
            VerificationCode verificationCode = (VerificationCode) data;
            getActivity().hideLoading();
            // The ticket is stored only after finishCaptchaStep returns, so code inside that hook
            // still sees the previous ticket.
            contextProvider.finishCaptchaStep();
            verification.ticket = verificationCode.ticket;
            Bundle bundle = new Bundle();
            bundle.putString("app_id", XNApiManager.instance().getAppId());
            EventTracker.TrackerHolder.instance.trackEvent("register_send_captcha_success", 108860000013L, bundle);
        }

        @Override
        public void onRetry() {

        }
    }

    public class VerifyCodeCallback extends ResponseCallback {

        public VerifyCodeCallback(Context context, Class<VerificationCode> responseClass) {
            super(context, responseClass);
        }

        @Override
        public void onSuccess(int code, Object data, String msg) {
            Bundle bundle = new Bundle();
            bundle.putString("app_id", XNApiManager.instance().getAppId());
            EventTracker.TrackerHolder.instance.trackEvent("register_verification_code_success", 108860000015L, bundle);
            getActivity().hideLoading();
            contextProvider.goToNextStep();
        }

        @Override
        public void onRetry() {

        }
    }
}
