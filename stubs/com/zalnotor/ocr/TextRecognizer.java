/*
 * Stand-in for the device's on-device text recognizer (camera OCR), which can't run here. Like
 * the real one, it can't work while the device reports low storage, since its data can't be kept.
 */
package com.zalnotor.ocr;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class TextRecognizer {
    private TextRecognizer() {
    }

    public static boolean isOperational(Context context) {
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW)) == null;
    }
}
