/*
 * Builds GET or form-POST requests against server_url, runs them on one shared OkHttpClient and
 * routes every outcome through deliver. Each answer is parsed twice: first as a raw
 * CommonResultBean for code and message, then, only when the code is 0, into the callback's own
 * type. deliver posts to the main looper and checks for cancellation there.
 */
package com.sdk.game.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.sdk.game.helper.ToolManager;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Requests to the SDK's server. Code 0 calls onSuccess with the answer parsed into the
 * callback's type argument, any other code onError(code, first msg), a network failure
 * onError(-1, message). Callbacks run on the main looper; a cancelled call calls nothing.
 */
public class HttpHelper {
    private static final OkHttpClient sClient = new OkHttpClient();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final Gson sGson = new Gson();

    private static HttpUrl.Builder url(String path) {
        return HttpUrl.get(ToolManager.getInstance().getConfigModel().getServerUrl()).newBuilder().addPathSegments(path);
    }

    public static Call get(String path, Map<String, Object> params, ResultCallback callback) {
        HttpUrl.Builder builder = url(path);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Values go through String.valueOf, so a null value is sent as the text null.
            builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return enqueue(new Request.Builder().url(builder.build()).build(), callback);
    }

    public static Call post(String path, Map<String, Object> params, ResultCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            body.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return enqueue(new Request.Builder().url(url(path).build()).post(body.build()).build(), callback);
    }

    public static void cancelReq(Call call) {
        call.cancel();
    }

    private static Call enqueue(Request request, final ResultCallback callback) {
        Call call = sClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // -1 is also used for unparsable answers, so callers cannot tell a network failure
                // from a bad body by the code.
                deliver(call, callback, -1, e.getMessage(), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String json = response.body().string();
                    // An empty body makes Gson return null here; the following getCode then
                    // throws, and the catch below reports -1.
                    CommonResultBean<?> head = sGson.fromJson(json, CommonResultBean.class);
                    // A body of the wrong shape under code 0 throws JsonSyntaxException, which the
                    // catch turns into onError(-1, ...).
                    Object result = head.getCode() == 0 ? sGson.fromJson(json, callback.getType()) : null;
                    deliver(call, callback, head.getCode(), head.getFirstMsg(), result);
                } catch (RuntimeException e) {
                    deliver(call, callback, -1, "HTTP " + response.code() + ": " + e.getMessage(), null);
                }
            }
        });
        return call;
    }

    @SuppressWarnings("unchecked")
    private static void deliver(final Call call, final ResultCallback callback, final int code, final String msg, final Object result) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread at delivery, so a cancel made after the response
                // arrived but before this runnable ran still suppresses the callback.
                if (call.isCanceled()) {
                    return;
                }
                if (code == 0) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(code, msg);
                }
            }
        });
    }
}
