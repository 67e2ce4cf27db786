/*
 * Turns response text into an object of the requested class, using one Gson instance kept for the
 * serializer's lifetime.
 */
package com.velreria.hongdou.utils.okhttp;

import com.google.gson.Gson;

/**
 * Turns the response text into an object of the given class with Gson.
 */
public class JsonGenericsSerializator implements IGenericsSerializator {
    private Gson mGson = new Gson();

    @Override
    public <T> T transform(String response, Class<T> classOfT) {
        // Malformed JSON makes Gson throw JsonSyntaxException, while null or empty text returns
        // null.
        return mGson.fromJson(response, classOfT);
    }
}
