/*
 * Handles the reply to an existence check for the phone or email being bound. On success it hides
 * the loading indicator. It then either shows a one-button dialog saying the target is already
 * associated, or tells the view the check passed. Last, it logs a tracking event with the result.
 * Account type 3 selects the phone wording and event, and type 2 selects the email event.
 */
package app.account.binding.presenter;

import app.ui.dialog.SingleButtonDialog;
import app.base.net.ResponseCallback;
import app.account.tracking.EventTracker;

import android.content.Context;
import android.os.Bundle;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.api.XNApiManager;
import com.transsion.xuanniao.lib.model.data.Exist;

/**
 * 查询手机或邮箱是否存在的回调。
 */
public class ExistCallback extends ResponseCallback {
  public final BindingPresenter presenter;

  public ExistCallback(BindingPresenter presenter, Context context, Class resultClass) {
    super(context, resultClass);
    this.presenter = presenter;
  }

  @Override
  public void onRetry() {

  }

  @Override
  public void onSuccess(int code, Object data, String tag) {
    Exist exist = (Exist) data;
    presenter.getActivity().hideLoading();

    if (exist.exist) {
      // Type 3 means phone. Any other type gets the email message, though only type 2 is tracked
      // below.
      if (presenter.accountType == 3) {
        String msgString = presenter.getActivity().getString(R.string.xn_phone_associated);
        SingleButtonDialog dialog = new SingleButtonDialog(presenter.getActivity());
        dialog.messageText = msgString;
        dialog.show();
      } else {
        String msgString = presenter.getActivity().getString(R.string.xn_email_associated);
        SingleButtonDialog dialog = new SingleButtonDialog(presenter.getActivity());
        dialog.messageText = msgString;
        dialog.show();
      }
    } else {
      // Only a target that is not yet associated lets the binding flow continue.
      presenter.contextProvider.onCheckPassed();
    }

    EventTracker tracker = EventTracker.TrackerHolder.instance;

    if (presenter.accountType == 3) {
      String result = exist.exist ? "exist" : "non-existent";
      Bundle bundle = new Bundle();
      bundle.putString("app_id", XNApiManager.instance().getAppId());
      bundle.putString("result", result);
      tracker.trackEvent("bing_phone_account_exist_success", 108860000046L, bundle);
    } else if (presenter.accountType == 2) {
      String result = exist.exist ? "exist" : "non-existent";
      Bundle bundle = new Bundle();
      bundle.putString("app_id", XNApiManager.instance().getAppId());
      bundle.putString("result", result);
      tracker.trackEvent("bing_email_account_exist_success", 108860000052L, bundle);
    }
  }
}
