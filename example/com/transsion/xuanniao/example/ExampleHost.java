/*
 * Plays a host app through one account session under Robolectric: a local AccountServer is started
 * with one account, the library is initialised and pointed at it, and then login, token reads, the
 * user center and logout run in that order. Every listener answer goes through print, which counts
 * it in answers. waitFor drives the main looper until that count reaches the total expected so
 * far, so each step waits for the ones before it. The user's typing, taps and keys go to real
 * activities built from the intents the library started on the host activity.
 */
package com.transsion.xuanniao.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.TestHost;
import com.transsion.xuanniao.lib.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.lib.api.EnvMode;
import com.transsion.xuanniao.lib.api.XNApiManager;
import com.transsion.xuanniao.lib.api.listener.GetTokenListener;
import com.transsion.xuanniao.lib.api.listener.LoginListener;
import com.transsion.xuanniao.lib.api.listener.LogoutListener;
import com.transsion.xuanniao.lib.api.listener.RefreshTokenListener;
import com.transsion.xuanniao.lib.login.view.LoginActivity;
import com.transsion.xuanniao.stub.AccountServer;
import com.transsion.xuanniao.stub.KeyStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Security;
import java.util.Base64;
import java.util.function.BooleanSupplier;

/**
 * An example host app, run under Robolectric (mvn -Pexample test): it starts the stand-in account
 * server, does a host app's part with XNApiManager and prints what its listeners receive. The
 * user's part (typing on the login screen, going back) is played through the real views, and the
 * login screen that opened is saved to target/example-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * Number of print calls so far. The waits compare it with running totals of 1, 4 and 6, so
     * adding or removing a print before a wait shifts those totals.
     */
    int answers;

    void print(String line) {
        System.out.println("[host] " + line);
        answers++;
    }

    @Test
    public void run() throws Exception {
        // The server is stopped in the finally block, so a failed step still shuts it down.
        AccountServer server = AccountServer.start();
        // The login below types only the digits after "1-", and 1 is the code CountryData reports
        // before any login.
        server.addAccount("1-5550100200", "ann@example.com", "ann", "secret12");
        try {
            host(server);
        } finally {
            server.stop();
        }
    }

    void host(AccountServer server) throws Exception {
        // Android's part that Robolectric lacks: the AndroidKeyStore provider (a stand-in) and the
        // host app's signing certificate (the self-signed one the tests use).
        Security.addProvider(new KeyStoreProvider());
        // The host's package info is given the test certificate as its signature, decoded from
        // Base64.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(Base64.getDecoder().decode(TestHost.HOST_CERT))};

        // The host's part: init, then point the library at the stand-in server.
        XNApiManager api = XNApiManager.instance();
        // baseUrl is overwritten after init, so whatever address init set is replaced by the local
        // server's.
        api.init(app, EnvMode.TEST, "example-app", "example-channel");
        api.configInfo.baseUrl = server.baseUrl();
        // A plain activity, set up through its lifecycle, acts as the host screen the library
        // starts its activities from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        api.login(host, new LoginListener() {
            public void onSuccess() { print("login: onSuccess"); }
            public void onFail(int errorCode, String errorMsg) { print("login: onFail " + errorCode + " " + errorMsg); }
        });
        // login only starts an activity on the host. The intent is read back from the shadow and
        // used to build LoginActivity with the same extras.
        Intent opened = shadowOf(host).getNextStartedActivity();
        System.out.println("[host] login opened " + opened.getComponent().getShortClassName());

        // The user's part: sign in on the screen that opened.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, opened).setup().get();
        // Typed into the real edit fields, as a user would type them.
        login.phoneInput.editText.setText("5550100200");
        login.passwordView.passwordEdit.setText("secret12");
        // Saved before the click, so the picture shows the filled-in form.
        save(login.getWindow().getDecorView(), new File("target/example-screen.png"));
        login.findViewById(R.id.login).performClick();
        // One answer so far: the login listener's.
        waitFor(() -> answers == 1);

        // This print counts too, which brings answers to 2. getToken and refreshToken then bring
        // it to 4.
        print("isLoggedIn: " + api.isLoggedIn());
        api.getToken(new GetTokenListener() {
            public void onSuccess(String token) { print("getToken: onSuccess " + token); }
            public void onFail(int errorCode, String errorMsg) { print("getToken: onFail " + errorCode + " " + errorMsg); }
        });
        api.refreshToken(new RefreshTokenListener() {
            public void onSuccess(String token) { print("refreshToken: onSuccess " + token); }
            public void onFail(int errorCode, String errorMsg) { print("refreshToken: onFail " + errorCode + " " + errorMsg); }
        });
        waitFor(() -> answers == 4);

        // The callback is expected exactly once before the logout answer. Together with logout
        // that makes 4 + 1 + 1 = 6 at the next wait.
        api.enterUserCenter(host, type -> print("enterUserCenter: callBack " + type));
        ActivityController<UserCenterActivity> center =
                Robolectric.buildActivity(UserCenterActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // Waits until the presenter holds the loaded account, so back is pressed on a filled
        // screen.
        waitFor(() -> center.get().presenter.account != null);
        // A full back press: key down, then key up.
        center.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        center.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Runs the rest of the lifecycle through to destroy.
        center.pause().stop().destroy();

        api.logout(new LogoutListener() {
            public void onSuccess() { print("logout: onSuccess"); }
            public void onFail(int errorCode, String errorMsg) { print("logout: onFail " + errorCode + " " + errorMsg); }
        });
        waitFor(() -> answers == 6);
        // The seventh answer, after logout; nothing waits on it.
        print("isLoggedIn: " + api.isLoggedIn());
    }

    /** Runs the main looper until the answers are in: the library answers on it. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of idling the main looper and sleeping 10 ms, about 10 seconds, so
        // answers posted from other threads get time to arrive.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so the error is raised only if the condition still
        // fails after the last round.
        if (!done.getAsBoolean()) throw new AssertionError("no answer in time");
    }

    static void save(View screen, File file) throws Exception {
        // Only native graphics draw the views; the pom picks them where Robolectric ships them.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("[host] screen not saved: Robolectric has no native graphics for this machine");
            return;
        }
        // The size comes from the laid-out decor view. A view that was never measured has zero
        // size, which createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Creates target/ if it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[host] saved " + file.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
