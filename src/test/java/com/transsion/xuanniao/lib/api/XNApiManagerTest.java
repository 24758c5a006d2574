/*
 * Checks what init takes from the host app and what the library's HTTP client sends. Meta-data
 * written into the package info before TestHost.start is read by init, supplying the logo resource
 * and the Google client id. IXApp hooks are forwarded only after the host sets an IXApp. Another
 * test removes all meta-data and sets a version name, showing that init still runs and that
 * requests carry that version. The last test builds a client for every env mode.
 */
package com.transsion.xuanniao.lib.api;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.gson.JsonParser;
import com.transsion.ga.AthenaAnalytics;
import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.base.net.ApiClient;
import okhttp3.Request;
import util.helper.ApiHelper;

/** init, the host's hooks and the config getters, and the HTTP client for each env mode. */
@RunWith(RobolectricTestRunner.class)
public class XNApiManagerTest {
    /**
     * The same singleton that TestHost.start() resets and initialises, so the values init fills in
     * are read here.
     */
    final XNApiManager api = XNApiManager.instance();

    @Test
    public void initReadsManifestAndHooksReachTheHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        // Written before start(), because init reads the meta-data when start() calls it.
        meta.putInt(ConfigInfo.KEY_LOGO_RES_ID, R.drawable.contact_normal);
        meta.putString(ConfigInfo.GOOGLE_SERVER_CLIENT_ID, "google-client");
        TestHost.start();
        assertEquals(R.drawable.contact_normal, api.getLogoResId());
        assertEquals("google-client", api.getGoogleClientId());
        // Running init with EnvMode.TEST sets both analytics flags.
        assertTrue(AthenaAnalytics.enabled && AthenaAnalytics.test);

        List<String> heard = new ArrayList<>();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IXApp.Callback agreed = new IXApp.Callback() {
            public void onAgree() { heard.add("agree"); }
            public void onDisagree() { heard.add("disagree"); }
        };
        api.showGdpr(host, agreed); // no IXApp: nothing happens
        // With no IXApp set, showGdpr calls neither callback method and needShowGdpr reports
        // false.
        assertFalse(api.needShowGdpr());
        api.setIxApp(new IXApp() {
            public boolean needShowGdpr() { return true; }
            public void showGdPr(Activity activity, Callback callback) { callback.onAgree(); }
            public void addSetAccount(String tuid, String phoneNumber) { heard.add("add " + tuid + " " + phoneNumber); }
            public void removeSetAccount(String tuid) { heard.add("remove " + tuid); }
        });
        assertTrue(api.needShowGdpr());
        api.showGdpr(host, agreed);
        api.addSetAccount("u1", "t1");
        api.removeSetAccount("u1");
        // Each hook reached the host's IXApp in call order, with its arguments unchanged.
        assertEquals(asList("agree", "add u1 t1", "remove u1"), heard);
    }

    @Test
    public void hostWithoutMetaDataStartsAndRequestsCarryItsVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // With the meta-data removed entirely, init must still complete.
        info.applicationInfo.metaData = null;
        info.versionName = "2.3.4";
        TestHost.start();
        List<String> sent = new ArrayList<>();
        TestHost.intercept(chain -> {
            // The interceptor runs after the library's own, so the header it records is already in
            // its final form.
            sent.add(chain.request().header("Client-Data"));
            return chain.proceed(chain.request());
        });
        // The response is closed unread, because only the request header matters here.
        ApiClient.getInstance(app).httpClient.newCall(new Request.Builder().url(ApiHelper.buildUrl("/xuanniao/account/get")).build())
                .execute().close();
        // The header is Base64 of a JSON object, whose "version" field carries the versionName set
        // above.
        String data = new String(java.util.Base64.getDecoder().decode(sent.get(0)));
        assertEquals("2.3.4", JsonParser.parseString(data).getAsJsonObject().get("version").getAsString());
    }

    @Test
    public void clientBuildsForEveryEnvMode() throws Exception {
        TestHost.start();
        // The loop relies on the modes being consecutive ints from DEVELOP to DEVELOP_INDIA.
        for (int mode = EnvMode.DEVELOP; mode <= EnvMode.DEVELOP_INDIA; mode++) {
            api.envMode = mode;
            // Cleared on every pass, so getInstance builds a client for the mode just set.
            ApiClient.instance = null;
            assertNotNull(ApiClient.getInstance(api.getContext()).httpClient);
        }
        // With no base URL, buildUrl falls back to the address of the current env mode, which is
        // the last one the loop set.
        api.configInfo.baseUrl = null;
        assertEquals("https://staging.example:2443/india/x", ApiHelper.buildUrl("/x"));
    }
}
