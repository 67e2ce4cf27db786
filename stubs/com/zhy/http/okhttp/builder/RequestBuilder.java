// Stand-in for the okhttputils library (com.zhy.http.okhttp): collects url, tag and params, and
// build() turns them into an okhttp3 Request (GET with a query string, or POST with a form body).
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class RequestBuilder {
    private final boolean mPost;
    private String mUrl;
    private Object mTag;
    private final Map<String, String> mParams = new LinkedHashMap<>();

    public RequestBuilder(boolean post) {
        mPost = post;
    }

    public RequestBuilder url(String url) {
        mUrl = url;
        return this;
    }

    public RequestBuilder tag(Object tag) {
        mTag = tag;
        return this;
    }

    public RequestBuilder params(Map<String, String> params) {
        // Merges the given map into the parameters already added, while the library's params(Map)
        // replaces them.
        mParams.putAll(params);
        return this;
    }

    public RequestBuilder addParams(String key, String val) {
        mParams.put(key, val);
        return this;
    }

    public RequestCall build() {
        Request.Builder builder = new Request.Builder().tag(mTag);
        if (mPost) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            builder.url(mUrl).post(form.build());
        } else if (mParams.isEmpty()) {
            builder.url(mUrl);
        } else {
            HttpUrl.Builder url = HttpUrl.get(mUrl).newBuilder();
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
            builder.url(url.build());
        }
        return new RequestCall(builder.build());
    }
}
