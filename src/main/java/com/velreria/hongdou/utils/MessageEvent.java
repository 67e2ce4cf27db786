/*
 * Immutable event carrying one integer code, posted on EventBus by PublicApiUtils.
 */
package com.velreria.hongdou.utils;

public class MessageEvent {

    /**
     * 事件类型编号
     */
    public final int message;

    public MessageEvent(int message) {
        this.message = message;
    }
}
