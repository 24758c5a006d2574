/*
 * Opens the FAQ screen and immediately requests its content. A GET to the FAQ path, with the
 * device language as a query parameter, is enqueued on the shared ApiClient's HTTP client.
 * JsonCallback, built with the presenter and FAQ.class, handles the asynchronous response. The
 * only control is a back button that finishes the activity.
 */
package com.transsion.xuanniao.lib.account.faq;

import faq.view.JsonCallback;
import faq.view.FaqPresenter;
import faq.view.FaqView;
import util.helper.ApiHelper;
import app.base.net.ApiClient;
import app.base.net.RequestUtils;
import app.ui.dialog.DebouncedClickListener;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.model.data.FAQ;

import java.util.HashMap;

import okhttp3.Request;

public class FaqActivity extends BaseActivity implements FaqView {

    public FaqPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_faq);
        presenter = new FaqPresenter();
        presenter.contextProvider = this;
        presenter.getActivity().showLoading();
        FaqActivity activity = presenter.getActivity();
        String language = ApiHelper.getLanguage(presenter.getActivity());
        JsonCallback callback = new JsonCallback(presenter, presenter.getActivity(), FAQ.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("language", language);
        RequestUtils requestUtils = new RequestUtils();
        String url = ApiHelper.buildUrl("/xuanniao/faq/get");
        // Failures while building the URL or the request are only printed; the screen stays open
        // with no request sent.
        try {
            Request.Builder builder = new Request.Builder().url(requestUtils.appendParams(url, params));
            // enqueue runs the call off the main thread and returns at once, so onCreate finishes
            // before any response arrives.
            ApiClient.getInstance(activity).httpClient.newCall(builder.build()).enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.back).setOnClickListener(new BackClickListener());
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Finishes only when the clicked view is the back button.
     */
    public class BackClickListener extends DebouncedClickListener {

        public final FaqActivity activity;

        public BackClickListener() {
            super();
            this.activity = FaqActivity.this;
        }

        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.back) {
                activity.finish();
            }
        }
    }
}
