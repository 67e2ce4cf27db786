/*
 * Declares a utility class that has no fields or methods.
 */
package com.velreria.hongdou.utils;

public class NotificationUtils {
}
