package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A small working replacement for Watoo's own API server, which can't be had: the host list, the
 * ArticleSystem/Api.php calls of app.network.ApiClient, and the policy pages and update file. It
 * keeps its users, feedback, orders and logs in memory, and reads the app config and the member
 * levels from settings.json beside it. Answers use the envelope that ApiResponse.parse reads;
 * ResultCode 0 is success, 1000 carries a message for the user. Billing can't be had: orders stay
 * unpaid.
 */
public class ApiServer {
    public static final int OK = 0;
    public static final int MESSAGE = 1000;

    public static class User {
        public int id;
        public String token = UUID.randomUUID().toString().replace("-", "");
        public String unionId = "";
        public String name;
        public String pwd;
        public int status = 0;
        public int memberLevel = 0;
        public String expirationTime = "";
        public String disabledMark = "";
        public List<String> deviceIds = new ArrayList<>();
        public List<JsonObject> feedback = new ArrayList<>();
        public Map<String, String> logs = new HashMap<>();
    }

    public final HttpServer http;
    public final File root;
    public final String baseUrl;
    /** The app config and member levels from settings.json; a test may change them. */
    public final JsonObject settings;
    public final List<User> users = new ArrayList<>();
    public final List<String> hosts = new ArrayList<>();
    public final Map<String, JsonObject> orders = new HashMap<>();

    public ApiServer(File root, int port) throws IOException {
        this.root = root;
        settings = JsonParser.parseString(new String(Files.readAllBytes(new File(root, "settings.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        baseUrl = "http://localhost:" + port;
        hosts.add(baseUrl);
        http.createContext("/hosts", ex -> send(ex, 200, envelope(OK, "", hostList())));
        http.createContext("/ArticleSystem/Api.php", this::api);
        http.createContext("/files/", this::file);
    }

    /** Starts the server on the port of the app's hostListUrl, from the folder stubs/server. */
    public static ApiServer start(String hostListUrl) throws IOException {
        ApiServer server = new ApiServer(new File("stubs/server"), java.net.URI.create(hostListUrl).getPort());
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public JsonObject config() {
        return settings.getAsJsonObject("AppConfig");
    }

    private JsonArray hostList() {
        JsonArray list = new JsonArray();
        hosts.forEach(list::add);
        return list;
    }

    private static String envelope(int code, String msg, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("ResultCode", code);
        result.addProperty("ResultMsg", msg);
        result.add("ResultData", data == null ? new com.google.gson.JsonPrimitive("") : data);
        JsonObject body = new JsonObject();
        body.addProperty("ReturnCode", 0);
        body.add("ReturnData", result);
        return new Gson().toJson(body);
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        sendBytes(ex, status, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void sendBytes(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void file(HttpExchange ex) throws IOException {
        File file = new File(new File(root, "files"), new File(ex.getRequestURI().getPath()).getName());
        if (!file.isFile()) {
            send(ex, 404, "not found");
            return;
        }
        String type = file.getName().endsWith(".html") ? "text/html; charset=utf-8" : "application/vnd.android.package-archive";
        sendBytes(ex, 200, Files.readAllBytes(file.toPath()), type);
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private void api(HttpExchange ex) throws IOException {
        Map<String, String> fields = form(ex.getRequestBody());
        String answer;
        try {
            JsonObject d = JsonParser.parseString(fields.getOrDefault("D", "{}")).getAsJsonObject();
            synchronized (this) {
                answer = call(fields.get("A") + "/" + fields.get("F"), d);
            }
        } catch (RuntimeException e) {
            answer = envelope(MESSAGE, "参数错误", null);
        }
        send(ex, 200, answer);
    }

    private static String text(JsonObject d, String key) {
        return d.has(key) && !d.get(key).isJsonNull() ? d.get(key).getAsString() : "";
    }

    private String call(String name, JsonObject d) {
        switch (name) {
            case "Config/AppConfig":
                return envelope(OK, "", appConfig());
            case "User/GetTokenByDeviceID": {
                String deviceId = text(d, "DeviceID");
                if (deviceId.isEmpty()) {
                    return envelope(MESSAGE, "设备标识为空", null);
                }
                User user = find(u -> u.deviceIds.contains(deviceId));
                if (user == null) {
                    user = newUser();
                    user.deviceIds.add(deviceId);
                }
                return answerUser(user);
            }
            case "User/GetTokenByUnionID": {
                String unionId = text(d, "UnionID");
                if (unionId.isEmpty()) {
                    return envelope(MESSAGE, "微信账号为空", null);
                }
                User user = find(u -> unionId.equals(u.unionId));
                if (user == null) {
                    user = newUser();
                    user.unionId = unionId;
                }
                String deviceId = text(d, "DeviceID");
                if (!deviceId.isEmpty() && !user.deviceIds.contains(deviceId)) {
                    user.deviceIds.add(deviceId);
                }
                return answerUser(user);
            }
            case "OtherUser/Register": {
                String userName = text(d, "Name");
                if (userName.isEmpty() || text(d, "Pwd").isEmpty()) {
                    return envelope(MESSAGE, "用户名和密码不能为空", null);
                }
                if (find(u -> userName.equals(u.name)) != null) {
                    return envelope(MESSAGE, "用户名已存在", null);
                }
                User user = newUser();
                user.name = userName;
                user.pwd = text(d, "Pwd");
                return answerUser(user);
            }
            case "OtherUser/Login": {
                User user = find(u -> text(d, "Name").equals(u.name));
                if (user == null || !text(d, "Pwd").equals(user.pwd)) {
                    return envelope(MESSAGE, "用户名或密码错误", null);
                }
                return answerUser(user);
            }
            default:
                break;
        }
        String token = text(d, "Token");
        User user = find(u -> u.token.equals(token));
        if (user == null) {
            return envelope(MESSAGE, "登录已失效，请重新进入", null);
        }
        switch (name) {
            case "User/UpdateUser":
                return answerUser(user);
            case "User/UploadLog":
                user.logs.put(text(d, "LogID"), text(d, "Data"));
                return envelope(OK, "", null);
            case "FeedBack/Create": {
                JsonObject entry = new JsonObject();
                entry.addProperty("ID", user.feedback.size() + 1);
                entry.addProperty("Content", text(d, "Content"));
                entry.addProperty("VersionName", text(d, "VersionName"));
                entry.addProperty("VersionCode", text(d, "VersionCode"));
                entry.addProperty("Channel", text(d, "Channel"));
                entry.addProperty("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                entry.addProperty("Read", 0);
                user.feedback.add(entry);
                return envelope(OK, "", null);
            }
            case "FeedBack/Log": {
                JsonArray entries = new JsonArray();
                user.feedback.forEach(entries::add);
                return envelope(OK, "", entries);
            }
            case "FeedBack/MarkRead":
                user.feedback.forEach(entry -> entry.addProperty("Read", 1));
                return envelope(OK, "", null);
            case "Member/SelectMemberList":
                return envelope(OK, "", settings.getAsJsonArray("MemberLevels"));
            case "Pay/BuyMemberForLevel": {
                JsonObject level = null;
                for (JsonElement e : settings.getAsJsonArray("MemberLevels")) {
                    if (e.getAsJsonObject().get("MemberLevel").getAsInt() == d.get("MemberLevel").getAsInt()) {
                        level = e.getAsJsonObject();
                    }
                }
                if (level == null) {
                    return envelope(MESSAGE, "会员等级不存在", null);
                }
                JsonObject order = new JsonObject();
                order.addProperty("MchBillNo", "W" + System.currentTimeMillis() + orders.size());
                order.addProperty("UserID", user.id);
                order.addProperty("MemberLevel", level.get("MemberLevel").getAsInt());
                order.addProperty("Price", level.get("Price").getAsInt());
                order.addProperty("ThirdPartyType", text(d, "ThirdPartyType"));
                order.addProperty("Paid", 0);
                orders.put(order.get("MchBillNo").getAsString(), order);
                return envelope(OK, "", order);
            }
            case "Pay/QueryBuyMemberOrder": {
                JsonObject order = orders.get(text(d, "MchBillNo"));
                if (order == null || order.get("UserID").getAsInt() != user.id) {
                    return envelope(MESSAGE, "订单不存在", null);
                }
                return envelope(OK, "", order);
            }
            default:
                return envelope(MESSAGE, "未知接口", null);
        }
    }

    private JsonObject appConfig() {
        JsonObject config = config().deepCopy();
        for (String key : new String[]{"VersionUrl", "PrivacyUrl", "AuthorizationUrl"}) {
            String url = text(config, key);
            if (url.startsWith("/")) {
                config.addProperty(key, baseUrl + url);
            }
        }
        return config;
    }

    private User find(java.util.function.Predicate<User> test) {
        for (User user : users) {
            if (test.test(user)) {
                return user;
            }
        }
        return null;
    }

    private User newUser() {
        User user = new User();
        user.id = users.size() + 1;
        users.add(user);
        return user;
    }

    /** A disabled user's answer is the reason, as a message. */
    private static String answerUser(User user) {
        if (!user.disabledMark.isEmpty()) {
            return envelope(MESSAGE, user.disabledMark, null);
        }
        return envelope(OK, "", member(user));
    }

    private static JsonObject member(User user) {
        JsonObject info = new JsonObject();
        info.addProperty("ID", user.id);
        info.addProperty("Token", user.token);
        info.addProperty("UnionID", user.unionId);
        info.addProperty("Status", user.status);
        info.addProperty("MemberLevel", user.memberLevel);
        info.addProperty("ExpirationTime", user.expirationTime);
        info.addProperty("DisabledMark", user.disabledMark);
        return info;
    }
}
