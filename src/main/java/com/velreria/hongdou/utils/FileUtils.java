/*
 * Finds book files by extension in two ways. One is a MediaStore query that returns each file's
 * id, path, name and size. The other is a recursive directory walk run in an AsyncTask, whose
 * results reach a callback on the main thread. Both keep only files above a minimum size.
 * getDataSize turns a byte count into readable text, and getFileSize reads a size through a
 * stream.
 */
package com.velreria.hongdou.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.velreria.hongdou.entity.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    //限制文件最小值
    private static int minSize = 1024;
    /**
     * Asks the external files table for rows whose path ends in "." plus type, so type "txt"
     * becomes the pattern "%.txt". Files of size minSize or less are dropped afterwards.
     */
    public static List<FileInfo> queryFiles(Context pContext, String type, int minSize) {
        List<FileInfo> lFileInfos = new ArrayList<>();
        String[] projection = new String[] {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE
        };
        ContentResolver lResolver = pContext.getContentResolver();
        Cursor cursor = lResolver.query(Uri.parse("content://media/external/file"), projection, "_data like ?", new String[]{"%." + type}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int idindex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                int dataindex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                int sizeindex = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
                do {
                    FileInfo lFileInfo = new FileInfo();
                    String id = cursor.getString(idindex);
                    String path = cursor.getString(dataindex);
                    int size = cursor.getInt(sizeindex);
                    lFileInfo.setId(id);
                    lFileInfo.setFilePath(path);
                    lFileInfo.setSize(size);
                    // The name is whatever follows the last slash; a path with no slash gives -1 +
                    // 1 = 0 and so keeps the whole path.
                    int slash = path.lastIndexOf("/");
                    lFileInfo.setFileName(path.substring(slash + 1));
                    lFileInfos.add(lFileInfo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        List<FileInfo> showList = new ArrayList<>();
        for (FileInfo lFileInfo : lFileInfos) {
            if (lFileInfo.getSize() > minSize)
                showList.add(lFileInfo);
        }
        return showList;
    }

    /**
     * Each unit step is 1024. For example, 500 gives "500bytes", 1536 gives 1.5, which "####.00"
     * formats as "1.50KB", and 1024 GB or more gives "size: error".
     */
    public static String getDataSize(long size){
        DecimalFormat formater = new DecimalFormat("####.00");
        if (size < 1024){
            return size + "bytes";
        }else if (size < 1048576){
            float kbsize = size / 1024f;
            return formater.format(kbsize)+ "KB";
        }else if (size < 1073741824){
            float mbsize = size / 1024f / 1024f;
            return formater.format(mbsize)+ "MB";
        }else if (size < 1099511627776L){
            float gbsize = size / 1024f / 1024f / 1024f;
            return  formater.format(gbsize)+ "GB";
        }else {
            return "size: error";
        }
    }
    public interface OnFileListCallback {
        void SearchFileListInfo(List<FileInfo> fileList);
    }

    /**
     * Only the text after the last dot of type is used, so ".txt", "a.txt" and "txt" all search
     * for txt. The list is filled on a worker thread and handed to the callback only in
     * onPostExecute, after the walk ends.
     */
    public static void getFileList(String path, String type, OnFileListCallback onFileListCallback) {
        new AsyncTask<String, String, String>() {
            ArrayList<FileInfo> list = new ArrayList<>();

            @Override
            protected void onPostExecute(String result) {
                onFileListCallback.SearchFileListInfo(list);
            }

            @Override
            protected String doInBackground(String... params) {
                String ext = params[1].substring(params[1].lastIndexOf(".") + 1);
                File file = new File(params[0]);
                scanSDCard(file, ext, list);
                return null;
            }

        }.execute(path, type, "");
    }

    /**
     * Depth-first walk. Files are matched case-insensitively on the text after their last dot, so
     * "Book.TXT" matches txt, and names without a dot are skipped. Anything that is not a file is
     * passed back in and walked if it is a directory. A file whose size cannot be read counts as 0
     * and is left out. The start path may itself be a single file.
     */
    private static void scanSDCard(File file, String ext, ArrayList<FileInfo> list) {
        if (file.isDirectory()) {// 查询子目录
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File tmp = files[i];
                    if (tmp.isFile()) {
                        String fileName = tmp.getName();
                        String name = tmp.getName();
                        if (fileName.contains(".")) {
                            fileName = fileName.substring(fileName.lastIndexOf(".") + 1);
                            if (ext != null && ext.equalsIgnoreCase(fileName)) {
                                long size = 0;
                                try {
                                    size = getFileSize(tmp);
                                } catch (Exception pE) {
                                    pE.printStackTrace();
                                }
                                if (size > minSize) {
                                    FileInfo info = new FileInfo();
                                    info.setFileName(name);
                                    info.setFilePath(tmp.getAbsolutePath());
                                    list.add(info);
                                }
                            }
                        }
                    } else {
                        scanSDCard(tmp, ext, list);
                    }
                }
            }
        } else if (file.isFile()) {
            String fileName = file.getName();
            String name = file.getName();
            LogUtils.e(fileName);
            if (fileName.contains(".")) {
                fileName = fileName.substring(fileName.lastIndexOf(".") + 1);
                if (ext != null && ext.equalsIgnoreCase(fileName)) {
                    long size = 0;
                    try {
                        size = getFileSize(file);
                    } catch (Exception pE) {
                        pE.printStackTrace();
                    }
                    if (size > minSize) {
                        FileInfo info = new FileInfo();
                        info.setFileName(name);
                        info.setFilePath(file.getAbsolutePath());
                        list.add(info);
                    }
                }
            }

        }

    }

    /**
     * The size comes from FileInputStream.available, and a missing file gives 0. The stream is
     * closed in finally even if reading fails, and open or read errors are thrown to the caller.
     */
    public static long getFileSize(File file) throws Exception {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            try {
                size = fis.available();
            } finally {
                fis.close();
            }
        }
        LogUtils.e(size);
        return size;
    }
}
