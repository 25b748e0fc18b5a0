/*
 * Stand-in for the app's backend server: the shop's state (brands, goods, topics, ads, users,
 * addresses, favourites, orders, coupons, comments, discover posts, tracks, uploads) and the
 * endpoints that read and change it. Every reply is computed from the request and this state.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

final class Shop {

    private static final long DAY = 24L * 3600 * 1000;
    /** An SMS code is good for ten minutes and for one login or mobile change. */
    private static final long SMS_VALID = 10 * 60 * 1000;
    /** Size of the placeholder pictures, also reported as the size of seeded comment images. */
    private static final int IMG_SIZE = 400;
    /** Placeholder size of banners and brand headers. */
    private static final int BANNER_W = 750, BANNER_H = 300;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final String root;

    private final Settings settings;
    private final Map<String, String> regions;
    private final Map<Long, Brand> brands = new LinkedHashMap<>();
    private final Map<Long, Goods> goods = new LinkedHashMap<>();
    private final Map<Long, Topic> topics = new LinkedHashMap<>();
    private final Map<String, List<Ad>> ads;
    private final List<Star> stars;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final List<Address> addresses = new ArrayList<>();
    private final Map<Integer, Coupon> coupons = new LinkedHashMap<>();
    private final List<Claim> claims = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Post> posts = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Trade> trades = new ArrayList<>();
    private final List<Feedback> feedbacks = new ArrayList<>();
    private final List<Track> tracks = new ArrayList<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();

    private long nextUserId = 1, nextAddressId = 1, nextCommentId = 1, nextPostId = 1;
    private int orderSeq = 1000, tradeSeq = 1000, uploadSeq = 0, captchaSeq = 0;
    private int latestVersion;
    private boolean captchaRequired;

    Shop(String root, String seedText) {
        this.root = root;
        Seed seed = gson.fromJson(seedText, Seed.class);
        long now = System.currentTimeMillis();
        settings = seed.settings;
        latestVersion = settings.version_no;
        regions = seed.regions;
        ads = seed.ads;
        stars = seed.stars;
        for (Brand b : seed.brands) {
            brands.put(b.id, b);
        }
        for (Goods g : seed.goods) {
            goods.put(g.id, g);
        }
        for (Topic t : seed.topics) {
            topics.put(t.id, t);
        }
        for (User u : seed.users) {
            u.rcloudToken = "rc-" + u.id + "-" + randomHex(8);
            users.put(u.id, u);
            nextUserId = Math.max(nextUserId, u.id + 1);
        }
        for (Address a : seed.addresses) {
            a.region = regionName(a.province, a.city, a.district);
            addresses.add(a);
            nextAddressId = Math.max(nextAddressId, a.address_id + 1);
        }
        for (Coupon c : seed.coupons) {
            coupons.put(c.id, c);
        }
        for (Claim c : seed.claimed) {
            c.time = ago(now, c.days_ago);
            claims.add(c);
        }
        for (Comment c : seed.comments) {
            c.time = ago(now, c.days_ago) - c.id * 60000;
            for (int i = 1; i <= c.images; i++) {
                c.imgs.add(new Img(root + "img/comment/" + c.id + "_" + i + ".png", IMG_SIZE, IMG_SIZE));
            }
            comments.add(c);
            nextCommentId = Math.max(nextCommentId, c.id + 1);
        }
        for (Post p : seed.discover) {
            p.time = ago(now, p.days_ago) - p.id * 60000;
            for (int i = 1; i <= p.images; i++) {
                p.imgs.add(new Img(root + "img/discover/" + p.id + "_" + i + ".png", IMG_SIZE, IMG_SIZE));
            }
            posts.add(p);
            nextPostId = Math.max(nextPostId, p.id + 1);
        }
        for (Order o : seed.orders) {
            o.payTime = ago(now, o.pay_days_ago);
            o.shipTime = ago(now, o.ship_days_ago);
            o.receiveTime = ago(now, o.receive_days_ago);
            o.createTime = o.payTime > 0 ? o.payTime - 600000 : now;
            Address a = findAddress(o.user_id, o.address_id);
            if (a == null) {
                User u = users.get(o.user_id);
                a = new Address();
                a.consignee = u.nickname;
                a.mobile = u.mobile;
                a.region = "";
                a.address = "";
            }
            o.shipping = copy(a);
            for (Item it : o.items) {
                it.backTime = ago(now, it.back_days_ago);
                if (it.confirm_give_back) {
                    it.confirmTime = Math.min(it.backTime + 2 * DAY, now);
                }
            }
            orders.add(o);
        }
    }

    private static long ago(long now, int days) {
        return days < 0 ? 0 : now - days * DAY;
    }

    synchronized void setLatestVersion(int versionCode) {
        latestVersion = versionCode;
    }

    synchronized void setCaptchaRequired(boolean required) {
        captchaRequired = required;
    }

    synchronized String lastSmsCode(String mobile) {
        SmsCode code = smsCodes.get(mobile);
        return code == null ? null : code.code;
    }

    synchronized String lastCaptchaCode(String mobile) {
        return captchas.get(mobile);
    }

    // ------------------------------------------------------------------ dispatch

    /** What goes back over HTTP. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** An error answer: code and msg, and sometimes data (a new captcha). */
    private static final class Fail extends RuntimeException {
        final int code;
        final Object data;

        Fail(int code, String msg) {
            this(code, msg, null);
        }

        Fail(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    synchronized Reply handle(String path, BackendServer.Req req) {
        if (path.startsWith("/api/")) {
            String api = path.substring("/api/".length());
            if ("express/get".equals(api)) {
                return html(200, expressPage(req));
            }
            Object answer;
            try {
                answer = api(api, req);
                if (answer == null) {
                    return json(404, reply(404, "接口不存在", null));
                }
            } catch (Fail f) {
                answer = reply(f.code, f.getMessage(), f.data);
            }
            return json(200, answer);
        }
        // Every /img/ and /captcha/ path gets a one-colour placeholder from Png.forPath, so a
        // captcha picture in this stub shows no characters at all. The answer that newCaptcha
        // stores can only be read through BackendServer.lastCaptchaCode.
        if (path.startsWith("/img/") || path.startsWith("/captcha/")) {
            boolean banner = path.contains("_top") || path.startsWith("/img/ad/");
            return new Reply(200, "image/png", Png.forPath(path, banner ? BANNER_W : IMG_SIZE, banner ? BANNER_H : IMG_SIZE));
        }
        if (path.startsWith("/upload/")) {
            Upload upload = uploads.get(path);
            if (upload != null) {
                return new Reply(200, upload.contentType, upload.data);
            }
        }
        if (path.startsWith("/download/") && path.endsWith(".apk")) {
            String name = path.substring("/download/".length());
            // The .apk body here is one line of text, not an Android package, so the system
            // package installer would refuse it. Only the download itself can be exercised.
            return new Reply(200, "application/vnd.android.package-archive",
                    ("Stand-in install package " + name + " for version " + latestVersion + "\n").getBytes(StandardCharsets.UTF_8));
        }
        if (path.startsWith("/h5/topic/") && path.endsWith(".html")) {
            Topic t = topics.get(parseId(path.substring("/h5/topic/".length(), path.length() - 5)));
            if (t != null) {
                return html(200, topicPage(t));
            }
        }
        if (path.startsWith("/h5/goods/") && path.endsWith(".html")) {
            Goods g = goods.get(parseId(path.substring("/h5/goods/".length(), path.length() - 5)));
            if (g != null) {
                return html(200, goodsPage(g));
            }
        }
        return new Reply(404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private Reply json(int status, Object answer) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(int status, String page) {
        return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private Object api(String api, BackendServer.Req req) {
        switch (api) {
            case "app/init": return appInit();
            case "index/get": return home();
            case "ad/info": return adInfo(req);
            case "topic/info": return topicInfo(req);
            case "brand/get": return brandList();
            case "brand/index": return brandIndex();
            case "brand/info": return brandInfo(req);
            case "brand/collect": return favorBrands(req);
            case "brand/add_collect": return followBrand(req);
            case "brand/add_collects": return followBrands(req);
            case "goods/init": return goodsInit();
            case "goods/get": return goodsList(req);
            case "goods/info": return goodsInfo(req);
            case "goods/hot_list": return hotOrNew(req, true);
            case "goods/new_list": return hotOrNew(req, false);
            case "goods/addLike": return likeGoods(req);
            case "goods_collect/get": return favorites(req);
            case "goods_collect/del_all": return clearFavorites(req);
            case "comment/get": return commentList(req);
            case "comment/addLike": return likeComment(req);
            case "comment/info": return commentInfo(req);
            case "comment/add": return addComment(req);
            case "comment/upload": return upload(req);
            case "discover/get": return discoverList(req);
            case "discover/addLike": return likePost(req);
            case "discover/add": return addPost(req);
            case "discover/mylist": return myPosts(req);
            case "coupon/getList": return couponList(req);
            case "coupon/get": return myCoupons(req);
            case "coupon/add": return claimCoupon(req);
            case "address/get": return addressList(req);
            case "address/add": return saveAddress(req, true);
            case "address/edit": return saveAddress(req, false);
            case "address/del": return deleteAddress(req);
            case "order/get": return orderLists(req);
            case "order/deposit": return deposits(req);
            case "order/history": return orderHistory(req);
            case "order/add": return addOrder(req);
            case "order/info": return orderInfo(req);
            case "order/edit": return editOrder(req);
            case "order/del": return deleteOrderItem(req);
            case "order/save": return saveOrderAddress(req);
            case "order/pay_verify": return payVerify(req);
            case "order/pay_relet": return payRelet(req);
            case "order/pay_query": return payQuery(req);
            case "order/receiving_confirm": return confirmReceiving(req);
            case "order/give_back": return giveBack(req);
            case "order/refund_deposit": return refundDeposit(req);
            case "service/feedback": return feedback(req);
            case "track/get": return trackList(req);
            case "user/info": return userInfo(req);
            case "user/setInfo": return setUserInfo(req);
            case "user/setMobile": return setMobile(req);
            case "user/login": return login(req);
            case "user/loginIsBinding": return loginIsBinding(req);
            case "sms/check_mobile": return checkMobile(req);
            case "sms/send": return sendSms(req);
            case "rcloud/getToken": return rongYunToken(req);
            default:
                if (api.startsWith("goods_collect/")) {
                    return dealFavorite(req, api.substring("goods_collect/".length()));
                }
                return null;
        }
    }

    // ------------------------------------------------------------------ replies and helpers

    private static Map<String, Object> reply(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    private static Map<String, Object> ok(Object data) {
        return reply(0, "成功", data);
    }

    private static Map<String, Object> done(String msg) {
        return reply(0, msg, null);
    }

    /** A JSON object from name/value pairs, in order. */
    private static Map<String, Object> m(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    /** The user of the access-token; the call fails when it is missing or unknown. */
    private User user(BackendServer.Req req) {
        if (isEmpty(req.token)) {
            throw new Fail(401, "请先登录");
        }
        User u = optionalUser(req);
        if (u == null) {
            throw new Fail(401, "登录已失效，请重新登录");
        }
        return u;
    }

    /** The user of the access-token, or null for a guest. */
    private User optionalUser(BackendServer.Req req) {
        if (isEmpty(req.token)) {
            return null;
        }
        Long id = tokens.get(req.token);
        return id == null ? null : users.get(id);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static long parseId(String s) {
        if (s == null) {
            return -1;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The page the request asks for (page from 1, pageSize); the whole list without a pageSize. */
    private static <T> List<T> page(List<T> all, BackendServer.Req req) {
        if (req.str("pageSize") == null) {
            return all;
        }
        long size = req.num("pageSize", 10);
        long page = Math.max(1, req.num("page", 1));
        if (size <= 0) {
            return new ArrayList<>();
        }
        long from = (page - 1) * size;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : digest) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String time(long t) {
        return t <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(t));
    }

    private static String date(long t, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(t));
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    private static String maskMobile(String mobile) {
        return mobile != null && mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : "";
    }

    // ------------------------------------------------------------------ images and pages

    private String goodsImg(Goods g, int index) {
        return root + "img/goods/" + g.id + "_" + index + ".png";
    }

    private String logo(Brand b) {
        return root + "img/brand/" + b.id + "_logo.png";
    }

    private String topImg(Brand b) {
        return root + "img/brand/" + b.id + "_top.png";
    }

    private String avatar(User u) {
        return u.avatar != null ? u.avatar : root + "img/avatar/" + u.id + ".png";
    }

    private String topicPage(Topic t) {
        StringBuilder sb = new StringBuilder(htmlHead(t.title));
        sb.append("<h2>").append(escape(t.title)).append("</h2><p><em>").append(escape(t.text)).append("</em></p>");
        sb.append("<img src=\"").append(root).append("img/topic/").append(t.id).append(".png\" style=\"width:100%\">");
        for (String paragraph : t.content) {
            sb.append("<p>").append(escape(paragraph)).append("</p>");
        }
        return sb.append("</body></html>").toString();
    }

    private String goodsPage(Goods g) {
        Brand b = brands.get(g.brand_id);
        StringBuilder sb = new StringBuilder(htmlHead(b.name + " " + g.name));
        sb.append("<h3>").append(escape(b.name + " " + g.name)).append("</h3>");
        sb.append("<p>").append(escape(g.content)).append("</p>");
        sb.append("<p>人群：").append(escape(g.crowd)).append("　风格：").append(escape(g.style))
                .append("　机芯：").append(escape(g.movement)).append("</p>");
        for (int i = 1; i <= g.images; i++) {
            sb.append("<img src=\"").append(goodsImg(g, i)).append("\" style=\"width:100%\">");
        }
        return sb.append("</body></html>").toString();
    }

    private static String htmlHead(String title) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + escape(title) + "</title></head><body>";
    }

    // ------------------------------------------------------------------ app, home, ads, topics

    private Object appInit() {
        String versionName = latestVersion == settings.version_no ? settings.version_name
                : (1 + (latestVersion - 1) / 10) + "." + ((latestVersion - 1) % 10);
        List<Object> ranks = new ArrayList<>();
        for (Rank r : settings.goods_rank) {
            ranks.add(m("rank", r.rank, "tips", r.tips, "placeholder", r.placeholder));
        }
        return ok(m(
                "android", m("versionNo", String.valueOf(latestVersion), "versionName", versionName,
                        "packageUrl", root + "download/app-" + versionName + ".apk", "force", settings.force),
                "comment", m("goods_rank", ranks,
                        "type", m("tips", settings.comment_type_tips, "name", settings.comment_types)),
                "service", m("report_text", settings.report_text),
                "my", m("text1", settings.my_text1)));
    }

    private Object home() {
        List<Object> regCoupons = new ArrayList<>();
        for (Coupon c : coupons.values()) {
            if (c.reg) {
                regCoupons.add(m("img", root + "img/coupon/" + c.id + ".png"));
            }
        }
        List<Object> hot = new ArrayList<>();
        List<Object> fresh = new ArrayList<>();
        for (Goods g : goods.values()) {
            if (g.is_hot) {
                hot.add(m("goods_id", g.id, "goods_name", g.name, "rent_price", String.valueOf(lowest(g).price),
                        "color_sum", g.colors.size() + "色", "img", goodsImg(g, 1)));
            }
            if (g.is_new) {
                User u = users.get(g.recommender);
                fresh.add(m("goods_id", g.id, "img", goodsImg(g, 1), "goods_features", g.features,
                        "goods_remark", g.remark, "user", m("nickname", u.nickname, "avatar", avatar(u))));
            }
        }
        List<Object> brandList = new ArrayList<>();
        for (Brand b : brands.values()) {
            if (b.is_hot) {
                brandList.add(m("top_img", topImg(b)));
            }
        }
        List<Object> starList = new ArrayList<>();
        for (int i = 0; i < stars.size(); i++) {
            List<Object> photos = new ArrayList<>();
            for (int j = 0; j < stars.get(i).list.size(); j++) {
                StarPhoto p = stars.get(i).list.get(j);
                photos.add(m("img", root + "img/star/" + (i + 1) + "_" + (j + 1) + ".png", "text", p.text, "goods_id", p.goods_id));
            }
            starList.add(m("list", photos));
        }
        List<Object> topicList = new ArrayList<>();
        for (Topic t : topics.values()) {
            topicList.add(m("id", t.id, "title", t.title, "text", t.text, "img", root + "img/topic/" + t.id + ".png"));
        }
        return ok(m("reg_coupon", regCoupons, "hot_list", hot, "new_list", fresh, "brand_list", brandList,
                "star_list", starList, "topic_list", topicList));
    }

    private Object adInfo(BackendServer.Req req) {
        String id = req.str("id");
        if (id == null || parseId(id) < 0) {
            throw new Fail(1, "广告位不存在");
        }
        List<Object> list = new ArrayList<>();
        List<Ad> slot = ads.get(String.valueOf(parseId(id)));
        if (slot != null) {
            for (int i = 0; i < slot.size(); i++) {
                Ad ad = slot.get(i);
                list.add(m("image", root + "img/ad/" + parseId(id) + "_" + (i + 1) + ".png",
                        "link", m("m", ad.m, "c", ad.c, "params", m("id", ad.id))));
            }
        }
        return ok(list);
    }

    private Object topicInfo(BackendServer.Req req) {
        Topic t = topics.get(parseId(req.str("id")));
        if (t == null) {
            throw new Fail(1, "专题不存在");
        }
        List<Object> list = new ArrayList<>();
        for (long id : t.goods) {
            Goods g = goods.get(id);
            Price p = lowest(g);
            list.add(m("goods_id", g.id, "goods_img", goodsImg(g, 1), "brand_name", brands.get(g.brand_id).name,
                    "crowd", g.crowd, "rent_price", String.valueOf(p.price), "rent_day", p.day));
        }
        return ok(m("content_url", root + "h5/topic/" + t.id + ".html", "goods_list", list));
    }

    // ------------------------------------------------------------------ brands

    private Brand brand(String id) {
        Brand b = brands.get(parseId(id));
        if (b == null) {
            throw new Fail(1, "品牌不存在");
        }
        return b;
    }

    private int followers(Brand b) {
        int n = 0;
        for (User u : users.values()) {
            if (u.favorBrands.contains(b.id)) {
                n++;
            }
        }
        return n;
    }

    /** Brands grouped under the first letter of their English name, A to Z. */
    private Object brandList() {
        TreeMap<String, List<Object>> groups = new TreeMap<>();
        List<Brand> sorted = new ArrayList<>(brands.values());
        Collections.sort(sorted, new Comparator<Brand>() {
            @Override
            public int compare(Brand a, Brand b) {
                return a.ename.compareToIgnoreCase(b.ename);
            }
        });
        for (Brand b : sorted) {
            String initial = b.ename.substring(0, 1).toUpperCase(Locale.ROOT);
            List<Object> group = groups.get(initial);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(initial, group);
            }
            group.add(m("id", b.id, "name", b.name, "ename", b.ename, "logo", logo(b)));
        }
        List<Object> data = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : groups.entrySet()) {
            data.add(m("initial", e.getKey(), "list", e.getValue()));
        }
        return ok(data);
    }

    private Object brandIndex() {
        List<Object> fresh = new ArrayList<>();
        List<Object> hot = new ArrayList<>();
        for (Brand b : brands.values()) {
            Map<String, Object> main = m("id", b.id, "name", b.name, "ename", b.ename, "logo", logo(b),
                    "top_img", topImg(b), "content", b.desc);
            if (b.is_new) {
                fresh.add(main);
            }
            if (b.is_hot) {
                hot.add(main);
            }
        }
        return ok(m("new_list", fresh, "hot_list", hot));
    }

    private Object brandInfo(BackendServer.Req req) {
        Brand b = brand(req.str("id"));
        User u = optionalUser(req);
        return ok(m("top_img", topImg(b), "ename", b.ename, "is_collect", u != null && u.favorBrands.contains(b.id),
                "fans_count", b.fans + followers(b), "desc", b.desc, "search", b.search));
    }

    private Object favorBrands(BackendServer.Req req) {
        User u = user(req);
        List<Object> list = new ArrayList<>();
        for (long id : u.favorBrands) {
            list.add(m("id", id, "collect_img", logo(brands.get(id))));
        }
        return ok(list);
    }

    /** collect 1 follows the brand, 0 unfollows it. */
    private Object followBrand(BackendServer.Req req) {
        User u = user(req);
        Brand b = brand(req.str("id"));
        long collect = req.num("collect", -1);
        if (collect == 1) {
            u.favorBrands.add(b.id);
            return done("关注成功");
        } else if (collect == 0) {
            u.favorBrands.remove(b.id);
            return done("已取消关注");
        }
        throw new Fail(1, "操作类型有误");
    }

    /** Replaces the followed brands with the ids given, e.g. "3,7,". */
    private Object followBrands(BackendServer.Req req) {
        User u = user(req);
        LinkedHashSet<Long> ids = new LinkedHashSet<>();
        String text = req.str("ids");
        if (text != null) {
            for (String id : text.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(brand(id).id);
                }
            }
        }
        u.favorBrands.clear();
        u.favorBrands.addAll(ids);
        return done("保存成功");
    }

    // ------------------------------------------------------------------ goods

    private Goods goods(long id) {
        Goods g = goods.get(id);
        if (g == null) {
            throw new Fail(1, "商品不存在");
        }
        return g;
    }

    /** The cheapest rent price of the goods (its "from" price). */
    private static Price lowest(Goods g) {
        Price low = null;
        for (Price p : g.prices) {
            if (low == null || p.price < low.price) {
                low = p;
            }
        }
        return low == null ? new Price() : low;
    }

    private static Price price(Goods g, long id) {
        for (Price p : g.prices) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    private static Color color(Goods g, long id) {
        for (Color c : g.colors) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private Map<String, Object> goodsJson(Goods g, User u) {
        Price low = lowest(g);
        return m("goods_id", g.id, "goods_name", g.name, "goods_img", goodsImg(g, 1),
                "brand_name", brands.get(g.brand_id).name, "crowd", g.crowd, "color_sum", g.colors.size() + "色",
                "rent_price", String.valueOf(low.price), "rent_day", low.day,
                "rent_price_day", low.price + "元/" + low.day + "天", "shop_price", String.valueOf(g.shop_price),
                "is_collect", u != null && u.favorGoods.containsKey(g.id), "is_new", g.is_new, "is_just_new", g.is_just_new);
    }

    /**
     * Each comma-separated keyword ("全部" and blanks aside) must name the goods' crowd, style or
     * movement, or appear in its name or brand.
     */
    private boolean matches(Goods g, String keyword) {
        if (keyword == null) {
            return true;
        }
        Brand b = brands.get(g.brand_id);
        for (String word : keyword.split(",")) {
            word = word.trim();
            if (word.isEmpty() || "全部".equals(word)) {
                continue;
            }
            if (!(word.equals(g.crowd) || word.equals(g.style) || word.equals(g.movement) || g.name.contains(word)
                    || b.name.contains(word) || b.ename.equalsIgnoreCase(word))) {
                return false;
            }
        }
        return true;
    }

    private Object goodsInit() {
        List<Object> brandChoices = new ArrayList<>();
        List<String> brandNames = new ArrayList<>();
        for (Brand b : brands.values()) {
            brandChoices.add(m("id", b.id, "name", b.name));
            brandNames.add(b.name);
        }
        List<Object> attributes = new ArrayList<>();
        attributes.add(m("name", "风格", "data", settings.styles));
        attributes.add(m("name", "品牌", "data", brandNames, "list", brandChoices));
        attributes.add(m("name", "机芯", "data", settings.movements));
        return ok(m("crowd", m("name", "人群", "data", settings.crowd), "search", m("attribute", attributes)));
    }

    /**
     * Filters: brand (comma-separated ids), crowd, keyword, rent_price_min/max on the cheapest
     * rent price (0 is no limit), is_hot, is_new; rent_price_order asc or desc sorts by it.
     */
    private Object goodsList(BackendServer.Req req) {
        User u = optionalUser(req);
        Set<Long> brandIds = new HashSet<>();
        String brandText = req.str("brand");
        if (brandText != null) {
            for (String id : brandText.split(",")) {
                if (!id.trim().isEmpty()) {
                    brandIds.add(parseId(id));
                }
            }
        }
        String crowd = req.str("crowd");
        long min = req.num("rent_price_min", 0);
        long max = req.num("rent_price_max", 0);
        boolean hotOnly = req.num("is_hot", 0) == 1;
        boolean newOnly = req.num("is_new", 0) == 1;
        List<Goods> found = new ArrayList<>();
        for (Goods g : goods.values()) {
            int rent = lowest(g).price;
            if ((brandIds.isEmpty() || brandIds.contains(g.brand_id))
                    && (isEmpty(crowd) || crowd.equals(g.crowd))
                    && matches(g, req.str("keyword"))
                    && (min <= 0 || rent >= min) && (max <= 0 || rent <= max)
                    && (!hotOnly || g.is_hot) && (!newOnly || g.is_new)) {
                found.add(g);
            }
        }
        final String order = req.str("rent_price_order");
        if ("asc".equals(order) || "desc".equals(order)) {
            Collections.sort(found, new Comparator<Goods>() {
                @Override
                public int compare(Goods a, Goods b) {
                    int diff = Integer.compare(lowest(a).price, lowest(b).price);
                    return "asc".equals(order) ? diff : -diff;
                }
            });
        }
        List<Object> data = new ArrayList<>();
        for (Goods g : page(found, req)) {
            data.add(goodsJson(g, u));
        }
        return ok(m("data", data));
    }

    /** Goods detail; a logged-in view is also kept as a browsing track. */
    private Object goodsInfo(BackendServer.Req req) {
        Goods g = goods(parseId(req.str("goods_id")));
        User u = optionalUser(req);
        if (u != null) {
            addTrack(u, g);
        }
        Brand b = brands.get(g.brand_id);
        List<String> images = new ArrayList<>();
        for (int i = 1; i <= g.images; i++) {
            images.add(goodsImg(g, i));
        }
        List<Object> colors = new ArrayList<>();
        for (Color c : g.colors) {
            colors.add(m("color_id", c.id, "name", c.name, "img", root + "img/color/" + c.id + ".png", "default", c.isDefault));
        }
        List<Object> prices = new ArrayList<>();
        int low = Integer.MAX_VALUE, high = 0;
        for (Price p : g.prices) {
            prices.add(m("rent_price_id", p.id, "price", String.valueOf(p.price), "day", p.day));
            low = Math.min(low, p.price);
            high = Math.max(high, p.price);
        }
        String section = g.prices.isEmpty() ? "" : low == high ? low + "元" : low + "-" + high + "元";
        int rentals = 0;
        for (Order o : orders) {
            if (o.status >= 1) {
                for (Item it : o.items) {
                    if (it.goods_id == g.id) {
                        rentals++;
                    }
                }
            }
        }
        return ok(m("total", rentals, "like_count", g.likes + g.likedBy.size(),
                "is_like", u != null && g.likedBy.contains(u.id), "is_collect", u != null && u.favorGoods.containsKey(g.id),
                "goods_name", g.name, "goods_remark", g.remark, "rent_price_section", section,
                "market_price", String.valueOf(g.market_price), "shop_price", String.valueOf(g.shop_price),
                "goods_content", root + "h5/goods/" + g.id + ".html", "goods_imgs", images, "color_list", colors,
                "price", prices, "brand", m("id", b.id, "logo", logo(b), "ename", b.ename,
                        "is_collect", u != null && u.favorBrands.contains(b.id)),
                "push_list", pushList()));
    }

    /** The latest paid orders of anyone, as ticker lines. */
    private List<Object> pushList() {
        List<Order> paid = new ArrayList<>();
        for (Order o : orders) {
            if (o.status >= 1) {
                paid.add(o);
            }
        }
        Collections.sort(paid, new Comparator<Order>() {
            @Override
            public int compare(Order a, Order b) {
                return Long.compare(b.payTime, a.payTime);
            }
        });
        List<Object> list = new ArrayList<>();
        for (Order o : paid.subList(0, Math.min(5, paid.size()))) {
            User u = users.get(o.user_id);
            Goods g = goods.get(o.items.get(0).goods_id);
            list.add(m("avatar", avatar(u), "content", maskMobile(u.mobile) + (o.order_type == 1 ? " 租了 " : " 买了 ")
                    + brands.get(g.brand_id).name + " " + g.name));
        }
        return list;
    }

    /** goods/hot_list and goods/new_list: the hot or new goods by keyword, with the keyword tabs. */
    private Object hotOrNew(BackendServer.Req req, boolean hot) {
        User u = optionalUser(req);
        List<Goods> found = new ArrayList<>();
        for (Goods g : goods.values()) {
            if ((hot ? g.is_hot : g.is_new) && matches(g, req.str("keyword"))) {
                found.add(g);
            }
        }
        List<Object> data = new ArrayList<>();
        for (Goods g : page(found, req)) {
            data.add(goodsJson(g, u));
        }
        return ok(m("search", hot ? settings.hot_search : settings.new_search, "data", data));
    }

    /** A like from a user who already liked the goods takes it back. */
    private Object likeGoods(BackendServer.Req req) {
        User u = user(req);
        Goods g = goods(req.num("goods_id", -1));
        if (g.likedBy.remove(u.id)) {
            return done("已取消点赞");
        }
        g.likedBy.add(u.id);
        return done("点赞成功");
    }

    private void addTrack(User u, Goods g) {
        long now = System.currentTimeMillis();
        String today = date(now, "yyyy-MM-dd");
        for (Iterator<Track> i = tracks.iterator(); i.hasNext(); ) {
            Track t = i.next();
            if (t.user_id == u.id && t.goods_id == g.id && today.equals(date(t.time, "yyyy-MM-dd"))) {
                i.remove();
            }
        }
        Track t = new Track();
        t.user_id = u.id;
        t.goods_id = g.id;
        t.time = now;
        tracks.add(t);
    }

    /** Browsing tracks grouped by day, newest first. */
    private Object trackList(BackendServer.Req req) {
        User u = user(req);
        LinkedHashMap<String, List<Object>> days = new LinkedHashMap<>();
        for (int i = tracks.size() - 1; i >= 0; i--) {
            Track t = tracks.get(i);
            if (t.user_id != u.id) {
                continue;
            }
            String day = date(t.time, "yyyy-MM-dd");
            List<Object> list = days.get(day);
            if (list == null) {
                list = new ArrayList<>();
                days.put(day, list);
            }
            list.add(goodsJson(goods.get(t.goods_id), u));
        }
        List<Object> data = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : days.entrySet()) {
            data.add(m("track_time", e.getKey(), "goods", e.getValue()));
        }
        return ok(data);
    }

    // ------------------------------------------------------------------ favourites

    private Object favorites(BackendServer.Req req) {
        User u = user(req);
        List<Long> ids = new ArrayList<>(u.favorGoods.keySet());
        Collections.reverse(ids);
        List<Object> data = new ArrayList<>();
        for (long id : page(ids, req)) {
            Goods g = goods.get(id);
            Price p = lowest(g);
            data.add(m("goods_id", g.id, "goods_img", goodsImg(g, 1), "goods_name", g.name,
                    "rent_price", String.valueOf(p.price), "rent_day", p.day));
        }
        return ok(m("data", data));
    }

    /** goods_collect/add and goods_collect/del. */
    private Object dealFavorite(BackendServer.Req req, String deal) {
        User u = user(req);
        Goods g = goods(req.num("goods_id", -1));
        if ("add".equals(deal)) {
            if (u.favorGoods.containsKey(g.id)) {
                throw new Fail(1, "已经收藏过了");
            }
            u.favorGoods.put(g.id, System.currentTimeMillis());
            return done("收藏成功");
        } else if ("del".equals(deal)) {
            if (u.favorGoods.remove(g.id) == null) {
                throw new Fail(1, "尚未收藏该商品");
            }
            return done("已取消收藏");
        }
        throw new Fail(1, "未知的收藏操作");
    }

    private Object clearFavorites(BackendServer.Req req) {
        User u = user(req);
        u.favorGoods.clear();
        return done("已清空收藏");
    }

    // ------------------------------------------------------------------ comments and discover

    private Map<String, Object> detailJson(long id, long goodsId, User author, boolean anonymous, String content,
                                           long time, int likes, boolean liked, List<Img> imgs) {
        List<Object> images = new ArrayList<>();
        for (Img img : imgs) {
            images.add(m("url", img.url, "width", img.width, "height", img.height));
        }
        return m("id", id, "goods_id", goodsId,
                "avatar", anonymous ? root + "img/avatar/anonymous.png" : avatar(author),
                "nickname", anonymous ? "匿名用户" : author.nickname,
                "content", content, "create_time", time(time), "like_num", likes, "is_like", liked, "images", images);
    }

    private Map<String, Object> commentJson(Comment c, User viewer) {
        return detailJson(c.id, c.goods_id, users.get(c.user_id), c.anonymous, c.content, c.time,
                c.likes + c.likedBy.size(), viewer != null && c.likedBy.contains(viewer.id), c.imgs);
    }

    private Map<String, Object> postJson(Post p, User viewer) {
        return detailJson(p.id, 0, users.get(p.user_id), false, p.content, p.time,
                p.likes + p.likedBy.size(), viewer != null && p.likedBy.contains(viewer.id), p.imgs);
    }

    /**
     * goods_id above 0 lists that goods' comments, 0 every goods' and -1 the user's own; is_img 1
     * keeps those with pictures. total, img_count and praise_rate (share of 4 and 5 stars) count
     * every comment in that scope.
     */
    private Object commentList(BackendServer.Req req) {
        long goodsId = req.num("goods_id", 0);
        User viewer = goodsId == -1 ? user(req) : optionalUser(req);
        boolean withImages = req.num("is_img", 0) == 1;
        List<Comment> scope = new ArrayList<>();
        for (Comment c : comments) {
            if (goodsId > 0 ? c.goods_id == goodsId : goodsId != -1 || c.user_id == viewer.id) {
                scope.add(c);
            }
        }
        Collections.sort(scope, new Comparator<Comment>() {
            @Override
            public int compare(Comment a, Comment b) {
                return Long.compare(b.time, a.time);
            }
        });
        int imgCount = 0, praised = 0;
        List<Comment> shown = new ArrayList<>();
        for (Comment c : scope) {
            if (!c.imgs.isEmpty()) {
                imgCount++;
            }
            if (c.rank >= 4) {
                praised++;
            }
            if (!withImages || !c.imgs.isEmpty()) {
                shown.add(c);
            }
        }
        List<Object> data = new ArrayList<>();
        for (Comment c : page(shown, req)) {
            data.add(commentJson(c, viewer));
        }
        return ok(m("total", scope.size(), "img_count", imgCount,
                "praise_rate", scope.isEmpty() ? 0 : Math.round(praised * 100f / scope.size()), "data", data));
    }

    private Comment comment(long id) {
        for (Comment c : comments) {
            if (c.id == id) {
                return c;
            }
        }
        throw new Fail(1, "评论不存在");
    }

    private Object likeComment(BackendServer.Req req) {
        User u = user(req);
        Comment c = comment(req.num("comment_id", -1));
        if (c.likedBy.remove(u.id)) {
            return done("已取消点赞");
        }
        c.likedBy.add(u.id);
        return done("点赞成功");
    }

    /** The user's own comment on one goods of one order. */
    private Object commentInfo(BackendServer.Req req) {
        User u = user(req);
        String sn = req.str("order_sn");
        long goodsId = req.num("goods_id", -1);
        for (Comment c : comments) {
            if (c.user_id == u.id && c.goods_id == goodsId && c.order_sn != null && c.order_sn.equals(sn)) {
                return ok(commentJson(c, u));
            }
        }
        throw new Fail(1, "评论不存在");
    }

    /** Comments a received goods of the user's order, once. */
    private Object addComment(BackendServer.Req req) {
        User u = user(req);
        Order o = ownOrder(u, req.str("order_sn"));
        Item it = item(o, req.num("goods_id", -1));
        if (o.status < 3) {
            throw new Fail(1, "确认收货后才能评价");
        }
        if (it.is_comment) {
            throw new Fail(1, "该商品已经评价过了");
        }
        long rank = req.num("goods_rank", 0);
        if (rank < 1 || rank > 5) {
            throw new Fail(1, "请为商品打分");
        }
        long type = req.num("type", 0);
        if (type < 0 || type >= settings.comment_types.size()) {
            throw new Fail(1, "问题类型有误");
        }
        String content = req.str("content");
        List<String> urls = req.all("images[]");
        if (isEmpty(content) && urls.isEmpty()) {
            throw new Fail(1, "请填写评价内容");
        }
        Comment c = new Comment();
        c.id = nextCommentId++;
        c.user_id = u.id;
        c.goods_id = it.goods_id;
        c.order_sn = o.order_sn;
        c.rank = (int) rank;
        c.type = (int) type;
        c.anonymous = req.num("is_anonymous", 0) == 1;
        c.content = content == null ? "" : content;
        c.time = System.currentTimeMillis();
        c.imgs.addAll(images(urls));
        comments.add(c);
        it.is_comment = true;
        return done("评价成功");
    }

    /** Image URLs with their sizes, as far as this server knows them. */
    private List<Img> images(List<String> urls) {
        List<Img> imgs = new ArrayList<>();
        for (String url : urls) {
            int width = 0, height = 0;
            if (url.startsWith(root)) {
                Upload upload = uploads.get("/" + url.substring(root.length()));
                if (upload != null) {
                    width = upload.width;
                    height = upload.height;
                } else if (url.startsWith(root + "img/")) {
                    width = IMG_SIZE;
                    height = IMG_SIZE;
                }
            }
            imgs.add(new Img(url, width, height));
        }
        return imgs;
    }

    /** Stores every file part and answers the URLs it is served at. */
    private Object upload(BackendServer.Req req) {
        user(req);
        if (req.files.isEmpty()) {
            throw new Fail(1, "请选择要上传的图片");
        }
        List<Object> list = new ArrayList<>();
        for (BackendServer.Part part : req.files) {
            list.add(m("url", store(part)));
        }
        return ok(list);
    }

    private String store(BackendServer.Part part) {
        String name = part.filename == null || part.filename.isEmpty() ? "file" : part.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "/upload/" + (++uploadSeq) + "/" + name;
        Upload upload = new Upload();
        upload.data = part.data;
        upload.contentType = part.contentType;
        try {
            ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(part.data));
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            if (readers != null && readers.hasNext()) {
                ImageReader reader = readers.next();
                reader.setInput(in);
                upload.width = reader.getWidth(0);
                upload.height = reader.getHeight(0);
                reader.dispose();
            }
        } catch (java.io.IOException e) {
            // not a picture the JDK reads: its size stays 0 x 0
        }
        uploads.put(path, upload);
        return root + path.substring(1);
    }

    private Object discoverList(BackendServer.Req req) {
        User viewer = optionalUser(req);
        List<Post> sorted = sortedPosts(null);
        int imgCount = 0;
        for (Post p : sorted) {
            if (!p.imgs.isEmpty()) {
                imgCount++;
            }
        }
        List<Object> data = new ArrayList<>();
        for (Post p : page(sorted, req)) {
            data.add(postJson(p, viewer));
        }
        return ok(m("total", sorted.size(), "img_count", imgCount, "praise_rate", 0, "data", data));
    }

    private List<Post> sortedPosts(User author) {
        List<Post> sorted = new ArrayList<>();
        for (Post p : posts) {
            if (author == null || p.user_id == author.id) {
                sorted.add(p);
            }
        }
        Collections.sort(sorted, new Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                return Long.compare(b.time, a.time);
            }
        });
        return sorted;
    }

    private Object likePost(BackendServer.Req req) {
        User u = user(req);
        long id = req.num("id", -1);
        for (Post p : posts) {
            if (p.id == id) {
                if (p.likedBy.remove(u.id)) {
                    return done("取消点赞成功");
                }
                p.likedBy.add(u.id);
                return done("点赞成功");
            }
        }
        throw new Fail(1, "内容不存在");
    }

    private Object addPost(BackendServer.Req req) {
        User u = user(req);
        String content = req.str("content");
        List<String> urls = req.all("images[]");
        if (isEmpty(content) && urls.isEmpty()) {
            throw new Fail(1, "请输入分享内容");
        }
        Post p = new Post();
        p.id = nextPostId++;
        p.user_id = u.id;
        p.content = content == null ? "" : content;
        p.time = System.currentTimeMillis();
        p.imgs.addAll(images(urls));
        posts.add(p);
        return done("发布成功");
    }

    /** The user's posts, with how many there are and how many likes they have in all. */
    private Object myPosts(BackendServer.Req req) {
        User u = user(req);
        List<Post> mine = sortedPosts(u);
        int likes = 0;
        for (Post p : mine) {
            likes += p.likes + p.likedBy.size();
        }
        List<Object> data = new ArrayList<>();
        for (Post p : page(mine, req)) {
            data.add(postJson(p, u));
        }
        return ok(m("total", mine.size(), "like_num", likes, "data", data));
    }

    private Object feedback(BackendServer.Req req) {
        User u = user(req);
        String content = req.str("content");
        if (isEmpty(content)) {
            throw new Fail(1, "请填写反馈内容");
        }
        long type = req.num("type", 1);
        long contentId = req.num("content_id", -1);
        if (type == 2) {
            boolean found = false;
            for (Post p : posts) {
                found |= p.id == contentId;
            }
            if (!found) {
                throw new Fail(1, "举报的内容不存在");
            }
        }
        Feedback f = new Feedback();
        f.user_id = u.id;
        f.nick_name = req.str("nick_name");
        f.content = content;
        f.type = (int) type;
        f.content_id = contentId;
        f.time = System.currentTimeMillis();
        feedbacks.add(f);
        return done(type == 2 ? "举报成功，我们会尽快处理" : "提交成功，感谢您的反馈");
    }

    // ------------------------------------------------------------------ coupons

    private Map<String, Object> couponJson(Coupon c, String useTime, boolean isUse, boolean willExpire) {
        return m("id", c.id, "name", c.name, "money", c.money, "type", c.type, "use_time", useTime,
                "is_use", isUse, "is_will_expire", willExpire);
    }

    private long expiry(Claim claim) {
        return claim.time + coupons.get(claim.coupon_id).valid_days * DAY;
    }

    /** Every coupon there is; is_use tells whether this user can still claim it. */
    private Object couponList(BackendServer.Req req) {
        User u = optionalUser(req);
        List<Object> list = new ArrayList<>();
        for (Coupon c : coupons.values()) {
            list.add(couponJson(c, "领取后" + c.valid_days + "天内有效", u == null || claim(u, c.id) == null, false));
        }
        return ok(list);
    }

    private Claim claim(User u, int couponId) {
        for (Claim c : claims) {
            if (c.user_id == u.id && c.coupon_id == couponId) {
                return c;
            }
        }
        return null;
    }

    /**
     * The user's coupons: list holds the unused and unexpired ones (is_use: usable for
     * order_type, 0 meaning any), use_lose_list the used or expired ones.
     */
    private Object myCoupons(BackendServer.Req req) {
        User u = user(req);
        long orderType = req.num("order_type", 0);
        long now = System.currentTimeMillis();
        List<Object> usable = new ArrayList<>();
        List<Object> lost = new ArrayList<>();
        for (int i = claims.size() - 1; i >= 0; i--) {
            Claim claim = claims.get(i);
            if (claim.user_id != u.id) {
                continue;
            }
            Coupon c = coupons.get(claim.coupon_id);
            long end = expiry(claim);
            String useTime = date(claim.time, "yyyy.MM.dd") + "-" + date(end, "yyyy.MM.dd");
            if (claim.used || end <= now) {
                lost.add(couponJson(c, useTime, false, false));
            } else {
                boolean fits = orderType == 0 || c.order_type == 0 || c.order_type == orderType;
                usable.add(couponJson(c, useTime, fits, end - now < 3 * DAY));
            }
        }
        return ok(m("list", usable, "use_lose_list", lost));
    }

    private Object claimCoupon(BackendServer.Req req) {
        User u = user(req);
        Coupon c = coupons.get((int) req.num("id", -1));
        if (c == null) {
            throw new Fail(1, "优惠券不存在");
        }
        if (claim(u, c.id) != null) {
            throw new Fail(1, "您已经领取过该优惠券");
        }
        Claim claim = new Claim();
        claim.user_id = u.id;
        claim.coupon_id = c.id;
        claim.time = System.currentTimeMillis();
        claims.add(claim);
        return done("领取成功");
    }

    /** A coupon the user holds that is unused, unexpired and fits the order type, or null. */
    private Claim usableClaim(User u, int couponId, int orderType) {
        Claim claim = claim(u, couponId);
        if (claim == null || claim.used || expiry(claim) <= System.currentTimeMillis()) {
            return null;
        }
        Coupon c = coupons.get(couponId);
        return c.order_type == 0 || c.order_type == orderType ? claim : null;
    }

    // ------------------------------------------------------------------ addresses

    /** Province, city and district names from their ids, a repeated name (北京市 北京市) once. */
    private String regionName(int... ids) {
        StringBuilder sb = new StringBuilder();
        String last = null;
        for (int id : ids) {
            String name = regions.get(String.valueOf(id));
            if (name == null) {
                return null;
            }
            if (!name.equals(last)) {
                sb.append(sb.length() > 0 ? " " : "").append(name);
            }
            last = name;
        }
        return sb.toString();
    }

    private Address findAddress(long userId, long addressId) {
        for (Address a : addresses) {
            if (a.user_id == userId && a.address_id == addressId) {
                return a;
            }
        }
        return null;
    }

    private static Address copy(Address a) {
        Address c = new Address();
        c.user_id = a.user_id;
        c.address_id = a.address_id;
        c.consignee = a.consignee;
        c.mobile = a.mobile;
        c.region = a.region;
        c.address = a.address;
        c.province = a.province;
        c.city = a.city;
        c.district = a.district;
        return c;
    }

    private static Map<String, Object> addressJson(Address a) {
        return m("address_id", a.address_id, "consignee", a.consignee, "mobile", a.mobile, "region", a.region,
                "address", a.address, "province", a.province, "city", a.city, "district", a.district);
    }

    private Object addressList(BackendServer.Req req) {
        User u = user(req);
        List<Object> list = new ArrayList<>();
        for (Address a : addresses) {
            if (a.user_id == u.id) {
                list.add(addressJson(a));
            }
        }
        return ok(list);
    }

    /** address/add and address/edit: the whole address comes as the JSON body. */
    private Object saveAddress(BackendServer.Req req, boolean add) {
        User u = user(req);
        Address given = req.json == null ? null : gson.fromJson(req.json, Address.class);
        if (given == null || isEmpty(given.consignee) || isEmpty(given.address)) {
            throw new Fail(1, "请填写完整的收货信息");
        }
        if (!isMobile(given.mobile)) {
            throw new Fail(1, "请填写正确的手机号码");
        }
        String region = regionName(given.province, given.city, given.district);
        if (region == null) {
            throw new Fail(1, "请选择所在地区");
        }
        Address a;
        if (add) {
            a = new Address();
            a.user_id = u.id;
            a.address_id = nextAddressId++;
            addresses.add(a);
        } else {
            a = findAddress(u.id, given.address_id);
            if (a == null) {
                throw new Fail(1, "地址不存在");
            }
        }
        a.consignee = given.consignee;
        a.mobile = given.mobile;
        a.address = given.address;
        a.province = given.province;
        a.city = given.city;
        a.district = given.district;
        a.region = region;
        return reply(0, add ? "添加成功" : "修改成功", addressJson(a));
    }

    private Object deleteAddress(BackendServer.Req req) {
        User u = user(req);
        Address a = findAddress(u.id, parseId(req.str("address_id")));
        if (a == null) {
            throw new Fail(1, "地址不存在");
        }
        addresses.remove(a);
        return done("删除成功");
    }

    // ------------------------------------------------------------------ orders

    /**
     * Order states: 0 unpaid (the rent or buy list, one per type and user), 1 paid and waiting to
     * ship, 2 shipped, 3 received (a rent then runs until each watch is returned and the return
     * confirmed). Shipping and confirming a return are the shop's side: only seeded orders have
     * them, since payment goes through the pay stand-ins, which answer unpaid.
     */
    private Order ownOrder(User u, String sn) {
        for (Order o : orders) {
            if (o.user_id == u.id && o.order_sn.equals(sn)) {
                return o;
            }
        }
        throw new Fail(1, "订单不存在");
    }

    private static Item item(Order o, long goodsId) {
        for (Item it : o.items) {
            if (it.goods_id == goodsId) {
                return it;
            }
        }
        throw new Fail(1, "订单中没有该商品");
    }

    private Order unpaid(User u, int type) {
        for (Order o : orders) {
            if (o.user_id == u.id && o.status == 0 && o.order_type == type) {
                return o;
            }
        }
        return null;
    }

    private int rentPrice(Item it) {
        Price p = price(goods.get(it.goods_id), it.rent_price_id);
        return p == null ? 0 : p.price;
    }

    /** When a received rent is due back: its rent days (plus a relet) after receipt. */
    private long due(Order o, Item it) {
        Price p = price(goods.get(it.goods_id), it.rent_price_id);
        return o.receiveTime + ((p == null ? 0 : p.day) + it.relet_days) * DAY;
    }

    private boolean renting(Order o, Item it) {
        return o.order_type == 1 && o.status == 3 && !it.confirm_give_back;
    }

    /** A running rent with three days or less left, not relet yet and not sent back, may be relet. */
    private boolean mayRelet(Order o, Item it) {
        return renting(o, it) && it.back_code == null && it.relet_days == 0
                && due(o, it) - System.currentTimeMillis() <= 3 * DAY;
    }

    private Map<String, Object> itemJson(Order o, Item it) {
        Goods g = goods.get(it.goods_id);
        Brand b = brands.get(g.brand_id);
        Color c = color(g, it.color_id);
        Price p = price(g, it.rent_price_id);
        boolean rent = o.order_type == 1;
        Map<String, Object> m = m("brand_ename", b.ename, "goods_id", g.id, "goods_name", g.name,
                "goods_img", goodsImg(g, 1), "goods_color", c == null ? "" : c.name, "type", o.order_type,
                "goods_num", it.goods_num, "goods_price", String.valueOf(g.shop_price), "order_sn", o.order_sn,
                "rent_price", rent && p != null ? String.valueOf(p.price) : "0",
                "pledge_price", rent ? String.valueOf(g.pledge_price) : "0", "brand_name", b.name,
                "rent_day", rent && p != null ? p.day + it.relet_days : 0, "pledge_status", it.pledge_status,
                "is_relet", it.relet_days > 0, "is_give_back", it.back_code != null,
                "confirm_give_back", it.confirm_give_back, "is_comment", it.is_comment);
        if (renting(o, it)) {
            long left = due(o, it) - System.currentTimeMillis();
            long days = (long) Math.ceil(left / (double) DAY);
            m.put("give_back_day", it.back_code != null ? "已申请归还" : days > 0 ? "剩余" + days + "天"
                    : days == 0 ? "今天到期" : "已逾期" + (-days) + "天");
            m.put("is_expire", it.back_code == null && left < 0);
            m.put("is_overdue", mayRelet(o, it));
            if (mayRelet(o, it)) {
                List<Object> relet = new ArrayList<>();
                for (Price rp : g.prices) {
                    relet.add(m("rent_price_id", rp.id, "price", rp.price, "day", rp.day));
                }
                m.put("relet_price_list", relet);
            }
        } else {
            m.put("give_back_day", "");
            m.put("is_expire", false);
            m.put("is_overdue", false);
        }
        if (rent && o.status == 0) {
            List<Object> days = new ArrayList<>();
            for (Price rp : g.prices) {
                days.add(m("rent_price_id", rp.id, "rent_price", String.valueOf(rp.price), "rent_day", rp.day));
            }
            m.put("relet_day", days);
        }
        return m;
    }

    private Map<String, Object> warp(Order o, List<Item> items) {
        List<Object> list = new ArrayList<>();
        for (Item it : items) {
            list.add(itemJson(o, it));
        }
        return m("order_type", o.order_type, "order_sn", o.order_sn, "list", list);
    }

    /** The user's orders, newest payment (or creation) first. */
    private List<Order> ordersOf(User u) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders) {
            if (o.user_id == u.id) {
                list.add(o);
            }
        }
        Collections.sort(list, new Comparator<Order>() {
            @Override
            public int compare(Order a, Order b) {
                return Long.compare(Math.max(b.payTime, b.createTime), Math.max(a.payTime, a.createTime));
            }
        });
        return list;
    }

    /**
     * rent_list and buy_list: the unpaid order of each type; sign_list: paid orders not yet
     * received; back_list: received rents with watches not yet returned.
     */
    private Object orderLists(BackendServer.Req req) {
        User u = user(req);
        List<Object> rentList = new ArrayList<>();
        List<Object> buyList = new ArrayList<>();
        List<Object> signList = new ArrayList<>();
        List<Object> backList = new ArrayList<>();
        for (Order o : ordersOf(u)) {
            if (o.status == 0 && !o.items.isEmpty()) {
                (o.order_type == 1 ? rentList : buyList).add(warp(o, o.items));
            } else if (o.status == 1 || o.status == 2) {
                signList.add(warp(o, o.items));
            } else if (o.status == 3 && o.order_type == 1) {
                List<Item> out = new ArrayList<>();
                for (Item it : o.items) {
                    if (!it.confirm_give_back) {
                        out.add(it);
                    }
                }
                if (!out.isEmpty()) {
                    backList.add(warp(o, out));
                }
            }
        }
        return ok(m("rent_list", rentList, "buy_list", buyList, "sign_list", signList, "back_list", backList));
    }

    /** Finished orders of a type: bought and received, or rented with the return confirmed. */
    private Object orderHistory(BackendServer.Req req) {
        User u = user(req);
        long type = req.num("type", 1);
        List<Map<String, Object>> warps = new ArrayList<>();
        for (Order o : ordersOf(u)) {
            if (o.order_type != type || o.status != 3) {
                continue;
            }
            List<Item> done = new ArrayList<>();
            for (Item it : o.items) {
                if (o.order_type == 2 || it.confirm_give_back) {
                    done.add(it);
                }
            }
            if (!done.isEmpty()) {
                warps.add(warp(o, done));
            }
        }
        return ok(m("data", page(warps, req)));
    }

    /** Received rents with their deposits (pledge_status 0 held, 1 refunding, 2 refunded). */
    private Object deposits(BackendServer.Req req) {
        User u = user(req);
        List<Map<String, Object>> warps = new ArrayList<>();
        for (Order o : ordersOf(u)) {
            if (o.order_type == 1 && o.status == 3) {
                warps.add(warp(o, o.items));
            }
        }
        return ok(m("data", page(warps, req)));
    }

    /** Puts the goods into the user's unpaid order of that type (1 rent, 2 buy). */
    private Object addOrder(BackendServer.Req req) {
        User u = user(req);
        Goods g = goods(req.num("goods_id", -1));
        long type = req.num("type", 0);
        if (type != 1 && type != 2) {
            throw new Fail(1, "订单类型有误");
        }
        Color c = color(g, req.num("color_id", -1));
        if (c == null) {
            throw new Fail(1, "请选择颜色");
        }
        long priceId = 0;
        if (type == 1) {
            Price p = price(g, req.num("rent_price_id", -1));
            if (p == null) {
                throw new Fail(1, "请选择租期");
            }
            priceId = p.id;
        }
        Order o = unpaid(u, (int) type);
        if (o == null) {
            o = new Order();
            o.order_sn = "S" + date(System.currentTimeMillis(), "yyyyMMdd") + (++orderSeq);
            o.user_id = u.id;
            o.order_type = (int) type;
            o.createTime = System.currentTimeMillis();
            o.items = new ArrayList<>();
            orders.add(o);
        }
        Item it = null;
        for (Item i : o.items) {
            if (i.goods_id == g.id) {
                it = i;
            }
        }
        if (it == null) {
            it = new Item();
            it.goods_id = g.id;
            o.items.add(it);
        }
        it.goods_num++;
        it.color_id = c.id;
        it.rent_price_id = priceId;
        return reply(0, type == 1 ? "已加入租赁订单" : "已加入购买订单", m("order_sn", o.order_sn));
    }

    private Order ownUnpaid(User u, String sn) {
        Order o = ownOrder(u, sn);
        if (o.status != 0) {
            throw new Fail(1, "订单已支付，不能修改");
        }
        return o;
    }

    /** ac inc or dec changes the quantity of one goods of an unpaid order. */
    private Object editOrder(BackendServer.Req req) {
        User u = user(req);
        Order o = ownUnpaid(u, req.str("order_sn"));
        Item it = item(o, req.num("goods_id", -1));
        String ac = req.str("ac");
        if ("inc".equals(ac)) {
            it.goods_num++;
        } else if ("dec".equals(ac)) {
            if (it.goods_num <= 1) {
                throw new Fail(1, "数量不能少于1件");
            }
            it.goods_num--;
        } else {
            throw new Fail(1, "操作类型有误");
        }
        return reply(0, "修改成功", m("goods_num", it.goods_num));
    }

    private Object deleteOrderItem(BackendServer.Req req) {
        User u = user(req);
        Order o = ownUnpaid(u, req.str("order_sn"));
        o.items.remove(item(o, req.num("goods_id", -1)));
        if (o.items.isEmpty()) {
            orders.remove(o);
        }
        return done("删除成功");
    }

    private Object saveOrderAddress(BackendServer.Req req) {
        User u = user(req);
        Order o = ownUnpaid(u, req.str("order_sn"));
        Address a = findAddress(u.id, req.num("address_id", -1));
        if (a == null) {
            throw new Fail(1, "请选择收货地址");
        }
        o.shipping = copy(a);
        return done("保存成功");
    }

    /** Rent and deposit (rent orders) or price (buy orders) of every goods times its number. */
    private int[] totals(Order o) {
        int rent = 0, pledge = 0, price = 0;
        for (Item it : o.items) {
            Goods g = goods.get(it.goods_id);
            rent += rentPrice(it) * it.goods_num;
            pledge += g.pledge_price * it.goods_num;
            price += g.shop_price * it.goods_num;
        }
        return o.order_type == 1 ? new int[]{rent, pledge} : new int[]{price, 0};
    }

    /** The steps of an order's delivery, oldest first: {time, text}. */
    private List<Object[]> deliverySteps(Order o) {
        List<Object[]> steps = new ArrayList<>();
        long now = System.currentTimeMillis();
        if (o.payTime > 0) {
            steps.add(new Object[]{o.payTime, "订单已支付，商家正在备货"});
        }
        if (o.shipTime > 0) {
            steps.add(new Object[]{o.shipTime, "商家已发货，" + o.express_name + "已揽收，运单号 " + o.express_code});
            long transit = o.shipTime + DAY / 4;
            if (transit < now && (o.receiveTime == 0 || transit < o.receiveTime)) {
                steps.add(new Object[]{transit, "快件正在运输途中"});
            }
        }
        if (o.receiveTime > 0) {
            steps.add(new Object[]{o.receiveTime, "快件已签收，签收人：" + o.shipping.consignee});
        }
        return steps;
    }

    /** The steps of the watches sent back from an order, oldest first. */
    private List<Object[]> returnSteps(Order o) {
        List<Object[]> steps = new ArrayList<>();
        for (Item it : o.items) {
            if (it.back_code != null) {
                Goods g = goods.get(it.goods_id);
                steps.add(new Object[]{it.backTime, "您寄回的" + g.name + "已由" + it.back_name + "揽收，运单号 " + it.back_code});
                if (it.confirm_give_back) {
                    steps.add(new Object[]{it.confirmTime, "商家已签收归还的" + g.name});
                }
            }
        }
        Collections.sort(steps, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return Long.compare((Long) a[0], (Long) b[0]);
            }
        });
        return steps;
    }

    private Object orderInfo(BackendServer.Req req) {
        User u = user(req);
        Order o = ownOrder(u, req.str("order_sn"));
        int[] totals = totals(o);
        List<Object> goodsList = new ArrayList<>();
        for (Item it : o.items) {
            Goods g = goods.get(it.goods_id);
            Color c = color(g, it.color_id);
            goodsList.add(m("brand_name", brands.get(g.brand_id).name, "goods_name", g.name,
                    "goods_color", c == null ? "" : c.name, "goods_img", goodsImg(g, 1), "goods_num", it.goods_num,
                    "rent_price", String.valueOf(o.order_type == 1 ? rentPrice(it) : 0),
                    "pledge_price", String.valueOf(o.order_type == 1 ? g.pledge_price : 0),
                    "goods_price", String.valueOf(g.shop_price)));
        }
        Map<String, Object> express = null;
        List<Object[]> steps = deliverySteps(o);
        if (o.status >= 2 && !steps.isEmpty()) {
            Object[] last = steps.get(steps.size() - 1);
            express = m("last_name", last[1], "last_time", time((Long) last[0]));
        }
        Address s = o.shipping;
        Map<String, Object> detail = m("order_type", o.order_type, "is_shipping", o.status >= 2);
        if (express != null) {
            detail.put("express", express);
        }
        detail.put("shipping", s == null ? m("consignee", "", "mobile", "", "address", "")
                : m("consignee", s.consignee, "mobile", s.mobile, "address", (s.region + " " + s.address).trim()));
        detail.put("price", m("goods_total", String.valueOf(totals[0]), "deposit_total", String.valueOf(totals[1]),
                "coupon", String.valueOf(o.coupon_money), "shipping_price", "0",
                "order_amount", String.valueOf(totals[0] + totals[1] - o.coupon_money)));
        detail.put("order_time", m("pay_time", time(o.payTime), "shipping_time", time(o.shipTime)));
        detail.put("goods_list", goodsList);
        return ok(detail);
    }

    /**
     * The logistics page MyOrderWuliuActivity opens: type 1 the delivery, type 2 the return. The
     * courier's number is offered through alert("js://express?mobile=..."), which the screen dials.
     */
    private String expressPage(BackendServer.Req req) {
        StringBuilder sb = new StringBuilder(htmlHead("物流信息"));
        String token = req.str("token");
        Long userId = token == null ? null : tokens.get(token);
        User u = userId == null ? null : users.get(userId);
        Order o = null;
        if (u != null) {
            for (Order each : orders) {
                if (each.user_id == u.id && each.order_sn.equals(req.str("order_sn"))) {
                    o = each;
                }
            }
        }
        if (u == null) {
            return sb.append("<p>请先登录</p></body></html>").toString();
        }
        if (o == null) {
            return sb.append("<p>订单不存在</p></body></html>").toString();
        }
        boolean back = "2".equals(req.str("type"));
        sb.append("<p>订单编号：").append(escape(o.order_sn)).append("</p>");
        String courier = null;
        if (back) {
            for (Item it : o.items) {
                if (it.back_code != null) {
                    courier = it.back_name;
                    sb.append("<p>归还快递：").append(escape(it.back_name)).append(" ").append(escape(it.back_code)).append("</p>");
                }
            }
        } else if (o.shipTime > 0) {
            courier = o.express_name;
            sb.append("<p>配送快递：").append(escape(o.express_name)).append(" ").append(escape(o.express_code)).append("</p>");
        }
        List<Object[]> steps = back ? returnSteps(o) : deliverySteps(o);
        if (steps.isEmpty()) {
            sb.append("<p>").append(back ? "暂无归还物流信息" : o.status == 0 ? "订单尚未支付" : "暂无物流信息").append("</p>");
        } else {
            sb.append("<ul>");
            for (int i = steps.size() - 1; i >= 0; i--) {
                sb.append("<li>").append(time((Long) steps.get(i)[0])).append("　").append(escape((String) steps.get(i)[1])).append("</li>");
            }
            sb.append("</ul>");
        }
        String phone = courier == null ? null : courierPhone(courier);
        if (phone != null) {
            sb.append("<p><a href=\"#\" onclick=\"alert('js://express?mobile=").append(phone)
                    .append("');return false;\">联系").append(escape(courier)).append(" ").append(phone).append("</a></p>");
        }
        return sb.append("</body></html>").toString();
    }

    private static String courierPhone(String courier) {
        switch (courier) {
            case "顺丰速运": return "95338";
            case "中通快递": return "95311";
            case "圆通速递": return "95554";
            case "韵达快递": return "95546";
            case "申通快递": return "95543";
            case "EMS": return "11183";
            default: return null;
        }
    }

    private Trade newTrade(User u, Order o, long goodsId, String payName, int amount, String kind) {
        Trade t = new Trade();
        t.out_trade_no = "T" + date(System.currentTimeMillis(), "yyyyMMddHHmmss") + (++tradeSeq);
        t.user_id = u.id;
        t.order_sn = o.order_sn;
        t.goods_id = goodsId;
        t.pay_name = payName;
        t.amount = amount;
        t.kind = kind;
        t.time = System.currentTimeMillis();
        trades.add(t);
        return t;
    }

    /**
     * What the app hands to WeChat Pay (data with the prepay fields) or Alipay (data, the
     * URL-encoded order string holding out_trade_no).
     */
    private Object payAnswer(Trade t, String subject) {
        String stamp = String.valueOf(t.time / 1000);
        if ("wx".equals(t.pay_name)) {
            String nonce = randomHex(16);
            // In this stub the prepayId comes from an MD5 of out_trade_no rather than from WeChat
            // Pay, and appId and partnerId are fixed. The sign is an MD5 of four values run
            // together, not WeChat Pay's signature over the sorted key=value pairs with the
            // merchant key. The WeChat SDK could not complete a real payment with these fields.
            String prepay = "wx" + md5(t.out_trade_no).substring(0, 28);
            return ok(m("appId", "wx-stand-in", "partnerId", "1900000000", "prepayId", prepay, "nonceStr", nonce,
                    "timeStamp", stamp, "packageValue", "Sign=WXPay",
                    "sign", md5(prepay + nonce + stamp + t.amount).toUpperCase(Locale.ROOT), "out_trade_no", t.out_trade_no));
        }
        String biz = gson.toJson(m("out_trade_no", t.out_trade_no, "total_amount", t.amount + ".00",
                "subject", subject, "product_code", "QUICK_MSECURITY_PAY"));
        // sign_type names RSA2, but the sign appended below is an MD5 hex digest of this string.
        // Alipay checks an RSA2 signature made with the merchant's private key, and app_id is
        // fixed as well, so Alipay itself would not accept this order string.
        String data = "app_id=stand-in&biz_content=" + encode(biz) + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&sign_type=RSA2&timestamp=" + encode(time(t.time)) + "&version=1.0";
        return ok(data + "&sign=" + md5(data));
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String payName(BackendServer.Req req) {
        String name = req.str("pay_name");
        if (!"wx".equals(name) && !"ali".equals(name)) {
            throw new Fail(1, "请选择支付方式");
        }
        return name;
    }

    /**
     * Opens a payment for an unpaid order with an address. pay_price must equal the total (rent
     * plus deposit, or price) less the coupon's whole yuan.
     */
    private Object payVerify(BackendServer.Req req) {
        User u = user(req);
        Order o = ownUnpaid(u, req.str("order_sn"));
        if (o.items.isEmpty()) {
            throw new Fail(1, "订单中没有商品");
        }
        if (o.shipping == null) {
            throw new Fail(1, "请先选择收货地址");
        }
        String payName = payName(req);
        int couponMoney = 0;
        Claim claim = null;
        if (!isEmpty(req.str("coupon_id"))) {
            claim = usableClaim(u, (int) req.num("coupon_id", -1), o.order_type);
            if (claim == null) {
                throw new Fail(1, "该优惠券不可用");
            }
            couponMoney = (int) Double.parseDouble(coupons.get(claim.coupon_id).money);
        }
        int[] totals = totals(o);
        int amount = totals[0] + totals[1] - couponMoney;
        if (req.num("pay_price", -1) != amount) {
            throw new Fail(1, "支付金额有误，请刷新订单");
        }
        Trade t = newTrade(u, o, 0, payName, amount, "order");
        t.claim = claim;
        t.coupon_money = couponMoney;
        return payAnswer(t, o.order_type == 1 ? "租表订单 " + o.order_sn : "购表订单 " + o.order_sn);
    }

    /** Opens a payment to relet one rented watch for another rent price's days. */
    private Object payRelet(BackendServer.Req req) {
        User u = user(req);
        Order o = ownOrder(u, req.str("order_sn"));
        Item it = item(o, req.num("goods_id", -1));
        if (!mayRelet(o, it)) {
            throw new Fail(1, it.relet_days > 0 ? "只有一次续租机会" : "该商品暂不能续租");
        }
        String payName = payName(req);
        Price p = price(goods.get(it.goods_id), req.num("rent_price_id", -1));
        if (p == null) {
            throw new Fail(1, "请选择续租时间");
        }
        Trade t = newTrade(u, o, it.goods_id, payName, p.price * it.goods_num, "relet");
        t.relet_days = p.day;
        return payAnswer(t, "续租 " + o.order_sn);
    }

    /** A known trade is paid once the provider's notice (notifyPaid) has come. */
    private Object payQuery(BackendServer.Req req) {
        User u = user(req);
        String no = req.str("out_trade_no");
        for (Trade t : trades) {
            if (t.user_id == u.id && t.out_trade_no.equals(no)) {
                if (!t.paid) {
                    throw new Fail(1, "订单未支付");
                }
                return done("支付成功");
            }
        }
        throw new Fail(1, "支付记录不存在");
    }

    /**
     * The payment provider's notice that the newest trade opened for the order was paid: an
     * order's payment marks the order paid (its coupon used), a relet adds its days to the item.
     * Returns that trade's out_trade_no, or null when the order has none or it is paid already.
     */
    synchronized String notifyPaid(String orderSn) {
        for (int i = trades.size() - 1; i >= 0; i--) {
            Trade t = trades.get(i);
            if (t.order_sn.equals(orderSn)) {
                if (t.paid) {
                    return null;
                }
                t.paid = true;
                Order o = ownOrder(users.get(t.user_id), orderSn);
                if ("relet".equals(t.kind)) {
                    item(o, t.goods_id).relet_days = t.relet_days;
                } else {
                    o.status = 1;
                    o.payTime = System.currentTimeMillis();
                    o.coupon_money = t.coupon_money;
                    if (t.claim != null) {
                        t.claim.used = true;
                    }
                }
                return t.out_trade_no;
            }
        }
        return null;
    }

    private Object confirmReceiving(BackendServer.Req req) {
        User u = user(req);
        Order o = ownOrder(u, req.str("order_sn"));
        switch (o.status) {
            case 0: throw new Fail(1, "订单尚未支付");
            case 1: throw new Fail(1, "商家尚未发货");
            case 2:
                o.status = 3;
                o.receiveTime = System.currentTimeMillis();
                return done("已确认收货");
            default: throw new Fail(1, "订单已经确认收货");
        }
    }

    private Object giveBack(BackendServer.Req req) {
        User u = user(req);
        Order o = ownOrder(u, req.str("order_sn"));
        Item it = item(o, req.num("goods_id", -1));
        if (!renting(o, it)) {
            throw new Fail(1, "该商品不在租赁中");
        }
        if (it.back_code != null) {
            throw new Fail(1, "已经申请过归还");
        }
        if (isEmpty(req.str("shipping_name")) || isEmpty(req.str("shipping_code"))) {
            throw new Fail(1, "请填写快递公司和快递单号");
        }
        it.back_name = req.str("shipping_name").trim();
        it.back_code = req.str("shipping_code").trim();
        it.backTime = System.currentTimeMillis();
        return done("归还申请已提交");
    }

    private Object refundDeposit(BackendServer.Req req) {
        User u = user(req);
        Order o = ownOrder(u, req.str("order_sn"));
        Item it = item(o, req.num("goods_id", -1));
        if (o.order_type != 1 || !it.confirm_give_back) {
            throw new Fail(1, "商家确认归还后才能退押金");
        }
        if (it.pledge_status != 0) {
            throw new Fail(1, it.pledge_status == 1 ? "押金正在退款中" : "押金已退还");
        }
        it.pledge_status = 1;
        return done("退押金申请已提交");
    }

    // ------------------------------------------------------------------ login and account

    private Map<String, Object> account(User u, String token) {
        return m("token", token, "rcloud_token", u.rcloudToken, "nickname", u.nickname, "avatar", avatar(u),
                "mobile", u.mobile);
    }

    private String newToken(User u) {
        String token = randomHex(16);
        tokens.put(token, u.id);
        return token;
    }

    private String newCaptcha(String mobile) {
        captchas.put(mobile, String.valueOf(1000 + random.nextInt(9000)));
        return root + "captcha/" + mobile + "_" + (++captchaSeq) + ".png";
    }

    private static String mobile(BackendServer.Req req, String field) {
        String mobile = req.str(field);
        if (!isMobile(mobile)) {
            throw new Fail(1, "请输入正确的手机号码");
        }
        return mobile;
    }

    /** is_mobile true lets the app send the code at once; false comes with a captcha image. */
    private Object checkMobile(BackendServer.Req req) {
        String mobile = mobile(req, "mobile");
        if (captchaRequired) {
            return ok(m("is_mobile", false, "img", newCaptcha(mobile)));
        }
        return ok(m("is_mobile", true, "img", ""));
    }

    /** Issues a six-digit code; with the captcha asked for, code must be its answer. */
    private Object sendSms(BackendServer.Req req) {
        String mobile = mobile(req, "mobile");
        if (captchaRequired) {
            String expected = captchas.get(mobile);
            if (expected == null || !expected.equals(req.str("code"))) {
                throw new Fail(1, "图形验证码错误", m("is_mobile", false, "img", newCaptcha(mobile)));
            }
            captchas.remove(mobile);
        }
        SmsCode code = new SmsCode();
        // No text message leaves this stub. The code is only stored in smsCodes, and a test reads
        // it through BackendServer.lastSmsCode.
        code.code = String.format("%06d", random.nextInt(1000000));
        code.time = System.currentTimeMillis();
        smsCodes.put(mobile, code);
        return reply(0, "验证码已发送", m("is_mobile", true, "img", ""));
    }

    /** Checks and uses up the code last sent to the mobile. */
    private void useSmsCode(String mobile, String given) {
        SmsCode code = smsCodes.get(mobile);
        if (code == null || given == null || !code.code.equals(given.trim())) {
            throw new Fail(1, "验证码错误");
        }
        if (System.currentTimeMillis() - code.time > SMS_VALID) {
            throw new Fail(1, "验证码已过期，请重新获取");
        }
        smsCodes.remove(mobile);
    }

    private User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    /**
     * Logs in with mobile and SMS code, creating the user on first login. With openid and type
     * (wx, qq, wb) the third-party account is bound to this user, and a new user takes its
     * nickname; the avatar stays one this server serves.
     */
    private Object login(BackendServer.Req req) {
        String mobile = mobile(req, "mobile");
        useSmsCode(mobile, req.str("code"));
        User u = userByMobile(mobile);
        if (u == null) {
            u = new User();
            u.id = nextUserId++;
            u.mobile = mobile;
            u.nickname = isEmpty(req.str("nickname")) ? "用户" + mobile.substring(7) : req.str("nickname");
            u.rcloudToken = "rc-" + u.id + "-" + randomHex(8);
            users.put(u.id, u);
        }
        String openid = req.str("openid");
        String type = req.str("type");
        if (!isEmpty(openid) && !isEmpty(type)) {
            for (User other : users.values()) {
                if (other != u && openid.equals(other.openids.get(type))) {
                    throw new Fail(1, "该账号已绑定其他手机号");
                }
            }
            u.openids.put(type, openid);
        }
        if (!isEmpty(req.deviceId)) {
            u.deviceId = req.deviceId;
        }
        return reply(0, "登录成功", account(u, newToken(u)));
    }

    private Object loginIsBinding(BackendServer.Req req) {
        String openid = req.str("openid");
        String type = req.str("type");
        if (!isEmpty(openid) && !isEmpty(type)) {
            for (User u : users.values()) {
                if (openid.equals(u.openids.get(type))) {
                    return reply(0, "登录成功", account(u, newToken(u)));
                }
            }
        }
        throw new Fail(1, "该账号尚未绑定手机号");
    }

    private Object userInfo(BackendServer.Req req) {
        User u = user(req);
        return ok(account(u, req.token));
    }

    /** Multipart: a nickname part and an optional avatar file. */
    private Object setUserInfo(BackendServer.Req req) {
        User u = user(req);
        String nickname = req.str("nickname");
        if (nickname != null) {
            if (nickname.trim().isEmpty()) {
                throw new Fail(1, "昵称不能为空");
            }
            u.nickname = nickname.trim();
        }
        for (BackendServer.Part part : req.files) {
            u.avatar = store(part);
        }
        return reply(0, "修改成功", account(u, req.token));
    }

    private Object setMobile(BackendServer.Req req) {
        User u = user(req);
        if (!u.mobile.equals(req.str("mobile_old"))) {
            throw new Fail(1, "原手机号不正确");
        }
        String mobile = mobile(req, "mobile");
        User other = userByMobile(mobile);
        if (other != null) {
            throw new Fail(1, other == u ? "新手机号与原手机号相同" : "该手机号已被其他账号绑定");
        }
        useSmsCode(mobile, req.str("code"));
        u.mobile = mobile;
        return done("手机号修改成功");
    }

    /** The chat token of the user last logged in on this device, or a guest one for the device. */
    private Object rongYunToken(BackendServer.Req req) {
        if (isEmpty(req.deviceId)) {
            throw new Fail(1, "缺少设备号");
        }
        for (User u : users.values()) {
            if (req.deviceId.equals(u.deviceId)) {
                return ok(m("token", u.rcloudToken));
            }
        }
        // Chat tokens in this stub are made up locally: "rc-" plus the user id and random hex, or
        // this hash of the device id. RongCloud tokens are issued by RongCloud's own server for a
        // user id, so the RongCloud SDK would not connect with these.
        return ok(m("token", "rc-guest-" + md5(req.deviceId).substring(0, 16)));
    }

    // ------------------------------------------------------------------ state classes (seed shapes)

    static class Seed {
        Settings settings;
        Map<String, String> regions;
        List<Brand> brands;
        List<Goods> goods;
        List<Topic> topics;
        Map<String, List<Ad>> ads;
        List<Star> stars;
        List<User> users;
        List<Address> addresses;
        List<Coupon> coupons;
        List<Claim> claimed;
        List<Comment> comments;
        List<Post> discover;
        List<Order> orders;
    }

    static class Settings {
        int version_no;
        String version_name;
        boolean force;
        List<Rank> goods_rank;
        String comment_type_tips;
        List<String> comment_types;
        List<String> report_text;
        String my_text1;
        List<String> crowd;
        List<String> styles;
        List<String> movements;
        List<String> hot_search;
        List<String> new_search;
    }

    static class Rank {
        int rank;
        String tips;
        String placeholder;
    }

    static class Brand {
        long id;
        String name;
        String ename;
        String desc;
        int fans;
        boolean is_new;
        boolean is_hot;
        List<String> search;
    }

    static class Goods {
        long id;
        long brand_id;
        String name;
        String remark;
        String features;
        String crowd;
        String style;
        String movement;
        String content;
        int market_price;
        int shop_price;
        int pledge_price;
        boolean is_hot;
        boolean is_new;
        boolean is_just_new;
        int images;
        int likes;
        long recommender;
        List<Color> colors;
        List<Price> prices;
        transient Set<Long> likedBy = new HashSet<>();
    }

    static class Color {
        long id;
        String name;
        @SerializedName("default")
        boolean isDefault;
    }

    static class Price {
        long id;
        int price;
        int day;
    }

    static class Topic {
        long id;
        String title;
        String text;
        List<String> content;
        List<Long> goods;
    }

    static class Ad {
        String title;
        String m;
        String c;
        String id;
    }

    static class Star {
        List<StarPhoto> list;
    }

    static class StarPhoto {
        String text;
        long goods_id;
    }

    static class User {
        long id;
        String mobile;
        String nickname;
        transient String avatar;
        transient String deviceId;
        transient String rcloudToken;
        /** Third-party type (wx, qq, wb) to openid. */
        transient Map<String, String> openids = new HashMap<>();
        /** Favourite goods id to the time it was added, in adding order. */
        transient LinkedHashMap<Long, Long> favorGoods = new LinkedHashMap<>();
        transient LinkedHashSet<Long> favorBrands = new LinkedHashSet<>();
    }

    static class Address {
        long user_id;
        long address_id;
        String consignee;
        String mobile;
        String region;
        String address;
        int province;
        int city;
        int district;
    }

    static class Coupon {
        int id;
        String name;
        String money;
        String type;
        /** 1 rent, 2 buy, 0 either. */
        int order_type;
        int valid_days;
        /** Offered to new users on the home page. */
        boolean reg;
    }

    static class Claim {
        long user_id;
        int coupon_id;
        int days_ago;
        boolean used;
        transient long time;
    }

    static class Img {
        final String url;
        final int width;
        final int height;

        Img(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }
    }

    static class Comment {
        long id;
        long user_id;
        long goods_id;
        String order_sn;
        int rank;
        int type;
        boolean anonymous;
        int images;
        int days_ago;
        int likes;
        String content;
        transient long time;
        transient List<Img> imgs = new ArrayList<>();
        transient Set<Long> likedBy = new HashSet<>();
    }

    static class Post {
        long id;
        long user_id;
        String content;
        int images;
        int days_ago;
        int likes;
        transient long time;
        transient List<Img> imgs = new ArrayList<>();
        transient Set<Long> likedBy = new HashSet<>();
    }

    static class Order {
        String order_sn;
        long user_id;
        int order_type;
        int status;
        long address_id;
        int pay_days_ago = -1;
        int ship_days_ago = -1;
        int receive_days_ago = -1;
        String express_name;
        String express_code;
        List<Item> items;
        transient Address shipping;
        transient long createTime;
        transient long payTime;
        transient long shipTime;
        transient long receiveTime;
        /** What a coupon took off the paid order; 0 without one. */
        int coupon_money;
    }

    static class Item {
        long goods_id;
        long color_id;
        long rent_price_id;
        int goods_num;
        String back_name;
        String back_code;
        int back_days_ago = -1;
        boolean confirm_give_back;
        int pledge_status;
        boolean is_comment;
        transient long backTime;
        /** Days added by the one relet a rent may have; 0 until then. */
        int relet_days;
        transient long confirmTime;
    }

    static class Trade {
        String out_trade_no;
        long user_id;
        String order_sn;
        long goods_id;
        String pay_name;
        int amount;
        /** order or relet. */
        String kind;
        long time;
        /** An order's coupon and what it takes off; a relet's days. */
        Claim claim;
        int coupon_money;
        int relet_days;
        /** Set by the provider's notice. */
        boolean paid;
    }

    static class Feedback {
        long user_id;
        String nick_name;
        String content;
        int type;
        long content_id;
        long time;
    }

    static class Track {
        long user_id;
        long goods_id;
        long time;
    }

    static class Upload {
        byte[] data;
        String contentType;
        int width;
        int height;
    }

    static class SmsCode {
        String code;
        long time;
    }
}
