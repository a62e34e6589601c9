package com.zalnotor.utils;

import android.content.Context;
import android.util.Log;

public class LogUtils {
    /**
     * Logs the exception as an error tagged with the context's class name, e.g. "DictionaryActivity".
     */
    public static void log(Context context, Exception e) {
        String tag = context == null ? "LogUtils" : context.getClass().getSimpleName();
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
