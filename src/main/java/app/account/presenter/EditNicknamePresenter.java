package app.account.presenter;

import app.api.account.AccountApi;
import app.base.mvp.ApiError;
import app.base.mvp.ContextHolder;
import app.base.net.ResponseCallback;
import app.account.prefs.AccountPrefs;
import com.transsion.xuanniao.lib.account.center.view.EditNicknameActivity;

import java.util.HashMap;

public class EditNicknamePresenter extends ContextHolder<EditNicknameView> {

  public AccountApi api = new AccountApi();

  /**
   * Sends only the nickname field. On success it tells the view and records in AccountPrefs
   * that account info was modified. A retry reads the nickname from the view again.
   */
  public void requestNicknameUpdate() {
    HashMap<String, Object> params = new HashMap<>();
    params.put("nickname", contextProvider.getNickname());
    api.updateAccount(getActivity(), params, new ResponseCallback(getActivity(), ApiError.class) {
      @Override public void onRetry() {
        requestNicknameUpdate();
      }

      @Override public void onSuccess(int nil, Object response, String ignored) {
        contextProvider.onNicknameSaved();
        AccountPrefs cache = AccountPrefs.getInstance(getActivity());
        cache.saveBoolean(cache.modifyInfoKey, true);
        cache.commit();
      }
    });
  }

  public final EditNicknameActivity getActivity() {
    return (EditNicknameActivity) contextProvider.getContext();
  }
}
