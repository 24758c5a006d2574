/*
 * Sends three password requests, reset, check and change, as JSON POSTs through the shared
 * ApiClient OkHttp client. Each method turns its input into a JSON body with Gson, targets a URL
 * built by ApiHelper.buildUrl from its path constant, and enqueues the call. Results come back
 * asynchronously on the ResponseCallback. Exceptions while building or enqueuing are printed and
 * swallowed, leaving the callback uncalled, and the methods share no state.
 */
package app.api.account;

import android.content.Context;

import com.google.gson.Gson;
import com.transsion.xuanniao.lib.model.data.Register;

import java.util.HashMap;

import util.helper.ApiHelper;
import app.base.net.ApiClient;
import app.base.net.RequestUtils;
import app.base.net.ResponseCallback;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PasswordApi {

  private static final String API_PATH_RESET_PASSWORD = "/xuanniao/password/reset";
  private static final String API_PATH_CHECK_PASSWORD = "/xuanniao/password/check";
  private static final String API_PATH_CHANGE_PASSWORD = "/xuanniao/password/change";

  public <T> void resetPassword(Context context, Register verify,
      ResponseCallback<T> callback) {

    final String url = ApiHelper.buildUrl(API_PATH_RESET_PASSWORD);
    try {
      Request.Builder httpBuilder = new Request.Builder().url(url);
      String requestParams = "";
      // A null Register is sent as an empty JSON-typed body instead of being serialized.
      if (verify != null) {
        requestParams = new Gson().toJson(verify);
      }
      RequestBody requestBody = RequestBody.create(RequestUtils.JSON_MEDIA_TYPE, requestParams);

      httpBuilder.post(requestBody);
      Request okHttpRequest = httpBuilder.build();
      ApiClient.getInstance(context).httpClient.newCall(okHttpRequest).enqueue(callback);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public <T> void checkPassword(Context context, String password, ResponseCallback<T> callback) {

    // The body becomes a one-key object under "password" holding the value to check.
    HashMap<String, String> params = new HashMap<>();
    params.put("password", password);

    final String url = ApiHelper.buildUrl(API_PATH_CHECK_PASSWORD);
    try {
      Request.Builder httpBuilder = new Request.Builder().url(url);
      String requestParams = new Gson().toJson(params);
      RequestBody requestBody = RequestBody.create(RequestUtils.JSON_MEDIA_TYPE, requestParams);

      httpBuilder.post(requestBody);
      Request okHttpRequest = httpBuilder.build();
      ApiClient.getInstance(context).httpClient.newCall(okHttpRequest).enqueue(callback);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public <T> void changePassword(Context context, String originalPassword, String password,
      ResponseCallback<T> callback) {

    // The body is one object with the keys originalPassword and password, carrying the current and
    // the new value side by side.
    HashMap<String, String> params = new HashMap<>();
    params.put("originalPassword", originalPassword);
    params.put("password", password);

    final String url = ApiHelper.buildUrl(API_PATH_CHANGE_PASSWORD);
    try {
      Request.Builder httpBuilder = new Request.Builder().url(url);
      String requestParams = new Gson().toJson(params);
      RequestBody requestBody = RequestBody.create(RequestUtils.JSON_MEDIA_TYPE, requestParams);

      httpBuilder.post(requestBody);
      Request okHttpRequest = httpBuilder.build();
      ApiClient.getInstance(context).httpClient.newCall(okHttpRequest).enqueue(callback);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
