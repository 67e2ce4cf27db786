/*
 * Builds the reader's file locations under the app's own files directory and performs a few file
 * operations: copying a file, guessing a text file's encoding and saving a bitmap to the public
 * pictures folder. The chapter path helpers only build File objects and create no directories. IO
 * failures in the copy, create and charset helpers are printed and swallowed, so callers get no
 * exception.
 */
package com.velreria.hongdou.read.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.velreria.hongdou.MainApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * 阅读器用到的文件：章节缓存（一本书一个目录）、本地书副本、保存图片
 */
public class FileUtils {

    /**
     * 应用自己的文件目录，外部存储不可用时用内部的
     */
    private static File getRootDir() {
        Context context = MainApplication.getContext();
        // getExternalFilesDir returns null when external storage is not available, hence the
        // fallback.
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /**
     * 章节缓存的根目录，其下每本书一个子目录
     */
    public static File getBookDir() {
        return new File(getRootDir(), "book");
    }

    /**
     * 章节缓存文件 book/书id/章节序号.txt，文件不一定存在
     */
    public static File getChapterFile(String bookId, int chapter) {
        // Example: book "abc", chapter 3 gives <root>/book/abc/3.txt.
        return new File(new File(getBookDir(), bookId), chapter + ".txt");
    }

    /**
     * 本地书复制到应用目录下的文件 wifi/文件名.txt
     */
    public static File createWifiTranfesFile(String fileName) {
        File dir = new File(getRootDir(), "wifi");
        // mkdirs creates any missing parents and does nothing when the directory already exists.
        dir.mkdirs();
        File file = new File(dir, fileName + ".txt");
        try {
            // createNewFile leaves an existing file as it is, so an earlier copy with the same
            // name keeps its content until overwritten.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void fileChannelCopy(File s, File t) {
        try {
            FileInputStream fi = new FileInputStream(s);
            FileOutputStream fo = new FileOutputStream(t);
            FileChannel in = fi.getChannel();
            FileChannel out = fo.getChannel();
            // Copies the source in one transferTo call from offset 0; opening the FileOutputStream
            // has already truncated the target.
            in.transferTo(0, in.size(), out);
            fi.close();
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 文件编码：合法的 UTF-8 为 "UTF-8"，否则按 "GBK"
     */
    public static String getCharset(File file) {
        // Only the first 64 KiB are examined.
        byte[] buf = new byte[64 * 1024];
        int len = 0;
        try {
            FileInputStream in = new FileInputStream(file);
            int n;
            // read can return fewer bytes than asked, so the loop continues until the buffer is
            // full or the file ends; an empty file leaves len at 0 and yields "UTF-8".
            while (len < buf.length && (n = in.read(buf, len, buf.length - len)) > 0) {
                len += n;
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int i = 0;
        while (i < len) {
            int b = buf[i] & 0xFF;
            // follow is the number of continuation bytes the lead byte announces: 0xxxxxxx gives
            // 0, 110xxxxx gives 1, 1110xxxx gives 2, 11110xxx gives 3, and a stray continuation
            // byte or anything else gives -1.
            int follow = b < 0x80 ? 0 : (b >> 5) == 0x6 ? 1 : (b >> 4) == 0xE ? 2 : (b >> 3) == 0x1E ? 3 : -1;
            if (follow < 0) {
                return "GBK";
            }
            // 读到的末尾可能截断一个字符，截断处不算错
            for (int j = 1; j <= follow && i + j < len; j++) {
                // Example: E4 B8 AD is a lead byte with follow 2 and two 10xxxxxx bytes, so it
                // passes; D6 D0 has follow 1 but D0 & 0xC0 is 0xC0, so the file is reported as
                // "GBK".
                if ((buf[i + j] & 0xC0) != 0x80) {
                    return "GBK";
                }
            }
            i += follow + 1;
        }
        return "UTF-8";
    }

    /**
     * 图片存到系统图片目录并通知媒体库，相册里能看到
     */
    public static void saveFile(Bitmap bm, String fileName) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, fileName);
        FileOutputStream out = new FileOutputStream(file);
        // JPEG at quality 100, written under exactly the given file name.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush();
        out.close();
        // Asks the media scanner to index the new file so gallery apps list it; the call returns
        // without waiting.
        MediaScannerConnection.scanFile(MainApplication.getContext(), new String[]{file.getPath()}, null, null);
    }
}
