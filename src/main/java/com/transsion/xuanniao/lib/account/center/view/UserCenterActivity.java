/*
 * Shows the signed-in user's account screen and leads to the editing, security, about and FAQ
 * screens. If no one is logged in, LoginActivity opens first under 1003, and its result either
 * builds the screen, closes it when the "isFinish" extra was set, or closes it on failure. The
 * account is shown from an encrypted cache when that decrypts, otherwise presenter.loadAccount is
 * called, and every shown account is written back to AccountPrefs. On destroy the caller's
 * userCenterCallBack gets 1 for a logged-in user whose info changed, 0 for an unchanged one and 2
 * when logged out.
 */
package com.transsion.xuanniao.lib.account.center.view;

import app.account.prefs.AccountPrefs;
import app.account.presenter.LogoutRequestCallback;
import app.account.presenter.UserCenterPresenter;
import app.account.presenter.UserCenterView;
import app.base.mvp.ApiError;
import app.security.CryptoUtils;
import app.ui.dialog.DebouncedClickListener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.account.about.AboutActivity;
import com.transsion.xuanniao.lib.account.faq.FaqActivity;
import com.transsion.xuanniao.lib.api.XNApiManager;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.login.view.LoginActivity;
import com.transsion.xuanniao.lib.model.data.Account;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class UserCenterActivity extends BaseActivity implements UserCenterView {
    public UserCenterPresenter presenter;
    /**
     * Set from the modifyInfoKey flag each time an editing screen returns; onDestroy reads it.
     */
    public boolean accountChanged = false;
    public boolean finishWhenDone;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the login check so the 1003 result can use it.
        finishWhenDone = getIntent().getBooleanExtra("isFinish", false);
        if (AccountPrefs.getInstance(this).isLoggedIn()){
            initViews();
        }else{
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 1003);
        }
    }

    @Override
    public void onDestroy() {
        // presenter is null when the screen closes without initViews having run, for example after
        // a cancelled login.
        if (presenter != null) {
            presenter.contextProvider = null;
        }
        if (XNApiManager.instance().isLoggedIn()) {
            if (accountChanged) {
                XNApiManager.instance().getListeners().userCenterCallBack(1);
            }else{
                XNApiManager.instance().getListeners().userCenterCallBack(0);
            }
        }else{
            XNApiManager.instance().getListeners().userCenterCallBack(2);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        AccountPrefs accountPrefs = AccountPrefs.getInstance(this);
        // The needToUpdateInfoKey flag triggers a reload on each resume while logged in; the flag
        // is not cleared here.
        if (accountPrefs.prefs.getBoolean(accountPrefs.needToUpdateInfoKey, false) && AccountPrefs.getInstance(this).isLoggedIn()) {
            presenter.loadAccount();
        }
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 1001:
                if (resultCode == RESULT_OK && data != null) {
                    // The editing screen sends back the updated Account under "params"; a
                    // cancelled return keeps the current one but still reads the change flag.
                    presenter.account = (Account)data.getSerializableExtra("params");
                    showAccount(presenter.account);
                }
                loadAccountChanged();
                break;
            case 1002:
                if (resultCode == RESULT_OK && data !=null){
                    presenter.account = (Account)data.getSerializableExtra("params");
                    showAccount(presenter.account);
                }
                //check if account was changed
                loadAccountChanged();
                break;
            case 1003:
                // After a successful login, "isFinish" decides whether the caller only wanted a
                // login or the full screen; any other result closes this screen.
                if (resultCode == RESULT_OK) {
                    if (finishWhenDone) {
                        finish();
                    }else{
                        initViews();
                    }

                }else {
                    finish();
                }
                break;
        }
    }

    public final void initViews(){
        setContentView(R.layout.xn_activity_user_center);
        presenter = new UserCenterPresenter();
        presenter.contextProvider = this;

        // Stored on the presenter; onLogoutSuccess reads it to decide whether to report the logout
        // at once.
        presenter.needCallBack = getIntent().getBooleanExtra("needCallBack", false);

        findViewById(R.id.editInfoL).setOnClickListener(new UserCenterClickListener());
        findViewById(R.id.signOut).setOnClickListener(new UserCenterClickListener());
        findViewById(R.id.safeL).setOnClickListener(new UserCenterClickListener());
        findViewById(R.id.aboutL).setOnClickListener(new UserCenterClickListener());
        findViewById(R.id.faqL).setOnClickListener(new UserCenterClickListener());
        AccountPrefs accountPrefs = AccountPrefs.getInstance(this);
        String param = decryptCachedAccount(accountPrefs);
        // A cached account is shown at once; null or "" from decryptCachedAccount falls back to
        // presenter.loadAccount.
        if (null != param && ! "".equals(param)) {
            Gson gson = new Gson();
            presenter.account = gson.fromJson(param, Account.class);
            showAccount(presenter.account);
        }else {
            presenter.loadAccount();
        }
    }
    public final void loadAccountChanged(){
        AccountPrefs accountPrefs = AccountPrefs.getInstance(this);
        // Reads and then clears the shared flag, so each edit is counted once; the value read
        // replaces accountChanged rather than adding to it.
        accountChanged = accountPrefs.prefs.getBoolean(accountPrefs.modifyInfoKey, false);
        accountPrefs.saveBoolean(accountPrefs.modifyInfoKey, false);
        accountPrefs.commit();
    }
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showAccount(Account account) {
        Gson gson = new Gson();
        AccountPrefs accountPrefs = AccountPrefs.getInstance(this);
        // Each shown account also refreshes the cache that initViews reads on the next start.
        accountPrefs.saveAccount(this, gson.toJson(account));
        accountPrefs.commit();
        ImageView portrait = findViewById(R.id.portrait);
        Glide.with((Context) this).load(account.avatar)
                .apply(new RequestOptions().placeholder(R.drawable.contact_normal)
                        .fallback(R.drawable.contact_normal).error(R.drawable.contact_normal))
                .into(portrait);
        TextView nicknameView = findViewById(R.id.nickname);
        String nickname = account.nickname;
        if (null == nickname || "".equals(nickname)) {
            nicknameView.setText("");
        }else {
            nicknameView.setText(account.nickname);
        }
    }

    public class UserCenterClickListener extends DebouncedClickListener{

        public final UserCenterActivity activity;

        public UserCenterClickListener(){
            activity = UserCenterActivity.this;
        }
        @Override
        public void onDebouncedClick(View view) {
            if (view.getId() == R.id.editInfoL) {
                Intent intent = new Intent(activity, UserInfoActivity.class);
                // Both editing screens get the current Account and return an updated one under the
                // same "params" key, handled under request codes 1001 and 1002.
                intent.putExtra("params", activity.presenter.account);
                activity.startActivityForResult(intent, 1001);
            }else if (view.getId() == R.id.signOut) {
                UserCenterPresenter presenter = activity.presenter;
                presenter.getActivity().showLoading();
                presenter.logoutApi.logout(presenter.getActivity(),
                        new LogoutRequestCallback(presenter, presenter.getActivity(), ApiError.class));
            }else if(view.getId() == R.id.safeL){
                Intent intent = new Intent(activity, AccountSecurityActivity.class);
                intent.putExtra("params", activity.presenter.account);
                activity.startActivityForResult(intent, 1002);
            }else if(view.getId() == R.id.aboutL){
                Intent intent = new Intent(activity, AboutActivity.class);
                activity.startActivity(intent);
            }else if(view.getId() == R.id.faqL){
                Intent intent = new Intent(activity, FaqActivity.class);
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public void onLogoutSuccess() {
        AccountPrefs accountPrefs = AccountPrefs.getInstance(this);
        accountPrefs.saveString(accountPrefs.tokenKey, "");
        accountPrefs.saveString(accountPrefs.refreshTokenKey, "");
        accountPrefs.saveBoolean(accountPrefs.isLoggedInKey, false);
        accountPrefs.commit();

        // Login reopens under 1003, so a new sign-in goes through the same result handling as at
        // start: the screen is rebuilt with initViews or closed.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, 1003);
        // The login name is still read from prefs, since the lines above clear only the tokens and
        // the logged-in flag.
        XNApiManager.instance().removeSetAccount(accountPrefs.getLoginName());
        // When needCallBack is set the caller hears 2 right away, not only when onDestroy runs.
        if (presenter.needCallBack) {
            XNApiManager.instance().getListeners().userCenterCallBack(2);
        }
    }

    // decrypts the cached account json; "" or null when it can't be read
    private String decryptCachedAccount(AccountPrefs accountPrefs) {
        // Returns null for a missing key or one that isn't 16 bytes (AES-128), "" when the value
        // can't be parsed or the cipher can't be set up, and null when decryption itself fails;
        // initViews treats all three as no cache.
        Cipher cipher;
        byte[] encrypted;
        try {
            String encoded = accountPrefs.prefs.getString(accountPrefs.accountKey, null);
            byte[] key = CryptoUtils.loadAesKey(this);
            if (key == null || key.length != 16) {
                return null;
            }

            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // A missing cached value (getString returned null) fails here and returns "". The value
            // is "iv:ciphertext"; one cached before it carried its IV used the key as IV.
            String[] parts = encoded.split(":");
            // Both parts use Base64 without padding or line breaks; the ciphertext is always the
            // last part, so a value with no colon is read whole.
            IvParameterSpec iv = new IvParameterSpec(parts.length == 2
                    ? Base64.decode(parts[0], Base64.NO_PADDING | Base64.NO_WRAP) : key);

            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
            encrypted = Base64.decode(parts[parts.length - 1], Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        try {
            // A failure here, such as bad padding from a wrong key, returns null; the decrypted
            // bytes become a string in the platform's default charset.
            byte[] newPlainText = cipher.doFinal(encrypted);

            return new String(newPlainText);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
