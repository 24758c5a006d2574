/*
 * Maps page keys to a title and URL for in-app web pages. WebLinkProvider holds one shared
 * instance, which is built when that nested class is first loaded. The constructor reads the
 * titles from string resources through the API manager's context, so that manager must already
 * have a context at that point. getPage returns null for any key that is not registered.
 */
package api.config;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.api.XNApiManager;

import java.io.Serializable;
import java.util.HashMap;

public class WebPageConfig {
    public static class WebLinkProvider {
        public static WebPageConfig instance = new WebPageConfig();
    }

    public static class WebPageInfo implements Serializable {
        public String title;
        public String url;

        public WebPageInfo(String title, String url) {
            this.title = title;
            this.url = url;
        }
    }

    public HashMap<String, WebPageInfo> pages;

    public WebPageConfig() {
        pages = new HashMap<>();
        pages.put("terms_service", new WebPageInfo(getString(R.string.xn_term_service), "https://cdn.example/docs/terms.html"));
        pages.put("privacy_policy", new WebPageInfo(getString(R.string.xn_privacy_policy), "https://cdn.example/docs/safety.html"));
    }

    public WebPageInfo getPage(String name) {
        return (pages == null || !pages.containsKey(name)) ? null : pages.get(name);
    }

    public final String getString(int id) {
        return XNApiManager.instance().getContext().getString(id);
    }
}
