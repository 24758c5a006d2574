/*
 * Supplies the nickname to send and learns when saving succeeds.
 */
package app.account.presenter;

import app.base.mvp.ContextProvider;

public interface EditNicknameView extends ContextProvider {

  String getNickname();

  void onNicknameSaved();
}
