/*
 * Fills a Register object from the account, its type, the verification code and the password. It
 * posts that object as Gson JSON to the registration path through the shared ApiClient OkHttp
 * client, and the result is delivered asynchronously to the callback.
 */
package app.api.account;

import android.content.Context;

import com.google.gson.Gson;
import com.transsion.xuanniao.lib.model.data.Register;
import com.transsion.xuanniao.lib.model.data.VerificationCode;

import util.helper.ApiHelper;
import app.base.net.ApiClient;
import app.base.net.RequestUtils;
import app.base.net.ResponseCallback;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RegisterApi {

  private static final String API_PATH_REGISTER = "/xuanniao/registration/register";

  public <T> void register(Context context, String account, int accountType,
      VerificationCode verificationCode,
      String password, ResponseCallback<T> callback) {
    Register register = new Register();
    register.verification = verificationCode;

    // account type 3 is a phone number, 2 an e-mail address
    if (accountType == 3) {
      register.phone = account;
    } else if (accountType == 2) {
      register.email = account;
    }

    register.password = password;

    final String url = ApiHelper.buildUrl(API_PATH_REGISTER);
    try {
      Request.Builder httpBuilder = new Request.Builder().url(url);
      String requestParams = new Gson().toJson(register);
      RequestBody requestBody = RequestBody.create(RequestUtils.JSON_MEDIA_TYPE, requestParams);

      httpBuilder.post(requestBody);
      Request okHttpRequest = httpBuilder.build();
      ApiClient.getInstance(context).httpClient.newCall(okHttpRequest).enqueue(callback);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
