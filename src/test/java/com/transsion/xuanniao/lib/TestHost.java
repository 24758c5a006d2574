/*
 * Prepares each Robolectric test the way a host app would. start() stops any earlier server,
 * starts a new one, registers the key store provider, signs the app's package, resets the
 * library's singletons and runs init pointed at the server. The other helpers rely on what start()
 * left in place, so it must run first. login posts a password login through the library's own HTTP
 * client and stores the session in AccountPrefs. intercept and answer let a test watch or replace
 * that client's requests, while await, click, enterCode, open and back drive screens on the main
 * looper.
 */
package com.transsion.xuanniao.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;

import com.transsion.xuanniao.lib.api.EnvMode;
import com.transsion.xuanniao.lib.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.lib.api.XNApiManager;
import com.transsion.xuanniao.lib.api.listener.Listeners;
import com.transsion.xuanniao.lib.model.data.Login;
import com.transsion.xuanniao.stub.AccountServer;
import com.transsion.xuanniao.stub.KeyStoreProvider;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.security.Security;
import java.util.function.BooleanSupplier;

import app.account.prefs.AccountPrefs;
import app.base.net.ApiClient;
import app.crash.CrashHandler;
import app.base.net.RequestUtils;
import app.ui.dialog.DebouncedClickListener;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import util.helper.ApiHelper;

/** Test side of a host app: a fresh stand-in server and the library initialised against it. */
public final class TestHost {
    /**
     * The current test's server: start() replaces it, and enterCode reads codes from it.
     */
    public static AccountServer server;
    /**
     * Base64 text, decoded with java.util.Base64 into the bytes of the app's only signing
     * Signature in start().
     */
    public static final String HOST_CERT = "MIIBNjCB3qADAgECAgkAyLWhvsZ7TQ8wCgYIKoZIzj0EAwIwDzENMAsGA1UEAxMEaG9zdDAgFw0yNjEyMTUyMzE3MTBaGA8yMTI2MTEyMTIzMTcxMFowDzENMAsGA1UEAxMEaG9zdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABAwNsPVbzOp31BnOdm9CjWzzZ35frg2uHOxSL4vrr8H560kFmFttQgSzT5R9KBa0q32VtzPL1MhTRui+M9BVSDOjITAfMB0GA1UdDgQWBBTGuVKYyQzgpQnsoZe6441AFoykIjAKBggqhkjOPQQDAgNHADBEAiBWKzKwQwBSMeZyuPtqSxW3Yf4LcHs00WOO2Y9Uj6mwFgIgaUMumWlPMD/oTxErScKQMvICH7jaPCdH7Uxd/IEAgIk=";

    public static AccountServer start() throws Exception {
        // Stops the earlier test's server before the static reference is overwritten, so it does
        // not keep running unreachable.
        if (server != null) {
            server.stop();
        }
        server = AccountServer.start();
        // Robolectric has no AndroidKeyStore: the stand-in takes its place (anew, for this sandbox).
        Security.removeProvider("AndroidKeyStore");
        // Security.addProvider leaves the list unchanged when a provider of that name is already
        // installed, which is why the old one is removed just above.
        Security.addProvider(new KeyStoreProvider());
        // A host app is signed; the request headers carry its certificate's hash (a self-signed one here).
        Application app = RuntimeEnvironment.getApplication();
        // getInternalMutablePackageInfo edits the record the shadow package manager hands out, so
        // later signature lookups for this package see exactly this one certificate.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(java.util.Base64.getDecoder().decode(HOST_CERT))};
        // Robolectric keeps statics between tests: the singletons start over with each test.
        ApiClient.instance = null;
        XNApiManager manager = XNApiManager.instance();
        // The manager object itself is kept, but its listeners, api and IXApp hook are reset so
        // nothing an earlier test set carries into this one.
        manager.listeners = new Listeners();
        manager.api = null;
        manager.ixApp = null;
        // init installs the crash handler over the default one: undo the last test's, or it would hand on to itself.
        CrashHandler crashHandler = CrashHandler.CrashHandlerHolder.INSTANCE;
        // Restores the earlier handler only when the current default is the library's own; any
        // other default is left in place.
        if (Thread.getDefaultUncaughtExceptionHandler() == crashHandler) {
            Thread.setDefaultUncaughtExceptionHandler(crashHandler.previousHandler);
        }
        manager.init(RuntimeEnvironment.getApplication(), EnvMode.TEST, "test-app", "test-channel");
        // Set after init, overriding whatever base URL init chose, so every request the library
        // builds goes to this test's server.
        manager.configInfo.baseUrl = server.baseUrl();
        return server;
    }

    /** Logs in with a password as LoginPresenter does: the session in AccountPrefs, then the logged-in flag. */
    public static Login login(String field, String contact) throws Exception {
        // The JSON is built by plain concatenation, so field and contact must hold no quotes or
        // backslashes; the password is always "pw", matching the accounts the tests add.
        String body = "{\"" + field + "\":\"" + contact + "\",\"password\":\"pw\"}";
        Request request = new Request.Builder().url(ApiHelper.buildUrl("/xuanniao/login/password"))
                .post(RequestBody.create(RequestUtils.JSON_MEDIA_TYPE, body)).build();
        // execute() runs on the test thread through the library's client, so the request carries
        // its headers and the session is stored before login returns.
        Login login = new Gson().fromJson(ApiClient.getInstance(RuntimeEnvironment.getApplication())
                .httpClient.newCall(request).execute().body().string(), Login.class);
        AccountPrefs prefs = AccountPrefs.getInstance(RuntimeEnvironment.getApplication());
        // Tokens and openId are written before the logged-in flag, and commit persists them all so
        // the next isLoggedIn check sees them.
        prefs.saveString(prefs.refreshTokenKey, login.refreshToken);
        prefs.saveString(prefs.tokenKey, login.token);
        prefs.saveString(prefs.openIdKey, login.openId);
        prefs.saveBoolean(prefs.isLoggedInKey, true);
        prefs.commit();
        return login;
    }

    /** Adds the interceptor after the library's own on its HTTP client, to see or answer its requests. */
    public static void intercept(Interceptor interceptor) {
        ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        // An OkHttpClient cannot be changed in place: newBuilder copies its settings, and the
        // rebuilt client replaces the field so later calls pass through the added interceptor.
        client.httpClient = client.httpClient.newBuilder().addInterceptor(interceptor).build();
    }

    /** An answer made up in place of the server's, with the given status and body. */
    public static Response answer(Interceptor.Chain chain, int code, String body) {
        // The chain's own request is attached so callers see what was sent; the message is "HTTP "
        // plus the code, e.g. "HTTP 500", and the body has no content type.
        return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code)
                .message("HTTP " + code).body(ResponseBody.create(null, body)).build();
    }

    /** Runs the main looper until the condition holds, as the app's requests answer on it. */
    public static void await(BooleanSupplier condition) {
        // Allows up to ten seconds of wall time; each round runs the tasks due on the main looper,
        // then sleeps 10 ms so background replies can post there.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The condition is checked once more after the loop, so a timeout fails the test with this
        // message instead of returning silently.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** A tap, however soon after the last one (DebouncedClickListener drops taps within a second). */
    public static void click(View view) {
        // Zeroing lastClickTime makes the listener treat this tap as the first after a long pause,
        // so two clicks in the same millisecond both go through.
        if (shadowOf(view).getOnClickListener() instanceof DebouncedClickListener) {
            ((DebouncedClickListener) shadowOf(view).getOnClickListener()).lastClickTime = 0L;
        }
        view.performClick();
    }

    /** Types the code the server sent to contact into the screen's code input and taps next; the screen finishes. */
    public static void enterCode(Activity a, String contact) {
        ((SmsCodeInput) a.findViewById(R.id.smsCodeInput)).editText.setText(server.lastCode(contact));
        click(a.findViewById(R.id.next));
        // Waits until the screen has finished; a wrong or missing code leaves it open, and the
        // test fails after ten seconds.
        await(a::isFinishing);
    }

    /** The screen `from` started last, built from its intent. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity also removes the intent from the queue, so each started screen
        // can be opened only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the screen through create, start and resume, so its views are ready to be
        // driven.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the result of a finished screen back to the one that started it. */
    public static void back(Activity from, Activity done) {
        assertTrue(done.isFinishing());
        // The finished screen's own intent is used as the request, and its result code and data go
        // to from's onActivityResult as the framework would deliver them.
        shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }
}
