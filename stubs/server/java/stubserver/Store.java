// Stand-in for the app's HTTP back end: all its data, in memory. Tables are lists of JSON records;
// the fixed seed (stubs/server/seed.json, or the file named by -Dstubserver.seed) fills them at start.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class Store {
    public final List<JSONObject> users, friends, applies, userGroups, moments, reminds, products, sizes,
            categories, banners, articles, articleComments, albums, albumPictures, vrs, coupons, reviews, carts,
            addresses, orders, refunds, records, bankCards, cashRecords, reds, groups, chatSettings, invites, notes, feedbacks,
            complaints, smsCollects, messages, identificates, signIns, topUps;
    /** SMS codes sent and not yet used, by code id (the "id" a code request answers): {"id", "phone", "code"}. */
    public final Map<String, JSONObject> codes = new LinkedHashMap<>();
    /** Likes, collections, received coupons, follows: "kind:userId:objectId". */
    public final Set<String> marks = new LinkedHashSet<>();
    /** Fixed lists and texts: splash ad, regions, refund types and reasons, carriers, fees, texts. */
    public final JSONObject dict;
    final String mBaseUrl;
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private final JSONObject mSeed;
    private int mNextId = 10000;

    Store(String baseUrl) {
        mBaseUrl = baseUrl;
        String path = System.getProperty("stubserver.seed", "stubs/server/seed.json");
        try {
            // "@/" in the seed stands for this server's own address (its pictures)
            mSeed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)
                    .replace("@/", baseUrl));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        dict = mSeed.getJSONObject("dict");
        users = table("users");
        friends = table("friends");
        applies = table("applies");
        userGroups = table("userGroups");
        moments = table("moments");
        reminds = table("reminds");
        products = table("products");
        sizes = table("sizes");
        categories = table("categories");
        banners = table("banners");
        articles = table("articles");
        articleComments = table("articleComments");
        albums = table("albums");
        albumPictures = table("albumPictures");
        vrs = table("vrs");
        coupons = table("coupons");
        reviews = table("reviews");
        carts = table("carts");
        addresses = table("addresses");
        orders = table("orders");
        refunds = table("refunds");
        records = table("records");
        bankCards = table("bankCards");
        cashRecords = table("cashRecords");
        reds = table("reds");
        groups = table("groups");
        chatSettings = table("chatSettings");
        invites = table("invites");
        notes = table("notes");
        feedbacks = table("feedbacks");
        complaints = table("complaints");
        smsCollects = table("smsCollects");
        messages = table("messages");
        identificates = table("identificates");
        signIns = table("signIns");
        topUps = table("topUps");
    }

    private List<JSONObject> table(String name) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray seed = mSeed.getJSONArray(name);
        if (seed != null) {
            for (int i = 0; i < seed.size(); i++) {
                list.add(seed.getJSONObject(i));
            }
        }
        return list;
    }

    public String newId() {
        return String.valueOf(mNextId++);
    }

    /** The first record whose key equals value (compared as text), or null. */
    public JSONObject find(List<JSONObject> table, String key, Object value) {
        for (JSONObject o : table) {
            if (String.valueOf(value).equals(o.getString(key))) {
                return o;
            }
        }
        return null;
    }

    public List<JSONObject> filter(List<JSONObject> table, String key, Object value) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : table) {
            if (String.valueOf(value).equals(o.getString(key))) {
                list.add(o);
            }
        }
        return list;
    }

    /** The code last sent to the phone and not yet used (what its owner reads in the SMS), or null. */
    public JSONObject lastCode(String phone) {
        JSONObject last = null;
        for (JSONObject code : codes.values()) {
            last = phone.equals(code.getString("phone")) ? code : last;
        }
        return last;
    }

    /** Keeps an uploaded picture (Base64) and returns the URL it is served at. */
    String saveImage(String base64) {
        String name = "up" + newId() + ".jpg";
        mFiles.put(name, Base64.getMimeDecoder().decode(base64));
        return mBaseUrl + "img/" + name;
    }

    /**
     * An uploaded picture; a QR code for the QR pictures handed out (a user's card cardN and a shop's ewmN name
     * the user as ScanActivity reads it, "user:N", a team's qrN the team, "team:N"); else a small solid
     * placeholder PNG whose colour comes from the name.
     */
    byte[] image(String name) {
        byte[] bytes = mFiles.get(name);
        if (bytes != null) {
            return bytes;
        }
        Matcher qr = Pattern.compile("(card|ewm|qr)(\\d+)\\.png").matcher(name);
        BufferedImage image = qr.matches() ? qrCode(("qr".equals(qr.group(1)) ? "team:" : "user:") + qr.group(2))
                : solid(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static BufferedImage solid(String name) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(name.hashCode() | 0x404040).getRGB();
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        return image;
    }

    private static BufferedImage qrCode(String text) {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return image;
    }
}
