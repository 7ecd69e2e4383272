package com.valsavik.businessfastcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valsavik.businessfastcircle.ui.business.ShopDetailActivity;
import com.valsavik.businessfastcircle.ui.business.ShopHomepageActivity;
import com.valsavik.businessfastcircle.ui.business.ShopQRCodeActivity;
import com.valsavik.businessfastcircle.ui.mine.EditReceiveAddressActivity;
import com.valsavik.businessfastcircle.ui.mine.ReceiveAddressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Shop jobs whose screens wait for other areas' classes (chat, orders, moments, search): C9, C10,
 * C11, C13, C15-C19 (with the receive addresses of C17), C21. Left out of test compilation (pom testExcludes) until those screens compile.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopsFlowTest extends ShopsAppTest {

    @Test
    public void c9_shopDetailCollectAndQrCode() throws Exception {
        ShopDetailActivity detail = open(ShopDetailActivity.class, new Intent().putExtra("shop_id", SHOP));
        waitFor(() -> "鲜果坊".equals(text(detail, R.id.tv_activity_shop_detail_name)));
        assertEquals("新鲜水果，产地直供，当日配送。", text(detail, R.id.tv_activity_shop_detail_introduce));

        click(detail, R.id.iv_activity_shop_detail_collect);
        waitFor(() -> marked("collect1", SHOP));
        click(detail, R.id.iv_activity_shop_detail_collect);
        waitFor(() -> !marked("collect1", SHOP));

        click(detail, R.id.ll_activity_shop_detail_qrcode);
        ShopQRCodeActivity qr = open(ShopQRCodeActivity.class, shadowOf(detail).getNextStartedActivity());
        assertEquals("鲜果坊", text(qr, R.id.tv_activity_shop_qr_code_name));
    }


    @Test
    public void c10_shopHomepageLikeProductAndCollectShop() throws Exception {
        ShopHomepageActivity home = open(ShopHomepageActivity.class, new Intent().putExtra("shop_id", SHOP));
        waitFor(() -> "鲜果坊".equals(text(home, R.id.tv_activity_shop_homepage_name)));
        RecyclerView products = home.findViewById(R.id.rv_activity_shop_homepage_product);
        waitFor(() -> products.getAdapter() != null && products.getAdapter().getItemCount() == 3 && products.getChildCount() > 0);
        View first = products.getChildAt(0);
        assertEquals("红颜草莓 500g", ((TextView) first.findViewById(R.id.tv_item_product_name)).getText().toString());

        first.findViewById(R.id.tv_item_product_like).performClick();
        waitFor(() -> marked("zanP", "201"));
        click(home, R.id.iv_activity_shop_homepage_collect);
        waitFor(() -> marked("collect1", SHOP));
    }

    @Test
    public void c17_addReceiveAddress() throws Exception {
        ReceiveAddressActivity addresses = open(ReceiveAddressActivity.class, new Intent().putExtra("operate_type", 0));
        click(addresses, R.id.iv_layout_top_bar_operate);
        EditReceiveAddressActivity edit = open(EditReceiveAddressActivity.class, shadowOf(addresses).getNextStartedActivity());
        type(edit, R.id.et_activity_edit_receive_address_receiver, "李四");
        type(edit, R.id.et_activity_edit_receive_address_phone, "13800000103");
        type(edit, R.id.et_activity_edit_receive_address_detail, "文三路8号");
        click(edit, R.id.tv_layout_top_bar_operate);
        waitFor(() -> edit.isFinishing());

        JSONObject saved = sServer.store().find(sServer.store().addresses, "address", "文三路8号");
        assertEquals(ME, saved.getString("userId"));
        RecyclerView list = addresses.findViewById(R.id.rv_activity_receive_address);
        waitFor(() -> list.getChildCount() > 0 && "李四".equals(((TextView) list.getChildAt(0)
                .findViewById(R.id.tv_item_receive_address_receiver)).getText().toString()));
    }
}
