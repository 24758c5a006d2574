package app.login.ui;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import app.login.LoginPresenter;

/**
 * Receives the outcome of a Facebook login. Every outcome, success, cancel or error, clears the
 * in-progress flag on FacebookLogin. Only success passes the access token string on, calling
 * LoginPresenter.loginWithThird with 1 as its first argument.
 */
public class FacebookLoginCallback implements FacebookCallback<LoginResult> {

  public final LoginPresenter presenter;
  public final FacebookLogin facebookLogin;

  public FacebookLoginCallback(FacebookLogin facebookLogin, LoginPresenter presenter) {
    this.facebookLogin = facebookLogin;
    this.presenter = presenter;
  }

  @Override
  public void onSuccess(LoginResult loginResult) {
    final AccessToken token = loginResult.getAccessToken();
    FacebookLogin.setLoginInProgress(facebookLogin, false);
    presenter.loginWithThird(1, token.getToken());
  }

  @Override
  public void onCancel() {
    FacebookLogin.setLoginInProgress(facebookLogin, false);
  }

  @Override
  public void onError(FacebookException e) {
    FacebookLogin.setLoginInProgress(facebookLogin, false);
  }
}
