// Stand-in for the app's HTTP back end: cart, receive addresses, pricing, orders, paying from the balance,
// delivery, reviews and refunds.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class OrderApi extends Api {
    @Override
    void routes(Map<String, Handler> r) {
        r.put("sykq/product/insertIntoShoppingChart", q -> {
            JSONObject size = size(q.s("sizeId"));
            JSONObject line = cartLine(q.s("userId"), size.getString("id"));
            int number = q.i("number", 1) + (line == null ? 0 : line.getIntValue("number"));
            checkStock(size, number);
            if (line == null) {
                mStore.carts.add(0, obj("userId", user(q.s("userId")).getString("id"), "sizeId", size.getString("id"),
                        "number", number));
            } else {
                line.put("number", number);
            }
            return null;
        });
        r.put("sykq/product/shoppingChartList", q -> {
            Map<String, JSONArray> byShop = new LinkedHashMap<>();
            for (JSONObject line : mStore.filter(mStore.carts, "userId", q.s("userId"))) {
                JSONObject size = size(line.getString("sizeId"));
                JSONObject p = productOf(size);
                byShop.computeIfAbsent(p.getString("shopId"), k -> new JSONArray()).add(obj("productId", p.getString("id"),
                        "sizeId", size.getString("id"), "sizeName", size.getString("name"), "sizeimage", size.getString("image"),
                        "sizeReserve", size.getIntValue("reserve"), "sizePrice", size.getDoubleValue("price"),
                        "name", p.getString("name"), "number", line.getIntValue("number")));
            }
            JSONArray list = new JSONArray();
            for (Map.Entry<String, JSONArray> e : byShop.entrySet()) {
                JSONObject o = pick(user(e.getKey()), "name", "typeLevel", "headPic");
                o.put("shopId", e.getKey());
                o.put("productList", e.getValue());
                list.add(o);
            }
            return obj("shoppingChartList", list);
        });
        r.put("sykq/product/modifyProductNo", q -> {
            JSONObject line = cartLine(q.s("userId"), q.s("sizeId"));
            if (line == null) {
                throw new Refuse("购物车中没有该商品");
            }
            checkStock(size(q.s("sizeId")), Math.max(1, q.i("number", 1)));
            line.put("number", Math.max(1, q.i("number", 1)));
            return null;
        });
        r.put("sykq/product/calculateTotalPrice", q -> {
            double total = 0;
            for (Map.Entry<JSONObject, Integer> e : lines(q).entrySet()) {
                total += e.getKey().getDoubleValue("price") * e.getValue();
            }
            return obj("totalPrice", money(total));
        });
        r.put("sykq/product/deleteProduct", q -> {
            List<String> ids = split(q.s("sizeIds"));
            mStore.carts.removeIf(line -> q.s("userId").equals(line.getString("userId")) && ids.contains(line.getString("sizeId")));
            return null;
        });
        r.put("sykq/product/purchaseNow", q -> {
            JSONArray shops = new JSONArray();
            for (Map.Entry<String, Map<JSONObject, Integer>> e : byShop(lines(q)).entrySet()) {
                JSONObject o = pick(user(e.getKey()), "id", "name", "headPic", "typeLevel");
                JSONArray sizes = new JSONArray();
                JSONArray products = new JSONArray();
                for (Map.Entry<JSONObject, Integer> line : e.getValue().entrySet()) {
                    checkStock(line.getKey(), line.getValue());
                    sizes.add(pick(line.getKey(), "id", "name", "image", "price", "reserve"));
                    JSONObject p = pick(productOf(line.getKey()), "id", "name", "image");
                    p.put("number", line.getValue());
                    products.add(p);
                }
                o.put("productSizeInfoList", sizes);
                o.put("productInfoList", products);
                shops.add(o);
            }
            return obj("shopInfoList", shops);
        });
        // receive addresses
        r.put("sykq/product/addressList", q -> obj("addressList", pickAll(q.page(mStore.filter(mStore.addresses, "userId",
                q.s("userId")), 10), "id", "name", "phone", "prov", "city", "area", "address", "ifDefault")));
        r.put("sykq/product/getDefaultAddressByUserId", q -> {
            for (JSONObject a : mStore.filter(mStore.addresses, "userId", q.s("userId"))) {
                if (a.getIntValue("ifDefault") == 1) {
                    return obj("addressInfo", pick(a, "id", "name", "phone", "prov", "city", "area", "address"));
                }
            }
            return obj("addressInfo", null);
        });
        r.put("sykq/product/addAddress", q -> {
            JSONObject a = obj("id", mStore.newId(), "userId", user(q.s("userId")).getString("id"), "ifDefault",
                    flag(mStore.filter(mStore.addresses, "userId", q.s("userId")).isEmpty()));
            mStore.addresses.add(editAddress(a, q));
            return null;
        });
        r.put("sykq/product/editAddress", q -> {
            editAddress(address(q.s("addressId")), q);
            return null;
        });
        r.put("sykq/product/deleteAddress", q -> {
            mStore.addresses.remove(address(q.s("addressId")));
            return null;
        });
        r.put("sykq/product/defaultAddress", q -> {
            JSONObject a = address(q.s("addressId"));
            for (JSONObject o : mStore.filter(mStore.addresses, "userId", a.getString("userId"))) {
                o.put("ifDefault", flag(o == a));
            }
            return null;
        });
        // pricing and ordering
        r.put("sykq/product/getPostFeeList", q -> {
            JSONObject shop = user(q.s("shopId"));
            boolean near = !q.has("address") || q.s("address").equals(shop.getString("prov"));
            return obj("transTypeList", arr(
                    obj("postType", "1", "postTypeName", "快递", "ifDefault", 1, "fareAmt", near ? 0.0 : 10.0),
                    obj("postType", "2", "postTypeName", "到店自提", "ifDefault", 0, "fareAmt", 0.0)));
        });
        r.put("sykq/product/getTotalPrice", q -> {
            double pay = 0;
            double coupons = 0;
            int points = 0;
            for (JSONObject d : drafts(q)) {
                pay += d.getDoubleValue("payPrice");
                coupons += d.getDoubleValue("quanDiscount");
                points += d.getIntValue("points");
            }
            return obj("finalPrice", money(pay), "point", points, "pointPriceFinal", points / 100.0,
                    "pointPriceFinal1", String.valueOf(q.i("ifpoint", 0) == 1 ? points / 100.0 : 0.0),
                    "quanPrice", String.valueOf(money(coupons)));
        });
        r.put("sykq/product/submitOrder", this::submitOrder);
        r.put("sykq/alipay/alipay", q -> obj("result", "out_trade_no=" + payable(q).get(0).getString("orderNo")
                + "&total_amount=" + total(payable(q))));
        r.put("sykq/wxpay/wxpay", q -> obj("appid", "wxstub", "mch_id", "stub", "prepay_id",
                "wx" + payable(q).get(0).getString("orderNo"), "package", "Sign=WXPay", "nonce_str", mStore.newId(),
                "timeStamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "stub"));
        r.put("sykq/product/payByAccountForProduct", q -> {
            List<JSONObject> orders = payable(q);
            JSONObject buyer = user(q.s("userId"));
            addBalance(buyer, -total(orders), "购物消费");
            for (JSONObject o : orders) {
                o.put("status", 1);
                for (Object item : o.getJSONArray("items")) {
                    JSONObject p = mStore.find(mStore.products, "id", ((JSONObject) item).getString("productId"));
                    p.put("totalSales", p.getIntValue("totalSales") + ((JSONObject) item).getIntValue("number"));
                }
                mStore.messages.add(0, obj("id", mStore.newId(), "userId", o.getString("shopId"), "createTime", now(),
                        "status", 0, "type", 6, "title", "新订单", "content", "您有一笔新订单：" + o.getString("orderNo"),
                        "mainId", o.getString("orderNo")));
            }
            return null;
        });
        // orders
        r.put("sykq/product/getAllOrderByUserId", q -> orders(q, "userId", q.s("userId")));
        r.put("sykq/product/getAllOrderByShopId", q -> orders(q, "shopId", q.s("shopId")));
        r.put("sykq/product/getOrderDetail", q -> {
            JSONObject o = order(q.s("orderNo"));
            JSONObject d = orderJson(o);
            d.putAll(pick(o, "name", "phone", "address", "pointDiscount", "quanDiscount", "fareName", "creativeTime"));
            d.put("shopInfo", pick(user(o.getString("shopId")), "id", "headPic", "name", "typeLevel"));
            return obj("orderDetail", d);
        });
        r.put("sykq/product/cancelOrder", q -> {
            JSONObject o = order(q.s("orderNo"));
            if (o.getIntValue("status") >= 4) {
                // 删除订单 of a finished or closed order: gone from the buyer's lists (the shop keeps it), unless
                // a refund is under way (refundStatus other than none, 2 refunded, 3 refused)
                if (!o.getString("refundStatus").matches("|2|3")) {
                    throw new Refuse("该订单退款中，不能删除");
                }
                mark("deletedOrder", o.getString("userId"), o.getString("orderNo"), true);
                return null;
            }
            inStatus(o, 0, "只能取消待付款的订单");
            mStore.orders.remove(o);
            restock(o);
            if (o.getIntValue("usedPoints") > 0) {
                addPoint(user(o.getString("userId")), o.getIntValue("usedPoints"), "取消订单退还");
            }
            if (!o.getString("couponId").isEmpty()) {
                mark("coupon", o.getString("userId"), o.getString("couponId"), true);
            }
            return null;
        });
        r.put("sykq/product/modifyOrderPrice", q -> {
            JSONObject o = inStatus(order(q.s("orderNo")), 0, "只能修改待付款订单的价格");
            if (!q.s("shopId").equals(o.getString("shopId"))) {
                throw new Refuse("只能修改自己店铺的订单");
            }
            o.put("fareAmt", money(q.d("fareAmt")));
            o.put("payPrice", money(q.d("price") + q.d("fareAmt")));
            return null;
        });
        r.put("sykq/product/getTransCompany", q -> obj("transCompanyList", mStore.dict.getJSONArray("transCompanies")));
        r.put("sykq/product/addTransMessage", q -> {
            JSONObject o = inStatus(order(q.s("orderNo")), 1, "该订单不是待发货状态");
            if (!q.s("shopId").equals(o.getString("shopId"))) {
                throw new Refuse("只能为自己店铺的订单发货");
            }
            o.put("status", 2);
            o.put("expCodeForShop", q.s("transCompany"));
            o.put("expNoForShop", q.s("ticketNo"));
            o.put("deliverTime", now());
            return null;
        });
        r.put("sykq/product/getTransInfo", q -> {
            JSONObject o = null;
            for (JSONObject each : mStore.filter(mStore.orders, "expNoForShop", q.s("expNo"))) {
                o = each;
            }
            if (o == null) {
                throw new Refuse("暂无物流信息");
            }
            return obj("ShipperCode", companyName(q.s("expCode")),
                    "Traces", arr(obj("AcceptTime", o.getString("deliverTime"), "AcceptStation", "卖家已发货")));
        });
        r.put("sykq/product/confirmOrder", q -> {
            JSONObject o = inStatus(order(q.s("orderNo")), 2, "该订单不是待收货状态");
            o.put("status", 3);
            addBalance(user(o.getString("shopId")), o.getDoubleValue("payPrice"), "订单收入");
            return null;
        });
        r.put("sykq/product/reviewProduct", q -> {
            JSONObject o = inStatus(order(q.s("orderNo")), 3, "该订单不是待评价状态");
            String[] sizeIds = q.s("sizeIds").split("\\|");
            String[] contents = q.s("contents").split("\\|", -1);
            String[] videoIds = q.s("videoIds").split("\\|", -1);
            String[] images = q.s("images").split("\\|", -1);
            for (int i = 0; i < sizeIds.length; i++) {
                String video = i < videoIds.length && !"null".equals(videoIds[i]) ? videoIds[i] : "";
                mStore.reviews.add(i, obj("id", mStore.newId(), "productId", productOf(size(sizeIds[i])).getString("id"),
                        "userId", o.getString("userId"), "orderNo", o.getString("orderNo"),
                        "content", i < contents.length ? contents[i] : "",
                        "image", i < images.length && !"null".equals(images[i]) ? images[i] : "", "videoId", video,
                        "playUrl", video.isEmpty() ? "" : mStore.mBaseUrl + "media/" + video, "createTime", now()));
            }
            o.put("status", 4);
            return null;
        });
        r.put("sykq/product/orderProductCommentList", q -> obj("commentList", pickAll(q.page(mStore.filter(mStore.reviews,
                "orderNo", q.s("orderNo")), 10), "id", "content", "image", "videoId", "playUrl")));
        // refunds
        r.put("sykq/product/getRefundType", q -> obj("refundTypeList", mStore.dict.getJSONArray("refundTypes")));
        r.put("sykq/product/getRefundReason", q -> obj("refundReasonList", mStore.dict.getJSONArray("refundReasons")));
        r.put("sykq/product/applyRefund", q -> {
            JSONObject o = order(q.s("orderNo"));
            if (!q.s("userId").equals(o.getString("userId")) || o.getIntValue("status") < 1 || o.getIntValue("status") > 4) {
                throw new Refuse("该订单不能申请退款");
            }
            if (!o.getString("refundStatus").isEmpty() && !"3".equals(o.getString("refundStatus"))) {
                throw new Refuse("该订单已在退款中");
            }
            JSONObject refund = obj("refundNo", "R" + o.getString("orderNo"), "orderNo", o.getString("orderNo"),
                    "userId", o.getString("userId"), "shopId", o.getString("shopId"), "creativeTime", now(),
                    "transCompanyName", "", "ticketNo", "", "refundTime", "", "refuseReason", "");
            mStore.refunds.removeIf(old -> refund.getString("refundNo").equals(old.getString("refundNo")));
            mStore.refunds.add(0, refund);
            o.put("refundNo", refund.getString("refundNo"));
            editRefund(refund, q);
            return null;
        });
        r.put("sykq/product/editRefund", q -> {
            editRefund(refund(q.s("refundNo")), q);
            return null;
        });
        r.put("sykq/product/getAllRefund", q -> obj("refundList", refunds(q.page(mStore.filter(mStore.refunds, "userId",
                q.s("userId")), 10))));
        r.put("sykq/product/getAllRefundForShop", q -> obj("refundList", refunds(q.page(mStore.filter(mStore.refunds,
                "shopId", q.s("shopId")), 10))));
        r.put("sykq/product/getRefundDetail", q -> {
            JSONObject refund = refund(q.s("refundNo"));
            JSONObject o = order(refund.getString("orderNo"));
            JSONObject d = pick(refund, "afterSaleStatus", "refundType", "reason", "detail", "refundNo", "creativeTime",
                    "orderNo", "transCompanyName", "ticketNo", "refundTime", "refuseReason");
            d.put("refundPrice", o.getDoubleValue("payPrice"));
            d.put("fareAmt", o.getDoubleValue("fareAmt"));
            d.put("shopInfo", pick(user(o.getString("shopId")), "id", "headPic", "name", "typeLevel"));
            d.put("productSizeInfoList", o.getJSONArray("items"));
            return obj("refundDetail", d);
        });
        r.put("sykq/product/checkRefund", q -> {
            JSONObject refund = refund(q.s("refundNo"));
            if (!q.s("shopId").equals(refund.getString("shopId")) || refund.getIntValue("afterSaleStatus") != 0) {
                throw new Refuse("该退款申请不能处理");
            }
            if (!"1".equals(q.s("afterSaleStatus"))) {
                setRefundStatus(refund, 3);
                refund.put("refuseReason", q.s("refuseReason"));
            } else if (refund.getIntValue("refundType") == 1) {
                refundMoney(refund);
            } else {
                setRefundStatus(refund, 4);
            }
            return null;
        });
        r.put("sykq/product/submitTransInfo", q -> {
            JSONObject refund = refund(order(q.s("orderNo")).getString("refundNo"));
            if (refund.getIntValue("afterSaleStatus") != 4) {
                throw new Refuse("商家同意退货后才能填写物流");
            }
            refund.put("transCompanyName", companyName(q.s("transCompanyName")));
            refund.put("ticketNo", q.s("ticketNo"));
            setRefundStatus(refund, 5);
            return null;
        });
    }

    /** The name of the carrier whose code (its value, e.g. "SF") the app sends. */
    private String companyName(String code) {
        JSONObject company = mStore.find(mStore.dict.getJSONArray("transCompanies").toJavaList(JSONObject.class),
                "value", code);
        return company == null ? code : company.getString("name");
    }

    private JSONObject size(String id) {
        JSONObject size = mStore.find(mStore.sizes, "id", id);
        if (size == null) {
            throw new Refuse("商品规格不存在");
        }
        return size;
    }

    private JSONObject productOf(JSONObject size) {
        return mStore.find(mStore.products, "id", size.getString("productId"));
    }

    private static void checkStock(JSONObject size, int number) {
        if (number > size.getIntValue("reserve")) {
            throw new Refuse("库存不足");
        }
    }

    private JSONObject cartLine(String userId, String sizeId) {
        for (JSONObject line : mStore.filter(mStore.carts, "userId", userId)) {
            if (sizeId.equals(line.getString("sizeId"))) {
                return line;
            }
        }
        return null;
    }

    /** The sizes and numbers of a request (sizeIds, numbers), in order. */
    private Map<JSONObject, Integer> lines(Req q) {
        List<String> ids = split(q.s("sizeIds"));
        List<String> numbers = split(q.s("numbers"));
        if (ids.isEmpty() || ids.size() != numbers.size()) {
            throw new Refuse("请选择商品");
        }
        Map<JSONObject, Integer> lines = new LinkedHashMap<>();
        for (int i = 0; i < ids.size(); i++) {
            lines.put(size(ids.get(i)), Math.max(1, Integer.parseInt(numbers.get(i))));
        }
        return lines;
    }

    /** Lines grouped by shop, shops in the order they first appear. */
    private Map<String, Map<JSONObject, Integer>> byShop(Map<JSONObject, Integer> lines) {
        Map<String, Map<JSONObject, Integer>> shops = new LinkedHashMap<>();
        for (Map.Entry<JSONObject, Integer> e : lines.entrySet()) {
            shops.computeIfAbsent(productOf(e.getKey()).getString("shopId"), k -> new LinkedHashMap<>())
                    .put(e.getKey(), e.getValue());
        }
        return shops;
    }

    /**
     * One priced order per shop: goods, fare (fareAmts/fareNames by shop), coupon (discountIds by shop, "null" for
     * none; percent off when set, else the fixed amount) and, when ifpoint is 1, points (100 a yuan, at most a tenth
     * of the goods).
     */
    private List<JSONObject> drafts(Req q) {
        JSONObject buyer = user(q.s("userId"));
        String[] coupons = q.s("discountIds").split(",");
        String[] fares = q.s("fareAmts").split(",");
        String[] fareNames = q.s("fareNames").split(",");
        int pointsLeft = buyer.getIntValue("point");
        List<JSONObject> drafts = new ArrayList<>();
        int i = 0;
        for (Map.Entry<String, Map<JSONObject, Integer>> shop : byShop(lines(q)).entrySet()) {
            JSONArray items = new JSONArray();
            double goods = 0;
            for (Map.Entry<JSONObject, Integer> line : shop.getValue().entrySet()) {
                JSONObject size = line.getKey();
                JSONObject p = productOf(size);
                checkStock(size, line.getValue());
                goods += size.getDoubleValue("price") * line.getValue();
                items.add(obj("id", size.getString("id"), "name", size.getString("name"), "productId", p.getString("id"),
                        "productName", p.getString("name"), "image", size.getString("image"),
                        "price", size.getDoubleValue("price"), "number", line.getValue()));
            }
            String couponId = i < coupons.length && !"null".equals(coupons[i].trim()) ? coupons[i].trim() : "";
            double discount = couponId.isEmpty() ? 0 : discount(buyer, shop.getKey(), couponId, items, goods);
            double fare = i < fares.length ? parse(fares[i]) : 0;
            int points = Math.min(pointsLeft, (int) (goods * 10));
            pointsLeft -= points;
            boolean usePoints = q.i("ifpoint", 0) == 1;
            drafts.add(obj("shopId", shop.getKey(), "items", items, "goods", money(goods), "fareAmt", money(fare),
                    "fareName", i < fareNames.length ? fareNames[i] : "", "couponId", couponId, "quanDiscount", discount,
                    "points", points, "usedPoints", usePoints ? points : 0,
                    "pointDiscount", usePoints ? points / 100.0 : 0.0,
                    "payPrice", money(goods + fare - discount - (usePoints ? points / 100.0 : 0))));
            i++;
        }
        return drafts;
    }

    private static double parse(String number) {
        try {
            return Double.parseDouble(number.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private double discount(JSONObject buyer, String shopId, String couponId, JSONArray items, double goods) {
        JSONObject c = mStore.find(mStore.coupons, "id", couponId);
        if (c == null || !shopId.equals(c.getString("shopId")) || !marked("coupon", buyer.getString("id"), couponId)) {
            throw new Refuse("优惠券不可用");
        }
        boolean fits = !"2".equals(c.getString("type")) || goods >= parse(c.getString("value"));
        if ("3".equals(c.getString("type"))) {
            fits = false;
            for (Object item : items) {
                fits |= split(c.getString("value")).contains(((JSONObject) item).getString("productId"));
            }
        }
        if (!fits) {
            throw new Refuse("优惠券不满足使用条件");
        }
        double off = c.getDoubleValue("percent") != 0 ? goods * c.getDoubleValue("percent") : c.getDoubleValue("fixedPrice");
        return money(Math.min(goods, off));
    }

    private Object submitOrder(Req q) {
        JSONObject buyer = user(q.s("userId"));
        if (!q.has("address") || !q.has("phone") || !q.has("name")) {
            throw new Refuse("请选择收货地址");
        }
        List<JSONObject> drafts = drafts(q);
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String parentNo = stamp + mStore.newId();
        double total = 0;
        double pay = 0;
        for (JSONObject d : drafts) {
            d.remove("goods");
            d.remove("points");
            d.putAll(obj("orderNo", stamp + mStore.newId(), "parentNo", parentNo, "userId", buyer.getString("id"),
                    "status", 0, "totalPrice", money(d.getDoubleValue("payPrice") + d.getDoubleValue("quanDiscount")
                            + d.getDoubleValue("pointDiscount")), "name", q.s("name"), "phone", q.s("phone"),
                    "address", q.s("address"), "creativeTime", now(), "expNoForShop", "", "expCodeForShop", "",
                    "refundStatus", "", "refundNo", ""));
            for (Object item : d.getJSONArray("items")) {
                JSONObject size = size(((JSONObject) item).getString("id"));
                size.put("reserve", size.getIntValue("reserve") - ((JSONObject) item).getIntValue("number"));
                if (q.i("ifshoppingchart", 0) == 1) {
                    mStore.carts.remove(cartLine(buyer.getString("id"), size.getString("id")));
                }
            }
            if (!d.getString("couponId").isEmpty()) {
                mark("coupon", buyer.getString("id"), d.getString("couponId"), false);
            }
            if (d.getIntValue("usedPoints") > 0) {
                addPoint(buyer, -d.getIntValue("usedPoints"), "积分抵扣");
            }
            mStore.orders.add(0, d);
            total += d.getDoubleValue("totalPrice");
            pay += d.getDoubleValue("payPrice");
        }
        return obj("orderNo", parentNo, "totalPrice", money(total), "payPrice", money(pay));
    }

    private void restock(JSONObject order) {
        for (Object item : order.getJSONArray("items")) {
            JSONObject size = size(((JSONObject) item).getString("id"));
            size.put("reserve", size.getIntValue("reserve") + ((JSONObject) item).getIntValue("number"));
        }
    }

    /** The unpaid orders a payment is for: type 1 all orders of one submit (its number), 2 one shop's order. */
    private List<JSONObject> payable(Req q) {
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject o : mStore.orders) {
            if (q.s("orderNo").equals(o.getString(q.i("type", 1) == 1 ? "parentNo" : "orderNo"))
                    && o.getIntValue("status") == 0) {
                orders.add(o);
            }
        }
        if (orders.isEmpty()) {
            throw new Refuse("订单不存在或已支付");
        }
        return orders;
    }

    private static double total(List<JSONObject> orders) {
        double total = 0;
        for (JSONObject o : orders) {
            total += o.getDoubleValue("payPrice");
        }
        return money(total);
    }

    private JSONObject order(String orderNo) {
        JSONObject o = mStore.find(mStore.orders, "orderNo", orderNo);
        if (o == null) {
            throw new Refuse("订单不存在");
        }
        return o;
    }

    private static JSONObject inStatus(JSONObject order, int status, String refusal) {
        if (order.getIntValue("status") != status) {
            throw new Refuse(refusal);
        }
        return order;
    }

    private JSONObject orderJson(JSONObject o) {
        JSONObject d = pick(o, "orderNo", "status", "expNoForShop", "expCodeForShop", "refundStatus", "refundNo",
                "totalPrice", "payPrice", "fareAmt");
        d.put("shopInfo", pick(user(o.getString("shopId")), "name", "headPic", "typeLevel"));
        d.put("productSizeInfoList", o.getJSONArray("items"));
        return d;
    }

    private Object orders(Req q, String key, String id) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : mStore.filter(mStore.orders, key, id)) {
            // no status: every order; "-1" (the seller's 已关闭 tab): the closed (refunded) orders; the buyer's
            // deleted ones are left out of the buyer's lists
            int status = q.i("status", -2);
            boolean deleted = "userId".equals(key) && marked("deletedOrder", id, o.getString("orderNo"));
            if (!deleted && (status == -2 || o.getIntValue("status") == (status == -1 ? 5 : status))) {
                list.add(o);
            }
        }
        JSONArray a = new JSONArray();
        for (JSONObject o : q.page(list, 10)) {
            a.add(orderJson(o));
        }
        return obj("orderList", a);
    }

    private JSONObject address(String id) {
        JSONObject a = mStore.find(mStore.addresses, "id", id);
        if (a == null) {
            throw new Refuse("地址不存在");
        }
        return a;
    }

    private JSONObject editAddress(JSONObject a, Req q) {
        if (!q.has("name") || !q.has("phone") || !q.has("address")) {
            throw new Refuse("请填写完整的收货信息");
        }
        for (String key : new String[]{"name", "phone", "prov", "city", "area", "address"}) {
            a.put(key, q.s(key));
        }
        return a;
    }

    private JSONObject refund(String refundNo) {
        JSONObject refund = mStore.find(mStore.refunds, "refundNo", refundNo);
        if (refund == null) {
            throw new Refuse("退款申请不存在");
        }
        return refund;
    }

    /**
     * afterSaleStatus: 0 applied, 2 refunded, 3 refused, 4 agreed (goods to send back), 5 goods sent back; the order
     * keeps the same value as its refundStatus.
     */
    private void setRefundStatus(JSONObject refund, int status) {
        refund.put("afterSaleStatus", status);
        order(refund.getString("orderNo")).put("refundStatus", String.valueOf(status));
    }

    private void editRefund(JSONObject refund, Req q) {
        if (refund.containsKey("afterSaleStatus") && refund.getIntValue("afterSaleStatus") != 0
                && refund.getIntValue("afterSaleStatus") != 3) {
            throw new Refuse("当前状态不能修改退款申请");
        }
        refund.put("refundType", q.i("refundType", 1));
        refund.put("reason", q.s("refundReason"));
        refund.put("detail", q.s("refundDetail"));
        refund.put("refuseReason", "");
        setRefundStatus(refund, 0);
    }

    private void refundMoney(JSONObject refund) {
        JSONObject o = order(refund.getString("orderNo"));
        if (o.getIntValue("status") >= 3) {
            addBalance(user(o.getString("shopId")), -o.getDoubleValue("payPrice"), "订单退款");
        }
        addBalance(user(o.getString("userId")), o.getDoubleValue("payPrice"), "订单退款");
        refund.put("refundTime", now());
        setRefundStatus(refund, 2);
        o.put("status", 5);
        restock(o);
    }

    private JSONArray refunds(List<JSONObject> list) {
        JSONArray a = new JSONArray();
        for (JSONObject refund : list) {
            JSONObject o = order(refund.getString("orderNo"));
            JSONObject d = pick(refund, "orderNo", "refundNo", "afterSaleStatus");
            d.put("shopInfo", pick(user(o.getString("shopId")), "name"));
            d.put("productSizeInfoList", o.getJSONArray("items"));
            a.add(d);
        }
        return a;
    }
}
