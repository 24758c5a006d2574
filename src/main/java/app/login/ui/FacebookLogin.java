/*
 * Holds the state for a Facebook login: the read permissions to request, a CallbackManager set
 * from outside, and a flag telling whether a login is running.
 */
package app.login.ui;

import com.facebook.CallbackManager;

import java.util.Arrays;
import java.util.List;

public class FacebookLogin {

  public List<String> permissions;
  public CallbackManager callbackManager;
  public boolean loginInProgress = false;

  public FacebookLogin() {
    permissions = Arrays.asList(
        "email",
        "user_likes",
        "user_status",
        "user_birthday",
        "public_profile",
        "user_friends"
    );
  }

  /**
   * Returns its argument, so a caller can set the flag and use the value in one expression.
   */
  public static boolean setLoginInProgress(FacebookLogin login, boolean inProgress) {
    login.loginInProgress = inProgress;
    return inProgress;
  }
}
