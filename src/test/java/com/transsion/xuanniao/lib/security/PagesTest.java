/*
 * Drives the About, FAQ, account-binding and web page screens under Robolectric against the
 * in-memory AccountServer that TestHost starts, checking the intents each tap starts and what each
 * screen loads. Most tests reach their screen through fromCenter, so the activity is built from
 * the same intent the user center sends. Loading runs off the main flow, so each test waits with
 * TestHost.await on a presenter field or an adapter before it asserts.
 */
package com.transsion.xuanniao.lib.security;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.TestHost;
import com.transsion.xuanniao.lib.account.about.AboutActivity;
import com.transsion.xuanniao.lib.account.binding.view.BindingInfoActivity;
import com.transsion.xuanniao.lib.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.lib.account.faq.FaqActivity;
import com.transsion.xuanniao.lib.account.web.WebViewActivity;
import com.transsion.xuanniao.lib.login.view.LoginActivity;
import com.transsion.xuanniao.lib.model.data.FAQ;
import com.transsion.xuanniao.stub.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import api.config.WebPageClient;

/** About, FAQ and the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /** Logged in, the user center opens the entry with this id. */
    static Intent fromCenter(int entry) throws Exception {
        AccountServer server = TestHost.start();
        // The seeded phone is the same string passed to TestHost.login below, so the login
        // resolves to this account.
        server.addAccount("86-13800000000", null, null, "pw");
        TestHost.login("phone", "86-13800000000");
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        // The click waits until the presenter holds the loaded account, so the entry is tapped on
        // a screen that has finished loading.
        TestHost.await(() -> center.presenter.account != null);
        center.findViewById(entry).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue and gives null when
        // the click started nothing.
        return shadowOf(center).getNextStartedActivity();
    }

    @Test
    public void aboutShowsVersionAndOpensPolicyPages() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, fromCenter(R.id.aboutL)).setup().get();
        assertEquals(about.getString(R.string.version_name),
                ((TextView) about.findViewById(R.id.version)).getText().toString());
        // The policy URLs come from GET /xuanniao/policy/get, so the taps below wait until the
        // presenter holds them.
        TestHost.await(() -> about.presenter.policy != null);

        about.findViewById(R.id.privacyPolicyL).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The server builds this URL from the language query of the policy request, so an English
        // request gives baseUrl + "/pages/privacy?language=en".
        assertEquals(TestHost.server.baseUrl() + "/pages/privacy?language=en", web.getStringExtra("url"));
        // The privacy intent was already taken off the queue, so the next started activity is the
        // one this tap starts.
        about.findViewById(R.id.termServiceL).performClick();
        assertEquals(TestHost.server.baseUrl() + "/pages/terms?language=en",
                shadowOf(about).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void aboutTapBeforePolicyLoadsThenOpens() throws Exception {
        TestHost.start();
        // Built with no intent and no login, unlike the screens reached through fromCenter.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TestHost.await(() -> about.presenter.policy != null);
        // Clearing the loaded policy makes the tap below find none, and the test then expects the
        // terms page to open once it loads again.
        about.presenter.policy = null;
        about.findViewById(R.id.termServiceL).performClick();
        // peekNextStartedActivity leaves the intent in the queue, so the assertion below can still
        // take it.
        TestHost.await(() -> shadowOf(about).peekNextStartedActivity() != null);
        assertEquals(TestHost.server.baseUrl() + "/pages/terms?language=en",
                shadowOf(about).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void faqFillsExpandableList() throws Exception {
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, fromCenter(R.id.faqL)).setup().get();
        ExpandableListView list = faq.findViewById(R.id.faqListView);
        TestHost.await(() -> list.getExpandableListAdapter() != null);
        // One group, because AccountServer.start seeds exactly one FAQ entry whose single answer
        // gives the one child checked below.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("How do I reset my password?",
                ((FAQ.Content) list.getExpandableListAdapter().getGroup(0)).title);
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void bindingLinksOpenWebPages() throws Exception {
        TestHost.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The binding screen is built from the intent showBindPhone started.
        login.showBindPhone();
        BindingInfoActivity bind = Robolectric.buildActivity(BindingInfoActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        bind.findViewById(R.id.privacyPolicy).performClick();
        Intent privacy = shadowOf(bind).getNextStartedActivity();
        // Only the titles of the two links are checked here; the terms intent is reused below to
        // build the web screen.
        assertEquals(bind.getString(R.string.xn_privacy_policy), privacy.getStringExtra("title"));
        TestHost.click(bind.findViewById(R.id.termService));
        Intent terms = shadowOf(bind).getNextStartedActivity();
        assertEquals(bind.getString(R.string.xn_term_service), terms.getStringExtra("title"));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, terms).setup().get();
        assertEquals(bind.getString(R.string.xn_term_service),
                ((TextView) web.findViewById(R.id.title)).getText().toString());
        ShadowWebView webView = shadowOf(web.webView);
        // The activity is expected to load exactly the url extra of the intent it was started
        // with.
        assertEquals(terms.getStringExtra("url"), webView.getLastLoadedUrl());
        assertTrue(webView.getWebViewClient() instanceof WebPageClient);
        // Robolectric's WebView loads no pages, so the client's page callbacks are called directly
        // to drive the loading dialog.
        webView.getWebViewClient().onPageStarted(web.webView, terms.getStringExtra("url"), null);
        assertTrue(web.loadingDialog.isShowing());
        webView.getWebViewClient().onPageFinished(web.webView, terms.getStringExtra("url"));
        assertFalse(web.loadingDialog.isShowing());
    }
}
