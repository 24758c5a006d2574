/*
 * Adapts OkHttp's callback into typed results delivered on the main thread. onResponse maps each
 * HTTP outcome to onSuccess, onFailed or a token refresh. A 401 triggers a synchronous refresh
 * call on the same background thread, which ends in onRetry, a failure, or a jump to the login
 * screen. Every delivery goes through MainThreadPoster; all except the login jump are dropped when
 * the context is null or a finishing BaseActivity. Subclasses supply the Gson target class, an
 * optional tag that is echoed back, and onSuccess and onRetry.
 */
package app.base.net;

import android.content.Context;
import android.content.Intent;

import app.account.prefs.AccountPrefs;
import app.base.mvp.ApiError;
import util.helper.ApiHelper;

import com.google.gson.Gson;
import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.login.view.LoginActivity;
import com.transsion.xuanniao.lib.model.data.Login;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class ResponseCallback<T> implements Callback {

    public Context context;

    public ResponseCallback(Context context, Class<T> responseClass) {
        this.responseClass = responseClass;
        this.context = context;
    }

    /**
     * Echoed unchanged to onSuccess and onFailed; it is null when the two-argument constructor is
     * used.
     */
    public String tag;

    public ResponseCallback(Context context, String tag, Class<T> responseClass) {
        this.tag = tag;
        this.responseClass = responseClass;
        this.context = context;
    }

    /**
     * Gson target type for successful response bodies.
     */
    public Class<T> responseClass;

    public static final String TAG = "NetWorkProxy";

    @Override
    public void onFailure(Call call, IOException e) {
        final ApiError apiError = new ApiError();
        // Both branches use code 1 for errors raised before any HTTP status exists; only the
        // message differs, timeout versus no network.
        if (e instanceof SocketTimeoutException) {
            apiError.code = 1;
            apiError.message = getContext().getString(R.string.xn_request_timeout);
            postFailed(apiError);
        } else {
            apiError.code = 1;
            apiError.message = getContext().getString(R.string.xn_net_unavailable);
            postFailed(apiError);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            if (response.isSuccessful()) {
                // body().string() reads and closes the body, so it can be read only once.
                String responseString = response.body().string();

                // An empty 2xx body is delivered as a null result instead of being passed to Gson.
                if (null != responseString && !"".equals(responseString)) {
                    Gson gson = new Gson();
                    T result = gson.fromJson(responseString, responseClass);
                    postSuccess(result);
                } else {
                    postSuccess(null);
                }
            } else if (response.code() == 400) {
                // A 400 carries a server ApiError in JSON, so the server's own code and message
                // reach onFailed.
                String errorString = response.body().string();
                Gson gson = new Gson();
                ApiError apiError = gson.fromJson(errorString, ApiError.class);
                postFailed(apiError);
            } else if(response.code() == 401){
                // The body is never read here, so closing releases the connection before
                // refreshToken starts another request on this thread.
                response.close();
                refreshToken();
            } else {
                //请求异常
                final ApiError apiError = new ApiError();
                // Any other status becomes the error code, with the generic network message.
                apiError.code = response.code();
                apiError.message = getContext().getString(R.string.xn_net_unavailable);
                postFailed(apiError);
            }
        } catch (Exception e) {
            // Reading or parsing failures in any branch end here, reported with the HTTP status as
            // the code.
            final ApiError apiError = new ApiError();
            apiError.code = response.code();
            apiError.message = getContext().getString(R.string.xn_net_unavailable);
            postFailed(apiError);
        }
    }

    /**
     * resultCode is always 0 when this class invokes it.
     */
    public abstract void onSuccess(int resultCode, T result, String tag);

    /**
     * Called on the main thread after a 401 led to a successful token refresh and the new tokens
     * were saved.
     */
    public abstract void onRetry();

    /**
     * Default failure handling: hides the loading indicator and shows the error message, but only
     * when the context is a BaseActivity.
     */
    public void onFailed(final ApiError apiError, String tag) {
        if(context instanceof BaseActivity){
            ((BaseActivity)context).hideLoading();
            ((BaseActivity)context).showToast(apiError.message);
        }
    }

    /**
     * All three post methods check canCallback before posting, so nothing is queued for a null
     * context or a finishing activity; the check is not repeated when the Runnable runs.
     */
    private void postFailed(final ApiError apiError) {
        if (canCallback()) {
            MainThreadPoster.InstanceHolder.instance.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFailed(apiError, tag);
                }
            });
        }
    }

    private void postSuccess(final T result) {
        if (canCallback()) {
            MainThreadPoster.InstanceHolder.instance.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(0, result, tag);
                }
            });
        }
    }

    private void postRetry() {
        if (canCallback()) {
            MainThreadPoster.InstanceHolder.instance.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onRetry();
                }
            });
        }
    }

    private boolean canCallback() {
        if (context == null) {
            return false;
        } else if (context instanceof BaseActivity) {
            return !((BaseActivity)context).isFinishing();
        } else {
            return true;
        }
    }

    /**
     * Unlike the other posts, this skips canCallback; it shows the timeout toast and opens
     * LoginActivity with toCenter=true, but only when the context is a BaseActivity.
     */
    private void postLogin() {
        MainThreadPoster.InstanceHolder.instance.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getContext() instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity) getContext();
                    activity.showToast(activity.getString(R.string.xn_login_time_out));
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("toCenter", true);
                    activity.startActivity(intent);
                }
            }
        });
    }

    private Context getContext() {
        return context;
    }

    /**
     * Runs synchronously via execute() on the thread that delivered the 401, through the shared
     * ApiClient, so the header interceptor still attaches the old token as Authorization.
     */
    private void refreshToken(){
        // The JSON body sends both the refresh token and the current access token.
        HashMap<String,Object> params = new HashMap<String, Object>();
        params.put("refreshToken",AccountPrefs.getInstance(context).getRefreshToken());
        params.put("token",AccountPrefs.getInstance(context).getToken());
        String refreshTokenUrl = ApiHelper.buildUrl("/xuanniao/login/refresh");
        Response response = null;
        try {
            Request.Builder builder = new Request.Builder().url(refreshTokenUrl);
            Gson gson = new Gson();
            String requestParams = gson.toJson(params);
            builder.post(RequestBody.create(RequestUtils.JSON_MEDIA_TYPE, requestParams));
            response = ApiClient.getInstance(context).httpClient.newCall(builder.build()).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (response.isSuccessful()) {
                String string = response.body().string();
                Gson gson = new Gson();
                Login loginResult = gson.fromJson(string, Login.class);
                AccountPrefs prefs = AccountPrefs.getInstance(getContext());
                // New tokens are committed before onRetry is posted, so a request repeated there
                // picks up the new Authorization header.
                prefs.saveString(prefs.tokenKey, loginResult.token);
                prefs.saveString(prefs.refreshTokenKey, loginResult.refreshToken);
                prefs.commit();
                postRetry();
            } else {
                if (response.code() == 400) {
                    String errorString = response.body().string();
                    Gson gson = new Gson();
                    ApiError apiError = gson.fromJson(errorString, ApiError.class);
                    // Only server code 400006 leads to the login screen; any other 400 error is
                    // passed to onFailed.
                    if (apiError.code == 400006) {
                        //登录超时
                        postLogin();
                    } else {
                        //其他状况
                        postFailed(apiError);
                    }
                } else {
                    // Closed because the body is not read for statuses other than 2xx and 400.
                    response.close();
                    final ApiError apiError = new ApiError();
                    apiError.code = response.code();
                    apiError.message = getContext().getString(R.string.xn_net_unavailable);
                    postFailed(apiError);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            final ApiError apiError = new ApiError();
            apiError.code = response.code();
            apiError.message = getContext().getString(R.string.xn_net_unavailable);
            postFailed(apiError);
        }
    }
}
