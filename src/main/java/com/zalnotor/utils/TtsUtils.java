package com.zalnotor.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Speaks English and the other language through one TextToSpeech engine. When the engine is
 * ready it stores KEY_TTS_INIT_TIME, so screens listening to the preferences can show their speak
 * buttons.
 */
public class TtsUtils implements TextToSpeech.OnInitListener {
    private final Context context;
    private final Locale toLocale;
    private final TextToSpeech tts;
    private boolean ready;

    public TtsUtils(Context context, String languageCode) {
        this.context = context;
        this.toLocale = new Locale(languageCode, "IN");
        this.tts = new TextToSpeech(context, this);
    }

    @Override
    public void onInit(int status) {
        ready = status == TextToSpeech.SUCCESS;
        if (ready) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("KEY_TTS_INIT_TIME", System.currentTimeMillis()).apply();
        }
    }

    private boolean isAvailable(Locale locale) {
        return ready && tts.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE;
    }

    public boolean isFromLanguageTTSAvailable() {
        return isAvailable(Locale.US);
    }

    public boolean isToLanguageTTSAvailable() {
        return isAvailable(toLocale);
    }

    /**
     * Speaks the text with the English voice when isEnglish, else with the other language's.
     */
    public void speak(String text, boolean isEnglish) {
        if (!ready) {
            return;
        }
        tts.setLanguage(isEnglish ? Locale.US : toLocale);
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
    }

    public void shutdown() {
        tts.shutdown();
    }
}
