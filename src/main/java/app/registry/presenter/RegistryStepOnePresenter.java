/*
 * Checks whether the account the user typed already exists before letting them continue.
 * checkAccountExists tracks the attempt, shows loading and calls the account API with the current
 * type. The callback hides loading, then either shows the account-exists toast or tells the view
 * to proceed, and finally tracks the result. accountType is public and is read when each call
 * runs.
 */
package app.registry.presenter;

import android.os.Bundle;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.api.XNApiManager;
import com.transsion.xuanniao.lib.model.data.CountryData;
import com.transsion.xuanniao.lib.model.data.Exist;
import com.transsion.xuanniao.lib.registry.view.RegistryStepOneActivity;

import util.helper.ApiHelper;
import app.account.tracking.EventTracker;
import app.api.account.AccountApi;
import app.base.mvp.ContextHolder;
import app.base.net.ResponseCallback;

public class RegistryStepOnePresenter extends ContextHolder<RegistryStepOneView> {

    public AccountApi accountCheckApi = new AccountApi();
    /**
     * Defaults to 3, the value step two treats as a phone number. ApiHelper.getTypeName turns it
     * into the tracking name.
     */
    public int accountType = 3;
    /**
     * Resolved once, when the presenter is built, from the library's context; checkAccountExists
     * does not read it.
     */
    public String countryCode = CountryData.getCountryCode(XNApiManager.instance().getContext());

    public void checkAccountExists() {
        String typeName = ApiHelper.getTypeName(accountType);
        Bundle bundle = new Bundle();
        bundle.putString("app_id", XNApiManager.instance().getAppId());
        bundle.putString("account_type", typeName);
        EventTracker.TrackerHolder.instance.trackEvent("register_does_account_exist", 108860000010L, bundle);
        // Read once per call, so a retry sends whatever the view holds at that time.
        String account = contextProvider.getAccount();
        getActivity().showLoading();
        accountCheckApi.checkAccountExists(getActivity(), accountType, account, new ResponseCallback(getActivity(), Exist.class) {
            @Override
            public void onSuccess(int code, Object data, String msg) {
                Exist exist = (Exist) data;
                getActivity().hideLoading();
                // An existing account stops the flow here; only an account that does not exist
                // reaches proceed.
                if (exist.exist) {
                    getActivity().showToast(getActivity().getResources().getString(R.string.xn_account_exists_note));
                } else {
                    contextProvider.proceed();
                }
                // Computed again from the field when the response arrives, not reused from the
                // request.
                String resultTypeName = ApiHelper.getTypeName(accountType);
                Bundle resultBundle = new Bundle();
                resultBundle.putString("app_id", XNApiManager.instance().getAppId());
                resultBundle.putString("account_type", resultTypeName);
                resultBundle.putString("result", exist.exist ? "exist" : "non-existent");
                EventTracker.TrackerHolder.instance.trackEvent("register_account_exist_success", 108860000011L, resultBundle);
            }

            @Override
            public void onRetry() {
                checkAccountExists();
            }
        });
    }

    public final RegistryStepOneActivity getActivity() {
        return (RegistryStepOneActivity) contextProvider.getContext();
    }

}
