/*
 * Stores and reads app settings in one private SharedPreferences file named "BusinessFastCircle".
 * The file is opened on every call through LocalApplication.getInstance(), so the application
 * instance must exist before any method runs. put and get choose the typed accessor from the
 * runtime type of the value or of the default, and writes are applied through
 * SharedPreferencesCompat.
 */
package com.valsavik.businessfastcircle.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.SharedPreferencesCompat;

import com.valsavik.businessfastcircle.global.LocalApplication;

import java.util.Map;

public class SPUtil {

    /**
     * 获取保存在手机里面的文件 BusinessFastCircle
     */
    public static SharedPreferences getSharePreferences() {
        return LocalApplication.getInstance().getSharedPreferences("BusinessFastCircle", Context.MODE_PRIVATE);
    }

    /**
     * 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法
     */
    public static void put(String key, Object object) {
        SharedPreferences.Editor editor = getSharePreferences().edit();

        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type is stored as a String, so a Double 1.5 becomes "1.5". A null object
            // matches no instanceof test and throws NullPointerException here.
            editor.putString(key, object.toString());
        }

        // apply updates the in-memory values at once and writes to disk in the background, so a
        // later get sees the change immediately.
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    /**
     * 得到保存数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
     */
    public static Object get(String key, Object defaultObject) {
        // Reading a key stored under another type makes SharedPreferences throw
        // ClassCastException, so the default must match the type used in put.
        if (defaultObject instanceof String) {
            return getSharePreferences().getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return getSharePreferences().getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return getSharePreferences().getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return getSharePreferences().getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return getSharePreferences().getLong(key, (Long) defaultObject);
        } else {
            // A null default or an unsupported type returns null without reading the file, so a
            // Double stored by put cannot be read back with a Double default.
            return null;
        }
    }

    /**
     * 移除某一个保存值
     */
    public static void remove(String key) {
        SharedPreferences.Editor editor = getSharePreferences().edit();
        editor.remove(key);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    /**
     * 清除所有数据
     */
    public static void clearAll() {
        SharedPreferences.Editor editor = getSharePreferences().edit();
        editor.clear();
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    /**
     * 查询某个key是否已存在
     */
    public static boolean contains(String key) {
        return getSharePreferences().contains(key);
    }

    /**
     * 返回所有的键值对
     */
    public static Map<String, ?> getAll() {
        return getSharePreferences().getAll();
    }

}
