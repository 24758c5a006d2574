/*
 * Handles the reply to an account-existence lookup. It hides loading, then either stores the
 * returned email and phone on the presenter and tells the view, or shows a not-exists toast. In
 * both cases it logs a tracking event with the app id, account type and result.
 */
package app.verify.account;

import android.content.Context;
import android.os.Bundle;

import util.helper.ApiHelper;
import app.base.net.ResponseCallback;
import app.account.tracking.EventTracker;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.api.XNApiManager;
import com.transsion.xuanniao.lib.model.data.Exist;

public class AccountExistCallback extends ResponseCallback {

    public final AccountPresenter presenter;

    public AccountExistCallback(AccountPresenter presenter, Context context, Class type) {
        super(context, type);
        this.presenter = presenter;
    }

    /**
     * Left empty, so a retry request does nothing for this lookup.
     */
    @Override
    public void onRetry() {
    }

    @Override
    public void onSuccess(int code, Object data, String message) {
        // The cast throws if the reply data is not an Exist.
        Exist existData = (Exist) data;
        presenter.getActivity().hideLoading();
        if (existData.exist) {
            // The presenter fields are filled before onAccountExists, so the view can read them in
            // that call.
            presenter.email = existData.anemicEmail;
            presenter.phone = existData.anemicPhone;
            presenter.contextProvider.onAccountExists();
        } else {
            presenter.getActivity().showToast(presenter.getActivity().getResources().getString(R.string.xn_account_not_exists));
        }

        EventTracker tracker = EventTracker.TrackerHolder.instance;
        String accountType = ApiHelper.getTypeName(presenter.type);
        Bundle bundle = new Bundle();
        bundle.putString("app_id", XNApiManager.instance().getAppId());
        bundle.putString("account_type", accountType);
        // The result is "exist" or "non-existent", matching the branch taken above.
        bundle.putString("result", existData.exist ? "exist" : "non-existent");
        tracker.trackEvent("find_pwd_account_exist_success", 108860000042L, bundle);
    }
}
