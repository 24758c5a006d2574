/*
 * Holds a GoogleSignInClient, which stays null until a caller assigns it.
 */
package app.login.ui;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;

public class GoogleSignInHolder {

  public GoogleSignInClient googleSignInClient;

  public GoogleSignInHolder() {
  }
}
