// Stand-in for the maker's cloud server: answers the SDK's and the app's API calls, serves its files, and holds the SMS gateway and the push channel (127.0.0.1 only).
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Every API call is a POST of form fields (plus "token") answered {"code":0,"msg":"ok","data":...} or
 * {"code":n,"msg":"..."}. Users, sessions, SMS codes, devices, shares, feedback and third-party bindings live in
 * memory; categories, device types, plugins, GPRS barcodes, the app version and recipes come from
 * stubs/data/cloud.json (system property talvefen.data names the folder). Person-side endpoints:
 * GET /admin/sms/last?mobile=N (the last SMS code sent to N, as text), GET /admin/heartbeat/last?mobile=N (the time
 * of N's last foreground heartbeat, ms, as text), POST /admin/push (user_id or mobile, and
 * option_code + data + device_id for a device push or msg = ad JSON), POST /admin/device/online (device_id, online
 * "1"/"0"), GET /admin/feedback (the feedback received, as a JSON list). The SDK's PushService long-polls
 * GET /push/poll?token=..&since=n; its HeartbeatService POSTs
 * /push/heartbeat.
 */
public class CloudServer {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long POLL_WAIT_MS = 25000;
    private static final long SHARE_CODE_MS = 5 * 60 * 1000;

    private final HttpServer http;
    private final String base;
    private final File dataDir;
    private final JSONObject catalog;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, String[]> tickets = new HashMap<>();
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();
    private final Map<String, Set<String>> shares = new HashMap<>();
    private final Map<String, String[]> shareCodes = new HashMap<>();
    private final Map<String, String> bindings = new HashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final List<JSONObject> pushes = new ArrayList<>();
    private int nextUserId = 10001;
    private int nextPushId = 1;

    /** An answer with a code other than 0. */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private CloudServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        dataDir = new File(System.getProperty("talvefen.data", "stubs/data"));
        catalog = JSON.parseObject(new String(Files.readAllBytes(new File(dataDir, "cloud.json").toPath()),
                StandardCharsets.UTF_8));
        makeFiles();
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    public static CloudServer start(int port) throws IOException {
        CloudServer server = new CloudServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        CloudServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("cloud server at " + server.base);
    }

    /** Placeholder pictures for the names the data file uses, plugin files and the app update; names become URLs. */
    private void makeFiles() throws IOException {
        for (Object o : catalog.getJSONArray("categories")) {
            picture((JSONObject) o, "icon");
        }
        for (Object o : catalog.getJSONArray("category_types")) {
            picture((JSONObject) o, "icon_type");
        }
        for (Object o : catalog.getJSONArray("recipes")) {
            JSONObject recipe = (JSONObject) o;
            picture(recipe, "img_url");
            for (Object step : recipe.getJSONArray("steps")) {
                picture((JSONObject) step, "img");
            }
        }
        for (Object o : catalog.getJSONArray("plugins")) {
            JSONObject plugin = (JSONObject) o;
            // The plugin file: what the plugin loader records of it.
            JSONObject content = plugin.clone();
            content.remove("company_id");
            content.remove("type");
            files.put(plugin.getString("plugin_id") + ".apk", content.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        JSONObject app = catalog.getJSONObject("app");
        files.put(app.getString("file"), ("talvefen app " + app.getString("version_name")).getBytes(StandardCharsets.UTF_8));
    }

    private void picture(JSONObject owner, String key) throws IOException {
        String name = owner.getString(key);
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        files.put(name, png.toByteArray());
        owner.put(key, url(name));
    }

    private String url(String fileName) {
        return base + "/files/" + fileName;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            if (path.equals("/admin/sms/last")) {
                String code;
                synchronized (this) {
                    code = lastSms.get(p.get("mobile"));
                }
                send(ex, code == null ? 404 : 200, "text/plain; charset=utf-8", code == null ? "no sms" : code);
                return;
            }
            if (path.equals("/admin/heartbeat/last")) {
                Object time;
                synchronized (this) {
                    JSONObject user = userBy("user_mobile", p.get("mobile"));
                    time = user == null ? null : user.get("last_heartbeat");
                }
                send(ex, time == null ? 404 : 200, "text/plain; charset=utf-8", time == null ? "no heartbeat" : String.valueOf(time));
                return;
            }
            Object data;
            try {
                data = path.equals("/push/poll") ? poll(p) : call(path, p, body);
            } catch (Fail f) {
                JSONObject answer = new JSONObject(true);
                answer.put("code", f.code);
                answer.put("msg", f.getMessage());
                send(ex, 200, "application/json; charset=utf-8", answer.toJSONString());
                return;
            }
            JSONObject answer = new JSONObject(true);
            answer.put("code", 0);
            answer.put("msg", "ok");
            answer.put("data", data);
            send(ex, 200, "application/json; charset=utf-8", answer.toJSONString());
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] content;
        synchronized (this) {
            content = files.get(name);
        }
        File onDisk = new File(new File(dataDir, "files"), name);
        if (content == null && !name.contains("/") && !name.contains("..") && onDisk.isFile()) {
            content = Files.readAllBytes(onDisk.toPath());
        }
        if (content == null) {
            send(ex, 404, "text/plain", "no such file");
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, 200, type, content);
    }

    private synchronized Object call(String path, Map<String, String> p, byte[] body) {
        JSONObject me;
        switch (path) {
            case "/api/sms/send": {
                String mobile = need(p, "user_mobile");
                boolean known = userBy("user_mobile", mobile) != null;
                if ("1".equals(p.get("type")) && known) {
                    throw new Fail(20001, "该手机号已注册");
                }
                if ("2".equals(p.get("type")) && !known) {
                    throw new Fail(20014, "用户不存在");
                }
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                String ticket = randomHex(8);
                lastSms.put(mobile, code);
                tickets.put(ticket, new String[]{mobile, code});
                return obj("ticket", ticket);
            }
            case "/api/user/register": {
                checkSms(p);
                String mobile = need(p, "user_mobile");
                if (userBy("user_mobile", mobile) != null) {
                    throw new Fail(20001, "该手机号已注册");
                }
                return obj("token", session(newUser(mobile, mobile, need(p, "password"))));
            }
            case "/api/user/reset_password": {
                checkSms(p);
                JSONObject user = userBy("user_mobile", need(p, "user_mobile"));
                if (user == null) {
                    throw new Fail(20014, "用户不存在");
                }
                setPassword(user, need(p, "password"));
                return obj();
            }
            case "/api/user/login": {
                // The account is a mobile number or a user name, whichever field it came in.
                String account = p.containsKey("user_mobile") ? p.get("user_mobile") : need(p, "user_name");
                JSONObject user = userBy("user_mobile", account);
                if (user == null) {
                    user = userBy("user_name", account);
                }
                if (user == null) {
                    throw new Fail(20014, "用户不存在");
                }
                checkPassword(user, p.get("password"));
                String token = session(user);
                return obj("token", token, "open_id", user.getString("open_id"),
                        "digest", sha256(token + ":" + user.getString("open_id")));
            }
            case "/api/user/info":
                return publicUser(me(p));
            case "/api/user/change_password": {
                me = me(p);
                checkPassword(me, p.get("old_password"));
                setPassword(me, need(p, "new_password"));
                String id = me.getString("id");
                // Every session of the user ends: the new password has to be used.
                tokens.values().removeIf(id::equals);
                return obj();
            }
            case "/api/user/change_info": {
                me = me(p);
                String name = p.get("user_name");
                String mobile = p.get("user_mobile");
                JSONObject other = isEmpty(name) ? null : userBy("user_name", name);
                if (other != null && other != me) {
                    throw new Fail(20003, "用户名已被使用");
                }
                other = isEmpty(mobile) ? null : userBy("user_mobile", mobile);
                if (other != null && other != me) {
                    throw new Fail(20001, "该手机号已注册");
                }
                for (String key : new String[]{"user_name", "user_mobile", "user_nickname"}) {
                    if (!isEmpty(p.get(key))) {
                        me.put(key, p.get(key));
                    }
                }
                return publicUser(me);
            }
            case "/api/user/avatar": {
                me = me(p);
                if (body.length == 0) {
                    throw new Fail(10001, "没有图片");
                }
                String name = "avatar_" + me.getString("id") + "_" + randomHex(4) + ".png";
                files.put(name, body);
                me.put("avatar", url(name));
                if (!isEmpty(p.get("user_nickname"))) {
                    me.put("user_nickname", p.get("user_nickname"));
                }
                return publicUser(me);
            }
            case "/api/user/third_party/list": {
                me = me(p);
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String> b : bindings.entrySet()) {
                    if (b.getValue().equals(me.getString("id"))) {
                        String[] key = b.getKey().split(":", 2);
                        list.add(obj("third_party_type", key[0], "open_id", key[1]));
                    }
                }
                return list;
            }
            case "/api/user/third_party/unbind": {
                String id = me(p).getString("id");
                String prefix = need(p, "third_party_type") + ":";
                bindings.entrySet().removeIf(b -> b.getKey().startsWith(prefix) && b.getValue().equals(id));
                return obj();
            }
            case "/api/user/third_party/login": {
                JSONObject user = users.get(bindings.get(need(p, "third_party_type") + ":" + need(p, "open_id")));
                if (user == null) {
                    throw new Fail(20014, "该账号未绑定");
                }
                checkPassword(user, p.get("password"));
                return obj("token", session(user), "result_data", obj("user_name", user.getString("user_name")));
            }
            case "/api/user/third_party/bind_account": {
                String name = need(p, "user_name");
                JSONObject user = userBy("user_name", name);
                if (user == null) {
                    user = newUser(name, null, need(p, "password"));
                } else {
                    checkPassword(user, p.get("password"));
                }
                bindings.put(need(p, "third_party_type") + ":" + need(p, "open_id"), user.getString("id"));
                return obj("token", session(user), "result_data", obj("user_name", user.getString("user_name")));
            }
            case "/api/user/third_party/register": {
                checkSms(p);
                String mobile = need(p, "user_mobile");
                if (userBy("user_mobile", mobile) != null) {
                    throw new Fail(20001, "该手机号已注册");
                }
                JSONObject user = newUser(mobile, mobile, need(p, "password"));
                bindings.put(need(p, "third_party_type") + ":" + need(p, "open_id"), user.getString("id"));
                return obj("token", session(user));
            }
            case "/api/user/third_party/bind": {
                JSONObject user = userBy("user_mobile", need(p, "user_mobile"));
                if (user == null) {
                    throw new Fail(20014, "用户不存在");
                }
                checkPassword(user, p.get("password"));
                bindings.put(need(p, "third_party_type") + ":" + need(p, "open_id"), user.getString("id"));
                return obj("token", session(user));
            }
            case "/api/tool/feedback": {
                JSONObject item = obj("type", p.get("type"), "mobile", p.get("mobile"), "email", p.get("email"),
                        "content", need(p, "content"));
                JSONObject user = users.get(tokens.get(p.get("token")));
                item.put("user_id", user == null ? null : user.getString("id"));
                feedback.add(item);
                return obj();
            }
            case "/api/tool/agreement":
                return obj("detail_url", url("agreement.html"));
            case "/api/app/version": {
                JSONObject app = catalog.getJSONObject("app");
                return obj("version_code", app.getIntValue("version_code"), "version_name", app.getString("version_name"),
                        "download_url", url(app.getString("file")), "description", app.getString("description"));
            }
            case "/api/device/add": {
                me = me(p);
                String id = need(p, "device_id");
                JSONObject device = devices.get(id);
                if (device != null) {
                    if (device.getString("owner").equals(me.getString("id")) || sharedWith(id).contains(me.getString("id"))) {
                        throw new Fail(20002, "设备已添加");
                    }
                    throw new Fail(20004, "设备已被其他用户添加");
                }
                String company = p.get("company_id");
                String type = need(p, "type");
                String title = p.get("title");
                if (isEmpty(title)) {
                    JSONObject kind = find(catalog.getJSONArray("category_types"), "company_id", company, "type", type);
                    title = kind != null ? kind.getString("name") : id;
                }
                device = obj("device_id", id, "title", title, "type", type, "company_id", company, "model", p.get("model"),
                        "hardware_version", p.get("hardware_version"), "product_id", p.get("product_id"),
                        "online", "1", "owner", me.getString("id"));
                devices.put(id, device);
                return obj("device_id", id);
            }
            case "/api/device/rename": {
                JSONObject device = owned(me(p), need(p, "device_id"));
                device.put("title", need(p, "title"));
                return obj();
            }
            case "/api/device/remove": {
                me = me(p);
                String id = need(p, "device_id");
                if (sharedWith(id).remove(me.getString("id"))) {
                    return obj();
                }
                owned(me, id);
                devices.remove(id);
                shares.remove(id);
                return obj();
            }
            case "/api/device/share/remove": {
                me = me(p);
                String id = need(p, "device_id");
                String userId = need(p, "user_id");
                if (!userId.equals(me.getString("id"))) {
                    owned(me, id);
                }
                sharedWith(id).remove(userId);
                return obj();
            }
            case "/api/device/share/barcode": {
                String id = owned(me(p), need(p, "device_id")).getString("device_id");
                String code = "TS" + randomHex(6);
                shareCodes.put(code, new String[]{id, String.valueOf(System.currentTimeMillis() + SHARE_CODE_MS)});
                return obj("bar_code", code);
            }
            case "/api/device/share/scan": {
                me = me(p);
                String[] share = shareCodes.get(need(p, "bar_code"));
                if (share == null || Long.parseLong(share[1]) < System.currentTimeMillis() || !devices.containsKey(share[0])) {
                    throw new Fail(20005, "二维码无效或已过期");
                }
                if (devices.get(share[0]).getString("owner").equals(me.getString("id"))
                        || !sharedWith(share[0]).add(me.getString("id"))) {
                    throw new Fail(20002, "设备已添加");
                }
                return obj("device_id", share[0]);
            }
            case "/api/device/barcode_info": {
                JSONObject known = find(catalog.getJSONArray("gprs_barcodes"), "bar_code", need(p, "bar_code"));
                if (known == null) {
                    throw new Fail(20005, "无效的条码");
                }
                return obj("mac", known.getString("mac"));
            }
            case "/api/superapp/device/list": {
                String myId = me(p).getString("id");
                JSONArray list = new JSONArray();
                for (JSONObject device : devices.values()) {
                    boolean mine = device.getString("owner").equals(myId);
                    if (mine || sharedWith(device.getString("device_id")).contains(myId)) {
                        JSONObject item = obj("device_id", device.getString("device_id"), "title", device.getString("title"),
                                "type", device.getString("type"), "company_id", device.getString("company_id"),
                                "online", device.getString("online"), "mstype", mine ? "2" : "1");
                        JSONObject plugin = find(catalog.getJSONArray("plugins"), "company_id",
                                device.getString("company_id"), "type", device.getString("type"));
                        if (plugin != null) {
                            item.put("plugin_id", plugin.getString("plugin_id"));
                            item.put("version", plugin.getString("version"));
                        }
                        list.add(item);
                    }
                }
                return page(list, p.get("page"), p.get("page_size"));
            }
            case "/api/superapp/product/category":
                return page(catalog.getJSONArray("categories"), p.get("page"), p.get("page_size"));
            case "/api/superapp/product/category_type": {
                JSONArray list = new JSONArray();
                for (Object o : catalog.getJSONArray("category_types")) {
                    if (((JSONObject) o).getString("app_category_id").equals(p.get("app_category_id"))) {
                        list.add(o);
                    }
                }
                return page(list, p.get("page"), p.get("page_size"));
            }
            case "/api/superapp/product/update": {
                JSONObject plugin = find(catalog.getJSONArray("plugins"), "plugin_id", need(p, "plugin_id"));
                if (plugin == null) {
                    throw new Fail(20006, "没有这个插件");
                }
                return obj("plugin_id", plugin.getString("plugin_id"), "version", plugin.getString("version"),
                        "download_url", url(plugin.getString("plugin_id") + ".apk"));
            }
            case "/api/superapp/device/share_all": {
                me = me(p);
                String myId = me.getString("id");
                JSONArray list = new JSONArray();
                String only = p.get("device_id");
                if (only != null) {
                    owned(me, only);
                    for (String userId : sharedWith(only)) {
                        list.add(obj("device_id", only, "user_id", userId));
                    }
                    return list;
                }
                for (JSONObject device : devices.values()) {
                    Set<String> with = sharedWith(device.getString("device_id"));
                    if (device.getString("owner").equals(myId) && !with.isEmpty()) {
                        JSONArray userList = new JSONArray();
                        for (String userId : with) {
                            userList.add(obj("user_id", userId, "user_nickname", users.get(userId).getString("user_nickname")));
                        }
                        list.add(obj("device_id", device.getString("device_id"), "device_title", device.getString("title"),
                                "user_list", userList));
                    }
                }
                return list;
            }
            case "/api/v2.0/qianpa/list": {
                JSONArray list = new JSONArray();
                for (Object o : catalog.getJSONArray("recipes")) {
                    JSONObject recipe = (JSONObject) o;
                    if (matches(recipe, p, "company_id") && matches(recipe, p, "category_id") && matches(recipe, p, "menu_type")) {
                        JSONObject item = recipe.clone();
                        item.remove("material");
                        item.remove("steps");
                        list.add(item);
                    }
                }
                return obj("datas", page(list, p.get("page_number"), p.get("page_size")));
            }
            case "/api/v2.0/qianpa/detail": {
                JSONObject recipe = find(catalog.getJSONArray("recipes"), "food_menu_id", need(p, "food_menu_id"));
                if (recipe == null) {
                    throw new Fail(20006, "没有这个菜谱");
                }
                return obj("material", recipe.getJSONArray("material"), "steps", recipe.getJSONArray("steps"));
            }
            case "/push/heartbeat":
                // The app is in the foreground for this user.
                me(p).put("last_heartbeat", System.currentTimeMillis());
                return obj();
            case "/admin/push": {
                JSONObject user = p.containsKey("user_id") ? users.get(p.get("user_id")) : userBy("user_mobile", p.get("mobile"));
                if (user == null) {
                    throw new Fail(20014, "用户不存在");
                }
                JSONObject push = obj("id", nextPushId++, "user_id", user.getString("id"));
                if (p.containsKey("msg")) {
                    JSONObject msg = JSON.parseObject(p.get("msg"));
                    msg.putIfAbsent("msg_id", String.valueOf(push.getIntValue("id")));
                    push.put("type", "ad");
                    push.put("msg", msg);
                } else {
                    push.put("type", "device");
                    push.put("option_code", Integer.parseInt(need(p, "option_code")));
                    push.put("data", p.get("data"));
                    push.put("device_id", p.get("device_id"));
                }
                pushes.add(push);
                notifyAll();
                return obj("id", push.getIntValue("id"));
            }
            case "/admin/feedback":
                // The feedback users sent, oldest first.
                return new JSONArray(new ArrayList<Object>(feedback));
            case "/admin/device/online": {
                JSONObject device = devices.get(need(p, "device_id"));
                if (device == null) {
                    throw new Fail(20006, "没有这个设备");
                }
                device.put("online", need(p, "online"));
                return obj();
            }
            default:
                throw new Fail(40400, "unknown api " + path);
        }
    }

    /** The user's pushes after "since", as soon as there is one, or an empty list after POLL_WAIT_MS. */
    private synchronized JSONArray poll(Map<String, String> p) throws InterruptedException {
        String myId = me(p).getString("id");
        long since = isEmpty(p.get("since")) ? 0 : Long.parseLong(p.get("since"));
        long deadline = System.currentTimeMillis() + POLL_WAIT_MS;
        while (true) {
            JSONArray out = new JSONArray();
            for (JSONObject push : pushes) {
                if (push.getString("user_id").equals(myId) && push.getLongValue("id") > since) {
                    out.add(push);
                }
            }
            long left = deadline - System.currentTimeMillis();
            if (!out.isEmpty() || left <= 0) {
                return out;
            }
            wait(left);
        }
    }

    private JSONObject me(Map<String, String> p) {
        JSONObject user = users.get(tokens.get(p.get("token")));
        if (user == null) {
            throw new Fail(20016, "登录已失效，请重新登录");
        }
        return user;
    }

    private JSONObject owned(JSONObject me, String deviceId) {
        JSONObject device = devices.get(deviceId);
        if (device == null || !device.getString("owner").equals(me.getString("id"))) {
            throw new Fail(20017, "不是你的设备");
        }
        return device;
    }

    private Set<String> sharedWith(String deviceId) {
        return shares.computeIfAbsent(deviceId, k -> new LinkedHashSet<>());
    }

    private JSONObject newUser(String name, String mobile, String password) {
        JSONObject user = obj("id", String.valueOf(nextUserId++), "user_name", name, "user_nickname", "",
                "user_mobile", mobile, "avatar", "", "open_id", randomHex(8));
        setPassword(user, password);
        users.put(user.getString("id"), user);
        return user;
    }

    private JSONObject userBy(String key, String value) {
        for (JSONObject user : users.values()) {
            if (value != null && value.equals(user.getString(key))) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject publicUser(JSONObject user) {
        return obj("id", user.getString("id"), "user_name", user.getString("user_name"),
                "user_nickname", user.getString("user_nickname"), "user_mobile", user.getString("user_mobile"),
                "avatar", user.getString("avatar"));
    }

    private static void setPassword(JSONObject user, String password) {
        String salt = randomHex(8);
        user.put("salt", salt);
        user.put("password_hash", sha256(salt + password));
    }

    private static void checkPassword(JSONObject user, String password) {
        if (password == null || !sha256(user.getString("salt") + password).equals(user.getString("password_hash"))) {
            throw new Fail(20015, "密码错误");
        }
    }

    /** The ticket of an SMS code must go with the same mobile and code; it is used up. */
    private void checkSms(Map<String, String> p) {
        String[] sent = tickets.get(need(p, "ticket"));
        if (sent == null || !sent[0].equals(p.get("user_mobile")) || !sent[1].equals(p.get("sms_code"))) {
            throw new Fail(20010, "验证码错误");
        }
        tickets.remove(p.get("ticket"));
    }

    private String session(JSONObject user) {
        String token = randomHex(16);
        tokens.put(token, user.getString("id"));
        return token;
    }

    private static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        if (isEmpty(value)) {
            throw new Fail(10001, "缺少参数 " + key);
        }
        return value;
    }

    private static boolean matches(JSONObject item, Map<String, String> p, String key) {
        return isEmpty(p.get(key)) || p.get(key).equals(item.getString(key));
    }

    private static JSONObject find(JSONArray list, String... keyValues) {
        for (Object o : list) {
            JSONObject item = (JSONObject) o;
            boolean all = true;
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                all &= keyValues[i + 1] != null && keyValues[i + 1].equals(item.getString(keyValues[i]));
            }
            if (all) {
                return item;
            }
        }
        return null;
    }

    /** One page (1-based, default 20 items) of the list. */
    private static JSONArray page(JSONArray list, String page, String size) {
        int n = isEmpty(page) ? 1 : Integer.parseInt(page);
        int per = isEmpty(size) ? 20 : Integer.parseInt(size);
        JSONArray out = new JSONArray();
        for (int i = (n - 1) * per; i >= 0 && i < list.size() && i < n * per; i++) {
            out.add(list.get(i));
        }
        return out;
    }

    private static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (isEmpty(form)) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] content) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, content.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(content);
        }
    }
}
