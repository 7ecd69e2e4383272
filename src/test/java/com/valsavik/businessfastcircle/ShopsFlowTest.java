package com.valsavik.businessfastcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valsavik.businessfastcircle.ui.business.ConfirmOrderActivity;
import com.valsavik.businessfastcircle.ui.business.PayActivity;
import com.valsavik.businessfastcircle.ui.business.PaySuccessActivity;
import com.valsavik.businessfastcircle.ui.business.ProductDetailActivity1;
import com.valsavik.businessfastcircle.ui.business.ShopDetailActivity;
import com.valsavik.businessfastcircle.ui.business.ShopHomepageActivity;
import com.valsavik.businessfastcircle.ui.business.ShopQRCodeActivity;
import com.valsavik.businessfastcircle.ui.mine.EditReceiveAddressActivity;
import com.valsavik.businessfastcircle.ui.mine.ReceiveAddressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
    public void c17_c19_buyNowConfirmAndPayFromBalance() throws Exception {
        sServer.store().addresses.add(JSONObject.parseObject("{\"id\":\"a103\",\"userId\":\"103\",\"name\":\"李四\","
                + "\"phone\":\"13800000103\",\"prov\":\"浙江省\",\"city\":\"杭州市\",\"area\":\"西湖区\",\"address\":\"文三路8号\",\"ifDefault\":1}"));
        sServer.store().find(sServer.store().users, "id", ME).put("balance", 100.0);
        ProductDetailActivity1 product = open(ProductDetailActivity1.class, new Intent().putExtra("product_id", "201"));
        waitFor(() -> "红颜草莓 500g".equals(text(product, R.id.tv_activity_product_detail_name)));
        click(product, R.id.tv_activity_product_detail_buy_now);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_popwindow_product_operate_buy_now).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(product, ConfirmOrderActivity.class)) != null);

        ConfirmOrderActivity confirm = open(ConfirmOrderActivity.class, next[0]);
        waitFor(() -> text(confirm, R.id.tv_activity_confirm_order_address_detail).contains("文三路8号"));
        click(confirm, R.id.tv_activity_confirm_order_submit_order);
        waitFor(() -> (next[0] = started(confirm, PayActivity.class)) != null);
        JSONObject order = sServer.store().orders.get(0);
        assertEquals(0, order.getIntValue("status"));
        assertEquals(29.9, order.getDoubleValue("payPrice"), 0.001);

        PayActivity pay = open(PayActivity.class, next[0]);
        RecyclerView methods = pay.findViewById(R.id.rv_activity_pay_method);
        waitFor(() -> methods.getChildCount() == 3);
        methods.getChildAt(2).performClick();
        click(pay, R.id.tv_activity_pay_confirm);
        waitFor(() -> pay.isFinishing());
        assertTrue(started(pay, PaySuccessActivity.class) != null);
        assertEquals(1, order.getIntValue("status"));
        assertEquals(70.1, sServer.store().find(sServer.store().users, "id", ME).getDoubleValue("balance"), 0.001);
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

    /** The next activity of that class the screen started, skipping others. */
    private static Intent started(Activity activity, Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }
}
