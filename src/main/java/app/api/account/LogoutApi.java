/*
 * Sends the logout request as a GET with no body through the shared ApiClient OkHttp client. The
 * call is enqueued, so the result arrives asynchronously on the given callback. A failure while
 * building or enqueuing is only printed, and then the callback is not called.
 */
package app.api.account;

import android.content.Context;

import java.util.HashMap;

import util.helper.ApiHelper;
import app.base.net.ApiClient;
import app.base.net.RequestUtils;
import app.base.net.ResponseCallback;
import okhttp3.Request;

public class LogoutApi {

  private static final String API_PATH_LOGOUT = "/xuanniao/login/logout";

  public <T> void logout(Context context, ResponseCallback<T> callback) {

    HashMap<String, String> params = null;
    RequestUtils req = new RequestUtils();

    final String url = ApiHelper.buildUrl(API_PATH_LOGOUT);
    try {

      Request.Builder httpBuilder = new Request.Builder().url(req.appendParams(url, params));

      Request okHttpRequest = httpBuilder.build();
      ApiClient.getInstance(context).httpClient.newCall(okHttpRequest).enqueue(callback);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
