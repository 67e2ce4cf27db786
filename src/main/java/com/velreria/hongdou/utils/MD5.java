/*
 * Computes a lowercase hex MD5 digest of a string, and decodes Base64 chapter text back into a
 * string. Both methods wrap checked exceptions for an algorithm and a charset that the Java
 * platform must support into IllegalStateException.
 */
package com.velreria.hongdou.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，以及章节正文的传输编码
 */
public class MD5 {

    /** UTF-8 字符串的 MD5，小写十六进制 */
    public static String GetMD5Code(String str) throws UnsupportedEncodingException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff gives a value from 0 to 255, and %02x pads it to two digits,
                // so the byte 0x0a prints as 0a and the 16-byte digest becomes 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 服务器把章节正文按 UTF-8 再 Base64 编码后传来，这里还原成文本 */
    public static String DecipheringArtical(String txt) {
        try {
            // Malformed Base64 input makes Base64.decode throw IllegalArgumentException, which is
            // not caught here.
            return new String(Base64.decode(txt, Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
