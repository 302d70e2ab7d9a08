/*
 * Stand-in for xUtils 2's HttpUtils (outside code that no registry serves), written from the app's
 * calls: real HTTP through Apache HttpClient, the request off the main thread and the callback on it.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.util.EntityUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    /**
     * Requests run on an unbounded cached pool here. xUtils 2 runs them on a small fixed pool,
     * three threads by default.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** A pooled client: one HttpUtils may have several requests running at once. */
    private final DefaultHttpClient httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());

    public HttpClient getHttpClient() {
        return httpClient;
    }

    /** Sends cookies from, and keeps new ones in, the given store; null keeps the client's own. */
    public HttpUtils configCookieStore(CookieStore cookieStore) {
        if (cookieStore != null) {
            httpClient.setCookieStore(cookieStore);
        }
        return this;
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        // No reply is cached here, so every GET goes to the network. xUtils 2 caches GET replies
        // for a short time by default.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse response = httpClient.execute(request(method, url, params));
                    int status = response.getStatusLine().getStatusCode();
                    String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
                    if (status >= 200 && status < 300) {
                        @SuppressWarnings("unchecked")
                        final ResponseInfo<T> info = new ResponseInfo<T>((T) body);
                        MAIN.post(new Runnable() {
                            public void run() {
                                callBack.onSuccess(info);
                            }
                        });
                    } else {
                        fail(callBack, new HttpException(status, response.getStatusLine().getReasonPhrase()));
                    }
                } catch (Exception e) {
                    fail(callBack, new HttpException(e));
                }
            }
        });
    }

    private static void fail(final RequestCallBack<?> callBack, final HttpException error) {
        MAIN.post(new Runnable() {
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }

    private static HttpRequestBase request(final HttpRequest.HttpMethod method, String url, RequestParams params)
            throws Exception {
        if (method == HttpRequest.HttpMethod.GET) {
            String query = params == null ? "" : params.getQueryString();
            return new HttpGet(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query);
        }
        HttpEntityEnclosingRequestBase request = new HttpEntityEnclosingRequestBase() {
            @Override
            public String getMethod() {
                return method.name();
            }
        };
        request.setURI(java.net.URI.create(url));
        if (params != null) {
            request.setEntity(params.getEntity());
        }
        return request;
    }
}
