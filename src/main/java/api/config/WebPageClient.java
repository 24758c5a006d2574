/*
 * A WebViewClient bound to one BaseActivity: every navigation is loaded again in the same WebView,
 * and page start and finish show and hide that activity's loading dialog.
 */
package api.config;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;

/**
 * Keeps every link inside the WebView of the page screen, and shows the screen's loading dialog
 * while a page loads.
 */
public class WebPageClient extends WebViewClient {

    public final BaseActivity activity;

    public WebPageClient(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true after loadUrl keeps the navigation in this view instead of letting the
        // system hand it elsewhere.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.showLoading();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.hideLoading();
    }
}
