package com.miriren.common.utils;

import android.os.Looper;

/**
 * Android 日志统一封装类
 *
 * 将标签和日志交给原生层输出, 跟踪并输出日志事件所在的代码位置。
 */
public class XLog {
    // 日志优先级
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final String GLOBAL_TAG = "@MiriRen";
    // 日志前缀之间的分割符
    private static final String SEPARATOR = ", ";

    /**
     * The level is passed as a single char, not the int priority constants below.
     */
    private static native void xLog(char level, String tag, String msg);

    /**
     * Builds the suffix "msg, MainThread[True|False], Line#N"; logMethod is not used. With a null
     * tracer the result is empty, even if log has text.
     */
    private static String getLogInfo(StackTraceElement tracer, String logMethod, String log) {
        StringBuilder logInfo = new StringBuilder();
        if (null != tracer) {
            // 日志内容为空时不输出内容及分隔符
            if (null != log && 0 != log.length()) {
                logInfo.append(log).append(SEPARATOR);
            }
            // 主线程标志
            boolean isMainThread = (Thread.currentThread() == Looper.getMainLooper().getThread());
            // 代码行数
            int lineNumber = tracer.getLineNumber();
            // For example, log "hi" on the main thread at line 42 gives "hi, MainThread[True],
            // Line#42".
            logInfo.append(String.format("MainThread[%s]", isMainThread ? "True" : "False")).append(SEPARATOR).append
                    ("Line" + "#").append(lineNumber);
        }
        return logInfo.toString();
    }

    /**
     * 输出日志.
     *
     * @param priority 日志优先级
     * @param prefix   需要输出的标签
     * @param msg      日志内容
     * @param args     其它参数
     */
    public static void printLog(int priority, String prefix, String msg, Object... args) {
        String doMsg = null;
        StackTraceElement tracer = null;
        try {
            // A format error (e.g. a bad % pattern) is caught below, leaving doMsg null; a null
            // prefix prints as "null".
            doMsg = prefix + " " + String.format(msg == null ? "No Message." : msg, args);
            /**
             * 堆栈数 {0-3} 需要下移三级
             */
            int level = Math.min(4, Thread.currentThread().getStackTrace().length - 1);
            tracer = Thread.currentThread().getStackTrace()[level];
        } catch (Exception e) {
            e.printStackTrace();
        }

        // VERBOSE and DEBUG both go out at 'v'; any other priority value is dropped without
        // output.
        switch (priority) {
            case VERBOSE:
            case DEBUG:
                xLog('v', GLOBAL_TAG, getLogInfo(tracer, "Debug", doMsg));
                break;
            case INFO:
                xLog('i', GLOBAL_TAG, getLogInfo(tracer, "Info", doMsg));
                break;
            case WARN:
                xLog('w', GLOBAL_TAG, getLogInfo(tracer, "Warning", doMsg));
                break;
            case ERROR:
                xLog('e', GLOBAL_TAG, getLogInfo(tracer, "Error", doMsg));
                break;
        }
    }

    /**
     * debug级别的输出
     *
     * @param prefix 打印TAG
     * @param msg    文本内容
     */
    public static void d(String prefix, String msg) {
        // Routing through "%s" stops % characters in msg from being read as format specifiers.
        d(prefix, "%s", msg);
    }

    /**
     * debug级别的输出
     *
     * @param prefix 打印TAG
     * @param msg    msg 文本内容
     * @param args   其他参数
     */
    public static void d(String prefix, String msg, Object... args) {
        printLog(DEBUG, prefix, msg, args);
    }

    /**
     * error级别输出
     *
     * @param prefix 打印TAG
     * @param msg    文本内容
     */
    public static void e(String prefix, String msg) {
        e(prefix, "%s", msg);
    }

    /**
     * error级别输出
     *
     * @param prefix 打印TAG
     * @param msg    文本内容
     * @param args   其他参数
     */
    public static void e(String prefix, String msg, Object... args) {
        printLog(ERROR, prefix, msg, args);
    }

    /**
     * info 级别的输出
     *
     * @param prefix 打印TAG
     * @param msg    文本内容
     */
    public static void i(String prefix, String msg) {
        i(prefix, "%s", msg);
    }

    /**
     * info 级别的输出
     *
     * @param prefix 打印TAG
     * @param msg    文本内容
     * @param args   其他参数
     */
    public static void i(String prefix, String msg, Object... args) {
        printLog(INFO, prefix, msg, args);
    }

    /**
     * warning 级别的输出
     *
     * @param prefix 打印TAG
     * @param msg    文本内容
     */
    public static void w(String prefix, String msg) {
        w(prefix, "%s", msg);
    }

    /**
     * warning 级别的输出
     *
     * @param prefix 打印TAG
     * @param msg    文本内容
     * @param args   其他参数
     */
    public static void w(String prefix, String msg, Object... args) {
        printLog(WARN, prefix, msg, args);
    }

}
