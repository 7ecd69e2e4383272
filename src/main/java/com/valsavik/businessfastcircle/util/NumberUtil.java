package com.valsavik.businessfastcircle.util;

import java.math.BigDecimal;

public class NumberUtil {

    /**
     * double类型保留1位小数
     */
    public static double keep1Precision(double num) {
        // BigDecimal.valueOf(double) uses the double's decimal text, so 0.15 (stored just below 0.15)
        // rounds to 0.2.
        BigDecimal db = BigDecimal.valueOf(num);
        return db.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * double类型保留num1位小数
     */
    public static double keep2Precision(double num, int num1) {
        BigDecimal db = BigDecimal.valueOf(num);
        return db.setScale(num1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

}
