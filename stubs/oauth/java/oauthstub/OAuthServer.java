// Stand-in for the sign-in web APIs of WeChat (api.weixin.qq.com: sns/oauth2/access_token, sns/userinfo) and
// Weibo (api.weibo.com: 2/users/show.json): a small server on this machine holding the providers' accounts
// (stubs/oauth/accounts.json, "@/" standing for its own address, whose img/ serves placeholder pictures).
// A WeChat authorization code, and a Weibo access token, is "<account id>:<nonce>", as the WeChat and Weibo
// SDK stand-ins (stubs/wechat, stubs/weibo) hand them to the app for the device's account; a code is good once.
package oauthstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class OAuthServer {
    private final HttpServer mHttp;
    private final JSONObject mAccounts;
    private final Set<String> mUsedCodes = new HashSet<>();
    /** WeChat access token -> the openid it was issued for. */
    private final Map<String, String> mTokens = new HashMap<>();

    private OAuthServer(int port) throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String path = System.getProperty("oauthstub.accounts", "stubs/oauth/accounts.json");
        mAccounts = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)
                .replace("@/", getBaseUrl()));
        mHttp.createContext("/", this::handle);
        mHttp.start();
    }

    /** Starts the server on the given port (0 = a free port). */
    public static OAuthServer start(int port) throws IOException {
        return new OAuthServer(port);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/";
    }

    public void stop() {
        mHttp.stop(0);
    }

    public static void main(String[] args) throws IOException {
        OAuthServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8082);
        System.out.println("sign-in stand-in at " + server.getBaseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/").substring(1);
        int status = 200;
        byte[] body;
        if (path.startsWith("img/")) {
            body = picture(path);
            ex.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            Map<String, String> q = fields(ex);
            JSONObject answer;
            synchronized (this) {
                if ("sns/oauth2/access_token".equals(path)) {
                    answer = accessToken(q);
                } else if ("sns/userinfo".equals(path)) {
                    answer = wechatUserInfo(q);
                } else if ("2/users/show.json".equals(path)) {
                    answer = weiboUser(q);
                    status = answer.containsKey("error_code") ? 400 : 200;
                } else {
                    answer = wechatError(404, "not found");
                    status = 404;
                }
            }
            body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        }
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** WeChat: an authorization code for the app's access token and the account's openid. */
    private JSONObject accessToken(Map<String, String> q) {
        if (!"authorization_code".equals(q.get("grant_type"))) {
            return wechatError(40002, "invalid grant_type");
        }
        String code = q.get("code");
        JSONObject account = code == null ? null : account("wechat", "openid", code.split(":")[0]);
        if (account == null || !mUsedCodes.add(code)) {
            return wechatError(40029, "invalid code");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, account.getString("openid"));
        JSONObject answer = new JSONObject(true);
        answer.put("access_token", token);
        answer.put("expires_in", 7200);
        answer.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        answer.put("openid", account.getString("openid"));
        answer.put("scope", "snsapi_userinfo");
        answer.put("unionid", account.getString("unionid"));
        return answer;
    }

    /** WeChat: the profile of the openid a token was issued for. */
    private JSONObject wechatUserInfo(Map<String, String> q) {
        String openid = q.get("openid");
        if (openid == null || !openid.equals(mTokens.get(q.get("access_token")))) {
            return wechatError(40001, "invalid credential, access_token is invalid or not latest");
        }
        JSONObject answer = account("wechat", "openid", openid).clone();
        answer.put("privilege", new JSONArray());
        return answer;
    }

    /** Weibo: the profile of the user a token belongs to. */
    private JSONObject weiboUser(Map<String, String> q) {
        String token = q.get("access_token");
        String uid = q.get("uid");
        JSONObject account = token == null ? null : account("weibo", "idstr", token.split(":")[0]);
        if (account == null || !account.getString("idstr").equals(uid)) {
            JSONObject error = new JSONObject(true);
            error.put("error", "invalid_access_token");
            error.put("error_code", 21332);
            error.put("request", "/2/users/show.json");
            return error;
        }
        return account;
    }

    private JSONObject account(String provider, String key, String id) {
        JSONArray accounts = mAccounts.getJSONArray(provider);
        for (int i = 0; i < accounts.size(); i++) {
            if (id.equals(accounts.getJSONObject(i).getString(key))) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject wechatError(int code, String message) {
        JSONObject error = new JSONObject(true);
        error.put("errcode", code);
        error.put("errmsg", message);
        return error;
    }

    /** Query fields, and for a POST the form fields of its body. */
    private static Map<String, String> fields(HttpExchange ex) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String form = "POST".equals(ex.getRequestMethod())
                ? new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8) : null;
        for (String part : new String[]{query, form}) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            for (String pair : part.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A small solid placeholder PNG whose colour comes from its name. */
    private static byte[] picture(String name) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(name.hashCode() | 0x404040).getRGB();
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
