/*
 * Builds one shared OkHttp client whose interceptor stamps every request with identity, timing and
 * auth headers. getInstance creates the client once under a class lock, then rebinds the shared
 * context on every call, so the interceptor and getClientData read prefs through whichever context
 * was passed last. Client-Data is a Base64 JSON bundle of device, locale, timezone,
 * signing-certificate and app details, rebuilt per request. The certificate fingerprint and a
 * generated device number are cached in AccountPrefs after first use.
 */
package app.base.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import app.account.prefs.AccountPrefs;
import util.helper.ApiHelper;

import com.google.gson.Gson;
import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.xuanniao.lib.api.EnvMode;
import com.transsion.xuanniao.lib.api.XNApiManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApiClient {

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built client to
     * other threads.
     */
    public static volatile ApiClient instance;
    public OkHttpClient httpClient;

    public ApiClient(Context context) {
        this.context = context;
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder()
                .connectTimeout(40, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS)
                .addInterceptor(createHeaderInterceptor());
        // Outside EnvMode.ONLINE, the client takes its socket factory and hostname verifier from
        // ApiHelper instead of the platform defaults.
        if(XNApiManager.instance().getEnvMode() != EnvMode.ONLINE){
            okHttpBuilder.sslSocketFactory(ApiHelper.createSslSocketFactory())
                    .hostnameVerifier(ApiHelper.createHostnameVerifier());
        }
        httpClient = okHttpBuilder.build();

    }

    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient(context);
                }
            }
        }
        // This runs on every call, not only on creation, so the last caller's context replaces the
        // one the client was built with.
        instance.context = context;
        return instance;
    }

    public Context context;

    public final Interceptor createHeaderInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                Request original = chain.request();
                //构建新请求
                Request.Builder requestBuilder = original.newBuilder();

                HttpUrl url = original.url().newBuilder().
                        // 不用公参
                        build();

                // A fresh UUID gives each call its own Req-ID. Client-Data is recomputed on each
                // request, though its cached parts come from prefs.
                requestBuilder.addHeader("Req-ID", UUID.randomUUID().toString())
                        .addHeader("App-ID", XNApiManager.instance().getAppId())
                        .addHeader("Client-Data", getClientData());

                // The token is read from AccountPrefs at send time, so a token saved after a
                // refresh is used by the next request without rebuilding the client.
                Request request = requestBuilder
                        .addHeader("Timestamp", String.valueOf(System.currentTimeMillis()))
                        .addHeader("Authorization", "Bearer "+ AccountPrefs.getInstance(context).getToken())
                        .url(url)
                        .build();
                return chain.proceed(request);
            }
        };
    }

    /**
     * Collects client metadata into a map, serialises it with Gson and Base64-encodes the JSON so
     * it fits in one header value.
     */
    private String getClientData() {
        String pkgName = ApiHelper.getPackageName(context);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("gaid", DeviceInfo.getGAId());
        params.put("lang", ApiHelper.getLanguage(context));
        params.put("channel", XNApiManager.instance().getChannel());
        Calendar cd = Calendar.getInstance();
        TimeZone tz = cd.getTimeZone();
        // 获取当前时区与GMT时区之间的毫秒数
        long time = tz.getOffset(System.currentTimeMillis());
        // Integer division truncates toward zero: UTC+5:30 gives 19800000 ms and becomes 5, and
        // UTC-3:30 becomes -3.
        time = time/1000/60/60;//转成小时
        params.put("timezone", String.valueOf(time));
        params.put("osType", "1");
        params.put("pkgName", pkgName);
        AccountPrefs prefs = AccountPrefs.getInstance(context);
        // The signing fingerprint is computed only while the cached value is empty; a stored
        // non-empty value is reused on every later call.
        String sign = prefs.prefs.getString(prefs.pkgSignKey, "");
        if(TextUtils.isEmpty(sign)){
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // With no package info, the empty string is stored, so the next call tries the lookup
            // again.
            if (pi == null) {
                sign = "";
            } else {
                Signature[] signatures = pi.signatures;
                // Only the first signature is used. It is parsed as an X.509 certificate, its
                // encoded form is hashed with SHA-1, and ApiHelper renders the digest as
                // colon-separated hex.
                byte[] cert = signatures[0].toByteArray();
                InputStream input = new ByteArrayInputStream(cert);
                CertificateFactory cf = null;
                try {
                    cf = CertificateFactory.getInstance("X509");
                } catch (CertificateException e) {
                    e.printStackTrace();
                }
                X509Certificate certificate = null;
                try {
                    certificate = (X509Certificate) cf.generateCertificate(input);
                } catch (CertificateException e) {
                    e.printStackTrace();
                }
                sign = null;
                try {
                    MessageDigest md = MessageDigest.getInstance("SHA1");
                    byte[] publicKey = md.digest(certificate.getEncoded());
                    sign = ApiHelper.toColonHex(publicKey);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (CertificateEncodingException e) {
                    e.printStackTrace();
                }
            }
            prefs.saveString(prefs.pkgSignKey, sign);
            prefs.commit();
        }
        params.put("pkgSign", sign);
        String version = null;
        try {
            // The version comes from context.getPackageName(), while the signature lookup uses
            // ApiHelper.getPackageName(context).
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.put("version", version);
        // deviceNo is a random UUID generated once and persisted, so later requests reuse the same
        // value.
        String uniqueString = prefs.prefs.getString(prefs.deviceNoKey, null);
        if(ApiHelper.isNotEmpty(uniqueString)){
            uniqueString = prefs.prefs.getString(prefs.deviceNoKey, null);
        }else {
            uniqueString = UUID.randomUUID().toString();
            prefs.saveString(prefs.deviceNoKey, uniqueString);
            prefs.commit();
        }
        params.put("deviceNo", uniqueString);
        String systemModel = Build.MODEL +"-" + Build.BRAND;
        params.put("deviceModel", systemModel);
        params.put("isNotXuanNiao", true);
        Gson gson = new Gson();
        String data = gson.toJson(params);
        // NO_WRAP keeps the Base64 on one line, because OkHttp rejects line breaks in a header
        // value.
        data = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
        return data;
    }

}
