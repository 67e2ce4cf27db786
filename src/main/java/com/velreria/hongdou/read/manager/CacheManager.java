/*
 * Process-wide singleton that keeps chapter lists in ACache keyed by book id and each chapter's
 * text in its own file under the book directory. getChapterFile treats an empty file as absent,
 * and getCacheSize adds up every file under that directory. clearCache removes the directory tree
 * and can also reset reading progress and empty the shelf through SettingManager and
 * CollectionsManager.
 */
package com.velreria.hongdou.read.manager;

import android.content.Context;

import com.velreria.hongdou.entity.BookChaptersEntity;
import com.velreria.hongdou.entity.ChapterEntity;
import com.velreria.hongdou.read.bean.Recommend;
import com.velreria.hongdou.read.utils.FileUtils;
import com.velreria.hongdou.utils.ACache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 目录缓存（ACache）与章节内容缓存（每章一个文件）
 */
public class CacheManager {

    private static final String TOC_LIST = "toc_list_";

    private static CacheManager manager;

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized CacheManager getInstance() {
        if (manager == null) {
            manager = new CacheManager();
        }
        return manager;
    }

    public List<BookChaptersEntity.BookChapterBean> getTocList(Context context, String bookId) {
        // The key is the prefix plus the id; for example, bookId "42" gives "toc_list_42".
        List<BookChaptersEntity.BookChapterBean> list = (List<BookChaptersEntity.BookChapterBean>)
                ACache.get(context).getAsObject(TOC_LIST + bookId);
        // Never returns null: a missing entry gives a fresh empty list.
        return list == null ? new ArrayList<BookChaptersEntity.BookChapterBean>() : list;
    }

    public void saveTocList(Context context, String bookId, List<BookChaptersEntity.BookChapterBean> list) {
        // Copied into an ArrayList, which is Serializable, so ACache can store it whatever list
        // type the caller passes.
        ACache.get(context).put(TOC_LIST + bookId, new ArrayList<>(list));
    }

    /**
     * 章节内容存为 UTF-8 文本
     */
    public void saveChapterFile(String bookId, int chapter, ChapterEntity.DataBean data) {
        File file = FileUtils.getChapterFile(bookId, chapter);
        // Creates missing directories; otherwise opening the stream fails.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(data.getTxt().getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            // Failures are only printed; the caller is not told the chapter was not saved.
            e.printStackTrace();
        }
    }

    /**
     * 没有缓存（或是空文件）时返回 null
     */
    public File getChapterFile(String bookId, int chapter) {
        File file = FileUtils.getChapterFile(bookId, chapter);
        // File.length is 0 for a missing file too, so missing and empty both return null.
        return file.length() > 0 ? file : null;
    }

    public String getCacheSize() {
        // Uses the other FileUtils to format the byte total for display.
        return com.velreria.hongdou.utils.FileUtils.getDataSize(getSize(FileUtils.getBookDir()));
    }

    /**
     * 删除章节缓存
     *
     * @param clearReadPos 同时把书架上各书的阅读进度归零
     * @param clearCollect 同时清空本地书架
     */
    public synchronized void clearCache(boolean clearReadPos, boolean clearCollect) {
        delete(FileUtils.getBookDir());
        if (clearReadPos) {
            // Progress is reset before the shelf is cleared, so the shelf list is still there to
            // iterate.
            for (Recommend.RecommendBooks book : CollectionsManager.getInstance().getCollectionList()) {
                SettingManager.getInstance().saveReadProgress(book.id, 0, 0, 0);
            }
        }
        if (clearCollect) {
            CollectionsManager.getInstance().clear();
        }
    }

    /**
     * Sums recursively; for example, a directory holding files of 100 and 200 bytes plus a
     * subdirectory with 50 gives 350. If listFiles returns null, that directory counts as 0.
     */
    private long getSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getSize(f);
            }
        }
        return size;
    }

    private void delete(File file) {
        // Children are deleted first because File.delete fails on a non-empty directory.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
        file.delete();
    }
}
