// Stand-in for the app's book server: answers Api.INDEX_PATH / Api.USER_PATH calls with JSON computed from the request.
package bookserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import bookserver.Store.Book;
import bookserver.Store.Named;
import bookserver.Store.Purchase;
import bookserver.Store.User;

/**
 * 书城服务器的替身：一个分发器，每个 act 一个方法。result_code 1 成功，2 登录失效（token 不认识）。
 */
public class BookServer {
    static final int PAGE = 30;
    static final int EXIT_LOGIN = 2;

    private final HttpServer http;
    private final Store store;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, byte[]> covers = new HashMap<>();

    private BookServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
    }

    public static void main(String[] args) throws IOException {
        BookServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8686);
        System.out.println("book server on http://127.0.0.1:" + server.getPort());
    }

    /** port 0 取一个空闲端口，见 getPort() */
    public static BookServer start(int port) throws IOException {
        Store store = new Store(System.getProperty("bookserver.data", "stubs/bookserver/books.json"));
        // Binds to the loopback address only, so only this machine can reach the server.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BookServer server = new BookServer(http, store);
        http.createContext("/api/", server::api);
        http.createContext("/cover/", server::cover);
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---------------------------------------------------------------- http

    private void api(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String hostHeader = ex.getRequestHeaders().getFirst("Host");
        String host = "http://" + (hostHeader != null ? hostHeader : "127.0.0.1:" + getPort());
        String path = ex.getRequestURI().getPath();
        Object answer;
        try {
            // Every api request runs under the store lock, so handlers read and change users and
            // purchases one request at a time.
            synchronized (store) {
                if (path.equals("/api/index")) answer = index(p, host);
                else if (path.equals("/api/user")) answer = user(p, host);
                else answer = null;
            }
        } catch (RuntimeException e) {
            // A runtime exception in a handler still yields HTTP 200, with result_code 0 and the
            // exception text in result_msg.
            answer = fail(0, "服务器错误：" + e);
        }
        if (answer == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** 封面：按名字取一种颜色的纯色 PNG */
    private void cover(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/cover/".length());
        byte[] png;
        synchronized (covers) {
            png = covers.get(name);
            if (png == null) {
                BufferedImage img = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
                // Covers are always plain colour: the low 8 bits of the name's hash choose the
                // hue, so one name always gets the same colour, and the PNG is cached in covers
                // after the first request.
                int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.35f, 0.85f);
                for (int y = 0; y < img.getHeight(); y++)
                    for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                png = out.toByteArray();
                covers.put(name, png);
            }
        }
        send(ex, 200, "image/png", png);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** 查询串与表单（POST）合在一起 */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            parse(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String query, Map<String, String> p) throws UnsupportedEncodingException {
        if (query == null) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            p.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    // ---------------------------------------------------------------- answers

    private static Map<String, Object> answer(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result_code", code);
        m.put("result_msg", msg);
        if (data != null) m.put("data", data);
        return m;
    }

    private static Map<String, Object> ok(Object data) {
        return answer(1, "成功", data);
    }

    private static Map<String, Object> fail(int code, String msg) {
        return answer(code, msg, null);
    }

    private static Map<String, Object> exitLogin() {
        return fail(EXIT_LOGIN, "登录已失效，请重新登录");
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** 带了 token 而服务器不认识它 */
    private boolean badToken(Map<String, String> p) {
        String token = p.get("token");
        return token != null && !token.isEmpty() && !store.byToken.containsKey(token);
    }

    private User userOf(Map<String, String> p) {
        String token = p.get("token");
        return token == null ? null : store.byToken.get(token);
    }

    // ---------------------------------------------------------------- catalogue

    private Object index(Map<String, String> p, String host) {
        String act = p.containsKey("act") ? p.get("act") : "";
        int sex = "0".equals(p.get("sex")) ? 0 : 1;
        switch (act) {
            case "": return home(sex, host);
            case "jingxuan": return ok(items(top(books(sex, b -> true), 20), host));
            case "book": return book(p.get("bid"), host);
            case "classlist": return classList(sex, host);
            case "class": return ok(items(page(byView(books(-1, b -> b.cls.equals(p.get("id")))), p.get("p")), host));
            case "bang": return ok(items(page(ranking(p.get("id")), p.get("p")), host));
            case "tag": return ok(map("list", items(page(byView(books(-1, b -> b.tags.contains(p.get("id")))), p.get("p")), host)));
            case "shortlist": return ok(items(byView(books(-1, b -> b.shortBook == 1)), host));
            case "activityshortlist": return ok(items(byView(books(-1, b -> b.shortBook == 1)), host));
            case "xm": return timeFree(host);
            case "banglist": return bangList(sex);
            case "reso": return hotSearch();
            case "yuso": return suggest(p.get("query"));
            case "search": return search(sex, p.get("k"), p.get("p"), host);
            case "mulu": return chapters(p);
            case "arc":
            case "shortarc": return chapter(p);
            case "viplist": return ok(store.data.vip);
            // Update info comes only from system properties, versionCode 1 and versionName "1.0"
            // by default, with fixed release notes.
            case "anupdate": return ok(map("versionCode", Integer.getInteger("bookserver.versionCode", 1),
                    "versionName", System.getProperty("bookserver.versionName", "1.0"),
                    "downUrl", host + "/download/app.apk",
                    "des", Arrays.asList("优化阅读体验", "修复已知问题")));
            default: return fail(0, "未知的接口：" + act);
        }
    }

    /** 书城首页 7 个栏目：轮播、主编推荐（3 本一组）、畅销、新书、限时免费、猜你喜欢（18 本）、飙升 */
    private Object home(int sex, String host) {
        List<Book> hot = byView(books(sex, b -> true));
        List<Map<String, Object>> banner = items(top(hot, 3), host);
        banner.add(map("id", "0", "title", "开通VIP", "pic", host + "/cover/vip.png", "type", 6));
        List<Map<String, Object>> data = new ArrayList<>();
        data.add(map("title", "精品推荐", "list", banner));
        data.add(map("title", "主编推荐", "list", items(hot.subList(3, Math.min(9, hot.size())), host)));
        data.add(map("title", "畅销榜", "list", items(top(ranking(sex, "sale"), 4), host)));
        data.add(map("title", "新书榜", "list", items(top(ranking(sex, "new"), 5), host)));
        data.add(map("title", "限时免费", "list", items(books(sex, b -> b.xm == 1), host)));
        // Seeded by the day of the year, so this list stays the same all day and changes the next
        // day.
        data.add(map("title", "猜你喜欢", "list", items(like(sex, null, LocalDate.now().getDayOfYear()), host)));
        data.add(map("title", "飙升榜", "list", items(top(ranking(sex, "up"), 5), host)));
        return ok(data);
    }

    private Object book(String bid, String host) {
        Book b = bid == null ? null : store.books.get(bid);
        if (b == null) return fail(0, "书籍不存在");
        int words = 0;
        for (int n = 1; n <= b.chapters; n++) words += store.chapterText(b, n).length();
        List<String> tagNames = new ArrayList<>();
        for (String t : b.tags) tagNames.add(named(store.data.tags, t).name);
        List<Map<String, Object>> other = items(books(-1, o -> o.author.equals(b.author) && o != b), host);
        Map<String, Object> book = map("id", b.id, "title", b.title, "pic", pic(host, b.id), "daodu", b.intro,
                "contact", b.author, "class_name", named(store.data.classes, b.cls).name,
                "copyright", store.data.copyright, "is_long", b.shortBook == 1 ? "1" : "0", "state", b.state,
                "bi", b.shortBook == 1 ? b.price : 0, "num", String.valueOf(words),
                "unit_price", b.shortBook == 1 ? "0" : String.valueOf(b.price), "view", String.valueOf(b.view),
                "chapter_number", b.chapters, "tag", Arrays.asList(b.tags, tagNames),
                "end", map("id", b.chapterId(b.chapters), "title", store.chapterTitle(b, b.chapters)),
                "other", other);
        return ok(map("book", book, "list", items(like(b.sex, b, Integer.parseInt(b.id)), host)));
    }

    private Object classList(int sex, String host) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Named c : store.data.classes)
            if (c.sex == sex) data.add(map("type", "1", "id", c.id, "name", c.name, "img", host + "/cover/class" + c.id + ".png"));
        for (Named t : store.data.tags)
            if (t.sex == sex) data.add(map("type", "2", "id", t.id, "name", t.name, "img", host + "/cover/tag" + t.id + ".png"));
        return ok(data);
    }

    /** 限时免费：这些书全部章节免费，免费期从昨天到七天后（秒） */
    private Object timeFree(String host) {
        // The free window is recomputed on every call from today's local midnight, so it always
        // runs from 86400 seconds before it to 604800 seconds after it.
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        List<Map<String, Object>> data = new ArrayList<>();
        for (Book b : byView(books(-1, b -> b.xm == 1))) {
            Map<String, Object> item = item(b, host);
            item.put("uid", b.id);
            item.put("free_start", String.valueOf(today - 86400));
            item.put("free_end", String.valueOf(today + 7 * 86400));
            data.add(item);
        }
        return ok(data);
    }

    private Object bangList(int sex) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Named r : store.data.rankings) {
            if (r.sex != sex) continue;
            List<Map<String, Object>> list = new ArrayList<>();
            for (Book b : top(ranking(r.id), 3)) list.add(map("id", b.id, "title", b.title));
            data.add(map("id", r.id, "name", r.name, "list", list));
        }
        return ok(data);
    }

    private Object hotSearch() {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Book b : top(byView(books(-1, b -> true)), 30)) data.add(map("id", b.id, "title", b.title));
        return ok(data);
    }

    private Object suggest(String query) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (query != null && !query.isEmpty())
            for (Book b : top(byView(books(-1, b -> matches(b, query))), 10)) list.add(map("title", b.title));
        return ok(map("list", list));
    }

    /** 书名或作者含 k；当前频道的书排在前面 */
    private Object search(int sex, String k, String p, String host) {
        if (k == null || k.isEmpty()) return ok(new ArrayList<>());
        List<Book> found = byView(books(-1, b -> matches(b, k)));
        found.sort(Comparator.comparingInt(b -> b.sex == sex ? 0 : 1));
        return ok(items(page(found, p), host));
    }

    private static boolean matches(Book b, String k) {
        return b.title.contains(k) || b.author.contains(k);
    }

    // ---------------------------------------------------------------- chapters

    private Object chapters(Map<String, String> p) {
        if (badToken(p)) return exitLogin();
        User u = userOf(p);
        Book b = p.get("bid") == null ? null : store.books.get(p.get("bid"));
        if (b == null) return fail(0, "书籍不存在");
        List<Map<String, Object>> data = new ArrayList<>();
        for (int n = 1; n <= b.chapters; n++) {
            boolean vip = b.isVip(n);
            data.add(map("id", b.chapterId(n), "title", store.chapterTitle(b, n), "vip", vip ? "1" : "0",
                    "state", vip && u != null && u.owns(b, n) ? 1 : 0, "price", vip ? b.price : 0));
        }
        return ok(data);
    }

    /**
     * arc / shortarc：免费章节给全文，dy 0；已购给全文，dy 2；收费章节未购时给试读，dy 0，
     * 除非 pay=1 且余额够：按章购买先用书券再用书币，整本购买（短篇）只用书币，买下后给全文，dy 1。
     * activity=1 是活动价整本购买，只认活动订单的支付，这里没有已支付的订单。
     */
    private Object chapter(Map<String, String> p) {
        if (badToken(p)) return exitLogin();
        User u = userOf(p);
        String cid = p.get("id");
        Book b = cid == null ? null : store.bookOfChapter(cid);
        int n = b == null ? 0 : (int) (Long.parseLong(cid) - Long.parseLong(b.id) * 1000);
        if (b == null || n < 1 || n > b.chapters) return fail(0, "章节不存在");
        boolean whole = b.shortBook == 1;
        boolean owned = u != null && u.owns(b, n);
        int dy;
        String vip = b.isVip(n) ? "1" : "0";
        boolean full;
        // No activity order is ever paid here, so this branch only succeeds when the user already
        // owns the chapter or book.
        if ("1".equals(p.get("activity"))) {
            if (!owned) return fail(0, "活动订单未支付");
            full = true;
            dy = 2;
        } else if (!b.isVip(n)) {
            full = true;
            dy = 0;
        } else if (owned) {
            full = true;
            dy = 2;
        } else if (!whole && u != null && u.isVipNow()) {
            full = true;
            dy = 0;
            vip = "0";
        } else if ("1".equals(p.get("pay")) && u != null && (whole ? u.bi : u.bi + u.vouchers) >= b.price) {
            Purchase buy = new Purchase();
            buy.bookId = b.id;
            buy.vouchers = whole ? 0 : Math.min(u.vouchers, b.price);
            buy.bi = b.price - buy.vouchers;
            buy.ctime = System.currentTimeMillis() / 1000;
            u.vouchers -= buy.vouchers;
            u.bi -= buy.bi;
            if (whole) {
                u.ownedBooks.add(b.id);
            } else {
                buy.chapterId = b.chapterId(n);
                u.ownedChapters.add(buy.chapterId);
            }
            u.purchases.add(buy);
            full = true;
            dy = 1;
        } else {
            full = false;
            dy = 0;
        }
        String text = full ? store.chapterText(b, n) : store.preview(b, n);
        String txt = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        return ok(map("txt", txt, "dy", dy, "bi", b.price, "vip", vip));
    }

    // ---------------------------------------------------------------- account

    private Object user(Map<String, String> p, String host) {
        String act = p.containsKey("act") ? p.get("act") : "";
        if (act.equals("login")) return login(p, host);
        if (act.equals("bookcase")) return bookcase(p, host);
        if (act.equals("phoneinfo")) {
            // Phone info and suggestions are only kept in memory, and the answer is always
            // success.
            store.phoneInfo.put(String.valueOf(p.get("idfv")), p);
            return ok(null);
        }
        if (act.equals("suggestion")) {
            store.suggestions.add(p);
            return ok(null);
        }
        User u = userOf(p);
        if (u == null) return exitLogin();
        switch (act) {
            case "info": return ok(userData(u, host));
            case "addbookcase": {
                if (!store.books.containsKey(p.get("bid"))) return fail(0, "书籍不存在");
                u.shelf.remove(p.get("bid"));
                u.shelf.addFirst(p.get("bid"));
                return ok(null);
            }
            case "addbookcaselist": {
                for (String id : ids(p.get("aid")))
                    if (store.books.containsKey(id) && !u.shelf.contains(id)) u.shelf.addFirst(id);
                return ok(null);
            }
            case "delbookcase": {
                u.shelf.removeAll(ids(p.get("aid")));
                return ok(null);
            }
            case "sign": {
                // Signing in adds 50 vouchers, at most once per local date, because signs rejects
                // a date it already holds.
                if (!u.signs.add(LocalDate.now())) return fail(0, "今天已经签到过了");
                u.vouchers += 50;
                return answer(1, "签到成功，获得50书券", null);
            }
            case "signlist": return signList(u);
            case "purchase": return purchases(u, host);
            case "purchasechapters": return purchasedChapters(u, p.get("bid"));
            // Recharge always answers with an empty list.
            case "recharge": return ok(new ArrayList<>());
            case "vip": {
                // A plan that exists always fails as unpaid, because no order is ever paid here;
                // an unknown plan id fails as missing.
                for (Map<String, String> plan : store.data.vip)
                    if (plan.get("id").equals(p.get("id"))) return fail(0, "订单未支付");
                return fail(0, "套餐不存在");
            }
            case "invite": {
                String id = p.get("id");
                if (u.id.equals(id)) return fail(0, "不能填写自己的邀请码");
                if (id == null || !store.byId.containsKey(id)) return fail(0, "邀请码无效");
                if (u.invited) return fail(0, "您已经填写过邀请码");
                u.invited = true;
                return answer(1, "提交成功", null);
            }
            default: return fail(0, "未知的接口：" + act);
        }
    }

    private Object login(Map<String, String> p, String host) {
        String uid = p.get("uid");
        // A non-empty uid is the only check; no credential is verified, and platform defaults to
        // "wx".
        if (uid == null || uid.isEmpty()) return fail(0, "登录失败：缺少 uid");
        String platform = p.containsKey("platform") ? p.get("platform") : "wx";
        return ok(userData(store.login(platform, uid, p.get("name"), p.get("icon")), host));
    }

    private Map<String, Object> userData(User u, String host) {
        return map("id", u.id, "token", u.token, "pic", u.icon != null ? u.icon : host + "/cover/user" + u.id + ".png",
                "contact", u.name, "bi", u.bi, "vouchers", u.vouchers, "vip", u.isVipNow() ? 1 : 0,
                "viptime", u.viptime > 0 ? String.valueOf(u.viptime) : "");
    }

    /** 书架：自己的书 state "0"；书架是空的（或未登录）时给本频道的推荐，state "1" */
    private Object bookcase(Map<String, String> p, String host) {
        if (badToken(p)) return exitLogin();
        User u = userOf(p);
        List<Book> list = new ArrayList<>();
        String state = "0";
        if (u != null) for (String id : u.shelf) list.add(store.books.get(id));
        if (list.isEmpty()) {
            list = top(byView(books("0".equals(p.get("sex")) ? 0 : 1, b -> true)), 6);
            state = "1";
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (Book b : list)
            data.add(map("id", b.id, "title", b.title, "pic", pic(host, b.id), "state", state,
                    "is_short", b.shortBook == 1 ? "1" : "0", "aid", b.chapterId(b.chapters)));
        return ok(data);
    }

    private Object signList(User u) {
        Map<String, Map<String, Object>> months = new LinkedHashMap<>();
        for (LocalDate d : u.signs) {
            String key = d.getYear() + "-" + d.getMonthValue();
            if (!months.containsKey(key))
                months.put(key, map("year", String.valueOf(d.getYear()), "month", String.valueOf(d.getMonthValue()), "days", new ArrayList<String>()));
            @SuppressWarnings("unchecked")
            List<String> days = (List<String>) months.get(key).get("days");
            days.add(String.valueOf(d.getDayOfMonth()));
        }
        return ok(new ArrayList<>(months.values()));
    }

    /** 已购书籍：每本书一条，最近购买的在前 */
    private Object purchases(User u, String host) {
        Map<String, Map<String, Object>> byBook = new LinkedHashMap<>();
        List<Purchase> all = new ArrayList<>(u.purchases);
        Collections.reverse(all);
        for (Purchase buy : all) {
            Book b = store.books.get(buy.bookId);
            Map<String, Object> m = byBook.get(b.id);
            if (m == null) {
                m = map("id", b.id, "is_long", b.shortBook == 1 ? "1" : "0", "pic", pic(host, b.id), "title", b.title,
                        "count", 0, "bi", 0, "vouchers", 0, "ctime", String.valueOf(buy.ctime));
                byBook.put(b.id, m);
            }
            m.put("count", (Integer) m.get("count") + (buy.chapterId != null ? 1 : 0));
            m.put("bi", (Integer) m.get("bi") + buy.bi);
            m.put("vouchers", (Integer) m.get("vouchers") + buy.vouchers);
        }
        return ok(new ArrayList<>(byBook.values()));
    }

    private Object purchasedChapters(User u, String bid) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Purchase buy : u.purchases) {
            if (!buy.bookId.equals(bid) || buy.chapterId == null) continue;
            Book b = store.books.get(bid);
            int n = (int) (Long.parseLong(buy.chapterId) - Long.parseLong(b.id) * 1000);
            data.add(0, map("title", store.chapterTitle(b, n), "ctime", String.valueOf(buy.ctime),
                    "bi", String.valueOf(buy.bi), "vouchers", String.valueOf(buy.vouchers)));
        }
        return ok(data);
    }

    // ---------------------------------------------------------------- lists

    /** sex -1 为两个频道 */
    private List<Book> books(int sex, Predicate<Book> filter) {
        return store.data.books.stream().filter(b -> (sex < 0 || b.sex == sex) && filter.test(b)).collect(Collectors.toList());
    }

    private static List<Book> byView(List<Book> list) {
        list.sort((a, b) -> b.view - a.view);
        return list;
    }

    private static <T> List<T> top(List<T> list, int n) {
        return new ArrayList<>(list.subList(0, Math.min(n, list.size())));
    }

    /** p 从 1 开始，每页 30 本 */
    private static <T> List<T> page(List<T> list, String p) {
        int n = 1;
        try {
            n = Math.max(1, Integer.parseInt(p));
        } catch (NumberFormatException | NullPointerException ignored) {
        }
        int from = Math.min(list.size(), (n - 1) * PAGE);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE)));
    }

    private List<Book> ranking(int sex, String by) {
        for (Named r : store.data.rankings) if (r.sex == sex && r.by.equals(by)) return ranking(r.id);
        return new ArrayList<>();
    }

    /** 飙升：连载中按人气；畅销：有收费章节的按人气；完结：已完结按人气；新书：书号倒序 */
    private List<Book> ranking(String id) {
        Named r = named(store.data.rankings, id);
        if (r == null) return new ArrayList<>();
        switch (r.by) {
            case "up": return byView(books(r.sex, b -> b.state.equals("0")));
            case "sale": return byView(books(r.sex, b -> b.free < b.chapters));
            case "end": return byView(books(r.sex, b -> b.state.equals("1")));
            default: {
                List<Book> list = books(r.sex, b -> true);
                list.sort((a, b) -> b.id.compareTo(a.id));
                return list;
            }
        }
    }

    /** 猜你喜欢：本频道 18 本（不含 except），按 seed 打乱 */
    private List<Book> like(int sex, Book except, int seed) {
        List<Book> list = books(sex, b -> b != except);
        Collections.shuffle(list, new Random(seed));
        return top(list, 18);
    }

    private static Named named(List<Named> list, String id) {
        for (Named n : list) if (n.id.equals(id)) return n;
        return null;
    }

    private static List<String> ids(String aid) {
        List<String> ids = new ArrayList<>();
        if (aid == null) return ids;
        for (String id : aid.replace("[", "").replace("]", "").replace("\"", "").split(","))
            if (!id.trim().isEmpty()) ids.add(id.trim());
        return ids;
    }

    private static String pic(String host, String id) {
        return host + "/cover/" + id + ".png";
    }

    private List<Map<String, Object>> items(List<Book> list, String host) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Book b : list) items.add(item(b, host));
        return items;
    }

    /** BookListItemBean；aid 是最新章节 id */
    private Map<String, Object> item(Book b, String host) {
        return map("id", b.id, "aid", b.chapterId(b.chapters), "title", b.title, "pic", pic(host, b.id),
                "contact", b.author, "daodu", b.intro, "state", b.state, "type", 3);
    }
}
