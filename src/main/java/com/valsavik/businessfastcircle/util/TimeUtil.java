package com.valsavik.businessfastcircle.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示工具类
 */
public class TimeUtil {

    private static final long MINUTE = 60 * 1000;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private TimeUtil() {
    }

    /**
     * 按指定格式返回当前时间，如"HH:mm:ss"
     */
    public static String getCurrentTime(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }

    /**
     * 发布时间（"yyyy-MM-dd HH:mm:ss"）显示为：刚刚、N分钟前、N小时前、昨天 HH:mm、MM-dd HH:mm 或 yyyy-MM-dd
     */
    public static String getTimeShow(String time) {
        long millis = stringToLong(time, "yyyy-MM-dd HH:mm:ss");
        if (millis == 0) {
            return time;
        }
        long diff = System.currentTimeMillis() - millis;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return "昨天 " + formatTime(millis, "HH:mm");
        }
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return formatTime(millis, "MM-dd HH:mm");
        }
        return formatTime(millis, "yyyy-MM-dd");
    }

    /**
     * 毫秒转为"mm:ss"
     */
    public static String milliSecondToTime2(int millisecond) {
        int totalSeconds = millisecond / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /**
     * 时间戳（毫秒）按指定格式显示
     */
    public static String timestampToDate(Long timestamp, String format) {
        if (timestamp == null) {
            return "";
        }
        return formatTime(timestamp, format);
    }

    public static String formatTime(long millis, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * 按指定格式解析时间文字，返回毫秒；无法解析时返回0
     */
    public static long stringToLong(String time, String format) {
        if (time == null) {
            return 0;
        }
        try {
            Date date = new SimpleDateFormat(format, Locale.getDefault()).parse(time);
            return date == null ? 0 : date.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
