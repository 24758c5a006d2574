/*
 * Stand-in for the Facebook SDK's LoginManager (Facebook Login is a sign-in service, so it gets a
 * plain stand-in). Nothing logs in by itself: logInWithReadPermissions starts an activity
 * (action ACTION_LOGIN) for result with REQUEST_CODE (64206, the real
 * SDK's login request code 0xface). The host passes that result to CallbackManager.onActivityResult,
 * e.g. through Robolectric's shadowOf(activity).receiveResult(loginIntent, resultCode, data), and
 * the registered FacebookCallback hears:
 *   data extra EXTRA_ERROR ("error_message", String)                -> onError(FacebookException)
 *   RESULT_OK with data extra EXTRA_ACCESS_TOKEN ("access_token")  -> onSuccess(LoginResult)
 *   anything else (RESULT_CANCELED, no data)                       -> onCancel()
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 0xface;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_ERROR = "error_message";

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK && token != null) {
                    callback.onSuccess(new LoginResult(new AccessToken(token)));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    /**
     * The permissions are ignored here, whereas the real SDK asks the user to grant them during
     * login.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
    }
}
