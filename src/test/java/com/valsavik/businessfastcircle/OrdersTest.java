package com.valsavik.businessfastcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelectorActivity;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.mine.order.MyOrderActivity;
import com.valsavik.businessfastcircle.ui.mine.order.OrderDetailActivity;
import com.valsavik.businessfastcircle.ui.mine.order.OrderEvaluateActivity;
import com.valsavik.businessfastcircle.ui.mine.order.PublishEvaluateActivity;
import com.valsavik.businessfastcircle.ui.mine.order.RefundApplyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Reviewing, refund applications and reading reviews, each reached from MyOrderActivity
 * opened with the Intent the Mine tab sends, against stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends OrderTestBase {

    @Test
    public void reviewWithTextAndPicture() throws Exception {
        signIn(BUYER);
        JSONObject order = receivedOrder();
        MyOrderActivity orders = myOrders(4, MyOrderActivity.ORDER_BELONG_BUYER);
        click(orderRow(shownList(orders), order), R.id.tv_layout_wait_evaluate_go);
        PublishEvaluateActivity publish = next(orders, PublishEvaluateActivity.class);
        View item = row((RecyclerView) publish.findViewById(R.id.rv_activity_publish_evaluate), 0);
        assertEquals("红颜草莓 500g", text(item, R.id.tv_item_order_evaluate_name));

        click(publish, R.id.tv_layout_top_bar_operate);
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());

        type(item, R.id.et_item_order_evaluate_content, "草莓很新鲜");
        pickPicture(publish, item);
        click(publish, R.id.tv_layout_top_bar_operate);

        waitFor(() -> publish.isFinishing());
        assertEquals(4, order.getIntValue("status"));
        JSONObject review = sServer.store().find(sServer.store().reviews, "orderNo", order.getString("orderNo"));
        assertEquals("草莓很新鲜", review.getString("content"));
        assertTrue(review.getString("image").startsWith(sServer.getBaseUrl()));
    }

    @Test
    public void publishAgainAfterARefusal() throws Exception {
        signIn(BUYER);
        JSONObject order = receivedOrder();
        MyOrderActivity orders = myOrders(4, MyOrderActivity.ORDER_BELONG_BUYER);
        click(orderRow(shownList(orders), order), R.id.tv_layout_wait_evaluate_go);
        PublishEvaluateActivity publish = next(orders, PublishEvaluateActivity.class);
        type(row((RecyclerView) publish.findViewById(R.id.rv_activity_publish_evaluate), 0),
                R.id.et_item_order_evaluate_content, "草莓很新鲜");
        // the server refuses the first publish (the order not 待评价 there yet), then takes the second
        order.put("status", 2);
        click(publish, R.id.tv_layout_top_bar_operate);
        waitForToast("该订单不是待评价状态");
        order.put("status", 3);
        click(publish, R.id.tv_layout_top_bar_operate);
        waitFor(() -> publish.isFinishing());
        JSONObject review = sServer.store().find(sServer.store().reviews, "orderNo", order.getString("orderNo"));
        assertEquals("草莓很新鲜", review.getString("content"));
    }

    @Test
    public void applyForRefundAndEditIt() throws Exception {
        signIn(BUYER);
        JSONObject order = paidOrder();
        OrderDetailActivity detail = orderDetail(shownList(myOrders(2, MyOrderActivity.ORDER_BELONG_BUYER)), order);
        click(detail, R.id.tv_layout_od_buyer_wait_delivery_apply_refund);
        RefundApplyActivity apply = next(detail, RefundApplyActivity.class);
        waitFor(() -> text(apply, R.id.tv_activity_refund_apply_reason).equals("不想要了")
                && text(apply, R.id.tv_activity_refund_apply_type).equals("仅退款"));

        click(apply, R.id.tv_activity_refund_apply_submit);
        assertEquals("请输入退款说明", ShadowToast.getTextOfLatestToast());

        click(apply, R.id.tv_activity_refund_apply_reason);
        row((RecyclerView) popup().findViewById(R.id.rv_popwindow_option), 1).performClick();
        assertEquals("商品质量问题", text(apply, R.id.tv_activity_refund_apply_reason));
        type(apply.getWindow().getDecorView(), R.id.et_activity_refund_apply_explain, "草莓坏了");
        click(apply, R.id.tv_activity_refund_apply_submit);
        waitFor(() -> apply.isFinishing());
        JSONObject refund = sServer.store().find(sServer.store().refunds, "orderNo", order.getString("orderNo"));
        assertEquals("商品质量问题", refund.getString("reason"));
        assertEquals("0", order.getString("refundStatus"));

        // The refund detail's "update refund" (shown while the refund is pending) sends the refund number.
        RefundApplyActivity edit = open(RefundApplyActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RefundApplyActivity.class).putExtra("order_id", refund.getString("refundNo"))
                .putExtra("refund_type", RefundApplyActivity.UPDATE_REFUND));
        waitFor(() -> text(edit, R.id.tv_activity_refund_apply_reason).equals("不想要了")
                && text(edit, R.id.tv_activity_refund_apply_type).equals("仅退款"));
        click(edit, R.id.tv_activity_refund_apply_type);
        row((RecyclerView) popup().findViewById(R.id.rv_popwindow_option), 1).performClick();
        type(edit.getWindow().getDecorView(), R.id.et_activity_refund_apply_explain, "要退货");
        click(edit, R.id.tv_activity_refund_apply_submit);
        waitFor(() -> edit.isFinishing());
        assertEquals(2, refund.getIntValue("refundType"));
        assertEquals("要退货", refund.getString("detail"));
    }

    @Test
    public void sellerReadsTheReviews() throws Exception {
        signIn(BUYER);
        JSONObject order = receivedOrder();
        JSONObject item = order.getJSONArray("items").getJSONObject(0);
        call(RetrofitRequestInterface::reviewProduct, "userId", BUYER, "orderNo", order.getString("orderNo"),
                "sizeIds", item.getString("id"), "contents", "甜", "videoIds", "null", "images", "null");
        signIn(SHOP);
        OrderDetailActivity detail = orderDetail(shownList(myOrders(0, MyOrderActivity.ORDER_BELONG_SELLER)), order);
        click(detail, R.id.tv_layout_od_seller_evaluated_see_evaluate);
        OrderEvaluateActivity reviews = next(detail, OrderEvaluateActivity.class);
        RecyclerView list = reviews.findViewById(R.id.rv_activity_order_evaluate);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        assertEquals("甜", text(row, R.id.tv_item_order_evaluate_content));
        assertEquals("红颜草莓 500g", text(row, R.id.tv_item_order_evaluate_name));
    }

    /** Taps the add tile, picks a new photo in the picker and hands the result back. */
    private static void pickPicture(Activity screen, View item) throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        File photo = new File(dcim, "strawberry.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(row((RecyclerView) item.findViewById(R.id.rv_item_order_evaluate_picture_video), 0));
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pick).setup().get();
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        grid.getAdapter().getView(0, null, grid).performClick();
        findText(picker.getWindow().getDecorView(), "完成").performClick();
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findText(View root, String prefix) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
