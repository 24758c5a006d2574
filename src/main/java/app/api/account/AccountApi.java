/*
 * Sends three account requests through the shared OkHttp client from
 * ApiClient.getInstance(context): an existence check, a fetch and an update. Each method builds
 * the full URL with ApiHelper.buildUrl from a path constant, builds an okhttp3 Request and
 * enqueues it. The call therefore returns at once, and the outcome arrives later on the
 * ResponseCallback. The two POST methods serialize their body with Gson and tag it with
 * RequestUtils.JSON_MEDIA_TYPE. The fetch sends no body, so it goes out as a GET, and no state is
 * kept between calls.
 */
package app.api.account;

import android.content.Context;

import com.google.gson.Gson;

import java.util.HashMap;

import util.helper.ApiHelper;
import app.base.net.ApiClient;
import app.base.net.RequestUtils;
import app.base.net.ResponseCallback;
import okhttp3.Request;
import okhttp3.RequestBody;

public class AccountApi {

  private static final String API_PATH_CHECK_ACCOUNT_EXISTS = "/xuanniao/account/exist";

  private static final String API_PATH_FETCH_ACCOUNT = "/xuanniao/account/get";

  private static final String API_PATH_UPDATE_ACCOUNT = "/xuanniao/account/update";

  /**
   * The body is a single JSON field whose key comes from ApiHelper.getTypeName(type) and whose value
   * is the account.
   */
  public <T> void checkAccountExists(Context context, int type, String account,
      ResponseCallback<T> callback) {

    // A map with one entry, so the JSON object sent holds exactly one key whose value is the
    // account string.
    HashMap<String, String> params = new HashMap<>();
    params.put(ApiHelper.getTypeName(type), account);

    final String url = ApiHelper.buildUrl(API_PATH_CHECK_ACCOUNT_EXISTS);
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

  public <T> void fetchAccount(Context context, ResponseCallback<T> callback) {

    HashMap<String, String> params = null;
    RequestUtils req = new RequestUtils();

    final String url = ApiHelper.buildUrl(API_PATH_FETCH_ACCOUNT);
    try {

      // params is null here, so the URL goes to appendParams without a map; no post() call
      // follows, which leaves OkHttp's default GET method.
      Request.Builder httpBuilder = new Request.Builder().url(req.appendParams(url, params));

      Request okHttpRequest = httpBuilder.build();
      ApiClient.getInstance(context).httpClient.newCall(okHttpRequest).enqueue(callback);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public <T> void updateAccount(Context context, Object account, ResponseCallback<T> callback) {

    final String url = ApiHelper.buildUrl(API_PATH_UPDATE_ACCOUNT);
    try {
      Request.Builder httpBuilder = new Request.Builder().url(url);
      String requestParams = "";
      // A null account leaves the body as an empty string, so the POST still goes out with an
      // empty JSON-typed body rather than failing.
      if (account != null) {
        requestParams = new Gson().toJson(account);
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
