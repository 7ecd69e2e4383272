package com.valsavik.businessfastcircle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valsavik.businessfastcircle.adapter.vp.VpFragmentAdapter;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.mine.order.MyOrderActivity;
import com.valsavik.businessfastcircle.ui.mine.order.OrderDetailActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Orders for the order and refund tests, made through stubs/server's own endpoints as the shops
 * screens would (submit, pay from the balance) and moved on as buyer and seller would; the user signed
 * in from the server's login answer.
 */
abstract class OrderTestBase extends AppTest {
    static final String BUYER = "103";
    static final String SHOP = "101";
    /** A size (500g) of shop 101's strawberries, 29.9 each. */
    static final String SIZE = "2011";

    interface Request {
        Call<String> of(RetrofitRequestInterface api, Map<String, String> params);
    }

    /** Calls one endpoint as the app does and returns its answer's data (refusals fail the test). */
    static JSONObject call(Request request, String... keyValues) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        String body = request.of(RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class),
                RequestManager.encryptParams(params)).execute().body();
        JSONObject answer = JSON.parseObject(body);
        assertEquals(answer.getString("info"), 0, answer.getIntValue("code"));
        return answer.getJSONObject("data");
    }

    static void signIn(String userId) throws Exception {
        JSONObject data = call(RetrofitRequestInterface::login, "phone", "13800000" + userId, "pwd", "123456");
        UserBean user = new UserBean();
        user.setId(data.getJSONObject("user").getString("id"));
        user.setPhone(data.getJSONObject("user").getString("phone"));
        user.setLoginToken(data.getString("loginToken"));
        AccountManager.sUserBean = user;
    }

    /** The buyer's new unpaid order of one size, as submitted from the confirm-order screen. */
    static JSONObject newOrder() throws Exception {
        JSONObject submitted = call(RetrofitRequestInterface::submitOrder, "userId", BUYER, "sizeIds", SIZE,
                "numbers", "1", "discountIds", "null", "fareAmts", "5", "fareNames", "快递", "ifpoint", "0",
                "ifshoppingchart", "0", "name", "李四", "phone", "13800000103", "address", "杭州市西湖区文三路1号");
        return sServer.store().find(sServer.store().orders, "parentNo", submitted.getString("orderNo"));
    }

    /** Paid from the buyer's balance (seeded). */
    static JSONObject paidOrder() throws Exception {
        JSONObject order = newOrder();
        call(RetrofitRequestInterface::orderAccountBalancePay, "userId", BUYER, "orderNo",
                order.getString("orderNo"), "type", "2");
        return order;
    }

    static JSONObject shippedOrder() throws Exception {
        JSONObject order = paidOrder();
        call(RetrofitRequestInterface::addTransMessage, "orderNo", order.getString("orderNo"), "transCompany", "SF",
                "ticketNo", "SF" + order.getString("orderNo"), "shopId", SHOP);
        return order;
    }

    static JSONObject receivedOrder() throws Exception {
        JSONObject order = shippedOrder();
        call(RetrofitRequestInterface::confirmOrder, "orderNo", order.getString("orderNo"));
        return order;
    }

    /** The buyer's refund application (type 1 refund only, 2 goods back) of a paid order. */
    static JSONObject refund(JSONObject order, String type) throws Exception {
        call(RetrofitRequestInterface::applyRefund, "userId", BUYER, "orderNo", order.getString("orderNo"),
                "refundType", type, "refundReason", "不想要了", "refundDetail", "拍错了");
        return sServer.store().find(sServer.store().refunds, "orderNo", order.getString("orderNo"));
    }

    static JSONObject buyer() {
        return sServer.store().find(sServer.store().users, "id", BUYER);
    }

    /** MyOrderActivity with the Intent the Mine tab sends: MyOrderActivity.open(activity, tab, belong). */
    static MyOrderActivity myOrders(int tab, int belong) {
        return open(MyOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class)
                .putExtra("current_item", tab).putExtra("order_belong", belong));
    }

    /** Taps a tab of the order screen and returns its list once the server's answer has filled it. */
    static RecyclerView tab(MyOrderActivity orders, int tab) throws Exception {
        ((TabLayout) orders.findViewById(R.id.tl_activity_my_order)).getTabAt(tab).select();
        return shownList(orders);
    }

    /** The list of the tab on show, once the server's answer has filled it. */
    static RecyclerView shownList(MyOrderActivity orders) throws Exception {
        ViewPager pager = orders.findViewById(R.id.vp_activity_my_order);
        View page = ((VpFragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        RecyclerView list = page.findViewById(R.id.rv_fragment_my_order);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** The order's row: the lists show the newest order first, as the server keeps them. */
    static View orderRow(RecyclerView list, JSONObject order) {
        MyOrderActivity screen = (MyOrderActivity) list.getContext();
        boolean seller = screen.getIntent().getIntExtra("order_belong", 0) != MyOrderActivity.ORDER_BELONG_BUYER;
        int tab = ((ViewPager) screen.findViewById(R.id.vp_activity_my_order)).getCurrentItem();
        int position = 0;
        for (JSONObject o : sServer.store().orders) {
            if (o == order) {
                return row(list, position);
            }
            boolean mine = seller ? SHOP.equals(o.getString("shopId")) : BUYER.equals(o.getString("userId"));
            if (mine && (tab == 0 || o.getIntValue("status") == tab - 1)) {
                position++;
            }
        }
        throw new AssertionError("order not listed");
    }

    /** The order detail a tap on the order's row opens, once loaded. */
    static OrderDetailActivity orderDetail(RecyclerView list, JSONObject order) throws Exception {
        click(orderRow(list, order));
        OrderDetailActivity detail = next((Activity) list.getContext(), OrderDetailActivity.class);
        waitFor(() -> text(detail, R.id.tv_activity_order_detail_no).endsWith(order.getString("orderNo")));
        return detail;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen the last tap on from started, opened with its Intent. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        return open(screen, started(from, screen));
    }

    /** The row at position, laid out as on a screen. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static Intent started(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
