package com.valsavik.businessfastcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.mine.order.MyOrderActivity;
import com.valsavik.businessfastcircle.ui.mine.order.OrderDetailActivity;
import com.valsavik.businessfastcircle.ui.mine.order.RefundASOrderActivity;
import com.valsavik.businessfastcircle.ui.mine.order.RefundApplyActivity;
import com.valsavik.businessfastcircle.ui.mine.order.RefundOrderDetailActivity;
import com.valsavik.businessfastcircle.ui.mine.order.UpdatePriceActivity;
import com.valsavik.businessfastcircle.ui.mine.order.WatchLogisticActivity;
import com.valsavik.businessfastcircle.ui.mine.order.WriteRefundLogisticActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Order lists, order detail, delivery and refunds as buyer and as seller, each
 * reached as a user reaches it: MyOrderActivity or RefundASOrderActivity opened with the Intent the Mine
 * tab sends, then tabs, rows and buttons tapped, against stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest extends OrderTestBase {

    private static final int BUYER_SIDE = MyOrderActivity.ORDER_BELONG_BUYER;
    private static final int SELLER_SIDE = MyOrderActivity.ORDER_BELONG_SELLER;

    @Test
    public void listMyOrdersCancelOneConfirmReceipt() throws Exception {
        signIn(BUYER);
        // the list holds a page of 10: other tests' orders would fill it (their refunds go with them)
        sServer.store().orders.removeIf(order -> BUYER.equals(order.getString("userId")));
        sServer.store().refunds.removeIf(refund -> BUYER.equals(refund.getString("userId")));
        JSONObject unpaid = newOrder();
        JSONObject shipped = shippedOrder();
        RecyclerView list = shownList(myOrders(0, BUYER_SIDE));
        View unpaidRow = orderRow(list, unpaid);
        assertEquals("待付款", text(unpaidRow, R.id.tv_item_order_status));
        assertEquals("共付¥34.9（含运费¥5.0）", text(unpaidRow, R.id.iv_item_order_total));

        int listed = list.getAdapter().getItemCount();
        click(unpaidRow, R.id.tv_layout_wait_pay_cancel_order);
        assertEquals("确定取消该订单吗？", text(popup(), R.id.tv_popwindow_prompt_operate_two_prompt));
        click(popup(), R.id.tv_popwindow_prompt_operate_two_operate_two);
        waitFor(() -> list.getAdapter().getItemCount() == listed - 1);
        assertNull(sServer.store().find(sServer.store().orders, "orderNo", unpaid.getString("orderNo")));

        View shippedRow = orderRow(list, shipped);
        assertEquals("待收货", text(shippedRow, R.id.tv_item_order_status));
        click(shippedRow, R.id.tv_layout_wait_receive_confirm_receive);
        click(popup(), R.id.tv_popwindow_prompt_operate_two_operate_two);
        waitFor(() -> shipped.getIntValue("status") == 3);
        waitFor(() -> "待评价".equals(text(orderRow(list, shipped), R.id.tv_item_order_status)));
    }

    @Test
    public void deleteAClosedAndAFinishedOrder() throws Exception {
        signIn(BUYER);
        JSONObject unpaid = newOrder();
        JSONObject finished = finishedOrder();
        JSONObject closed = paidOrder();
        call(RetrofitRequestInterface::checkRefund, "shopId", SHOP, "afterSaleStatus", "1",
                "refundNo", refund(closed, "1").getString("refundNo"));
        RecyclerView list = shownList(myOrders(0, BUYER_SIDE));
        int at = list.getChildAdapterPosition(orderRow(list, closed));
        assertEquals("已关闭", text(row(list, at), R.id.tv_item_order_status));
        // each deleted order's place goes to the next (older) one
        deleteAt(list, at, R.id.tv_layout_refund_delete_order, "已完成");
        deleteAt(list, at, R.id.tv_layout_completed_delete_order, "待付款");
        String listed = call(RetrofitRequestInterface::getAllOrderByUserId, "userId", BUYER).toString();
        assertFalse(listed.contains(closed.getString("orderNo")) || listed.contains(finished.getString("orderNo")));
        assertTrue(listed.contains(unpaid.getString("orderNo")));
    }

    @Test
    public void anOrderBeingRefundedIsNotDeleted() throws Exception {
        signIn(BUYER);
        JSONObject order = finishedOrder();
        refund(order, "2");
        click(orderRow(shownList(myOrders(0, BUYER_SIDE)), order), R.id.tv_layout_completed_delete_order);
        click(popup(), R.id.tv_popwindow_prompt_operate_two_operate_two);
        waitForToast("该订单退款中，不能删除");
        assertTrue(call(RetrofitRequestInterface::getAllOrderByUserId, "userId", BUYER).toString()
                .contains(order.getString("orderNo")));
    }

    @Test
    public void backFromTheLastTabToAnEarlierOne() throws Exception {
        signIn(BUYER);
        JSONObject unpaid = newOrder();
        MyOrderActivity orders = myOrders(0, BUYER_SIDE);
        tab(orders, 4);
        // the page slides over in the frames drawn next
        View screen = orders.getWindow().getDecorView();
        for (int frame = 0; frame < 3; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        assertEquals("待付款", text(orderRow(tab(orders, 1), unpaid), R.id.tv_item_order_status));
    }

    @Test
    public void orderDetailAndCancel() throws Exception {
        signIn(BUYER);
        JSONObject order = newOrder();
        OrderDetailActivity detail = orderDetail(shownList(myOrders(1, BUYER_SIDE)), order);
        assertEquals("等待买家付款", text(detail, R.id.tv_activity_order_detail_status));
        assertEquals("收货人：李四 13800000103", text(detail, R.id.tv_activity_order_detail_name_phone));
        assertEquals("¥34.9", text(detail, R.id.tv_layout_order_buyer_wait_pay_money));

        click(detail, R.id.tv_activity_order_detail_copy_no);
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(order.getString("orderNo"), clipboard.getText().toString());

        click(detail, R.id.tv_layout_order_buyer_cancel_order);
        click(popup(), R.id.tv_popwindow_prompt_operate_two_operate_two);
        waitFor(() -> detail.isFinishing());
        assertNull(sServer.store().find(sServer.store().orders, "orderNo", order.getString("orderNo")));
    }

    @Test
    public void leaveTheOrderDetailBeforeItLoads() throws Exception {
        signIn(BUYER);
        JSONObject order = newOrder();
        RecyclerView list = shownList(myOrders(1, BUYER_SIDE));
        // the server answers only once the user has gone back from the detail
        synchronized (sServer.store()) {
            click(orderRow(list, order));
            ActivityController<OrderDetailActivity> detail = Robolectric.buildActivity(OrderDetailActivity.class,
                    started((Activity) list.getContext(), OrderDetailActivity.class)).setup();
            click(detail.get(), R.id.ll_layout_top_bar_back);
            detail.pause().stop().destroy();
        }
        assertEquals("等待买家付款", text(orderDetail(list, order), R.id.tv_activity_order_detail_status));
    }

    @Test
    public void leaveMyOrdersBeforeTheirLoadFails() throws Throwable {
        signIn(BUYER);
        failAfter(() -> {
            ActivityController<MyOrderActivity> orders = Robolectric.buildActivity(MyOrderActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class).putExtra("order_belong", BUYER_SIDE)).setup();
            click(orders.get(), R.id.ll_layout_top_bar_back);
            orders.pause().stop().destroy();
        });
    }

    @Test
    public void trackTheDelivery() throws Exception {
        signIn(BUYER);
        JSONObject order = shippedOrder();
        OrderDetailActivity detail = orderDetail(shownList(myOrders(3, BUYER_SIDE)), order);
        click(detail, R.id.tv_layout_order_buyer_watch_logistic);
        WatchLogisticActivity track = next(detail, WatchLogisticActivity.class);
        waitFor(() -> text(track, R.id.tv_activity_watch_logistic_company).startsWith("顺丰速运"));
        assertEquals("顺丰速运   " + order.getString("expNoForShop"), text(track, R.id.tv_activity_watch_logistic_company));
        View trace = row((RecyclerView) track.findViewById(R.id.rv_activity_watch_logistic_detail), 0);
        assertEquals("卖家已发货", text(trace, R.id.tv_item_express_detail_place));
    }

    @Test
    public void listMyRefundsAndViewOne() throws Exception {
        signIn(BUYER);
        JSONObject order = paidOrder();
        JSONObject refund = refund(order, "1");
        RefundASOrderActivity refunds = refunds(BUYER_SIDE);
        RefundOrderDetailActivity detail = newestRefund(refunds);
        View first = row((RecyclerView) refunds.findViewById(R.id.rv_activity_refund_as_order), 0);
        assertEquals("退款申请中", text(first, R.id.tv_layout_refund_status));
        waitFor(() -> text(detail, R.id.tv_activity_refund_order_detail_refund_no).equals(refund.getString("refundNo")));
        assertEquals("退款申请中", text(detail, R.id.tv_activity_refund_order_detail_status));
        assertEquals("仅退款", text(detail, R.id.tv_activity_refund_order_detail_refund_type));
        assertEquals("¥34.9（含运费¥5.0）", text(detail, R.id.tv_activity_refund_order_detail_refund_money));
        assertEquals("不想要了", text(detail, R.id.tv_activity_refund_order_detail_refund_reason));
    }

    @Test
    public void editAPendingRefundFromItsDetail() throws Exception {
        signIn(BUYER);
        JSONObject refund = refund(paidOrder(), "1");
        RefundOrderDetailActivity detail = newestRefund(refunds(BUYER_SIDE));
        waitFor(() -> text(detail, R.id.tv_activity_refund_order_detail_refund_no).equals(refund.getString("refundNo")));
        click(detail, R.id.tv_activity_refund_order_detail_update_refund);
        Intent edit = started(detail, RefundApplyActivity.class);
        assertEquals(refund.getString("refundNo"), edit.getStringExtra("order_id"));
        assertEquals(RefundApplyActivity.UPDATE_REFUND, edit.getIntExtra("refund_type", 0));
    }

    @Test
    public void sendTheGoodsBack() throws Exception {
        signIn(BUYER);
        JSONObject refund = refund(shippedOrder(), "2");
        call(RetrofitRequestInterface::checkRefund, "shopId", SHOP, "afterSaleStatus", "1",
                "refundNo", refund.getString("refundNo"));
        RefundOrderDetailActivity detail = newestRefund(refunds(BUYER_SIDE));
        waitFor(() -> detail.findViewById(R.id.tv_activity_refund_order_detail_write_logistic).getVisibility() == View.VISIBLE);
        click(detail, R.id.tv_activity_refund_order_detail_write_logistic);
        WriteRefundLogisticActivity write = next(detail, WriteRefundLogisticActivity.class);
        waitFor(() -> text(write, R.id.tv_activity_write_refund_logistics_company).equals("顺丰速运"));

        click(write, R.id.tv_activity_write_logistic_confirm);
        assertEquals("请输入物流单号", ShadowToast.getTextOfLatestToast());

        type(write.getWindow().getDecorView(), R.id.et_activity_write_refund_logistics_no, "SF900");
        click(write, R.id.tv_activity_write_logistic_confirm);
        waitFor(() -> write.isFinishing());
        assertEquals(5, refund.getIntValue("afterSaleStatus"));
        assertEquals("SF900", refund.getString("ticketNo"));
        waitFor(() -> "顺丰速运".equals(text(detail, R.id.tv_activity_refund_order_detail_logistic_company)));
    }

    @Test
    public void sellerListsTheShopsOrders() throws Exception {
        signIn(BUYER);
        JSONObject order = paidOrder();
        signIn(SHOP);
        MyOrderActivity orders = myOrders(0, SELLER_SIDE);
        TabLayout tabs = orders.findViewById(R.id.tl_activity_my_order);
        assertEquals("已关闭", tabs.getTabAt(tabs.getTabCount() - 1).getText().toString());
        RecyclerView list = tab(orders, 2);
        int count = 0;
        for (JSONObject o : sServer.store().orders) {
            count += SHOP.equals(o.getString("shopId")) && o.getIntValue("status") == 1 ? 1 : 0;
        }
        assertEquals(count, list.getAdapter().getItemCount());
        View row = orderRow(list, order);
        assertEquals("待发货", text(row, R.id.tv_item_order_status));
        assertEquals("发货", text(row, R.id.tv_layout_wait_deliver_deliver));

        // 已关闭 lists the shop's closed (refunded) orders only
        RecyclerView closed = tab(orders, 5);
        int closedCount = 0;
        for (JSONObject o : sServer.store().orders) {
            closedCount += SHOP.equals(o.getString("shopId")) && o.getIntValue("status") == 5 ? 1 : 0;
        }
        assertEquals(closedCount, closed.getAdapter().getItemCount());
    }

    @Test
    public void sellerPullsANewOrderInAboveAClosedOne() throws Exception {
        signIn(BUYER);
        // the list holds a page of 10: other tests' orders would fill it (their refunds go with them)
        sServer.store().orders.removeIf(order -> SHOP.equals(order.getString("shopId")));
        sServer.store().refunds.removeIf(refund -> SHOP.equals(refund.getString("shopId")));
        JSONObject closed = paidOrder();
        call(RetrofitRequestInterface::checkRefund, "shopId", SHOP, "afterSaleStatus", "1",
                "refundNo", refund(closed, "1").getString("refundNo"));
        signIn(SHOP);
        RecyclerView list = shownList(myOrders(0, SELLER_SIDE));
        assertEquals("退款成功", text(orderRow(list, closed), R.id.tv_layout_refund_status));

        // the closed order's row now shows the new unpaid order above it
        JSONObject unpaid = newOrder();
        ((SmartRefreshLayout) list.getParent()).autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        View row = orderRow(list, unpaid);
        assertEquals("待付款", text(row, R.id.tv_item_order_status));
        assertEquals(View.GONE, row.findViewById(R.id.layout_refund).getVisibility());
    }

    @Test
    public void sellerChangesThePrice() throws Exception {
        signIn(BUYER);
        JSONObject order = newOrder();
        signIn(SHOP);
        MyOrderActivity orders = myOrders(0, SELLER_SIDE);
        click(orderRow(tab(orders, 1), order), R.id.tv_layout_wait_pay_update_price);
        UpdatePriceActivity update = next(orders, UpdatePriceActivity.class);
        View screen = update.getWindow().getDecorView();

        type(screen, R.id.et_activity_update_price_new_price, "");
        click(update, R.id.tv_activity_update_price_confirm);
        assertEquals("请输入商品价格", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.et_activity_update_price_new_price, "25");
        type(screen, R.id.et_activity_update_price_freight, "0");
        assertEquals("¥25.0（含运费¥0.0）", text(update, R.id.tv_activity_update_price_new_price));
        click(update, R.id.tv_activity_update_price_confirm);
        waitFor(() -> update.isFinishing());
        assertEquals(25.0, order.getDoubleValue("payPrice"), 0.001);
        assertEquals(0.0, order.getDoubleValue("fareAmt"), 0.001);
    }

    @Test
    public void sellerShipsAnOrder() throws Exception {
        signIn(BUYER);
        JSONObject order = paidOrder();
        signIn(SHOP);
        OrderDetailActivity detail = orderDetail(tab(myOrders(0, SELLER_SIDE), 2), order);
        assertEquals("等待商家发货", text(detail, R.id.tv_activity_order_detail_status));
        click(detail, R.id.tv_layout_od_seller_wait_delivery_delivery);
        WriteRefundLogisticActivity ship = next(detail, WriteRefundLogisticActivity.class);
        assertEquals("发货", text(ship, R.id.tv_layout_top_bar_title));
        waitFor(() -> text(ship, R.id.tv_activity_write_refund_logistics_company).equals("顺丰速运"));

        click(ship, R.id.tv_activity_write_refund_logistics_company);
        row((RecyclerView) popup().findViewById(R.id.rv_popwindow_logistics), 1).performClick();
        type(ship.getWindow().getDecorView(), R.id.et_activity_write_refund_logistics_no, "ZT777");
        click(ship, R.id.tv_activity_write_logistic_confirm_deliver);
        waitFor(() -> ship.isFinishing());
        assertEquals(2, order.getIntValue("status"));
        assertEquals("ZTO", order.getString("expCodeForShop"));
        assertEquals("ZT777", order.getString("expNoForShop"));
        waitFor(() -> "等待买家收货".equals(text(detail, R.id.tv_activity_order_detail_status)));
    }

    @Test
    public void sellerAgreesToARefund() throws Exception {
        signIn(BUYER);
        JSONObject order = paidOrder();
        JSONObject refund = refund(order, "1");
        double balance = buyer().getDoubleValue("balance");
        signIn(SHOP);
        MyOrderActivity orders = myOrders(0, SELLER_SIDE);
        click(orders, R.id.tv_layout_top_bar_operate);
        RefundASOrderActivity refunds = next(orders, RefundASOrderActivity.class);
        RefundOrderDetailActivity detail = newestRefund(refunds);
        waitFor(() -> detail.findViewById(R.id.ll_activity_refund_order_detail_seller).getVisibility() == View.VISIBLE);

        click(detail, R.id.tv_activity_refund_order_detail_agree);
        waitFor(() -> detail.isFinishing());
        assertEquals(2, refund.getIntValue("afterSaleStatus"));
        assertEquals(5, order.getIntValue("status"));
        assertEquals(balance + 34.9, buyer().getDoubleValue("balance"), 0.001);
        RecyclerView list = refunds.findViewById(R.id.rv_activity_refund_as_order);
        waitFor(() -> "退款成功".equals(text(row(list, 0), R.id.tv_layout_refund_status)));
    }

    @Test
    public void sellerRefusesWithAReason() throws Exception {
        signIn(BUYER);
        JSONObject order = paidOrder();
        JSONObject refund = refund(order, "1");
        signIn(SHOP);
        MyOrderActivity orders = myOrders(0, SELLER_SIDE);
        View row = orderRow(tab(orders, 2), order);
        assertEquals("退款中", text(row, R.id.tv_layout_wait_deliver_deliver));
        click(row, R.id.tv_layout_wait_deliver_deliver);
        RefundOrderDetailActivity detail = next(orders, RefundOrderDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.ll_activity_refund_order_detail_seller).getVisibility() == View.VISIBLE);

        click(detail, R.id.tv_activity_refund_order_detail_not_agree);
        click(popup(), R.id.tv_popwindow_refuse_refund_reason_send);
        assertEquals("请输入拒绝原因", ShadowToast.getTextOfLatestToast());

        click(detail, R.id.tv_activity_refund_order_detail_not_agree);
        type(popup(), R.id.et_popwindow_refuse_refund_reason, "商品已发出");
        click(popup(), R.id.tv_popwindow_refuse_refund_reason_send);
        waitFor(() -> detail.isFinishing());
        assertEquals(3, refund.getIntValue("afterSaleStatus"));
        assertEquals("商品已发出", refund.getString("refuseReason"));
    }

    /** Received and reviewed: 已完成. */
    private static JSONObject finishedOrder() throws Exception {
        JSONObject order = receivedOrder();
        call(RetrofitRequestInterface::reviewProduct, "userId", BUYER, "orderNo", order.getString("orderNo"),
                "sizeIds", SIZE, "contents", "甜", "videoIds", "null", "images", "null");
        return order;
    }

    /** Deletes the order at the list's position through its 删除订单 button, until the next one shows there. */
    private static void deleteAt(RecyclerView list, int at, int button, String nextStatus) throws Exception {
        click(row(list, at), button);
        click(popup(), R.id.tv_popwindow_prompt_operate_two_operate_two);
        waitFor(() -> nextStatus.equals(text(row(list, at), R.id.tv_item_order_status)));
    }

    /** RefundASOrderActivity with the Intent the Mine tab's 退款/售后 sends (RefundASOrderActivity.open). */
    private static RefundASOrderActivity refunds(int belong) {
        return open(RefundASOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RefundASOrderActivity.class).putExtra("order_belong", belong));
    }

    /** Taps the first (newest) refund of the loaded list and opens its detail. */
    private static RefundOrderDetailActivity newestRefund(RefundASOrderActivity refunds) throws Exception {
        RecyclerView list = refunds.findViewById(R.id.rv_activity_refund_as_order);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        click(row(list, 0));
        return next(refunds, RefundOrderDetailActivity.class);
    }
}
