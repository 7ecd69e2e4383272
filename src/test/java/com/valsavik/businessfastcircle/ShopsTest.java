package com.valsavik.businessfastcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valsavik.businessfastcircle.ui.business.ProductCouponActivity;
import com.valsavik.businessfastcircle.ui.business.ShopCouponActivity;
import com.valsavik.businessfastcircle.ui.business.ShopHomepageActivity;
import com.valsavik.businessfastcircle.ui.mine.EditReceiveAddressActivity;
import com.valsavik.businessfastcircle.ui.search.SearchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Receiving a shop or product coupon, the receive address input check, and leaving a product search before its
 * answer. The rest of the area's jobs are in ShopsFlowTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest extends ShopsAppTest {

    @Test
    public void receiveShopCoupon() throws Exception {
        ShopCouponActivity coupons = open(ShopCouponActivity.class, new Intent()
                .putExtra("operate_type", ShopCouponActivity.OPERATE_LOOK_COUPON).putExtra("shop_id", SHOP)
                .putExtra("business", shop()));
        RecyclerView list = coupons.findViewById(R.id.rv_activity_shop_coupon);
        waitFor(() -> list.getChildCount() == 2);
        TextView operate = list.getChildAt(1).findViewById(R.id.tv_item_coupon_operate);
        assertEquals("满100减15", ((TextView) list.getChildAt(1).findViewById(R.id.tv_item_coupon_describe)).getText().toString());
        assertEquals("领取", operate.getText().toString());

        operate.performClick();
        waitFor(() -> "去使用".equals(((TextView) list.getChildAt(1).findViewById(R.id.tv_item_coupon_operate)).getText().toString()));
        assertEquals(true, marked("coupon", "902"));
    }

    @Test
    public void receiveProductCoupon() throws Exception {
        ProductCouponActivity coupons = open(ProductCouponActivity.class, new Intent()
                .putExtra("product_id", "201").putExtra("business", shop()));
        RecyclerView list = coupons.findViewById(R.id.rv_activity_product_coupon);
        waitFor(() -> list.getChildCount() == 2);
        View first = list.getChildAt(0);
        assertEquals("无门槛5元券", ((TextView) first.findViewById(R.id.tv_item_coupon_describe)).getText().toString());

        first.findViewById(R.id.tv_item_coupon_operate).performClick();
        waitFor(() -> marked("coupon", "901"));
        waitFor(() -> "已领取".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_item_coupon_operate)).getText().toString()));
    }

    @Test
    public void leaveTheProductSearchBeforeItsAnswer() throws Exception {
        ShopHomepageActivity home = open(ShopHomepageActivity.class, new Intent().putExtra("shop_id", SHOP));
        click(home, R.id.tv_activity_shop_homepage_search);
        ActivityController<SearchResultActivity> search = Robolectric.buildActivity(SearchResultActivity.class,
                started(home, SearchResultActivity.class)).setup();
        type(search.get(), R.id.et_activity_search_result_search, "莓");
        // the server answers only once the user has gone back to the shop
        synchronized (sServer.store()) {
            click(search.get(), R.id.tv_activity_search_result_search);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            click(search.get(), R.id.iv_activity_search_result_back);
            search.pause().stop().destroy();
        }
        click(home, R.id.tv_activity_shop_homepage_search);
        SearchResultActivity again = open(SearchResultActivity.class, started(home, SearchResultActivity.class));
        type(again, R.id.et_activity_search_result_search, "莓");
        click(again, R.id.tv_activity_search_result_search);
        RecyclerView found = again.findViewById(R.id.rv_activity_search_product);
        waitFor(() -> found.getChildCount() == 2);
    }

    @Test
    public void receiverNameIsRequired() throws Exception {
        int before = sServer.store().addresses.size();
        EditReceiveAddressActivity edit = open(EditReceiveAddressActivity.class, new Intent().putExtra("operate_type", 0));
        type(edit, R.id.et_activity_edit_receive_address_phone, "13800000103");
        type(edit, R.id.et_activity_edit_receive_address_detail, "文三路8号");
        click(edit, R.id.tv_layout_top_bar_operate);

        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals(before, sServer.store().addresses.size());
    }

    @Test
    public void saveAsksForTheAreaFirst() throws Exception {
        int before = sServer.store().addresses.size();
        EditReceiveAddressActivity edit = open(EditReceiveAddressActivity.class, new Intent().putExtra("operate_type", 0));
        type(edit, R.id.et_activity_edit_receive_address_receiver, "李四");
        type(edit, R.id.et_activity_edit_receive_address_phone, "13800000103 "); // a space after the number
        type(edit, R.id.et_activity_edit_receive_address_detail, "文三路8号");
        click(edit, R.id.tv_layout_top_bar_operate);

        // the phone is right; no area was picked, so the area picker opens and nothing is saved
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(edit.isFinishing());
        assertEquals(before, sServer.store().addresses.size());
    }
}
