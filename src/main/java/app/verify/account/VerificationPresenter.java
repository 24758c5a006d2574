/*
 * Runs code verification by phone or email. sendCode asks for a code, and verifyCode submits the
 * one the view returns; both go through a VerificationApi built for a given scene. One shared
 * Verification object carries the channel, the code and the ticket. SendCodeCallback saves the
 * ticket from a send reply there, so the next verifyCode sends it along with the code. Each
 * request shows loading; each success hides it, notifies the view and logs a tracking event for
 * that channel, and each retry hook repeats its request.
 */
package app.verify.account;

import android.content.Context;
import android.os.Bundle;

import app.api.account.VerificationApi;
import app.base.mvp.ContextHolder;
import app.base.net.ResponseCallback;
import app.account.tracking.EventTracker;

import com.transsion.xuanniao.lib.api.XNApiManager;
import com.transsion.xuanniao.lib.model.data.Verification;
import com.transsion.xuanniao.lib.model.data.VerificationCode;
import com.transsion.xuanniao.lib.verify.view.VerifyCodeActivity;

public class VerificationPresenter extends ContextHolder<VerificationView> {
    public String account;
    public Verification verification;
    // 3 = phone (SMS), 2 = email (EMS)
    public int type;
    public VerificationApi sender;

    /**
     * Each presenter gets its own Verification, so the ticket saved after sending stays with this
     * presenter.
     */
    public VerificationPresenter(String scene) {
        this.sender = new VerificationApi(scene);
        this.verification = new Verification();
    }

    public void sendCode() {
        getActivity().showLoading();

        EventTracker tracker = EventTracker.TrackerHolder.instance;
        // Only types 3 and 2 log a send event; any other type logs nothing but is still sent below
        // as EMS.
        if (type == 3) {
            Bundle bundle = new Bundle();
            bundle.putString("app_id", XNApiManager.instance().getAppId());
            bundle.putString("business", tracker.currentBusiness);
            tracker.trackEvent("verification_send_sms_code", 108860000035L, bundle);
        } else if (type == 2) {
            Bundle bundle = new Bundle();
            bundle.putString("app_id", XNApiManager.instance().getAppId());
            bundle.putString("business", tracker.currentBusiness);
            tracker.trackEvent("verification_send_ems_code", 108860000038L, bundle);
        }

        // Any type other than 3 maps to EMS: type 3 gives "SMS", while type 2, or any other value,
        // gives "EMS".
        verification.type = type == 3 ? "SMS" : "EMS";
        sender.acquireCode(getActivity(), verification,
                new SendCodeCallback(getActivity(), VerificationCode.class));
    }

    public void verifyCode() {
        getActivity().showLoading();
        // The code is read from the view at call time, so a retry submits whatever is entered
        // then.
        verification.code = contextProvider.getCode();
        // The channel is set here too, so verify uses the current type even if no send has run
        // yet.
        verification.type = type == 3 ? "SMS" : "EMS";
        sender.verifyCode(getActivity(), verification,
                new VerifyCodeCallback(getActivity(), VerificationCode.class));
    }

    public final VerifyCodeActivity getActivity() {
        // The cast throws if the provider's context is not a VerifyCodeActivity.
        return (VerifyCodeActivity) contextProvider.getContext();
    }

    /**
     * Callback for verifyCode, bound to the enclosing presenter so it reads that presenter's type
     * when the reply arrives.
     */
    public class VerifyCodeCallback extends ResponseCallback {

        public final VerificationPresenter presenter;

        public VerifyCodeCallback(Context context, Class<VerificationCode> type) {
            super(context, type);
            this.presenter = VerificationPresenter.this;
        }

        @Override
        public void onRetry() {
            // A retry repeats the whole verify: it shows loading again and re-reads the code from
            // the view.
            presenter.verifyCode();
        }

        @Override
        public void onSuccess(int code, Object data, String message) {
            presenter.getActivity().hideLoading();
            presenter.contextProvider.onVerified();

            EventTracker tracker = EventTracker.TrackerHolder.instance;
            // The event chosen depends on the type at reply time, not at request time; types other
            // than 3 or 2 log nothing.
            if (presenter.type == 3) {
                Bundle bundle = new Bundle();
                bundle.putString("app_id", XNApiManager.instance().getAppId());
                bundle.putString("business", tracker.currentBusiness);
                tracker.trackEvent("verification_by_phone_success", 108860000037L, bundle);
            } else if (presenter.type == 2) {
                Bundle bundle = new Bundle();
                bundle.putString("app_id", XNApiManager.instance().getAppId());
                bundle.putString("business", tracker.currentBusiness);
                tracker.trackEvent("verification_by_email_success", 108860000040L, bundle);
            }
        }
    }

    /**
     * Callback for sendCode; it saves the returned ticket onto the presenter's shared
     * Verification.
     */
    public class SendCodeCallback extends ResponseCallback {

        public final VerificationPresenter presenter;

        public SendCodeCallback(Context context, Class<VerificationCode> type) {
            super(context, type);
            this.presenter = VerificationPresenter.this;
        }

        @Override
        public void onRetry() {
            // A retry runs sendCode again, so it also logs a second send event before the new
            // request.
            presenter.sendCode();
        }

        @Override
        public void onSuccess(int code, Object data, String message) {
            VerificationCode codeInfo = (VerificationCode) data;
            presenter.getActivity().hideLoading();
            // The view is told before the ticket is saved, so inside onCodeSent
            // verification.ticket still holds the previous value.
            presenter.contextProvider.onCodeSent();

            // Saved on the shared Verification so the next verifyCode sends this ticket with the
            // code.
            presenter.verification.ticket = codeInfo.ticket;

            EventTracker tracker = EventTracker.TrackerHolder.instance;
            if (presenter.type == 3) {
                Bundle bundle = new Bundle();
                bundle.putString("app_id", XNApiManager.instance().getAppId());
                bundle.putString("business", tracker.currentBusiness);
                tracker.trackEvent("verification_send_sms_code_success", 108860000036L, bundle);
            } else if (presenter.type == 2) {
                Bundle bundle = new Bundle();
                bundle.putString("app_id", XNApiManager.instance().getAppId());
                bundle.putString("business", tracker.currentBusiness);
                tracker.trackEvent("verification_send_ems_code_success", 108860000039L, bundle);
            }
        }
    }
}
