/*
 * Handles the reply to a logout sent through the presenter's logoutApi. A retry shows loading
 * again and sends a fresh logout with a new callback of this type. Success hides loading and tells
 * the view. Failure hides loading and shows a toast.
 */
package app.account.presenter;

import android.content.Context;

import app.base.mvp.ApiError;
import app.base.net.ResponseCallback;
import com.transsion.xuanniao.lib.R;

public class LogoutRequestCallback extends ResponseCallback {
  public final UserCenterPresenter presenter;

  public LogoutRequestCallback(UserCenterPresenter presenter, Context context, Class cls) {
    super(context, cls);
    this.presenter = presenter;
  }

  @Override public void onRetry() {
    presenter.getActivity().showLoading();
    presenter.logoutApi.logout(presenter.getActivity(), new LogoutRequestCallback(presenter, presenter.getActivity(), ApiError.class));
  }

  @Override public void onSuccess(int nil, Object response, String ignored) {
    presenter.getActivity().hideLoading();
    presenter.contextProvider.onLogoutSuccess();
  }

  /**
   * On failure loading is hidden and a toast is shown; the user stays on the screen.
   */
  @Override public void onFailed(ApiError apiError, String msg) {
    presenter.getActivity().hideLoading();
    presenter.getActivity().showToast(presenter.getActivity().getString(R.string.xn_logout_fail));
  }
}
