// Stand-in for the app's HTTP back end: a small server on this machine that answers the app's
// social/*.do, chat/*.do, sykq/* and secondStep/* calls from data held in memory (Store), and pushes
// moment / friend-request counters over a WebSocket (PushSocket). It also serves the files it hands out:
// pictures (img/), a page per VR panorama (vr/<id>.html) and the uploaded videos (media/<videoId>).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StubServer {
    /** AES key of the request encoding: must equal the app's setting `request_key`. */
    static final String REQUEST_KEY = "bfc-request-key1";

    private final HttpServer mHttp;
    private final PushSocket mPush;
    private final Store mStore;
    /** Uploaded videos: <videoId>/<the file's name>, as stubs/vodupload copies them to the address handed out. */
    private final File mMedia;
    private final Map<String, Api.Handler> mRoutes = new HashMap<>();

    private StubServer(int port) throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mPush = new PushSocket();
        mStore = new Store(getBaseUrl());
        mMedia = Files.createTempDirectory("stubserver-media").toFile();
        MomentApi moments = new MomentApi();
        moments.mMedia = mMedia;
        Api[] apis = {new AccountApi(), moments, new ContactApi(), new ShopApi(), new OrderApi(), new WalletApi(), new ChatApi()};
        for (Api api : apis) {
            api.mStore = mStore;
            api.mPush = mPush;
            api.routes(mRoutes);
        }
        mHttp.createContext("/", this::handle);
        mHttp.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        mHttp.start();
    }

    /** Starts the server on the given port (0 = a free port) and its WebSocket on another free port. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** WebSocket URL for one user: the server pushes {"nm","dm","am"} to it. */
    public String getSocketUrl(String userId) {
        return "ws://127.0.0.1:" + mPush.getPort() + "/" + userId;
    }

    public Store store() {
        return mStore;
    }

    public void stop() {
        mHttp.stop(0);
        mPush.close();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server at " + server.getBaseUrl() + ", socket " + server.getSocketUrl("USER_ID"));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/").substring(1);
        byte[] body;
        int status = 200;
        File[] video = path.matches("media/[\\w-]+") ? new File(mMedia, path.substring(6)).listFiles() : null;
        JSONObject vr;
        synchronized (mStore) {
            vr = path.matches("vr/\\w+\\.html") ? mStore.find(mStore.vrs, "id", path.substring(3, path.length() - 5)) : null;
        }
        if (path.startsWith("img/")) {
            body = mStore.image(path.substring(4));
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".jpg") ? "image/jpeg" : "image/png");
        } else if (video != null && video.length == 1) {
            body = Files.readAllBytes(video[0].toPath());
            String type = URLConnection.guessContentTypeFromName(video[0].getName());
            ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        } else if (vr != null) {
            body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + vr.getString("title")
                    + "</title></head><body style=\"margin:0\"><img src=\"" + vr.getString("image")
                    + "\" style=\"width:100%\"></body></html>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
        } else {
            Api.Handler handler = mRoutes.get(path);
            JSONObject answer = new JSONObject(true);
            if (handler == null) {
                status = 404;
                answer.put("code", -1);
                answer.put("info", "接口不存在");
            } else {
                try {
                    Api.Req req = new Api.Req(fields(ex));
                    Object data;
                    synchronized (mStore) {
                        data = handler.handle(req);
                    }
                    answer.put("code", data instanceof Api.Coded ? ((Api.Coded) data).mCode : 0);
                    answer.put("info", "操作成功");
                    answer.put("data", data == null || data instanceof Api.Coded ? new JSONObject() : data);
                } catch (Api.Refuse refuse) {
                    answer.put("code", refuse.mCode);
                    answer.put("info", refuse.getMessage());
                    answer.put("data", "");
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    status = 500;
                    answer.put("code", -1);
                    answer.put("info", "服务器错误");
                }
            }
            body = JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue,
                    SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        }
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The one place requests are decoded: form/query field `data` = Base64(AES/ECB(JSON of the fields)). */
    private static Map<String, String> fields(HttpExchange ex) throws IOException {
        String form = ex.getRequestURI().getRawQuery();
        if ("POST".equals(ex.getRequestMethod())) {
            form = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        }
        Map<String, String> fields = new HashMap<>();
        if (form == null) {
            return fields;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && "data".equals(pair.substring(0, eq))) {
                try {
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE,
                            new SecretKeySpec(REQUEST_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
                    byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8")));
                    JSONObject json = JSON.parseObject(new String(plain, StandardCharsets.UTF_8));
                    for (String key : json.keySet()) {
                        fields.put(key, json.getString(key));
                    }
                } catch (Exception e) {
                    throw new Api.Refuse("请求无法解析");
                }
            }
        }
        return fields;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
