/*
 * List variant of the response callback: it reads and logs the body text, then asks a
 * ListIGenericsSerializator to build a List of the element type T. T is read from the subclass's
 * generic superclass, the same way as in EntityCallback.
 */
package com.velreria.hongdou.utils.okhttp;

import com.velreria.hongdou.entity.IndexEntity;
import com.velreria.hongdou.utils.LogUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.List;

import okhttp3.Response;

public abstract class EntityListCallback<T> extends Callback<List<T>> {
    ListIGenericsSerializator mGenericsSerializator;

    public EntityListCallback(ListIGenericsSerializator pGenericsSerializator) {
        mGenericsSerializator = pGenericsSerializator;
    }

    @Override
    public List<T> parseNetworkResponse(Response response, int id) throws IOException {
        String string = response.body().string();
        LogUtils.e(string);
        LogUtils.e("返回");
        // Here T is the element type, so EntityListCallback<IndexEntity> gives IndexEntity.class
        // and the serializer returns List<IndexEntity>.
        Class<T> clazz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // The IndexEntity and List checks only log; they do not change what gets returned.
        if (clazz == IndexEntity.class) {
            LogUtils.e("IndexEntity");
        }
        if (clazz == List.class) {
            LogUtils.e("List");
        }
        return mGenericsSerializator.transform(string, clazz);
    }
}
