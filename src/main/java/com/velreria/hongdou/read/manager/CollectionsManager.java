/*
 * Keeps the bookshelf as one serialized ArrayList of Recommend.RecommendBooks under a single cache
 * key, newest first. Every mutator reads a fresh copy through getCollectionList, edits it with the
 * private find and removeFrom helpers, and writes the whole list back with save, so each change is
 * a full read-modify-write of the cached value. The mutators are synchronized on the singleton so
 * two writers cannot interleave their read and write; reads are not synchronized. Books are
 * matched only by id using equals, and entries whose id is null never match.
 */
package com.velreria.hongdou.read.manager;

import com.velreria.hongdou.Constant;
import com.velreria.hongdou.read.bean.Recommend;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地书架：一个 ArrayList 存在 Constant.sLocalACache，第一个是最近的
 */
public class CollectionsManager {

    private static final String COLLECTION_LIST = "collection_list";

    private static CollectionsManager manager;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls still produce
     * only one.
     */
    public static synchronized CollectionsManager getInstance() {
        if (manager == null) {
            manager = new CollectionsManager();
        }
        return manager;
    }

    /**
     * 每次读出一份新的列表，改它不影响存着的
     */
    public ArrayList<Recommend.RecommendBooks> getCollectionList() {
        ArrayList<Recommend.RecommendBooks> list = (ArrayList<Recommend.RecommendBooks>)
                Constant.sLocalACache.getAsObject(COLLECTION_LIST);
        // When nothing is cached yet, or the cached bytes fail to deserialize, callers get an
        // empty list rather than null.
        return list == null ? new ArrayList<Recommend.RecommendBooks>() : list;
    }

    private void save(ArrayList<Recommend.RecommendBooks> list) {
        Constant.sLocalACache.put(COLLECTION_LIST, list);
    }

    public boolean isCollected(String bookId) {
        return find(getCollectionList(), bookId) != null;
    }

    /**
     * 加到最前面，已有同 id 的先去掉
     */
    public synchronized void add(Recommend.RecommendBooks bean) {
        ArrayList<Recommend.RecommendBooks> list = getCollectionList();
        // Removing first keeps ids unique: adding book B to [A, B, C] gives [B, A, C], not a
        // second B.
        removeFrom(list, bean.id);
        list.add(0, bean);
        save(list);
    }

    /**
     * 按顺序加到后面，已有的跳过
     */
    public synchronized void add(List<Recommend.RecommendBooks> beans) {
        ArrayList<Recommend.RecommendBooks> list = getCollectionList();
        for (Recommend.RecommendBooks bean : beans) {
            // Checked against the growing list, so duplicates inside beans itself are also added
            // only once.
            if (find(list, bean.id) == null) {
                list.add(bean);
            }
        }
        save(list);
    }

    public synchronized void remove(String bookId) {
        ArrayList<Recommend.RecommendBooks> list = getCollectionList();
        removeFrom(list, bookId);
        save(list);
    }

    /**
     * 移到最前（isTop 为 false 时移到最后）
     */
    public synchronized void top(String bookId, boolean isTop) {
        ArrayList<Recommend.RecommendBooks> list = getCollectionList();
        Recommend.RecommendBooks bean = find(list, bookId);
        // An unknown id leaves the list untouched and skips the write.
        if (bean != null) {
            list.remove(bean);
            if (isTop) {
                list.add(0, bean);
            } else {
                list.add(bean);
            }
            save(list);
        }
    }

    public synchronized void clear() {
        // Deletes the cached entry; the next getCollectionList returns a new empty list.
        Constant.sLocalACache.remove(COLLECTION_LIST);
    }

    private Recommend.RecommendBooks find(List<Recommend.RecommendBooks> list, String bookId) {
        for (Recommend.RecommendBooks bean : list) {
            if (bean.id != null && bean.id.equals(bookId)) {
                return bean;
            }
        }
        return null;
    }

    private void removeFrom(List<Recommend.RecommendBooks> list, String bookId) {
        Recommend.RecommendBooks bean = find(list, bookId);
        if (bean != null) {
            list.remove(bean);
        }
    }
}
