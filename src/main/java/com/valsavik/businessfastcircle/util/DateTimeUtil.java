package com.valsavik.businessfastcircle.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具类
 */
public class DateTimeUtil {

    private DateTimeUtil() {
    }

    /**
     * 毫秒转为时长文字：不足一小时为"mm:ss"，否则"HH:mm:ss"
     */
    public static String millisecondToTime(long millisecond) {
        long totalSeconds = millisecond / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /**
     * 按指定格式返回当前日期，如"yyyy-MM"
     */
    public static String getCurrentDate(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }

    /**
     * 上一个月：传入"yyyyMM"，返回"yyyyMM"（如"201901"返回"201812"）
     */
    public static String getLastMonth(String yearMonth) {
        return addMonth(yearMonth, -1);
    }

    /**
     * 下一个月：传入"yyyyMM"，返回"yyyyMM"（如"201812"返回"201901"）
     */
    public static String getPreMonth(String yearMonth) {
        return addMonth(yearMonth, 1);
    }

    private static String addMonth(String yearMonth, int months) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMM", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(yearMonth));
        } catch (ParseException e) {
            LogUtil.e("DateTimeUtil", "addMonth: " + e.getMessage());
        }
        calendar.add(Calendar.MONTH, months);
        return format.format(calendar.getTime());
    }
}
