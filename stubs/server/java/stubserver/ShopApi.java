// Stand-in for the app's HTTP back end: shops, products, coupons, collections and likes, articles (info platform),
// e-albums, VR views and search.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ShopApi extends Api {
    /** Tables of the collectable kinds, by myCollection type: 0 product, 1 shop, 2 article, 3 e-album, 4 VR. */
    private List<List<JSONObject>> kinds() {
        List<List<JSONObject>> kinds = new ArrayList<>();
        kinds.add(mStore.products);
        kinds.add(mStore.users);
        kinds.add(mStore.articles);
        kinds.add(mStore.albums);
        kinds.add(mStore.vrs);
        return kinds;
    }

    @Override
    void routes(Map<String, Handler> r) {
        r.put("sykq/product/shopDetail", q -> obj("shopInfo", shop(q.s("shopId"), q.s("userId"))));
        r.put("sykq/product/modifyShopInfo", q -> {
            JSONObject shop = user(q.s("shopId"));
            shop.put("introduction", q.s("introduction"));
            shop.put("promotionPic", q.s("promotionPic"));
            return null;
        });
        r.put("sykq/product/picUpload", q -> obj("path", mStore.saveImage(q.s("imgBase64"))));
        r.put("sykq/product/getLunboList", q -> {
            JSONArray list = new JSONArray();
            for (JSONObject b : mStore.filter(mStore.banners, "shopId", q.s("shopId"))) {
                if (q.s("type").equals(b.getString("type"))) {
                    list.add(pick(b, "id", "picture", "skipType", "objId"));
                }
            }
            return obj("lunboList", list);
        });
        r.put("sykq/product/productTypeList", q -> obj("productTypeList",
                q.page(mStore.filter(mStore.categories, "shopId", q.s("shopId")), 30)));
        r.put("sykq/product/allProductList", q -> obj("productList",
                products(q.page(mStore.filter(mStore.products, "shopId", q.s("shopId")), 30), q.s("userId"))));
        r.put("sykq/product/newProductList", q -> {
            List<JSONObject> list = mStore.filter(mStore.products, "shopId", q.s("shopId"));
            list.sort((a, b) -> b.getString("createTime").compareTo(a.getString("createTime")));
            return obj("productList", products(list.subList(0, Math.min(6, list.size())), q.s("userId")));
        });
        r.put("sykq/product/salesProductList", q -> {
            List<JSONObject> list = mStore.filter(mStore.products, "shopId", q.s("shopId"));
            list.sort((a, b) -> b.getIntValue("totalSales") - a.getIntValue("totalSales"));
            return obj("productList", products(list.subList(0, Math.min(6, list.size())), q.s("userId")));
        });
        r.put("sykq/product/getProductListByType", q -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject p : mStore.filter(mStore.products, "shopId", q.s("shopId"))) {
                if (q.s("type").equals(p.getString("type"))) {
                    list.add(p);
                }
            }
            return obj("productList", products(q.page(list, 30), q.s("userId")));
        });
        r.put("sykq/product/productSearch", q -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject p : mStore.filter(mStore.products, "shopId", q.s("shopId"))) {
                if (p.getString("name").contains(q.s("keyword"))) {
                    list.add(p);
                }
            }
            return obj("productList", products(q.page(list, 30), q.s("userId")));
        });
        r.put("sykq/product/totalSearch", q -> {
            // each kind's list is paged by page/pageCount (a load-more asks for the next page)
            JSONArray shops = new JSONArray();
            for (JSONObject u : q.page(found(mStore.filter(mStore.users, "type", "2"), "name", q.s("keyword")), 10)) {
                JSONObject info = pick(u, "id", "headPic", "name", "typeLevel");
                info.put("collectNo", markCount("collect1", u.getString("id")));
                shops.add(obj("userInfo", info));
            }
            JSONArray articles = new JSONArray();
            for (JSONObject a : q.page(found(mStore.articles, "title", q.s("keyword")), 10)) {
                articles.add(article(a));
            }
            JSONArray albums = new JSONArray();
            for (JSONObject a : q.page(found(mStore.albums, "title", q.s("keyword")), 10)) {
                albums.add(album(a, ""));
            }
            return obj("shopMessageList", articles, "shopList", shops, "ealbumList", albums,
                    "view720List", pickAll(q.page(found(mStore.vrs, "title", q.s("keyword")), 10), "id", "image", "title",
                            "url"));
        });
        r.put("sykq/product/getProductDetail", q -> {
            JSONObject p = product(q.s("productId"));
            JSONObject o = pick(p, "name", "shopId", "lunboImage", "videoBaseList", "price", "formerPrice", "totalSales",
                    "ifhavepoint", "content", "image");
            o.putAll(pick(user(p.getString("shopId")), "prov", "city", "area"));
            boolean coupons = false;
            for (JSONObject c : mStore.filter(mStore.coupons, "shopId", p.getString("shopId"))) {
                coupons |= couponFits(c, p.getString("id"));
            }
            o.put("ifhavadiscount", flag(coupons));
            o.put("ifCollected", flag(marked("collect0", q.s("userId"), p.getString("id"))));
            // the product's own services (serviceIds) out of the list of all services
            JSONArray services = new JSONArray();
            for (Object service : mStore.dict.getJSONArray("services")) {
                if (split(p.getString("serviceIds")).contains(((JSONObject) service).getString("id"))) {
                    services.add(service);
                }
            }
            return obj("product", o, "serviceList", services);
        });
        r.put("sykq/product/getCommentList", q -> {
            List<JSONObject> all = mStore.filter(mStore.reviews, "productId", q.s("productId"));
            return obj("totalNo", all.size(), "commentList", reviews(q.page(all, 10)));
        });
        r.put("sykq/product/shoppingCartList", q -> obj("productSizeList",
                pickAll(mStore.filter(mStore.sizes, "productId", product(q.s("productId")).getString("id")),
                        "id", "name", "reserve", "price", "image")));
        r.put("sykq/product/productAddZan", q -> zan("zanP", q.s("userId"), product(q.s("productId")), true));
        r.put("sykq/product/productCancelZan", q -> zan("zanP", q.s("userId"), product(q.s("productId")), false));
        r.put("sykq/product/getCollected", q -> collect(q.i("type", 0), q.s("userId"), q.s("mainId"), true));
        r.put("sykq/product/cancelCollect", q -> collect(q.i("type", 0), q.s("userId"), q.s("mainId"), false));
        r.put("sykq/product/myCollection", this::myCollection);
        r.put("sykq/product/getDiscountList", q -> obj("discountList",
                coupons(mStore.filter(mStore.coupons, "shopId", q.s("shopId")), q.s("userId"))));
        r.put("sykq/product/getProductDiscountList", q -> {
            JSONObject p = product(q.s("productId"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : mStore.filter(mStore.coupons, "shopId", p.getString("shopId"))) {
                if (couponFits(c, p.getString("id"))) {
                    list.add(c);
                }
            }
            return obj("discountList", coupons(list, q.s("userId")));
        });
        r.put("sykq/product/getDiscount", q -> {
            JSONObject c = mStore.find(mStore.coupons, "id", q.s("discountId"));
            if (c == null) {
                throw new Refuse("优惠券不存在");
            }
            if (marked("coupon", q.s("userId"), c.getString("id"))) {
                throw new Refuse("您已领取过该优惠券");
            }
            mark("coupon", user(q.s("userId")).getString("id"), c.getString("id"), true);
            return null;
        });
        r.put("sykq/product/getPersonalDiscount", q -> {
            Map<String, JSONArray> byShop = new LinkedHashMap<>();
            for (String id : markedBy("coupon", q.s("userId"))) {
                JSONObject c = mStore.find(mStore.coupons, "id", id);
                byShop.computeIfAbsent(c.getString("shopId"), k -> new JSONArray()).add(coupon(c, q.s("userId")));
            }
            JSONArray list = new JSONArray();
            for (Map.Entry<String, JSONArray> e : byShop.entrySet()) {
                JSONObject info = pick(user(e.getKey()), "id", "name", "headPic");
                info.put("discountList", e.getValue());
                list.add(obj("shopInfo", info));
            }
            return obj("shopIdList", q.page(list, 10));
        });
        // articles of the info platform
        r.put("sykq/product/getShopmessageList", q -> {
            mark("seenM", q.s("userId"), q.s("shopId"), true);
            JSONArray list = new JSONArray();
            for (JSONObject a : q.page(mStore.filter(mStore.articles, "shopId", q.s("shopId")), 10)) {
                list.add(article(a));
            }
            return obj("shopMessageList", list);
        });
        r.put("sykq/product/getShopmessageDetail", q -> {
            JSONObject a = item(mStore.articles, q.s("msgId"));
            JSONObject o = pick(a, "videoId", "title", "shopId", "intervals", "content", "image", "createtime");
            o.put("shopName", user(a.getString("shopId")).getString("name"));
            o.put("zanNum", markCount("zanA", a.getString("id")));
            o.put("collectNum", markCount("collect2", a.getString("id")));
            o.put("ifzan", flag(marked("zanA", q.s("userId"), a.getString("id"))));
            o.put("ifCollected", flag(marked("collect2", q.s("userId"), a.getString("id"))));
            return obj("shopMessageDetail", o);
        });
        r.put("sykq/product/getShopmessageCommentList", q -> {
            JSONArray list = new JSONArray();
            for (JSONObject c : q.page(mStore.filter(mStore.articleComments, "msgId", q.s("msgId")), 10)) {
                JSONObject o = pick(c, "id", "content", "creativeTime");
                o.putAll(pick(user(c.getString("userId")), "headPic", "name"));
                list.add(o);
            }
            return obj("shopMessageCommentList", list);
        });
        r.put("sykq/product/makeComment", q -> {
            if (!q.has("content")) {
                throw new Refuse("请输入评论内容");
            }
            JSONObject a = item(mStore.articles, q.s("msgId"));
            JSONObject from = user(q.s("userId"));
            JSONObject comment = obj("id", mStore.newId(), "msgId", a.getString("id"), "userId", from.getString("id"),
                    "content", q.s("content"), "creativeTime", now());
            mStore.articleComments.add(0, comment);
            // a system notice of type 1 (comment) to the article's shop; its detail is the comment (getPushById)
            if (!from.getString("id").equals(a.getString("shopId"))) {
                mStore.messages.add(0, obj("id", mStore.newId(), "userId", a.getString("shopId"), "createTime", now(),
                        "status", 0, "type", 1, "title", from.getString("name") + "评论了你的资讯《" + a.getString("title")
                        + "》", "content", q.s("content"), "mainId", comment.getString("id")));
            }
            return null;
        });
        r.put("sykq/product/shopMessageAddZan", q -> zan("zanA", q.s("userId"), item(mStore.articles, q.s("msgId")), true));
        r.put("sykq/product/shopMessageCancelZan", q -> zan("zanA", q.s("userId"), item(mStore.articles, q.s("msgId")), false));
        r.put("sykq/product/shopMessageAddCollect", q -> collect(2, q.s("userId"), q.s("msgId"), true));
        r.put("sykq/product/shopMessageCancelCollect", q -> collect(2, q.s("userId"), q.s("msgId"), false));
        // VR views
        r.put("sykq/product/getAllView720ByShopId", q -> {
            JSONArray list = new JSONArray();
            for (JSONObject v : q.page(mStore.filter(mStore.vrs, "shopId", q.s("shopId")), 10)) {
                JSONObject o = pick(v, "id", "title", "url", "image");
                o.put("ifCollected", flag(marked("collect4", q.s("userId"), v.getString("id"))));
                o.put("ifzan", flag(marked("zanV", q.s("userId"), v.getString("id"))));
                o.put("zanNum", markCount("zanV", v.getString("id")));
                list.add(o);
            }
            return obj("view720List", list);
        });
        r.put("sykq/product/view720AddZan", q -> zan("zanV", q.s("userId"), item(mStore.vrs, q.s("viewId")), true));
        r.put("sykq/product/view720CancelZan", q -> zan("zanV", q.s("userId"), item(mStore.vrs, q.s("viewId")), false));
        r.put("sykq/product/view720AddCollect", q -> collect(4, q.s("userId"), q.s("viewId"), true));
        r.put("sykq/product/view720CancelCollect", q -> collect(4, q.s("userId"), q.s("viewId"), false));
        // e-albums
        r.put("sykq/product/getAllEalbumByShopId", q -> {
            mark("seenE", q.s("userId"), q.s("shopId"), true);
            List<JSONObject> all = mStore.filter(mStore.albums, "shopId", q.s("shopId"));
            JSONArray list = new JSONArray();
            for (JSONObject a : q.page(all, 60)) {
                list.add(album(a, q.s("userId")));
            }
            return obj("totalPage", pages(all.size(), q.i("pageCount", 60)), "ealbumList", list);
        });
        r.put("sykq/product/getAllEalbumPictureByEalbumId", q -> {
            JSONObject a = item(mStore.albums, q.s("ealbumId"));
            List<JSONObject> all = mStore.filter(mStore.albumPictures, "ealbumId", a.getString("id"));
            return obj("ealbum", pick(a, "title", "image", "shopId", "music", "remark", "createtime"),
                    "totalPage", pages(all.size(), q.i("pageCount", 10)), "totalSize", all.size(),
                    "ealbumPictureList", pickAll(q.page(all, 10), "id", "title", "image", "ealbumPictureDetailList"));
        });
        r.put("sykq/product/ealbumAddZan", q -> zan("zanE", q.s("userId"), item(mStore.albums, q.s("ealbumId")), true));
        r.put("sykq/product/ealbumCancelZan", q -> zan("zanE", q.s("userId"), item(mStore.albums, q.s("ealbumId")), false));
        r.put("sykq/product/ealbumAddCollect", q -> collect(3, q.s("userId"), q.s("ealbumId"), true));
        r.put("sykq/product/ealbumCancelCollect", q -> collect(3, q.s("userId"), q.s("ealbumId"), false));
        // album tab (answers read through Gson: data is the list / the object itself)
        r.put("secondStep/getAllEalbum", q -> albumEntities(found(mStore.albums, "title", q.s("keywords")), q));
        r.put("secondStep/getAllEalbumAttention", q -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : mStore.albums) {
                if (marked("follow", q.s("userId"), a.getString("shopId"))) {
                    list.add(a);
                }
            }
            return albumEntities(list, q);
        });
        r.put("secondStep/getAllEalbumPicture", q -> {
            JSONObject a = item(mStore.albums, q.s("ealbumId"));
            JSONObject o = album(a, q.s("userId"));
            o.put("headPic", user(a.getString("shopId")).getString("headPic"));
            o.put("shopId", a.getString("shopId"));
            o.put("ifAttention", flag(marked("follow", q.s("userId"), a.getString("shopId"))));
            return o;
        });
        r.put("secondStep/attention", q -> {
            mark("follow", user(q.s("userId")).getString("id"), user(q.s("attentionUser")).getString("id"), true);
            return null;
        });
    }

    private static int pages(int total, int size) {
        return Math.max(1, (total + size - 1) / Math.max(1, size));
    }

    private static List<JSONObject> found(List<JSONObject> table, String key, String keyword) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : table) {
            if (o.getString(key).contains(keyword)) {
                list.add(o);
            }
        }
        return list;
    }

    private JSONObject item(List<JSONObject> table, String id) {
        JSONObject o = mStore.find(table, "id", id);
        if (o == null) {
            throw new Refuse("内容不存在");
        }
        return o;
    }

    private JSONObject product(String id) {
        JSONObject p = mStore.find(mStore.products, "id", id);
        if (p == null) {
            throw new Refuse("商品不存在");
        }
        return p;
    }

    private JSONObject shop(String shopId, String viewer) {
        JSONObject u = user(shopId);
        JSONObject o = pick(u, "id", "headPic", "name", "typeLevel", "introduction", "ewm", "promotionPic", "prov",
                "city", "area");
        o.put("createtime", u.getString("createTime"));
        o.put("collectNo", markCount("collect1", shopId));
        o.put("ifCollected", flag(marked("collect1", viewer, shopId)));
        return o;
    }

    private JSONArray products(List<JSONObject> list, String viewer) {
        JSONArray a = new JSONArray();
        for (JSONObject p : list) {
            JSONObject o = pick(p, "id", "name", "price", "image");
            o.put("zanNum", markCount("zanP", p.getString("id")));
            o.put("ifzan", flag(marked("zanP", viewer, p.getString("id"))));
            a.add(o);
        }
        return a;
    }

    private JSONArray reviews(List<JSONObject> list) {
        JSONArray a = new JSONArray();
        for (JSONObject c : list) {
            JSONObject o = pick(c, "id", "content", "image", "videoId", "playUrl");
            o.putAll(pick(user(c.getString("userId")), "headPic", "name"));
            a.add(o);
        }
        return a;
    }

    private JSONObject article(JSONObject a) {
        JSONObject o = pick(a, "id", "image", "title");
        o.put("creativeTime", a.getString("createtime"));
        return o;
    }

    private JSONObject album(JSONObject a, String viewer) {
        JSONObject o = pick(a, "id", "image", "title", "music", "remark");
        o.put("zanNum", markCount("zanE", a.getString("id")));
        o.put("ifzan", flag(marked("zanE", viewer, a.getString("id"))));
        o.put("ifCollected", flag(marked("collect3", viewer, a.getString("id"))));
        return o;
    }

    private JSONArray albumEntities(List<JSONObject> list, Req q) {
        JSONArray a = new JSONArray();
        for (JSONObject album : q.page(list, 10)) {
            JSONObject o = pick(album, "id", "image", "title");
            o.put("zanNum", markCount("zanE", album.getString("id")));
            a.add(o);
        }
        return a;
    }

    /** Coupon type "3" holds the product ids it is for; other types are for every product of the shop. */
    private static boolean couponFits(JSONObject c, String productId) {
        return !"3".equals(c.getString("type")) || split(c.getString("value")).contains(productId);
    }

    private JSONObject coupon(JSONObject c, String viewer) {
        JSONObject o = pick(c, "id", "type", "value", "percent", "startTime", "endTime", "name", "fixedPrice");
        o.put("ifhave", flag(marked("coupon", viewer, c.getString("id"))));
        return o;
    }

    private JSONArray coupons(List<JSONObject> list, String viewer) {
        JSONArray a = new JSONArray();
        for (JSONObject c : list) {
            a.add(coupon(c, viewer));
        }
        return a;
    }

    private Object zan(String kind, String userId, JSONObject target, boolean on) {
        mark(kind, user(userId).getString("id"), target.getString("id"), on);
        return null;
    }

    private Object collect(int type, String userId, String id, boolean on) {
        if (type < 0 || type > 4 || mStore.find(kinds().get(type), "id", id) == null) {
            throw new Refuse("内容不存在");
        }
        mark("collect" + type, user(userId).getString("id"), id, on);
        return null;
    }

    private Object myCollection(Req q) {
        int type = q.i("type", 0);
        String[] names = {"product", "shop", "message", "ealbum", "view720"};
        if (type < 0 || type > 4) {
            throw new Refuse("收藏类型错误");
        }
        List<JSONObject> found = new ArrayList<>();
        for (String id : markedBy("collect" + type, q.s("userId"))) {
            JSONObject o = mStore.find(kinds().get(type), "id", id);
            if (o != null && o.getString(type < 2 ? "name" : "title").contains(q.s("keyword"))) {
                found.add(o);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject o : q.page(found, 10)) {
            JSONObject entry;
            if (type == 0) {
                entry = products(Collections.singletonList(o), "").getJSONObject(0);
            } else if (type == 1) {
                entry = pick(o, "id", "headPic", "name", "typeLevel");
                entry.put("collectNo", markCount("collect1", o.getString("id")));
            } else if (type == 2) {
                entry = article(o);
            } else if (type == 3) {
                entry = album(o, "");
            } else {
                entry = pick(o, "id", "title", "url", "image");
            }
            JSONObject item = obj(names[type], entry);
            if (type == 3) {
                item.put("music", o.getString("music"));
                item.put("remark", o.getString("remark"));
            }
            list.add(item);
        }
        return obj("collectList", list);
    }
}
