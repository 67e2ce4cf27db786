/*
 * Common envelope of every response: a code and a message that each entity inherits before adding
 * its own data field.
 */
package com.velreria.hongdou.entity;

import java.io.Serializable;

/**
 * 接口返回的公共部分：result_code 为 1 表示成功
 */
public class BaseEntity implements Serializable {
    private int result_code;
    private String result_msg;

    public int getResult_code() {
        return result_code;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }
}
