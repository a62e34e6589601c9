package com.zalnotor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.zalnotor.ocr.TextRecognizer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

public class Utils {
    private static final String TAG = "Dictionary";

    /**
     * Debug log of any value; a Throwable is logged with its stack trace.
     */
    public static void show(Object o) {
        if (o instanceof Throwable) {
            Log.d(TAG, "", (Throwable) o);
        } else {
            Log.d(TAG, String.valueOf(o));
        }
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /**
     * English lowercase, independent of the device locale; null stays null.
     */
    public static String lower(String s) {
        return s == null ? null : s.toLowerCase(Locale.ENGLISH);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getWindow().getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity) {
        View view = activity.getWindow().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showAlertMessage(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void setTintColor(CompoundButton button, int color) {
        button.setButtonTintList(ColorStateList.valueOf(color));
    }

    /**
     * Perceived lightness on a 0-100 scale compared with threshold. Example: white is 100, black 0,
     * pure red about 30.
     */
    public static boolean isLighterThan(int color, int threshold) {
        double lightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255 * 100;
        return lightness > threshold;
    }

    public static boolean isTextRecognizerOperational(Context context) {
        return TextRecognizer.isOperational(context);
    }

    public static View getView(Context context, int layout) {
        return LayoutInflater.from(context).inflate(layout, null);
    }

    /**
     * A dialog without title or window background that shows only the given view and cannot be
     * cancelled by back or an outside touch.
     */
    public static Dialog getTransparentDialog(Context context, View view) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(view);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * The first available locale of that language with a country, e.g. "mr" gives "mr_IN"; the
     * code itself when there is none.
     */
    public static String getLocaleString(String languageCode) {
        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.getLanguage().equals(languageCode) && locale.getCountry().length() > 0) {
                return locale.toString();
            }
        }
        return languageCode;
    }

    public static String getException(Exception e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static ColorStateList getColorStateList(Context context, int res) {
        return context.getColorStateList(res);
    }
}
