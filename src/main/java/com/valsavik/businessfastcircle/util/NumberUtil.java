package com.valsavik.businessfastcircle.util;

import java.math.BigDecimal;

public class NumberUtil {

    /**
     * double类型保留1位小数
     */
    public static double keep1Precision(double num) {
        // new BigDecimal(double) keeps the exact binary value, so 0.15 (stored just below 0.15)
        // rounds to 0.1.
        BigDecimal db = new BigDecimal(num);
        return db.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * double类型保留num1位小数
     */
    public static double keep2Precision(double num, int num1) {
        BigDecimal db = new BigDecimal(num);
        return db.setScale(num1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

}
