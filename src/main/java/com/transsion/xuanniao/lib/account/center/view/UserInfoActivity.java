/*
 * Shows and edits a user's account profile: the Account passed in the "params" extra is held on
 * the presenter, rendered into the screen, and written back as JSON to AccountPrefs on every
 * render. Row clicks go through ProfileClickListener, which either starts a sub-screen for a
 * result (portrait, nickname, region) or opens a picker dialog fed from presenter state (gender,
 * birthday). Results come back in onActivityResult, which patches the shared Account and
 * re-renders. Both back paths return the edited Account to the caller under "params".
 */
package com.transsion.xuanniao.lib.account.center.view;

import app.account.presenter.UserInfoPresenter;
import app.account.presenter.UserInfoView;
import account.center.presenter.BirthdayPickerListener;
import account.center.presenter.GenderPickerListener;
import app.ui.dialog.DateSelectDialog;
import app.ui.dialog.DebouncedClickListener;
import app.ui.dialog.GenderSelectDialog;
import app.account.prefs.AccountPrefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.login.view.CountrySelectActivity;
import com.transsion.xuanniao.lib.model.data.Account;
import com.transsion.xuanniao.lib.model.data.SelectDialogItem;

public class UserInfoActivity extends BaseActivity implements UserInfoView {

    /**
     * Owns the Account being edited; every listener and static helper here reads and writes it
     * through this field, so it must be set before any click can fire.
     */
    public UserInfoPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_user_info);
        presenter = new UserInfoPresenter();
        presenter.contextProvider = this;
        // May be null if the extra is absent; showAccount then draws nothing and the portrait row
        // ignores clicks.
        presenter.account = (Account) getIntent().getSerializableExtra("params");

        // Each row gets its own listener instance, and all of them dispatch on the clicked view's
        // id.
        findViewById(R.id.portraitL).setOnClickListener(new ProfileClickListener());
        findViewById(R.id.nicknameL).setOnClickListener(new ProfileClickListener());
        findViewById(R.id.genderL).setOnClickListener(new ProfileClickListener());
        findViewById(R.id.birthdayL).setOnClickListener(new ProfileClickListener());
        findViewById(R.id.regionL).setOnClickListener(new ProfileClickListener());
        findViewById(R.id.back).setOnClickListener(new ProfileClickListener());

        showAccount(presenter.account);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the presenter's link back to this activity once it is destroyed.
        presenter.contextProvider = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match those passed to startActivityForResult in ProfileClickListener; any
        // result other than RESULT_OK leaves the account untouched.
        switch (requestCode) {
            case 5001:
                if (resultCode != RESULT_OK) {
                    return;
                }
                String avatar = data.getStringExtra("avatar");
                if (presenter.account != null) {
                    presenter.account.avatar = avatar;
                }
                // Re-rendering also re-saves the patched account to prefs.
                showAccount(presenter.account);
                break;
            case 5003:
                if (resultCode != RESULT_OK) {
                    return;
                }
                String nickname = data.getStringExtra("nickname");
                if (presenter.account != null) {
                    presenter.account.nickname = nickname;
                }
                showAccount(presenter.account);
                break;
            case 5002:
                if (resultCode != RESULT_OK) {
                    return;
                }
                // Region changes are handed to the presenter's updateField under the "country" key
                // instead of being patched locally.
                presenter.updateField("country", data.getStringExtra("key_cc_name"));
                break;
            default:
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            Intent intent = new Intent();
            // Gives the same result as finishWithResult; returning true consumes the key so the
            // default back handling does not also run.
            intent.putExtra("params",presenter.account);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showAccount(Account account) {
        // A null account skips both the save and every view update, leaving whatever the layout
        // already shows.
        if ( account != null ) {
            Gson gson = new Gson();
            AccountPrefs prefs = AccountPrefs.getInstance(this);
            // Saving here means every edit that re-renders also updates the stored copy.
            prefs.saveAccount(this, gson.toJson(account));
            prefs.commit();

            ImageView portrait = findViewById(R.id.portrait);
            // The placeholder drawable also covers a null avatar (fallback) and a failed load
            // (error).
            Glide.with((Context) this).load(account.avatar).apply(new RequestOptions().placeholder(R.drawable.contact_normal).fallback(R.drawable.contact_normal).error(R.drawable.contact_normal)).into(portrait);
            ((TextView) findViewById(R.id.nickname)).setText(valueOrNone(account.nickname));

            TextView genderView = findViewById(R.id.gender);
            // Gender codes: 1 shows male, 2 shows female, and any other value, including 0, shows
            // none.
            if ( account.gender == 1 ) {
                genderView.setText(getString(R.string.xn_male));
            } else if ( account.gender == 2 ) {
                genderView.setText(getString(R.string.xn_female));
            } else {
                genderView.setText(getString(R.string.xn_none));
            }
            ((TextView) findViewById(R.id.birthday)).setText(valueOrNone(account.birthday));
            ((TextView) findViewById(R.id.region)).setText(valueOrNone(account.country));
        }
    }

    /**
     * Returns the localized none text for null or empty input, so both "" and null display it,
     * while "Paris" displays as is.
     */
    public final String valueOrNone(String value) {
        return value == null || "".equals(value) ? getString(R.string.xn_none) : value;
    }

    public class ProfileClickListener extends DebouncedClickListener {

        public final UserInfoActivity activity;

        public ProfileClickListener() {
            super();
            this.activity = UserInfoActivity.this;
        }

        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.portraitL) {
                // Without an account there is no current avatar to pass, so the click does
                // nothing.
                if (activity.presenter.account != null ) {
                    Intent intent = new Intent(activity,UploadPortraitActivity.class);
                    intent.putExtra("avatar",activity.presenter.account.avatar);
                    activity.startActivityForResult(intent,5001);
                }
            }else if (v.getId() == R.id.nicknameL ) {
                Intent intent = new Intent(activity, EditNicknameActivity.class);
                // Unlike the portrait row, this opens even with no account, sending an empty
                // nickname.
                intent.putExtra("nickname",activity.presenter.account == null || activity.presenter.account.nickname == null ? "" : activity.presenter.account.nickname);
                activity.startActivityForResult(intent,5003);
            }else if (v.getId() == R.id.genderL ) {
                UserInfoActivity.showGenderDialog(activity);
            } else if (v.getId() == R.id.birthdayL ) {
                UserInfoActivity.showBirthdayDialog(activity);
            } else if (v.getId() == R.id.regionL ) {
                Intent intent = new Intent(activity, CountrySelectActivity.class);
                // Passes false for "key_show_cc", a flag read by CountrySelectActivity.
                intent.putExtra("key_show_cc",false);
                activity.startActivityForResult(intent,5002);
            }else if ( v.getId() == R.id.back ) {
                UserInfoActivity.finishWithResult(activity);
            }
        }
    }

    /**
     * Returns the possibly edited Account as the "params" extra with RESULT_OK, mirroring the
     * back-key path in onKeyDown.
     */
    public static void finishWithResult(UserInfoActivity activity) {
        Intent intent = new Intent();
        intent.putExtra("params",activity.presenter.account);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Seeds the date dialog with the presenter's maxYear and current selection, then hands the
     * pick to BirthdayPickerListener with this activity.
     */
    public static void showBirthdayDialog(UserInfoActivity activity) {
        DateSelectDialog dialog = new DateSelectDialog(activity);
        UserInfoPresenter presenter = activity.presenter;
        dialog.maxYear = presenter.maxYear;
        dialog.selectedYear = presenter.selectedYear;
        dialog.selectedMonth = presenter.selectedMonth;
        dialog.selectedDay = presenter.selectedDay;
        dialog.listener = new BirthdayPickerListener(activity);
        dialog.show();
    }

    public static void showGenderDialog(UserInfoActivity activity) {
        GenderSelectDialog dialog = new GenderSelectDialog(activity);
        UserInfoPresenter presenter = activity.presenter;
        // The gender choices are built once and then reused
        if (presenter.items.size() == 0) {
            presenter.items.add(new SelectDialogItem(presenter.getActivity().getString(R.string.xn_male), presenter.getGenderIndex() == 0));
            presenter.items.add(new SelectDialogItem(presenter.getActivity().getString(R.string.xn_female), presenter.getGenderIndex() == 1));
        }
        dialog.items = presenter.items;
        dialog.selectedIndex = activity.presenter.getGenderIndex();
        dialog.listener = new GenderPickerListener(activity);
        dialog.show();
    }
}
