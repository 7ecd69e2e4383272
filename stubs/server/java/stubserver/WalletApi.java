// Stand-in for the app's HTTP back end: wallet and points records, top-up requests, the certification fee paid
// from the balance, bank cards and withdrawals.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

final class WalletApi extends Api {
    /** Withdrawal fee in percent: bank card (type 1), Alipay (type 2). */
    private static final double BANK_FEE = 0.6;
    private static final double ALIPAY_FEE = 0.1;

    @Override
    void routes(Map<String, Handler> r) {
        r.put("sykq/product/myWalletIncome", q -> wallet(q.s("userId"), true));
        r.put("sykq/product/myWalletDebt", q -> wallet(q.s("userId"), false));
        r.put("sykq/product/myPointIncome", q -> points(q.s("userId"), true));
        r.put("sykq/product/myPointDebt", q -> points(q.s("userId"), false));
        // top-up and certification fee through Alipay / WeChat: the order to hand to the payment SDK, kept unpaid
        // (the payment stand-ins never pay)
        r.put("sykq/product/recharge", q -> {
            if (q.d("amount") <= 0) {
                throw new Refuse("请输入正确的金额");
            }
            String tradeNo = "C" + mStore.newId();
            mStore.topUps.add(obj("tradeNo", tradeNo, "userId", user(q.s("userId")).getString("id"),
                    "amount", money(q.d("amount")), "type", q.s("type"), "identificateId", q.s("identificateId"),
                    "payType", q.s("payType"), "paid", false, "createtime", now()));
            return obj("result", "out_trade_no=" + tradeNo + "&total_amount=" + money(q.d("amount")), "appid", "wxstub",
                    "mch_id", "stub", "prepay_id", "wx" + tradeNo, "package", "Sign=WXPay", "nonce_str", tradeNo,
                    "timeStamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "stub");
        });
        r.put("sykq/product/payByAccount", q -> {
            JSONObject apply = mine(mStore.identificates, q.s("identificateId"), q.s("userId"));
            if (apply.getIntValue("isPay") == 1 && apply.getIntValue("result") != 3) {
                throw new Refuse("认证费用已支付");
            }
            addBalance(user(q.s("userId")), -mStore.dict.getJSONObject("certification").getDoubleValue("value"), "商家认证");
            apply.put("isPay", 1);
            apply.put("result", 0);
            return null;
        });
        // withdrawal
        r.put("sykq/product/cashData", q -> {
            double cashing = 0;
            double cashed = 0;
            String cashingTime = "";
            String cashedTime = "";
            for (JSONObject c : mStore.filter(mStore.cashRecords, "userId", q.s("userId"))) {
                if ("审核中".equals(c.getString("status"))) {
                    cashing += c.getDoubleValue("amount");
                    cashingTime = cashingTime.isEmpty() ? c.getString("creativeTime") : cashingTime;
                } else if (c.getString("status").contains("成功")) {
                    cashed += c.getDoubleValue("amount");
                    cashedTime = cashedTime.isEmpty() ? c.getString("creativeTime") : cashedTime;
                }
            }
            return obj("cashAmount", user(q.s("userId")).getDoubleValue("balance"), "cashingAmount", money(cashing),
                    "cashedAmount", money(cashed), "cashingAmountLastTime", cashingTime, "cashedAmountLastTime", cashedTime);
        });
        r.put("sykq/product/cashBankData", q -> obj("manMadeFee", BANK_FEE,
                "cashAmount", user(q.s("userId")).getDoubleValue("balance")));
        r.put("sykq/product/cashAlipayData", q -> obj("manMadeFee", ALIPAY_FEE,
                "cashAmount", user(q.s("userId")).getDoubleValue("balance")));
        r.put("sykq/product/sendAlipayVCode", q -> {
            if (!q.s("phone").matches("1\\d{10}")) {
                throw new Refuse("请输入正确的手机号");
            }
            return obj("id", sendCode(q.s("phone")));
        });
        r.put("sykq/product/confirmAlipayVcode", q -> {
            useCode(q.s("codeId"), q.s("phone"), q.s("vcode"));
            return null;
        });
        r.put("sykq/product/cashRequest", q -> {
            JSONObject user = user(q.s("userId"));
            double amount = money(q.d("amount"));
            if (amount <= 0) {
                throw new Refuse("请输入正确的金额");
            }
            boolean alipay = "2".equals(q.s("type"));
            addBalance(user, -amount, "提现");
            mStore.cashRecords.add(0, obj("id", mStore.newId(), "userId", user.getString("id"),
                    "type", alipay ? "支付宝" : "银行卡", "status", "审核中", "creativeTime", now(), "amount", amount,
                    "actualAmount", money(amount * (1 - (alipay ? ALIPAY_FEE : BANK_FEE) / 100)),
                    "account", q.s("account"), "bank", alipay ? "支付宝" : q.s("bank"),
                    "realName", q.s("realName"), "remark", ""));
            return null;
        });
        r.put("sykq/product/cashRecord", q -> obj("cashRecordList", pickAll(q.page(mStore.filter(mStore.cashRecords,
                "userId", q.s("userId")), 10), "id", "type", "status", "creativeTime", "amount", "actualAmount", "account",
                "bank", "remark")));
        r.put("sykq/product/getCashBankInfo", q -> obj("cashBankInfoList", pickAll(mStore.filter(mStore.bankCards,
                "userId", q.s("userId")), "id", "bank", "bankNo", "idCard", "phone", "realName")));
        r.put("sykq/product/addCashBankInfo", q -> {
            if (!q.s("bankNo").matches("\\d{12,19}")) {
                throw new Refuse("请输入正确的银行卡号");
            }
            for (JSONObject card : mStore.filter(mStore.bankCards, "userId", q.s("userId"))) {
                if (q.s("bankNo").equals(card.getString("bankNo"))) {
                    throw new Refuse("该银行卡已添加");
                }
            }
            mStore.bankCards.add(obj("id", mStore.newId(), "userId", user(q.s("userId")).getString("id"),
                    "realName", q.s("realName"), "bankNo", q.s("bankNo"), "accountBank", q.s("accountBank"),
                    "bank", q.s("bank"), "phone", q.s("phone"), "idCard", q.s("idCard")));
            return null;
        });
        r.put("sykq/product/removeCashBankInfo", q -> {
            if (!mStore.bankCards.removeIf(card -> q.s("id").equals(card.getString("id")))) {
                throw new Refuse("银行卡不存在");
            }
            return null;
        });
    }

    /** Balance records in (value > 0) or out, shown without sign. */
    private Object wallet(String userId, boolean in) {
        JSONObject user = user(userId);
        JSONArray list = new JSONArray();
        double sum = 0;
        for (JSONObject rec : records(userId, "balance", in)) {
            double value = Math.abs(rec.getDoubleValue("value"));
            sum += value;
            list.add(obj("id", rec.getString("id"), "typeName", rec.getString("typeName"),
                    "createtime", rec.getString("createtime"), "value", value));
        }
        return obj("user", obj("balance", user.getDoubleValue("balance"), "point", user.getIntValue("point"),
                in ? "totalIncome" : "totalDebt", money(sum), "totalNum", list.size()), "balanceRecordList", list);
    }

    private Object points(String userId, boolean in) {
        JSONArray list = new JSONArray();
        for (JSONObject rec : records(userId, "point", in)) {
            list.add(obj("id", rec.getString("id"), "typeName", rec.getString("typeName"),
                    "createTime", rec.getString("createtime"), "amount", Math.abs(rec.getDoubleValue("value"))));
        }
        return obj("point", user(userId).getIntValue("point"), "integralRecordList", list);
    }

    private List<JSONObject> records(String userId, String kind, boolean in) {
        List<JSONObject> list = mStore.filter(mStore.records, "userId", userId);
        list.removeIf(rec -> !kind.equals(rec.getString("kind")) || (rec.getDoubleValue("value") > 0) != in);
        return list;
    }
}
