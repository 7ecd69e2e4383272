/*
 * Static wrappers around android.util.Log that print only when the level's Log constant is
 * strictly greater than the mutable DEBUG_LEVEL, so one assignment to that field silences the
 * lower levels across the app. The one-argument forms, print, printError and printCallHierarchy
 * take their tag from the caller's class, which they find by creating an Exception and reading its
 * stack trace. The print variants also append the caller's class, method, file and line. That
 * lookup reads a fixed stack depth, so each public method must call getClassName or
 * callMethodAndLine directly.
 */
package com.valsavik.businessfastcircle.util;

import android.util.Log;

/**
 * Log日志工具类
 */
public final class LogUtil {
    /**
     * Log打印等级：[v]>[d]>[i]>[w]>[e]
     * DEBUG_LEVEL
     * 1           最全面的调试
     * 2                调试
     * 3                信息
     * 4                警告
     * 5                错误
     * 6                断定
     */
    public static int DEBUG_LEVEL = 1;
    public static final boolean DEBUG_SYSOUT = false;

    /**
     * Throwing here stops instantiation even through reflection, since the class has only static
     * members.
     */
    private LogUtil() {
        throw new Error("Do not need instantiate!");
    }

    /**
     * 将log日志打印级别更改为VERBOSE级别
     */
    public static void v(Object obj) {
        // The platform levels run from VERBOSE=2 to ASSERT=7. DEBUG_LEVEL 1 lets every level
        // through, 4 keeps only w, e and wtf (5, 6, 7), and 7 or more silences everything,
        // including the tag/message overloads.
        if (Log.VERBOSE > DEBUG_LEVEL) {
            // A null obj is logged as the literal text "obj == null" instead of throwing.
            Log.v(getClassName(), obj != null ? obj.toString() : "obj == null");
        }
    }

    /**
     * 将log日志打印级别更改为DEBUG级别
     */
    public static void d(Object obj) {
        if (Log.DEBUG > DEBUG_LEVEL) {
            Log.d(getClassName(), obj != null ? obj.toString() : "obj == null");
        }
    }

    /**
     * 将log日志打印级别更改为INFO级别
     */
    public static void i(Object obj) {
        if (Log.INFO > DEBUG_LEVEL) {
            Log.i(getClassName(), obj != null ? obj.toString() : "obj == null");
        }
    }

    /**
     * 将log日志打印级别更改为WARN级别
     */
    public static void w(Object obj) {
        if (Log.WARN > DEBUG_LEVEL) {
            Log.w(getClassName(), obj != null ? obj.toString() : "obj == null");
        }
    }

    /**
     * 将log日志打印级别更改为ERROR级别
     */
    public static void e(Object obj) {
        if (Log.ERROR > DEBUG_LEVEL) {
            Log.e(getClassName(), obj != null ? obj.toString() : "obj == null");
        }
    }

    /**
     * 将log日志打印级别更改为ASSERT级别
     */
    public static void wtf(Object obj) {
        if (Log.ASSERT > DEBUG_LEVEL) {
            Log.wtf(getClassName(), obj != null ? obj.toString() : "obj == null");
        }
    }

    public static void v(String tag, String msg) {
        if (Log.VERBOSE > DEBUG_LEVEL) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (Log.DEBUG > DEBUG_LEVEL) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (Log.INFO > DEBUG_LEVEL) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (Log.WARN > DEBUG_LEVEL) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (Log.ERROR > DEBUG_LEVEL) {
            Log.e(tag, msg);
        }
    }

    public static void wtf(String tag, String msg) {
        if (Log.ASSERT > DEBUG_LEVEL) {
            Log.wtf(tag, msg);
        }
    }

    /**
     * 获取调用该方法所在类以及方法及调用行号
     */
    public static void print() {
        if (Log.VERBOSE > DEBUG_LEVEL) {
            Log.v(getClassName(), callMethodAndLine());
        }
    }

    /**
     * 获取调用该方法所在类以及方法及调用行号
     */
    public static void print(Object message) {
        if (Log.DEBUG > DEBUG_LEVEL) {
            String className = getClassName();
            String methodAndLine = callMethodAndLine();
            // A null message is replaced by the " ##" marker, so the caller location is still
            // logged.
            Log.d(className, message != null ? message.toString() + "                    ----    " + methodAndLine : " ##                 ----    " + methodAndLine);
        }
    }

    /**
     * 获取调用该方法所在类以及方法及调用行号
     */
    public static void printError(Object message) {
        if (Log.ERROR > DEBUG_LEVEL) {
            String className = getClassName();
            String methodAndLine = callMethodAndLine();
            Log.e(className, message != null ? message.toString() + "                    ----    " + methodAndLine : " ##                     ----    " + methodAndLine);
        }
    }

    /**
     * 获取调用该方法调用层级
     */
    public static void printCallHierarchy() {
        if (Log.VERBOSE > DEBUG_LEVEL) {
            Log.v(getClassName(), callMethodAndLine() + getCallHierarchy());
        }
    }

    /**
     * 获取调用该方法所在类以及方法及调用行号
     */
    public static void printMyLog(Object message) {
        if (Log.DEBUG > DEBUG_LEVEL) {
            String methodAndLine = callMethodAndLine();
            // Uses the fixed tag "MYLOG" instead of the caller's class, so these lines can be
            // filtered together.
            Log.d("MYLOG", message != null ? message.toString() + "                    ----    " + methodAndLine : " ##                 ----    " + methodAndLine);
        }
    }

    /**
     * 获取Log日志调用层级
     */
    private static String getCallHierarchy() {
        String logStr = "";
        StackTraceElement[] targetStackTrace = new Exception().getStackTrace();
        // Starts at index 2 to skip the frames for getCallHierarchy and printCallHierarchy. It
        // lists the caller and every frame above it, each one prefixed by "\r\t".
        for (int i = 2; i < targetStackTrace.length; i++) {
            logStr = logStr + "\r\t" + targetStackTrace[i].getClassName() + targetStackTrace[i].getMethodName()
                    + "():" + targetStackTrace[i].getLineNumber();
        }
        return logStr;
    }

    /**
     * 获取日志调用所在类名
     */
    private static String getClassName() {
        // Index 0 is this method and index 1 is the LogUtil method that called it, so index 2 is
        // the application code. Calling this through an extra helper level would report LogUtil
        // itself.
        return new Exception().getStackTrace()[2].getClassName();
    }

    /**
     * 获取调用该类方法及方法调用行号
     */
    private static String callMethodAndLine() {
        // Uses the same depth rule as getClassName, so it is valid only when invoked directly from
        // a public LogUtil method.
        StackTraceElement targetStackTrace = new Exception().getStackTrace()[2];
        String tag = "at ";
        tag += targetStackTrace.getClassName();
        tag += targetStackTrace.getMethodName();
        tag += "(" + targetStackTrace.getFileName();
        tag += ":" + targetStackTrace.getLineNumber() + ")  ";
        return tag;
    }

}
