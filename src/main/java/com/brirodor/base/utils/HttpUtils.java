/*
 * Sends form or JSON POST requests with OkHttp and packs the outcome into a SessionRecord, reusing
 * its generic setters as response fields. The status code goes to count, the header map to extras,
 * the body to name, the error message to summary, the start time to updatedTime and the elapsed
 * milliseconds to createdTime. Each call builds a fresh client through buildClient; its timeouts
 * come from AppStateUtils settings, and it switches to accepting any certificate and host name
 * when the app state enables that. Requests run synchronously through execute, so callers must
 * stay off the Android main thread.
 */
package com.brirodor.base.utils;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.brirodor.base.domain.http.HttpHeader;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.AppStateUtils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import session.SessionRecord;

public class HttpUtils {
    private static Gson gson = new Gson();

    /**
     * Passes the tag through with forceDeepTrustAll set to false.
     */
    public static SessionRecord postForm(Context context, String url, Map<String, String> params, String clientTag) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        return postFormWithFlag(context, url, params, clientTag, false);
    }

    /**
     * Each map entry becomes one form field, and a null map throws. The body is read only on
     * success; on failure summary holds the status message and name stays unset. IOException and
     * TLS setup errors propagate to the caller.
     */
    public static SessionRecord postFormWithFlag(Context context, String url, Map<String, String> params, String clientTag, boolean forceDeepTrustAll) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        SessionRecord resp = new SessionRecord();
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        Request request = new Request.Builder()
                .url(url)
                .post(form.build())
                .build();

        List debugInfoList = new ArrayList<>();
        long start = System.currentTimeMillis();
        resp.setUpdatedTime(start);
        // try-with-resources closes the response, which releases the connection even when the body
        // is never read.
        try (Response response = buildClient(context, clientTag, forceDeepTrustAll, debugInfoList).newCall(request).execute()) {
            Headers h = response.headers();
            resp.setCount(response.code());
            resp.setExtras(headersToMap(h));
            if (!response.isSuccessful()) {
                resp.setSummary(response.message());
            } else {
                resp.setName(response.body().string());
            }
            // Body reading has already happened here, so the elapsed time includes the download;
            // postJsonWithHeaders stops its timer before reading the body.
            resp.setCreatedTime(System.currentTimeMillis() - start);
            resp.setItems(debugInfoList);
        }
        return resp;
    }

    public static SessionRecord postJson(Context context, String url, String jsonContent) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        return postJsonWithHeaders(context, url, null, jsonContent, null, false);
    }

    /**
     * @param headers     if headers doesn't contain Content-Type, will add application/json by default;
     */
    public static SessionRecord postJsonWithHeaders(Context context, String url, Map<String, String> headers, String jsonContent, String clientTag, boolean forceDeepTrustAll) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        // When Content-Type is missing, it is added to the caller's own map, which is changed in
        // place; only a null map is replaced by a new one.
        SessionRecord resp = new SessionRecord();
        if (headers == null) {
            headers = new HashMap<>();
        }

        HttpHeader contentType = HttpHeader.ContentType;
        // The lookup uses the exact key, so a Content-Type key with different letter case counts
        // as missing.
        if (StringUtils.isEmpty(headers.get(contentType.getName()))) {
            headers.put(contentType.getName(), "application/json");
        }
        MediaType jsonType = MediaType.parse(headers.get(contentType.getName()));

        Request request = new Request.Builder()
                .url(url)
                .headers(Headers.of(headers))
                .post(RequestBody.create(jsonType, jsonContent)).build();
        List debugInfoList = new ArrayList<>();
        long start = System.currentTimeMillis();
        resp.setUpdatedTime(start);
        try (Response response = buildClient(context, clientTag, forceDeepTrustAll, debugInfoList).newCall(request).execute()) {
            // Unlike the form path, the body is read for every status, so the body of an error
            // response also ends up in name.
            if (!response.isSuccessful()) {
                resp.setSummary(response.message());
            }
            resp.setCount(response.code());
            resp.setExtras(headersToMap(response.headers()));
            resp.setCreatedTime(System.currentTimeMillis() - start);
            resp.setName(response.body().string());
            resp.setItems(debugInfoList);
        }
        return resp;
    }

    /**
     * A new builder is used for each request, so clients share no connection pool. Connect and
     * read timeouts, in seconds, come from the retry and check interval settings.
     */
    private static OkHttpClient buildClient(Context context, String clientTag, boolean forceDeepTrustAll, List list) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        StringUtils.normalize(clientTag);
        configureTrustAll(context, builder);
        builder.connectTimeout(AppStateUtils.getRetryIntervalSeconds(context), TimeUnit.SECONDS)
                .readTimeout(AppStateUtils.getCheckIntervalSeconds(context), TimeUnit.SECONDS);
        return builder.build();
    }

    /**
     * Both check methods return without throwing, so any client or server chain is accepted, and
     * an empty issuer list is advertised.
     */
    private static TrustManager[] trustAllManagers = new TrustManager[]{
            new X509TrustManager() {
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }

                @Override
                public void checkClientTrusted(X509Certificate[] certs, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] certs, String authType) {
                }
            }
    };

    /**
     * Accepts every host name for every session.
     */
    private static boolean verifyHostname(String hostname, SSLSession session) {
        return true;
    }

    // Trusts every certificate and host name when enabled in the settings
    private static void configureTrustAll(Context context, OkHttpClient.Builder builder) throws KeyManagementException, NoSuchAlgorithmException {
        // Only when isSslTrusted is true are the TLS factory and verifier replaced; otherwise the
        // builder keeps OkHttp's default TLS handling. sslSocketFactory takes the same
        // X509TrustManager that initialised the context, hence the cast of element 0.
        boolean isSsl = AppStateUtils.isSslTrusted(context);
        if (isSsl) {
            SSLContext ctxt = SSLContext.getInstance("SSL");
            ctxt.init(null, trustAllManagers, new SecureRandom());
            builder.sslSocketFactory(ctxt.getSocketFactory(), (X509TrustManager) trustAllManagers[0]);
            builder.hostnameVerifier((hostname, session) -> verifyHostname(hostname, session));
            AppLog.logRemoteIfEnabled(context, "okhttp trust all enabled.");
        }
    }

    /**
     * Keeps one value per header name, so for repeated headers such as Set-Cookie the later put
     * overwrites the earlier one and only the last value survives.
     */
    private static Map headersToMap(Headers headers) {
        Map map = new HashMap();

        for (int i = 0; i < headers.size(); i++) {
            map.put(headers.name(i), headers.value(i));
        }
        return map;

    }


}
