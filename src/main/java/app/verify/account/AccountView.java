package app.verify.account;

import app.base.mvp.ContextProvider;

/**
 * Supplies the entered account and is told by AccountExistCallback when that account exists.
 */
public interface AccountView extends ContextProvider {
    String getAccount();

    void onAccountExists();
}
