/*
 * Fetches the policy links for the about screen. loadPolicy sends a GET request with the app
 * language to the policy endpoint and stores the returned Policy. It then shows either the privacy
 * link or the terms link, depending on the tag the callback receives.
 */
package app.account.policy;

import app.api.account.AccountPlaceholder;
import util.helper.ApiHelper;
import app.base.mvp.ContextHolder;
import app.base.net.ApiClient;
import app.base.net.RequestUtils;
import app.base.net.ResponseCallback;

import com.transsion.xuanniao.lib.account.about.AboutActivity;
import com.transsion.xuanniao.lib.model.data.Policy;

import java.util.HashMap;

import okhttp3.Request;

public class PolicyPresenter extends ContextHolder<PolicyView> {
  public AccountPlaceholder model = new AccountPlaceholder();

  public Policy policy;

  public PolicyPresenter() {

  }

  /**
   * 加载协议链接
   *
   * @param serviceType 服务类型。使用隐私协议或者使用条款，目前只支持这两种
   */
  public void loadPolicy(String serviceType) {
    getActivity().showLoading();
    AboutActivity activity = getActivity();
    String language = ApiHelper.getLanguage(getActivity());
    // A tag that matches neither known value still stores the policy but shows no link.
    ResponseCallback callback = new ResponseCallback(getActivity(), serviceType, Policy.class) {
      @Override
      public void onRetry() {

      }

      @Override
      public void onSuccess(int code, Object data, String tag) {
        Policy policy = (Policy) data;
        getActivity().hideLoading();

        // Kept on the presenter so the whole Policy, with both URLs, stays available after one
        // load.
        PolicyPresenter.this.policy = policy;

        if ("tag_privacy_policy".equals(tag)) {
          contextProvider.showPolicyLink("", policy.privacyUrl);
        } else if ("tag_terms_service".equals(tag)) {
          contextProvider.showPolicyLink("", policy.usageUrl);
        }
      }
    };

    HashMap<String, String> params = new HashMap<>();
    params.put("language", language);
    RequestUtils requestUtils = new RequestUtils();
    String url = ApiHelper.buildUrl("/xuanniao/policy/get");
    try {
      // The language is appended to the URL as a query parameter.
      Request.Builder builder = new Request.Builder().url(requestUtils.appendParams(url, params));
      ApiClient.getInstance(activity).httpClient.newCall(builder.build()).enqueue(callback);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public AboutActivity getActivity() {
    return (AboutActivity) contextProvider.getContext();
  }
}
