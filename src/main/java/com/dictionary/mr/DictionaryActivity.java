/*
 * Hosts the dictionary. onCreate builds the preferences, database, text-to-speech, ads and
 * billing, then shows a tab whose root is a WDViewController. Screens reach these services and the
 * settings through the getters. The preference getters read the default SharedPreferences on each
 * call, so a changed setting takes effect from the next call. Results of started activities come
 * back through one pending ActivityResultListener, and OCR text reaches the screens as a
 * BROADCAST_SEARCH_KEY broadcast.
 */
package com.dictionary.mr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.zalnotor.adapters.WDELAdapter;
import com.zalnotor.ads.AdStandIn;
import com.zalnotor.billing.BillingStandIn;
import com.zalnotor.database.DatabaseAccessor;
import com.zalnotor.listeners.ActivityResultListener;
import com.zalnotor.ocr.OcrCaptureActivity;
import com.zalnotor.utils.ColorUtils;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.TtsUtils;
import com.zalnotor.utils.Utils;
import com.zalnotor.viewcontroller.WDViewController;

import java.text.Normalizer;

/**
 * The start: shows the home screen in its tab and serves it settings, the database, speech and
 * the other screens' services. Settings are read from the default SharedPreferences.
 */
public class DictionaryActivity extends Activity {
    /**
     * Section keys of the meaning groups, by the index stored in the dictionary.
     */
    private static final String[] PARTS_OF_SPEECH = {"NOUN", "PRONOUN", "VERB", "ADJECTIVE", "ADVERB", "PREPOSITION", "CONJUNCTION", "INTERJECTION"};
    /**
     * This is the only request code in use; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int REQUEST_GENERAL = 1;
    private SharedPreferences preferences;
    private DatabaseAccessor databaseAccessor;
    private TtsUtils ttsUtils;
    AbstractTabRootManager tabRootManager;
    private WDELAdapter wdelAdapter;
    private View ocrButton;
    private ActivityResultListener activityResultListener;
    /**
     * launchGeneralActivityResult sets dontPopupKeyboardRequestPending, and only
     * celarDontPopupKeyboardRequest clears it, so the flag stays true until a screen consumes it.
     */
    private boolean dontPopupKeyboardRequestPending, historyChanged;
    final BillingStandIn billing = new BillingStandIn();
    AdStandIn ads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_dictionary);
        databaseAccessor = new DatabaseAccessor(this);
        // The speech language is the last segment of the package name, from getLanguageCode.
        ttsUtils = new TtsUtils(this, getLanguageCode());
        ads = new AdStandIn(this);
        billing.setPurchaseListener(new BillingStandIn.PurchaseListener() {
            public void onPurchased(String productId) {
                // Each purchase stores its time in milliseconds, using the product id as the
                // preference key.
                preferences.edit().putLong(productId, System.currentTimeMillis()).apply();
            }
        });
        tabRootManager = new AbstractTabRootManager(this) {
            @Override
            protected AbstractViewController createRootViewController() {
                return new WDViewController(this);
            }
        };
        // showIn clears tab_content and calls createRootViewController synchronously. A screen
        // that calls setWdelAdapter while it is being built has therefore done so before the ad
        // check below.
        tabRootManager.showIn((ViewGroup) findViewById(R.id.tab_content));
        // If no adapter has been set by this point, no ad group is added here.
        if (isAdActive() && wdelAdapter != null) {
            wdelAdapter.setAdParentView(ads.getView());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the root controller is forwarded the resume, not every registered controller.
        tabRootManager.onResume();
    }

    @Override
    public void onBackPressed() {
        // The activity's default back handling, which finishes it, runs only when the tab did not
        // consume the press.
        if (!tabRootManager.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Text-to-speech is shut down before super.onDestroy.
        ttsUtils.shutdown();
        super.onDestroy();
    }

    public DatabaseAccessor getDatabaseAccessor() {
        return databaseAccessor;
    }

    public TtsUtils getTtsUtils() {
        return ttsUtils;
    }

    public void setWdelAdapter(WDELAdapter wdelAdapter) {
        this.wdelAdapter = wdelAdapter;
    }

    public void setOcrButton(View ocrButton) {
        this.ocrButton = ocrButton;
    }

    public void setHistoryChanged(boolean historyChanged) {
        this.historyChanged = historyChanged;
    }

    /**
     * The language code is the last segment of the package name.
     */
    public String getLanguageCode() {
        String p = getPackageName();
        // Example: for a package x.y.mr this returns "mr". With no dot, lastIndexOf gives -1 and
        // the whole name is returned.
        return p.substring(p.lastIndexOf('.') + 1);
    }

    /**
     * Marathi is written in Devanagari, not in a Latin-like script.
     */
    public boolean isCharsetSimilarToEnglish() {
        return false;
    }

    public boolean isBuiltInKeyboardAvailble() {
        // True only when the activity's inflated layout contains the keyboardview id.
        return findViewById(R.id.keyboardview) != null;
    }

    public boolean isCompact() {
        return preferences.getBoolean("KEY_COMPACT_MODE", false);
    }

    public int getBackgroundIndex() {
        // With no stored value the index is 19, and ColorUtils.isDarkIndex then decides the theme
        // from it.
        return preferences.getInt("KEY_BACKGROUND_INDEX", 19);
    }

    public boolean isLightTheme() {
        return !ColorUtils.isDarkIndex(getBackgroundIndex());
    }

    public int getColorButtonImageNormal() {
        // Each colour getter picks one fixed ARGB value for light backgrounds and another for dark
        // ones.
        return isLightTheme() ? 0xff37474f : 0xffe0e0e0;
    }

    public int getColorButtonImagePressed() {
        return isLightTheme() ? 0xff0277bd : 0xff4fc3f7;
    }

    public int getColorHomeOtherIcon() {
        return isLightTheme() ? 0xff607d8b : 0xffb0bec5;
    }

    public int getTintColor() {
        // The tint is the same colour as a pressed button image.
        return getColorButtonImagePressed();
    }

    public Typeface getToTypeface() {
        return Typeface.SANS_SERIF;
    }

    public boolean isUseDefaultFontForOtherLanguage() {
        return preferences.getBoolean("KEY_USE_DEFAULT_FONT", false);
    }

    public int getGravity() {
        return Gravity.START;
    }

    private float getFontSize(String factorKey, float sp) {
        // Converts sp to pixels using the display's scaled density, then multiplies by the stored
        // factor. Example: 18 sp at a scaled density of 2 gives 36 px, and a factor of 1.5 makes
        // it 54 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()) * preferences.getFloat(factorKey, 1.0f);
    }

    public float getEnglishFontSize() {
        return getFontSize("KEY_FONT_FACTOR_ENGLISH", 18);
    }

    public float getOtherFontSize() {
        // Marathi text uses the factor stored under KEY_FONT_FACTOR_BENGALI, on a base of 22 sp.
        return getFontSize("KEY_FONT_FACTOR_BENGALI", 22);
    }

    /**
     * Typed text as it is stored: Unicode Marathi in composed (NFC) form.
     */
    public String formatInput(String text) {
        // NFC joins a base character and a following combining mark into a precomposed code point
        // where one exists; other text comes back unchanged. A null text throws here, unlike
        // getFormattedString.
        return Normalizer.normalize(text, Normalizer.Form.NFC);
    }

    /**
     * Stored text as it is shown.
     */
    public String getFormattedString(String text) {
        // Null becomes an empty string, so callers can pass absent database fields straight
        // through.
        return text == null ? "" : Normalizer.normalize(text, Normalizer.Form.NFC);
    }

    public String getForwordMappingValue(int index) {
        // Indexes outside 0 to 7 give an empty string instead of throwing. For example, 2 gives
        // VERB and 8 gives "".
        return index >= 0 && index < PARTS_OF_SPEECH.length ? PARTS_OF_SPEECH[index] : "";
    }

    public int getNumberOfWordsInSuggestion() {
        return preferences.getInt("KEY_NUMBER_OF_WORDS_IN_SUGGESTION", 10);
    }

    public boolean isShowAddedWordInWordSuggestion() {
        return preferences.getBoolean("KEY_SHOW_ADDED_WORD_IN_SUGGESTION", true);
    }

    public int getMaximimNumberOfHistoryEntries() {
        return preferences.getInt("KEY_MAX_HISTORY_ENTRIES", 100);
    }

    public boolean isShowPhoneticsSymbol() {
        return preferences.getBoolean("KEY_SHOW_PHONETICS", true);
    }

    public boolean isShowAntonyms() {
        return preferences.getBoolean("KEY_SHOW_ANTONYMS", true);
    }

    public boolean isShowExample() {
        return preferences.getBoolean("KEY_SHOW_EXAMPLE", true);
    }

    public boolean isShowDef() {
        return preferences.getBoolean("KEY_SHOW_DEFINITION", true);
    }

    public boolean isEnableLinks() {
        return preferences.getBoolean("KEY_ENABLE_LINKS", true);
    }

    public boolean isUnderlineVisible() {
        return preferences.getBoolean("KEY_UNDERLINE_VISIBLE", true);
    }

    public int getSelectedKeyboardIndex() {
        // Returns -1 when no keyboard choice has been stored.
        return preferences.getInt("KEY_SELECTED_KEYBOARD_INDEX", -1);
    }

    public void setSelectedKeyboardIndex(int index) {
        // apply writes to disk asynchronously, but the getter sees the new value at once.
        preferences.edit().putInt("KEY_SELECTED_KEYBOARD_INDEX", index).apply();
    }

    public boolean isShowBuiltinKeyboardPopup() {
        return preferences.getBoolean("KEY_SHOW_BUILTIN_KEYBOARD_POPUP", true);
    }

    public void setShowBuiltinKeyboardPopup(boolean show) {
        preferences.edit().putBoolean("KEY_SHOW_BUILTIN_KEYBOARD_POPUP", show).apply();
    }

    public boolean isDontPopupKeyboardRequestPending() {
        return dontPopupKeyboardRequestPending;
    }

    public void celarDontPopupKeyboardRequest() {
        // This is the only place the flag is cleared; returning to the screen does not reset it.
        dontPopupKeyboardRequestPending = false;
    }

    /**
     * Ads stay active until the store reports the ad-free product as bought.
     */
    public boolean isAdActive() {
        return !billing.isPurchased(Constants.INAPP_PRODUCT_ID_ENCODED);
    }

    /**
     * Reports a user action to the ad service; isSearch marks a lookup.
     */
    public void onActionPerformed(boolean isSearch) {
        // When ads are inactive, the action is not reported at all.
        if (isAdActive()) {
            ads.onUserAction(isSearch);
        }
    }

    public boolean isOCREnabled() {
        return preferences.getBoolean("KEY_OCR_ON_OFF", true);
    }

    public void showOCR() {
        // The button appears only when it was handed in through setOcrButton, the setting is on
        // and Utils reports a working text recognizer. Otherwise its visibility is left as it was.
        if (ocrButton != null && isOCREnabled() && Utils.isTextRecognizerOperational(this)) {
            ocrButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideOCR() {
        if (ocrButton != null) {
            ocrButton.setVisibility(View.GONE);
        }
    }

    /**
     * Starts text capture; the captured text is looked up on the home screen.
     */
    public void startOCRActivity() {
        launchGeneralActivityResult(new Intent(this, OcrCaptureActivity.class), new ActivityResultListener() {
            public void onActivityResult(int resultCode, Intent data) {
                String text = data == null ? null : data.getStringExtra(OcrCaptureActivity.EXTRA_TEXT);
                // Cancelled captures, a missing extra and text made only of whitespace are
                // ignored. Otherwise the text goes to every controller of the tab as a search
                // request.
                if (resultCode == RESULT_OK && text != null && text.trim().length() > 0) {
                    tabRootManager.sendBroadcastMessage("BROADCAST_SEARCH_KEY", text);
                }
            }
        });
    }

    /**
     * Starts an activity for a result and hands the result to the listener. The return to this
     * screen does not pop the keyboard up.
     */
    public void launchGeneralActivityResult(Intent intent, ActivityResultListener listener) {
        // A second call before the result arrives replaces the listener, so only the newest caller
        // hears back.
        activityResultListener = listener;
        dontPopupKeyboardRequestPending = true;
        startActivityForResult(intent, REQUEST_GENERAL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with another request code, or with no pending listener, only reach super.
        if (requestCode == REQUEST_GENERAL && activityResultListener != null) {
            ActivityResultListener listener = activityResultListener;
            // The listener is cleared before it runs, so it fires once and may itself start
            // another activity with a new listener.
            activityResultListener = null;
            listener.onActivityResult(resultCode, data);
        }
    }

    /**
     * Offers to share both texts or copy them to the clipboard.
     */
    public void showShareOrCopyOption(String first, String second) {
        // A null first gives second alone, a null second gives first alone, and otherwise they are
        // joined by a line break. For example, "cat" and "dog" give "cat\ndog". If both are null,
        // text is null.
        final String text = first == null ? second : second == null ? first : first + "\n" + second;
        new AlertDialog.Builder(this)
                .setTitle(R.string.share_or_copy)
                .setItems(new CharSequence[]{getString(R.string.share), getString(R.string.copy)}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is Share; any other item is Copy.
                        if (which == 0) {
                            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
                            // The chooser makes the user pick the receiving app each time.
                            startActivity(Intent.createChooser(send, getString(R.string.share)));
                        } else {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            // The clip's label is the app name.
                            clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), text));
                            Toast.makeText(DictionaryActivity.this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).show();
    }
}
