package com.valsavik.businessfastcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.valsavik.businessfastcircle.ui.MainActivity;
import com.valsavik.businessfastcircle.ui.business.ConfirmOrderActivity;
import com.valsavik.businessfastcircle.ui.business.PayActivity;
import com.valsavik.businessfastcircle.ui.business.PaySuccessActivity;
import com.valsavik.businessfastcircle.ui.business.ProductDetailActivity1;
import com.valsavik.businessfastcircle.ui.business.ProductEvaluateActivity;
import com.valsavik.businessfastcircle.ui.business.ShopCartActivity;
import com.valsavik.businessfastcircle.ui.business.ShopCouponActivity;
import com.valsavik.businessfastcircle.ui.business.ShopDetailActivity;
import com.valsavik.businessfastcircle.ui.business.ShopHomepageActivity;
import com.valsavik.businessfastcircle.ui.business.ShopQRCodeActivity;
import com.valsavik.businessfastcircle.ui.business.ZoomPicVideoActivity;
import com.valsavik.businessfastcircle.ui.message.SelectMemberActivity;
import com.valsavik.businessfastcircle.ui.message.extension.ShareContentAttachment;
import com.valsavik.businessfastcircle.ui.mine.EditReceiveAddressActivity;
import com.valsavik.businessfastcircle.ui.mine.ReceiveAddressActivity;
import com.valsavik.businessfastcircle.ui.mine.collect.MyCollectActivity;
import com.valsavik.businessfastcircle.ui.search.SearchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Shop jobs from the shop, product, search, cart and pay screens, with the receive addresses an order is
 * sent to.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopsFlowTest extends ShopsAppTest {

    @Test
    public void shopDetailCollectAndQrCode() throws Exception {
        sServer.store().marks.remove("collect1:" + ME + ":" + SHOP);
        ShopDetailActivity detail = open(ShopDetailActivity.class, new Intent().putExtra("shop_id", SHOP));
        waitFor(() -> "鲜果坊".equals(text(detail, R.id.tv_activity_shop_detail_name)));
        assertEquals("新鲜水果，产地直供，当日配送。", text(detail, R.id.tv_activity_shop_detail_introduce));

        ImageView collect = detail.findViewById(R.id.iv_activity_shop_detail_collect);
        collect.performClick();
        waitFor(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.drawable.icon_collect_article_orange);
        assertTrue(marked("collect1", SHOP));
        collect.performClick();
        waitFor(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.drawable.icon_collect_gray_article);
        assertFalse(marked("collect1", SHOP));

        click(detail, R.id.ll_activity_shop_detail_qrcode);
        ShopQRCodeActivity qr = open(ShopQRCodeActivity.class, shadowOf(detail).getNextStartedActivity());
        assertEquals("鲜果坊", text(qr, R.id.tv_activity_shop_qr_code_name));
        // scanned, it opens the shop's business homepage (ScanActivity's "user:")
        ImageView code = qr.findViewById(R.id.iv_activity_shop_qr_code_qrcode);
        waitFor(() -> ("user:" + SHOP).equals(QrCodes.text(code.getDrawable())));
    }


    @Test
    public void shopHomepageLikeProductAndCollectShop() throws Exception {
        sServer.store().marks.remove("collect1:" + ME + ":" + SHOP);
        ShopHomepageActivity home = open(ShopHomepageActivity.class, new Intent().putExtra("shop_id", SHOP));
        waitFor(() -> "鲜果坊".equals(text(home, R.id.tv_activity_shop_homepage_name)));
        RecyclerView products = home.findViewById(R.id.rv_activity_shop_homepage_product);
        waitFor(() -> products.getAdapter() != null && products.getAdapter().getItemCount() == 3 && products.getChildCount() > 0);
        View first = products.getChildAt(0);
        assertEquals("红颜草莓 500g", ((TextView) first.findViewById(R.id.tv_item_product_name)).getText().toString());
        // one ¥ in the price row (its symbol and the formatted price side by side)
        assertEquals("¥29.9", shown((View) first.findViewById(R.id.tv_item_product_price).getParent()));

        first.findViewById(R.id.tv_item_product_like).performClick();
        waitFor(() -> marked("zanP", "201"));
        click(home, R.id.iv_activity_shop_homepage_collect);
        waitFor(() -> marked("collect1", SHOP));
    }

    @Test
    public void collectedShopShowsHowManyCollectedIt() throws Exception {
        String mine = "collect1:" + ME + ":" + SHOP;
        sServer.store().marks.remove(mine);
        sServer.store().marks.add(mine); // the newest collected shop, first in the list
        long collectors = sServer.store().marks.stream().filter(m -> m.startsWith("collect1:") && m.endsWith(":" + SHOP)).count();
        MyCollectActivity collect = open(MyCollectActivity.class, new Intent().putExtra("position", 1));
        RecyclerView shops = collect.findViewById(R.id.rv_fragment_collect_shop);
        waitFor(() -> shops.getAdapter() != null && shops.getChildCount() > 0);
        assertEquals("鲜果坊", text(shops.getChildAt(0), R.id.tv_item_collect_shop_business_name));
        assertEquals("" + collectors, text(shops.getChildAt(0), R.id.tv_item_collect_shop_collect_num));
    }

    @Test
    public void searchProductsInTheShop() throws Exception {
        ShopHomepageActivity home = open(ShopHomepageActivity.class, new Intent().putExtra("shop_id", SHOP));
        click(home, R.id.tv_activity_shop_homepage_search);
        SearchResultActivity search = open(SearchResultActivity.class, started(home, SearchResultActivity.class));
        type(search, R.id.et_activity_search_result_search, "莓");
        click(search, R.id.tv_activity_search_result_search);
        RecyclerView found = search.findViewById(R.id.rv_activity_search_product);
        waitFor(() -> found.getChildCount() == 2);
        assertEquals("红颜草莓 500g", text(found.getChildAt(0), R.id.tv_item_search_product_name));
        assertEquals("¥29.9", shown((View) found.getChildAt(0).findViewById(R.id.tv_item_search_product_price).getParent()));
        assertEquals("蓝莓 125g×4盒", text(found.getChildAt(1), R.id.tv_item_search_product_name));

        found.getChildAt(1).performClick();
        assertEquals("203", started(search, ProductDetailActivity1.class).getStringExtra("product_id"));
    }

    @Test
    public void productMediaServicesReviewsShopAndCollect() throws Exception {
        sServer.store().marks.remove("collect0:" + ME + ":203");
        ProductDetailActivity1 product = open(ProductDetailActivity1.class, new Intent().putExtra("product_id", "203"));
        ViewGroup reviews = product.findViewById(R.id.ll_activity_product_detail_evaluate_container);
        View banner = product.findViewById(R.id.vp_activity_product_detail_banner);
        waitFor(() -> "鲜果坊".equals(text(product, R.id.tv_activity_product_detail_businessname))
                && reviews.getChildCount() == 2 && banner.findViewById(R.id.iv_item_banner_img) != null);
        assertEquals("蓝莓 125g×4盒", text(product, R.id.tv_activity_product_detail_name));
        assertEquals("49.0", text(product, R.id.tv_activity_product_detail_price));
        // the product's own services, as the seed gives them
        ViewGroup services = product.findViewById(R.id.tfl_activity_product_detail_service);
        assertEquals(2, services.getChildCount());
        assertEquals("正品保障", ((TextView) ((ViewGroup) services.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("48小时发货", ((TextView) ((ViewGroup) services.getChildAt(1)).getChildAt(0)).getText().toString());
        assertEquals("商品评价（3）", text(product, R.id.tv_activity_product_detail_evaluate_num));

        // the video plays in the banner, goes on full screen and comes back still playing
        View playSwitch = banner.findViewById(R.id.iv_item_banner_video_switch);
        playSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the player gets ready and plays
        assertEquals(View.GONE, playSwitch.getVisibility());
        banner.findViewById(R.id.iv_item_banner_video_large).performClick();
        Intent full = started(product, ZoomPicVideoActivity.class);
        assertTrue(full.getBooleanExtra("is_playing", false));
        ZoomPicVideoActivity zoom = open(ZoomPicVideoActivity.class, full);
        waitFor(() -> "1 / 3".equals(text(zoom, R.id.tv_activity_zoom)));
        zoom.onBackPressed();
        shadowOf(product).receiveResult(full, shadowOf(zoom).getResultCode(), shadowOf(zoom).getResultIntent());
        assertEquals(View.GONE, playSwitch.getVisibility());
        // a picture opens full screen at its own page
        banner.findViewById(R.id.iv_item_banner_img).performClick();
        assertEquals(1, started(product, ZoomPicVideoActivity.class).getIntExtra("position", -1));

        click(product, R.id.tv_activity_product_detail_collect);
        waitFor(() -> "已收藏".equals(text(product, R.id.tv_activity_product_detail_collect)));
        assertTrue(marked("collect0", "203"));
    }

    @Test
    public void backFromAFullScreenPicture() throws Exception {
        ProductDetailActivity1 product = open(ProductDetailActivity1.class, new Intent().putExtra("product_id", "203"));
        ViewPager banner = product.findViewById(R.id.vp_activity_product_detail_banner);
        waitFor(() -> banner.findViewById(R.id.iv_item_banner_img) != null);
        banner.findViewById(R.id.iv_item_banner_img).performClick();
        Intent full = started(product, ZoomPicVideoActivity.class);
        ZoomPicVideoActivity zoom = open(ZoomPicVideoActivity.class, full);
        waitFor(() -> "2 / 3".equals(text(zoom, R.id.tv_activity_zoom)));
        zoom.onBackPressed();
        shadowOf(product).receiveResult(full, shadowOf(zoom).getResultCode(), shadowOf(zoom).getResultIntent());
        assertEquals(1, banner.getCurrentItem());
    }

    @Test
    public void allReviewsAndCollectFromThere() throws Exception {
        sServer.store().marks.remove("collect0:" + ME + ":203");
        ProductDetailActivity1 product = open(ProductDetailActivity1.class, new Intent().putExtra("product_id", "203"));
        waitFor(() -> "鲜果坊".equals(text(product, R.id.tv_activity_product_detail_businessname)));
        click(product, R.id.tv_activity_product_detail_see_all_evaluate);
        ProductEvaluateActivity all = open(ProductEvaluateActivity.class, started(product, ProductEvaluateActivity.class));
        RecyclerView list = all.findViewById(R.id.rv_activity_product_evaluate);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3 && list.getChildCount() > 0);
        assertEquals("商品评价（3）", text(all, R.id.tv_layout_top_bar_title));
        View first = list.getChildAt(0);
        assertEquals("果粒饱满，冷链到货还是冰的。", text(first, R.id.tv_item_product_evaluate_text));
        assertEquals("家居优品", text(first, R.id.tv_item_product_evaluate_name));
        // its video comes first, then its two pictures
        ViewGroup media = first.findViewById(R.id.tal_item_product_evaluate_picture_video);
        assertEquals(3, ((ViewGroup) media.getChildAt(0)).getChildCount());
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_item_picture_video_icon).getVisibility());

        click(all, R.id.tv_activity_product_detail_collect);
        waitFor(() -> "已收藏".equals(text(all, R.id.tv_activity_product_detail_collect)));
        assertTrue(marked("collect0", "203"));
        assertEquals("已收藏", text(product, R.id.tv_activity_product_detail_collect));
    }

    @Test
    public void uncollectACollectedProductFromItsReviews() throws Exception {
        sServer.store().marks.add("collect0:" + ME + ":203");
        ProductDetailActivity1 product = open(ProductDetailActivity1.class, new Intent().putExtra("product_id", "203"));
        waitFor(() -> "已收藏".equals(text(product, R.id.tv_activity_product_detail_collect)));
        click(product, R.id.tv_activity_product_detail_see_all_evaluate);
        ProductEvaluateActivity all = open(ProductEvaluateActivity.class, started(product, ProductEvaluateActivity.class));
        assertEquals("已收藏", text(all, R.id.tv_activity_product_detail_collect));

        click(all, R.id.tv_activity_product_detail_collect);
        waitFor(() -> "收藏".equals(text(all, R.id.tv_activity_product_detail_collect)));
        assertFalse(marked("collect0", "203"));
        assertEquals("收藏", text(product, R.id.tv_activity_product_detail_collect));
    }

    @Test
    public void buyNowConfirmAndPayFromBalance() throws Exception {
        withDefaultAddress();
        double balance = sServer.store().find(sServer.store().users, "id", ME).getDoubleValue("balance");
        sServer.store().carts.add(JSONObject.parseObject("{\"userId\":\"103\",\"sizeId\":\"2011\",\"number\":1}"));
        ProductDetailActivity1 product = open(ProductDetailActivity1.class, new Intent().putExtra("product_id", "201"));
        waitFor(() -> "红颜草莓 500g".equals(text(product, R.id.tv_activity_product_detail_name)));
        click(product, R.id.tv_activity_product_detail_buy_now);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View operate = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("¥29.9", shown((View) operate.findViewById(R.id.tv_popwindow_product_operate_price).getParent()));
        operate.findViewById(R.id.tv_popwindow_product_operate_buy_now).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(product, ConfirmOrderActivity.class)) != null);

        ConfirmOrderActivity confirm = open(ConfirmOrderActivity.class, next[0]);
        waitFor(() -> text(confirm, R.id.tv_activity_confirm_order_address_detail).contains("文三路8号")
                && "合计：¥29.9".equals(text(confirm, R.id.tv_activity_confirm_order_total_money)));
        click(confirm, R.id.ll_item_buy_product_delivery_method);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rv_popwindow_delivery_method) != null);
        RecyclerView delivery = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rv_popwindow_delivery_method);
        waitFor(() -> delivery.getChildCount() == 2);
        delivery.getChildAt(1).performClick(); // 到店自提
        waitFor(() -> "配送方式：到店自提".equals(text(confirm, R.id.tv_item_buy_product_delivery_method)));
        click(confirm, R.id.tv_activity_confirm_order_submit_order);
        waitFor(() -> (next[0] = started(confirm, PayActivity.class)) != null);
        JSONObject order = sServer.store().orders.get(0);
        assertEquals(0, order.getIntValue("status"));
        assertEquals(29.9, order.getDoubleValue("payPrice"), 0.001);
        assertEquals("到店自提", order.getString("fareName"));
        assertNotNull(cartLine("2011")); // bought now, not from the cart: the cart keeps its line

        PayActivity pay = open(PayActivity.class, next[0]);
        RecyclerView methods = pay.findViewById(R.id.rv_activity_pay_method);
        waitFor(() -> methods.getChildCount() == 3);
        methods.getChildAt(2).performClick();
        click(pay, R.id.tv_activity_pay_confirm);
        waitFor(() -> pay.isFinishing());
        assertTrue(started(pay, PaySuccessActivity.class) != null);
        assertEquals(1, order.getIntValue("status"));
        assertEquals(balance - 29.9, sServer.store().find(sServer.store().users, "id", ME).getDoubleValue("balance"), 0.001);
    }

    @Test
    public void buyingLessThanACouponsMinimumDropsTheCoupon() throws Exception {
        withDefaultAddress();
        sServer.store().marks.add("coupon:" + ME + ":902");
        ProductDetailActivity1 product = open(ProductDetailActivity1.class, new Intent().putExtra("product_id", "201"));
        waitFor(() -> "红颜草莓 500g".equals(text(product, R.id.tv_activity_product_detail_name)));
        click(product, R.id.tv_activity_product_detail_buy_now);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View operate = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < 3; i++) {
            operate.findViewById(R.id.iv_popwindow_product_operate_add).performClick();
        }
        operate.findViewById(R.id.tv_popwindow_product_operate_buy_now).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(product, ConfirmOrderActivity.class)) != null);
        ConfirmOrderActivity confirm = open(ConfirmOrderActivity.class, next[0]);
        waitFor(() -> "合计：¥119.6".equals(text(confirm, R.id.tv_activity_confirm_order_total_money)));

        click(confirm, R.id.ll_item_buy_product_delivery_coupon);
        Intent pick = started(confirm, ShopCouponActivity.class);
        ShopCouponActivity coupons = open(ShopCouponActivity.class, pick);
        RecyclerView list = coupons.findViewById(R.id.rv_activity_shop_coupon);
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.tv_item_coupon_operate).performClick(); // 满100减15
        shadowOf(confirm).receiveResult(pick, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        waitFor(() -> "合计：¥104.6".equals(text(confirm, R.id.tv_activity_confirm_order_total_money)));

        click(confirm, R.id.iv_item_buy_product_sub);
        waitFor(() -> "合计：¥89.7".equals(text(confirm, R.id.tv_activity_confirm_order_total_money)));
        assertEquals("选择优惠券", text(confirm, R.id.tv_item_buy_product_coupon));
    }

    @Test
    public void cartChangeDeleteAndCheckOut() throws Exception {
        ShopCartActivity cart = cartOfTwoShops();

        // the cushion goes in edit mode
        cartRow(cart, "棉麻抱枕").findViewById(R.id.iv_item_shopcart_image_select).performClick();
        click(cart, R.id.tv_layout_top_bar_operate);
        assertEquals("删除", text(cart, R.id.tv_activity_shop_cart_go_settle));
        click(cart, R.id.tv_activity_shop_cart_go_settle);
        waitFor(() -> cartRow(cart, "棉麻抱枕") == null);
        assertNull(cartLine("2061"));
        click(cart, R.id.tv_layout_top_bar_operate);

        // two boxes of strawberries, the total follows
        cartRow(cart, "红颜草莓 500g").findViewById(R.id.iv_item_shopcart_image_select).performClick();
        waitFor(() -> "¥29.9".equals(text(cart, R.id.tv_activity_shop_cart_total)));
        cartRow(cart, "红颜草莓 500g").findViewById(R.id.iv_item_shopcart_add).performClick();
        waitFor(() -> "¥59.8".equals(text(cart, R.id.tv_activity_shop_cart_total)));
        assertEquals("2", text(cartRow(cart, "红颜草莓 500g"), R.id.tv_item_shopcart_num));
        assertEquals(2, cartLine("2011").getIntValue("number"));

        // check out: the order takes the cart's line and the cart lets it go
        click(cart, R.id.tv_activity_shop_cart_go_settle);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(cart, ConfirmOrderActivity.class)) != null);
        ConfirmOrderActivity confirm = open(ConfirmOrderActivity.class, next[0]);
        waitFor(() -> text(confirm, R.id.tv_activity_confirm_order_address_detail).contains("文三路8号")
                && "合计：¥59.8".equals(text(confirm, R.id.tv_activity_confirm_order_total_money)));
        click(confirm, R.id.tv_activity_confirm_order_submit_order);
        waitFor(() -> started(confirm, PayActivity.class) != null);
        JSONObject item = sServer.store().orders.get(0).getJSONArray("items").getJSONObject(0);
        assertEquals("2011", item.getString("id"));
        assertEquals(2, item.getIntValue("number"));
        assertNull(cartLine("2011"));
        waitFor(() -> cartRow(cart, "红颜草莓 500g") == null); // the cart screen heard of the order
    }

    @Test
    public void eachShopKeepsItsOwnDeliveryMethod() throws Exception {
        ShopCartActivity cart = cartOfTwoShops();
        click(cart, R.id.tv_activity_shop_cart_select_all);
        click(cart, R.id.tv_activity_shop_cart_go_settle);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(cart, ConfirmOrderActivity.class)) != null);
        ConfirmOrderActivity confirm = open(ConfirmOrderActivity.class, next[0]);
        waitFor(() -> deliveryOf(confirm, 1) != null
                && "配送方式：快递".equals(text(deliveryOf(confirm, 1), R.id.tv_item_buy_product_delivery_method)));

        // 到店自提 for the one shop, then for the other
        for (int shop = 0; shop < 2; shop++) {
            PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            click(deliveryOf(confirm, shop));
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
            RecyclerView delivery = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.rv_popwindow_delivery_method);
            waitFor(() -> delivery.getChildCount() == 2);
            delivery.getChildAt(1).performClick();
        }
        for (int shop = 0; shop < 2; shop++) {
            int row = shop;
            waitFor(() -> "配送方式：到店自提".equals(text(deliveryOf(confirm, row), R.id.tv_item_buy_product_delivery_method)));
        }
        click(confirm, R.id.tv_activity_confirm_order_submit_order);
        waitFor(() -> started(confirm, PayActivity.class) != null);
        assertEquals("到店自提", sServer.store().orders.get(0).getString("fareName"));
        assertEquals("到店自提", sServer.store().orders.get(1).getString("fareName"));
    }

    @Test
    public void twoSpecsOfOneProductAreTwoLines() throws Exception {
        List<JSONObject> carts = sServer.store().carts;
        carts.removeIf(line -> ME.equals(line.getString("userId")));
        carts.add(JSONObject.parseObject("{\"userId\":\"103\",\"sizeId\":\"2011\",\"number\":2}"));
        carts.add(JSONObject.parseObject("{\"userId\":\"103\",\"sizeId\":\"2012\",\"number\":1}"));
        ShopCartActivity cart = open(ShopCartActivity.class, new Intent());
        ViewGroup list = cart.findViewById(R.id.nelv_activity_shop_cart);
        waitFor(() -> list.getChildCount() == 3); // the shop, 500g, 1kg
        list.getChildAt(1).findViewById(R.id.iv_item_shopcart_image_select).performClick();
        waitFor(() -> "¥59.8".equals(text(cart, R.id.tv_activity_shop_cart_total)));
        list.getChildAt(2).findViewById(R.id.iv_item_shopcart_image_select).performClick();
        waitFor(() -> "¥114.8".equals(text(cart, R.id.tv_activity_shop_cart_total)));
        list.getChildAt(2).findViewById(R.id.iv_item_shopcart_image_select).performClick();
        waitFor(() -> "¥59.8".equals(text(cart, R.id.tv_activity_shop_cart_total)));

        click(cart, R.id.tv_layout_top_bar_operate);
        click(cart, R.id.tv_activity_shop_cart_go_settle); // 删除 the 500g line
        waitFor(() -> cartLine("2011") == null && list.getChildCount() == 2);
        assertEquals("规格：1kg", text(list.getChildAt(1), R.id.tv_item_shopcart_spec));
        assertEquals(1, cartLine("2012").getIntValue("number"));
    }

    @Test
    public void settleNeedsAProduct() throws Exception {
        ShopCartActivity cart = open(ShopCartActivity.class, new Intent());
        click(cart, R.id.tv_activity_shop_cart_go_settle);
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        assertNull(started(cart, ConfirmOrderActivity.class));
    }

    @Test
    public void alipayAndWechatPayLeaveTheOrderUnpaid() throws Exception {
        JSONObject order = OrderTestBase.newOrder();
        PayActivity pay = open(PayActivity.class, new Intent().putExtra("order_no", order.getString("orderNo"))
                .putExtra("order_total_money", order.getDoubleValue("payPrice"))
                .putExtra("need_pay_money", order.getDoubleValue("payPrice")).putExtra("order_type", PayActivity.TYPE_ORDER_CHILD));
        RecyclerView methods = pay.findViewById(R.id.rv_activity_pay_method);
        waitFor(() -> methods.getChildCount() == 3);
        click(pay, R.id.tv_activity_pay_confirm); // Alipay, the default: its SDK answers unpaid
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        methods.getChildAt(1).performClick();
        click(pay, R.id.tv_activity_pay_confirm); // WeChat Pay: the stand-in has no WeChat installed
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        assertNull(started(pay, PaySuccessActivity.class));
        assertEquals(0, order.getIntValue("status"));
    }

    @Test
    public void shareProductToWechatQqWeiboAndAFriend() throws Exception {
        Robolectric.setupActivity(MainActivity.class); // the app's start, which keeps the Weibo share handler
        ProductDetailActivity1 product = open(ProductDetailActivity1.class, new Intent().putExtra("product_id", "201"));
        waitFor(() -> "鲜果坊".equals(text(product, R.id.tv_activity_product_detail_businessname)));
        click(product, R.id.iv_activity_product_detail_share);
        ViewGroup menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.mc_popwindow_share);

        shareTo(menu, 0);
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        shareTo(menu, 2);
        assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast());
        shareTo(menu, 4);
        waitFor(() -> "取消分享".equals(ShadowToast.getTextOfLatestToast()));

        shareTo(menu, 5);
        Intent pick = started(product, SelectMemberActivity.class);
        assertEquals(SelectMemberActivity.TYPE_SELECT_SHARE_USER, pick.getIntExtra(SelectMemberActivity.EXTRA_TYPE, 0));
        SelectMemberActivity select = open(SelectMemberActivity.class, pick);
        RecyclerView friends = select.findViewById(R.id.rv_activity_select_member);
        waitFor(() -> friends.getChildCount() == 1);
        friends.getChildAt(0).performClick();
        click(select, R.id.tv_layout_msg_top_bar_operate);
        assertTrue(select.isFinishing());
        shadowOf(product).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        waitFor(() -> "转发成功".equals(ShadowToast.getTextOfLatestToast()));

        ShareContentAttachment card = (ShareContentAttachment) lastMessageTo(SHOP).getAttachment();
        assertEquals("201", card.getObjectId());
        assertEquals("红颜草莓 500g", card.getShareTitle());
    }

    @Test
    public void addReceiveAddress() throws Exception {
        ReceiveAddressActivity addresses = open(ReceiveAddressActivity.class, new Intent().putExtra("operate_type", 0));
        click(addresses, R.id.iv_layout_top_bar_operate);
        EditReceiveAddressActivity edit = open(EditReceiveAddressActivity.class, shadowOf(addresses).getNextStartedActivity());
        type(edit, R.id.et_activity_edit_receive_address_receiver, "李四");
        type(edit, R.id.et_activity_edit_receive_address_phone, "13800000103");
        // the area: the first province, city and area of the picker, once the areas have come
        waitFor(() -> {
            click(edit, R.id.tv_activity_edit_receive_address_area);
            ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
            if (((ListView) ((ViewGroup) picker.getChildAt(1)).getChildAt(0)).getCount() > 0) {
                ((ViewGroup) picker.getChildAt(0)).getChildAt(2).performClick(); // 确定
                return true;
            }
            ShadowDialog.getLatestDialog().dismiss();
            return false;
        });
        type(edit, R.id.et_activity_edit_receive_address_detail, "文三路18号");
        click(edit, R.id.tv_layout_top_bar_operate);
        waitFor(() -> edit.isFinishing());

        JSONObject saved = sServer.store().find(sServer.store().addresses, "address", "文三路18号");
        assertEquals(ME, saved.getString("userId"));
        RecyclerView list = addresses.findViewById(R.id.rv_activity_receive_address);
        waitFor(() -> list.getChildCount() > 0 && "李四".equals(((TextView) list.getChildAt(0)
                .findViewById(R.id.tv_item_receive_address_receiver)).getText().toString()));
    }

    /** The buyer's default receive address, as saved in 'receive addresses'; another test's address is not the default. */
    private static void withDefaultAddress() {
        if (sServer.store().find(sServer.store().addresses, "id", "a103") == null) {
            sServer.store().addresses.add(JSONObject.parseObject("{\"id\":\"a103\",\"userId\":\"103\",\"name\":\"李四\","
                    + "\"phone\":\"13800000103\",\"prov\":\"浙江省\",\"city\":\"杭州市\",\"area\":\"西湖区\",\"address\":\"文三路8号\",\"ifDefault\":1}"));
        }
        for (JSONObject address : sServer.store().filter(sServer.store().addresses, "userId", ME)) {
            address.put("ifDefault", "a103".equals(address.getString("id")) ? 1 : 0);
        }
    }

    /** The cart with one box of strawberries (shop 101) and one cushion (shop 102), opened. */
    private ShopCartActivity cartOfTwoShops() throws Exception {
        withDefaultAddress();
        List<JSONObject> carts = sServer.store().carts;
        carts.removeIf(line -> ME.equals(line.getString("userId")));
        carts.add(JSONObject.parseObject("{\"userId\":\"103\",\"sizeId\":\"2011\",\"number\":1}"));
        carts.add(JSONObject.parseObject("{\"userId\":\"103\",\"sizeId\":\"2061\",\"number\":1}"));
        ShopCartActivity cart = open(ShopCartActivity.class, new Intent());
        waitFor(() -> cartRow(cart, "红颜草莓 500g") != null && cartRow(cart, "棉麻抱枕") != null);
        return cart;
    }

    /** The row of that product on the cart screen, or null. */
    private static View cartRow(ShopCartActivity cart, String name) {
        ViewGroup list = cart.findViewById(R.id.nelv_activity_shop_cart);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameTV = list.getChildAt(i).findViewById(R.id.tv_item_shopcart_name);
            if (nameTV != null && name.equals(nameTV.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The delivery method row of the shop at that place on the confirm screen. */
    private static View deliveryOf(ConfirmOrderActivity confirm, int shop) {
        ViewGroup list = confirm.findViewById(R.id.elv_activity_confirm_order_buy_product);
        for (int i = 0, found = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.ll_item_buy_product_delivery_method);
            if (row != null && found++ == shop) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject cartLine(String sizeId) {
        for (JSONObject line : sServer.store().filter(sServer.store().carts, "userId", ME)) {
            if (sizeId.equals(line.getString("sizeId"))) {
                return line;
            }
        }
        return null;
    }

    /** Taps the share menu's entry at that place (five to a row). */
    private static void shareTo(ViewGroup menu, int index) {
        click(((ViewGroup) menu.getChildAt(index / 5)).getChildAt(index % 5));
    }

    /** The newest message of this user's chat with that account, from the IM stand-in. */
    private static IMMessage lastMessageTo(String account) {
        List<IMMessage> found = new ArrayList<>();
        NIMClient.getService(MsgService.class).queryMessageListEx(MessageBuilder.createEmptyMessage(account,
                SessionTypeEnum.P2P, Long.MAX_VALUE), QueryDirectionEnum.QUERY_OLD, 1, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> messages, Throwable exception) {
                        found.addAll(messages);
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return found.get(0);
    }
}
