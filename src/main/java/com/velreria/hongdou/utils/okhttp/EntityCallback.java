/*
 * Base OkHttp callback that reads the response body as text, logs it, and turns it into the
 * callback's type argument T. The injected IGenericsSerializator converts the text unless T is
 * String, in which case the raw text is returned.
 */
package com.velreria.hongdou.utils.okhttp;

import android.text.TextUtils;

import com.velreria.hongdou.utils.LogUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;

import okhttp3.Response;

public abstract class EntityCallback<T> extends Callback<T> {
    IGenericsSerializator mGenericsSerializator;

    public EntityCallback(IGenericsSerializator pGenericsSerializator) {
        mGenericsSerializator = pGenericsSerializator;
    }

    @Override
    public T parseNetworkResponse(Response response, int id) throws IOException {
        // An OkHttp body can be consumed only once, so the text is read into a local and reused
        // for both logging and parsing.
        String string = response.body().string();
        Object enti = string;
        if (!TextUtils.isEmpty(enti.toString())) {
            LogUtils.e(enti);
        }
        // Reads T from the generic superclass, so a subclass must extend EntityCallback directly
        // with a concrete type, e.g. new EntityCallback<VersionEntity>(s){...}; with a raw or
        // inherited type the ParameterizedType cast fails.
        Class<T> clazz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (clazz != String.class) {
            enti = mGenericsSerializator.transform(string, clazz);
        }

        return (T) enti;
    }
}
