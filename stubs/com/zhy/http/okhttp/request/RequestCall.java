// Stand-in for the okhttputils library (com.zhy.http.okhttp): runs a built request on the shared
// OkHttpClient. The body is parsed on OkHttp's worker thread; onResponse/onError run on the main thread.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request mRequest;
    /**
     * Every callback gets id 0, and no onBefore or onAfter is ever called; the library passes the
     * id set on its builder and calls both around each request.
     */
    private final int mId = 0;

    public RequestCall(Request request) {
        mRequest = request;
    }

    public <T> void execute(final Callback<T> callback) {
        OkHttpUtils.getInstance().getOkHttpClient().newCall(mRequest).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(call, e, callback);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        sendError(call, new IOException("Canceled"), callback);
                        return;
                    }
                    // A non-2xx answer is an error, not a body to parse.
                    if (!response.isSuccessful()) {
                        sendError(call, new IOException("response code " + response.code()), callback);
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, mId);
                    OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
                        @Override
                        public void run() {
                            // a call cancelled after its answer was read still answers as cancelled
                            if (call.isCanceled()) {
                                callback.onError(call, new IOException("Canceled"), mId);
                                return;
                            }
                            callback.onResponse(result, mId);
                        }
                    });
                } catch (Exception e) {
                    sendError(call, e, callback);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void sendError(final Call call, final Exception e, final Callback<?> callback) {
        OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, mId);
            }
        });
    }
}
