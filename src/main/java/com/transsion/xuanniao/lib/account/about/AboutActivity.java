/*
 * Shows the about screen with the app version and rows for the privacy policy and terms of
 * service. A PolicyPresenter loads the policy at creation. A tap on either row opens the matching
 * link in WebViewActivity if the policy is loaded. Otherwise it asks the presenter to load the
 * policy again, passing a tag that names the row.
 */
package com.transsion.xuanniao.lib.account.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.account.policy.PolicyPresenter;
import app.account.policy.PolicyView;
import app.ui.dialog.DebouncedClickListener;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.account.web.WebViewActivity;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;

public class AboutActivity extends BaseActivity implements PolicyView {

    public PolicyPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_about);
        presenter = new PolicyPresenter();
        presenter.contextProvider = this;
        // The startup load passes no tag; row taps pass a tag instead.
        presenter.loadPolicy(null);

        // Each view gets its own listener instance, and onDebouncedClick tells them apart by view
        // id.
        findViewById(R.id.privacyPolicyL).setOnClickListener(new PolicyClickListener());
        findViewById(R.id.termServiceL).setOnClickListener(new PolicyClickListener());
        findViewById(R.id.back).setOnClickListener(new PolicyClickListener());

        ((TextView) findViewById(R.id.version)).setText(getString(R.string.version_name));
    }

    @Override
    public void showPolicyLink(String title, String link) {
        // Title and link travel as the "title" and "url" extras; both callers here pass an empty
        // title.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", link);
        startActivity(intent);
    }

    @Override
    public Context getContext() {
        return this;
    }

    public class PolicyClickListener extends DebouncedClickListener {

        public final AboutActivity activity;

        public PolicyClickListener() {
            this.activity = AboutActivity.this;
        }

        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.privacyPolicyL) {
                // While the policy is still null, a tap starts a load instead of opening a page;
                // the terms row below works the same way.
                if (activity.presenter.policy == null) {
                    activity.presenter.loadPolicy("tag_privacy_policy");
                } else {
                    activity.showPolicyLink("", activity.presenter.policy.privacyUrl);
                }
            } else if (v.getId() == R.id.termServiceL) {
                if (activity.presenter.policy == null) {
                    activity.presenter.loadPolicy("tag_terms_service");
                } else {
                    activity.showPolicyLink("", activity.presenter.policy.usageUrl);
                }
            } else if (v.getId() == R.id.back) {
                // The back row closes the screen.
                activity.finish();
            }
        }
    }
}
