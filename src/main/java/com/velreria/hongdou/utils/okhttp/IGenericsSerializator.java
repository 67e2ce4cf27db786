/*
 * Contract for turning a response string into one object of a given class.
 */
package com.velreria.hongdou.utils.okhttp;

public interface IGenericsSerializator {
    <T> T transform(String response, Class<T> entity);
}
