/*
 * Requests and checks verification codes for one scene. The sceneCode given to the constructor is
 * written into each Verification, which is then serialized with Gson and posted to the acquire or
 * verify path. Both calls go through the shared ApiClient OkHttp client and report asynchronously
 * on the callback. The class does not enforce calling acquire before verify.
 */
package app.api.account;

import android.content.Context;

import com.google.gson.Gson;
import com.transsion.xuanniao.lib.model.data.Verification;

import util.helper.ApiHelper;
import app.base.net.ApiClient;
import app.base.net.RequestUtils;
import app.base.net.ResponseCallback;
import okhttp3.Request;
import okhttp3.RequestBody;

public class VerificationApi {

  private static final String API_PATH_ACQUIRE_CODE = "/xuanniao/account-verification/acquire";
  private static final String API_PATH_VERIFY_CODE = "/xuanniao/account-verification/verify";

  /**
   * Public and mutable, so assigning it later changes the scene stamped onto every following
   * request.
   */
  public String sceneCode;

  public VerificationApi(String code) {
    sceneCode = code;
  }

  public <T> void acquireCode(Context context, Verification verification,
      ResponseCallback<T> callback) {

    // This overwrites any sceneCode the caller set on the passed object, and the new value stays
    // on that object after the call.
    verification.sceneCode = sceneCode;
    final String url = ApiHelper.buildUrl(API_PATH_ACQUIRE_CODE);
    try {
      Request.Builder httpBuilder = new Request.Builder().url(url);
      String requestParams = "";
      if (verification != null) {
        requestParams = new Gson().toJson(verification);
      }
      RequestBody requestBody = RequestBody.create(RequestUtils.JSON_MEDIA_TYPE, requestParams);

      httpBuilder.post(requestBody);
      Request okHttpRequest = httpBuilder.build();
      ApiClient.getInstance(context).httpClient.newCall(okHttpRequest).enqueue(callback);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public <T> void verifyCode(Context context, Verification verification,
      ResponseCallback<T> callback) {

    // Same stamping as in acquireCode, so the acquire and verify requests of one instance carry
    // the same scene value.
    verification.sceneCode = sceneCode;
    final String url = ApiHelper.buildUrl(API_PATH_VERIFY_CODE);
    try {
      Request.Builder httpBuilder = new Request.Builder().url(url);
      String requestParams = "";
      if (verification != null) {
        requestParams = new Gson().toJson(verification);
      }
      RequestBody requestBody = RequestBody.create(RequestUtils.JSON_MEDIA_TYPE, requestParams);

      httpBuilder.post(requestBody);
      Request okHttpRequest = httpBuilder.build();
      ApiClient.getInstance(context).httpClient.newCall(okHttpRequest).enqueue(callback);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
