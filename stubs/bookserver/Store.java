// Stand-in for the app's book server: its catalogue (read from books.json) and each user's state, in memory.
package bookserver;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class Store {
    /** 书库文件的内容 */
    static class Data {
        String copyright;
        List<Named> classes, tags, rankings;
        List<Map<String, String>> vip;
        List<String> chapterNames, seeds;
        List<Book> books;
    }

    /** 分类、标签、排行榜：by 是排行榜的排序方式 up/sale/end/new */
    static class Named {
        String id, name, by;
        int sex;
    }

    static class Book {
        String id, title, author, cls, state, intro;
        int sex, chapters, free, price, view, xm;
        /** 1：整本购买的短篇，price 为整本书币；否则 price 为每个收费章节的书币 */
        @SerializedName("short")
        int shortBook;
        List<String> tags;

        /** 章节 id = 书号 * 1000 + 章号（从 1 开始） */
        String chapterId(int n) {
            return String.valueOf(Integer.parseInt(id) * 1000 + n);
        }

        boolean isVip(int n) {
            return n > free;
        }
    }

    static class Purchase {
        String bookId, chapterId;
        int bi, vouchers;
        long ctime;
    }

    static class User {
        String id, token, name, icon;
        int bi, vouchers, vip;
        long viptime;
        boolean invited;
        final LinkedList<String> shelf = new LinkedList<>();
        final Set<String> ownedChapters = new HashSet<>();
        final Set<String> ownedBooks = new HashSet<>();
        final List<Purchase> purchases = new ArrayList<>();
        final TreeSet<LocalDate> signs = new TreeSet<>();

        boolean owns(Book b, int n) {
            return ownedBooks.contains(b.id) || ownedChapters.contains(b.chapterId(n));
        }

        boolean isVipNow() {
            return vip == 1 && viptime * 1000 > System.currentTimeMillis();
        }
    }

    final Data data;
    final Map<String, Book> books = new HashMap<>();
    final Map<String, User> byToken = new HashMap<>();
    final Map<String, User> byLogin = new HashMap<>();
    final Map<String, User> byId = new HashMap<>();
    final Map<String, Map<String, String>> phoneInfo = new HashMap<>();
    final List<Map<String, String>> suggestions = new ArrayList<>();
    private int nextUserId = 10001;

    Store(String path) throws IOException {
        try (Reader r = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(r, Data.class);
        }
        for (Book b : data.books) books.put(b.id, b);
    }

    /** 同一平台同一 uid 是同一个用户；每次登录发一个新 token */
    User login(String platform, String uid, String name, String icon) {
        User u = byLogin.get(platform + ":" + uid);
        if (u == null) {
            u = new User();
            u.id = String.valueOf(nextUserId++);
            byLogin.put(platform + ":" + uid, u);
            byId.put(u.id, u);
        }
        if (name != null && !name.isEmpty()) u.name = name;
        if (u.name == null) u.name = "书友" + u.id;
        if (icon != null && !icon.isEmpty()) u.icon = icon;
        u.token = java.util.UUID.randomUUID().toString().replace("-", "");
        byToken.put(u.token, u);
        return u;
    }

    Book bookOfChapter(String chapterId) {
        try {
            return books.get(String.valueOf(Long.parseLong(chapterId) / 1000));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    String chapterTitle(Book b, int n) {
        List<String> names = data.chapterNames;
        return "第" + n + "章 " + names.get((Integer.parseInt(b.id) + n * 7) % names.size());
    }

    /** 章节正文：从 seeds 中按书号与章号取九段 */
    String chapterText(Book b, int n) {
        List<String> seeds = data.seeds;
        StringBuilder sb = new StringBuilder();
        int base = Integer.parseInt(b.id) * 7 + n * 3;
        for (int i = 0; i < 9; i++) {
            sb.append("　　").append(seeds.get((base + i * 5) % seeds.size())).append('\n');
        }
        return sb.toString();
    }

    /** 收费章节未购买时的试读：第一段 */
    String preview(Book b, int n) {
        List<String> seeds = data.seeds;
        int base = Integer.parseInt(b.id) * 7 + n * 3;
        return "　　" + seeds.get(base % seeds.size()) + "\n　　……\n　　（本章为收费章节，购买后阅读全文）\n";
    }
}
