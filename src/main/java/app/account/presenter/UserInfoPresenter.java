/*
 * Edits single profile fields of the loaded account and tracks the choices made in the gender and
 * date pickers. updateField sends one key and value. On success it writes the value into the local
 * account, shows the account again and sets the modified-info flag in AccountPrefs. The date
 * selection starts at today, and maxYear at the current year.
 */
package app.account.presenter;

import app.api.account.AccountApi;
import app.base.mvp.ApiError;
import app.base.mvp.ContextHolder;
import app.base.net.ResponseCallback;
import app.account.prefs.AccountPrefs;
import util.helper.ApiHelper;
import com.transsion.xuanniao.lib.account.center.view.UserInfoActivity;
import com.transsion.xuanniao.lib.model.data.Account;
import com.transsion.xuanniao.lib.model.data.SelectDialogItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Change the profile fields of the account which is possible to be changed.
 */
public class UserInfoPresenter extends ContextHolder<UserInfoView> {

    public Account account;
    /**
     * A value of -1 means not chosen yet. The constructor replaces the three date fields, so only
     * genderIndex keeps -1.
     */
    public int genderIndex = -1, selectedYear = -1, selectedMonth = -1, selectedDay = -1;
    public ArrayList<SelectDialogItem> items = new ArrayList<>();
    public int maxYear;

    public AccountApi api = new AccountApi();

    public UserInfoPresenter() {
        maxYear = ApiHelper.getCurrentYear();
        selectedYear = ApiHelper.getCurrentYear();
        selectedMonth = ApiHelper.getCurrentMonth() + 1;
        selectedDay = ApiHelper.getCurrentDay();
    }

    /**
     * @param key   field name, e.g. gender, birthday or country
     * @param value the new value of that field
     */
    public void updateField(final String key, final String value) {
        final HashMap<String, Object> params = new HashMap<>();
        params.put(key, value);
        getActivity().showLoading();
        // The key and value travel in the tag, so gender and 2 become gender:2, which onSuccess
        // splits apart again.
        String callTag = key + ":" + value;
        api.updateAccount(getActivity(), params, new ResponseCallback(getActivity(), callTag, ApiError.class) {
            @Override
            public void onRetry() {
                updateField(key, value);
            }

            @Override
            public void onSuccess(int nil, Object response, String tag) {
                getActivity().hideLoading();
                String[] split = tag.split(":");
                // Splitting gender:2 gives gender and 2. Only birthday, gender and country change
                // the local account; any other key is sent and the account is only shown again.
                String key = split[0], value = split[1];
                if ("birthday".equals(key)) {
                    // account must be loaded before an update succeeds, since the new value is
                    // written into it here.
                    account.birthday = value;
                } else if ("gender".equals(key)) {
                    // A gender value must be a whole number, or parseInt throws.
                    account.gender = Integer.parseInt(value);
                } else if ("country".equals(key)) {
                    account.country = value;
                }

                contextProvider.showAccount(account);
                AccountPrefs cache = AccountPrefs.getInstance(getActivity());
                cache.saveBoolean(cache.modifyInfoKey, true);
                cache.commit();
            }
        });
    }

    public int getGenderIndex() {
        if (account == null) {
            // Returns 0 without caching anything while no account is set.
            return 0;
        }
        // Computed once from gender minus one, so gender 2 gives index 1. The value is then kept
        // even if account changes.
        if (genderIndex == -1) {
            genderIndex = account.gender - 1;
        }
        return genderIndex;
    }

    public final UserInfoActivity getActivity() {
        return (UserInfoActivity) contextProvider.getContext();
    }
}
