/*
 * Contract for turning a response string into a list of a given class.
 */
package com.velreria.hongdou.utils.okhttp;

import java.util.List;

public interface ListIGenericsSerializator {
    <T> List<T> transform(String response, Class<T> entity);

}
