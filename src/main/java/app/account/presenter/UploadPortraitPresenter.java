/*
 * Changes the account avatar in three network steps. uploadAvatar posts the file extension and
 * size as JSON and gets back an upload address plus the avatar address, which it keeps in
 * avatarUrl. The file from the view is then sent with a PUT to the upload address. If the PUT
 * succeeds, saveAvatar writes avatarUrl into the account and sets the modified-info flag in
 * AccountPrefs. avatarUrl carries the result of the first step through to the last one.
 */
package app.account.presenter;


import app.api.account.AccountApi;
import app.base.mvp.ApiError;
import app.base.mvp.ContextHolder;
import app.base.net.ApiClient;
import app.base.net.RequestUtils;
import app.base.net.ResponseCallback;
import app.account.prefs.AccountPrefs;
import util.helper.ApiHelper;
import com.google.gson.Gson;
import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.account.center.view.UploadPortraitActivity;
import com.transsion.xuanniao.lib.model.data.Account;
import com.transsion.xuanniao.lib.model.data.Avatar;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadPortraitPresenter extends ContextHolder<UploadPortraitView> {

    /**
     * Empty until the first step succeeds; UploadCallback reads it once the PUT succeeds.
     */
    public String avatarUrl = "";
    public AccountApi api = new AccountApi();

    public void uploadAvatar(final String extension, final Long bytes) {
        UploadPortraitActivity activity = getActivity();
        ResponseCallback callback = new ResponseCallback(getActivity(), Avatar.class) {
            @Override
            public void onRetry() {
                // A retry repeats only the first step, with the same extension and size.
                uploadAvatar(extension, bytes);
            }

            @Override
            public void onSuccess(int nil, Object data, String ignored) {
                Avatar response = (Avatar) data;
                avatarUrl = response.avatar;

                String uploadUrl = response.uploadUrl;
                // The file is taken from the view here, after the server reply, not when
                // uploadAvatar is called.
                File file = contextProvider.getAvatarFile();

                // This PUT uses a separate client with 60 second connect, write and read timeouts
                // instead of the shared ApiClient client.
                OkHttpClient httpClient = new OkHttpClient().newBuilder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .build();

                // The file goes out as raw bytes in the body, not as a multipart form.
                RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                Request request = new Request.Builder()
                        .url(uploadUrl)
                        .put(body)
                        .build();

                Call call = httpClient.newCall(request);
                call.enqueue(new UploadCallback());
            }
        };
        // asks the server where the avatar file is to be uploaded
        HashMap<String, Object> params = new HashMap<>();
        params.put("extension", extension);
        params.put("bytes", bytes);
        String url = ApiHelper.buildUrl("/xuanniao/account/avatar-upload");
        try {
            Request.Builder builder = new Request.Builder().url(url);
            String json = new Gson().toJson(params);
            // Gson writes the map as one JSON object, with bytes as a number, for example
            // extension png and bytes 2048.
            builder.post(RequestBody.create(RequestUtils.JSON_MEDIA_TYPE, json));
            ApiClient.getInstance(activity).httpClient.newCall(builder.build()).enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveAvatar(final String avatar) {
        Account account = new Account();
        account.avatar = avatar;

        // The new Account holds only avatar; its other fields keep their defaults.
        api.updateAccount(getActivity(), account, new ResponseCallback(getActivity(), ApiError.class) {
            @Override
            public void onRetry() {
                saveAvatar(avatar);
            }

            @Override
            public void onSuccess(int nil, Object response, String ignored) {
                contextProvider.onAvatarSaved();
                AccountPrefs cache = AccountPrefs.getInstance(getActivity());
                // Sets the modified-info flag and commits it so the change is stored.
                cache.saveBoolean(cache.modifyInfoKey, true);
                cache.commit();
            }
        });
    }

    public final UploadPortraitActivity getActivity() {
        return (UploadPortraitActivity) contextProvider.getContext();
    }

    /**
     * Handles the PUT result. OkHttp calls it off the main thread, so all view work is posted with
     * runOnUiThread.
     */
    public class UploadCallback implements Callback {
        public final UploadPortraitPresenter presenter;

        public UploadCallback() {
            this.presenter = UploadPortraitPresenter.this;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            presenter.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The view is touched only while contextProvider is set.
                    if (presenter.contextProvider != null) {
                        presenter.getActivity().showToast(presenter.getActivity().getString(R.string.xn_upload_img_failed));
                        presenter.getActivity().hideLoading();
                    }
                }
            });
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            // The body is never read, so the response is closed at once; isSuccessful still works
            // from the status code, so 200 counts as success and 403 does not.
            response.close();
            if (response.isSuccessful()) {
                // Runs on the OkHttp thread and starts the account update with the avatar address
                // from the first step.
                presenter.saveAvatar(presenter.avatarUrl);
            } else {
                presenter.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        presenter.getActivity().showToast(presenter.getActivity().getString(R.string.xn_upload_img_failed));
                        presenter.getActivity().hideLoading();
                    }
                });
            }
        }
    }
}
