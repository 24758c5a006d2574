package app.verify.account;

import app.base.mvp.ContextProvider;

/**
 * Reports sent and verified codes to the code screen and supplies the entered code.
 */
public interface VerificationView extends ContextProvider {
    void onCodeSent();

    void onVerified();

    String getCode();
}
