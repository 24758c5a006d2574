/*
 * Holds the JSON media type for request bodies and appends URL-encoded query parameters to a URL.
 */
package app.base.net;

import android.net.Uri;

import java.util.HashMap;
import java.util.Set;

import okhttp3.MediaType;

public class RequestUtils {

    public final static MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public final String appendParams(String url , HashMap<String,String> params){
        if (params != null && params.size() > 0) {
            StringBuilder sb = new StringBuilder(url);
            sb.append("?");
            Set<String> keys = params.keySet();
            for (String key : keys) {
                sb.append(key).append("=")
                        .append(Uri.encode(params.get(key)))
                        .append("&");
            }
            // Drops the final "&": "/a" with {q: "x y"} becomes "/a?q=x%20y". Only values are
            // encoded, and HashMap iteration decides the parameter order.
            url = sb.toString().substring(0, sb.length() - 1);
        }
        return url;
    }
}
