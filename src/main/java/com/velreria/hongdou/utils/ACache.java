/*
 * Stores strings and serialized objects as files in a subfolder of the app's cache directory, one
 * file per key. write prefixes every payload with an 8-byte deadline; read strips it, checks it
 * and deletes the file once that deadline has passed, and the typed getters then decode the
 * remaining bytes. Each get call builds a new instance over the same folder, so instances created
 * with the same name see the same files.
 */
package com.velreria.hongdou.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;

/**
 * 应用缓存目录下的小文件缓存。每个键一个文件：先是到期时间（毫秒，-1 为不过期），后面是内容。
 * 过期的条目在读取时删除，读到 null。
 */
public class ACache {
    /**
     * Sentinel stored as the deadline for entries that never expire.
     */
    private static final long NO_EXPIRY = -1;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private File mCacheDir;

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
        mCacheDir.mkdirs();
    }

    public static ACache get(Context ctx) {
        return get(ctx, "ACache");
    }

    /** cacheName 是缓存目录下的子文件夹 */
    public static ACache get(Context ctx, String cacheName) {
        return new ACache(new File(ctx.getCacheDir(), cacheName));
    }

    public void put(String key, String value) {
        put(key, value, -1);
    }

    /** saveTime 秒后过期，负数为不过期 */
    public void put(String key, String value, int saveTime) {
        // Strings are always stored as UTF-8 and decoded the same way in getAsString.
        write(key, value.getBytes(UTF_8), saveTime);
    }

    public void put(String key, Serializable value) {
        put(key, value, -1);
    }

    public void put(String key, Serializable value, int saveTime) {
        try {
            // The object is serialized to memory first, so a serialization failure leaves any
            // existing file for the key untouched.
            ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
            ObjectOutputStream lOut = new ObjectOutputStream(lBytes);
            lOut.writeObject(value);
            lOut.close();
            write(key, lBytes.toByteArray(), saveTime);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getAsString(String key) {
        byte[] data = read(key);
        return data == null ? null : new String(data, UTF_8);
    }

    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream lIn = new ObjectInputStream(new ByteArrayInputStream(data));
            Object lObject = lIn.readObject();
            lIn.close();
            return lObject;
        } catch (Exception e) {
            // A missing class or a changed serialized form lands here and reads as null, the same
            // as a missing key.
            e.printStackTrace();
            return null;
        }
    }

    public boolean remove(String key) {
        // Returns false when there was no file for the key.
        return newFile(key).delete();
    }

    public void clear() {
        // listFiles returns null when the folder cannot be listed, for example when it no longer
        // exists.
        File[] files = mCacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private File newFile(String key) {
        // The file name is the key's hashCode in decimal, so the key text itself is not stored.
        return new File(mCacheDir, String.valueOf(key.hashCode()));
    }

    private void write(String key, byte[] data, int saveTime) {
        // saveTime is in seconds: 60 gives now + 60000 ms; the 1000L literal makes the
        // multiplication use long arithmetic.
        long deadline = saveTime < 0 ? NO_EXPIRY : System.currentTimeMillis() + saveTime * 1000L;
        // Recreates the folder in case it was removed after construction.
        mCacheDir.mkdirs();
        try {
            DataOutputStream lOut = new DataOutputStream(new FileOutputStream(newFile(key)));
            lOut.writeLong(deadline);
            lOut.write(data);
            lOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private byte[] read(String key) {
        File file = newFile(key);
        if (!file.exists()) {
            return null;
        }
        try {
            DataInputStream lIn = new DataInputStream(new FileInputStream(file));
            long deadline = lIn.readLong();
            // Everything after the 8-byte deadline is the payload.
            byte[] data = new byte[(int) file.length() - 8];
            lIn.readFully(data);
            lIn.close();
            // Expired entries are deleted on the first read after the deadline.
            if (deadline != NO_EXPIRY && System.currentTimeMillis() > deadline) {
                file.delete();
                return null;
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
