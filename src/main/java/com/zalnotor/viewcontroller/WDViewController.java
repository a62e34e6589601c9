/*
 * Runs the word lookup screen of a two-language dictionary tab: an auto-complete input, a toggle
 * between English-to-other and other-to-English, two interchangeable button panels, and a result
 * area with an expandable list of meaning sections. Typing reaches handleTextChange, which fills
 * the suggestion drop-down from database searches. Choosing a suggestion, the search key, link and
 * tag taps, speech input and the undo and redo buttons all end in process. process reads the
 * shared isEnglishMode flag to pick a branch, queries the database in a MyAsyncTask, pushes text
 * and visibility to the views through publishProgress, and finally replaces the sections held in
 * listItems. The flags hideAutoCompletePopUp and isProcessingClick let code that writes the input
 * text itself keep the suggestion search and the toggle's click handler from reacting, and init
 * must have bound every view and listener before any of this runs.
 */
package com.zalnotor.viewcontroller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import com.zalnotor.adapters.AutoCompleteAdapter;
import com.zalnotor.adapters.WDELAdapter;
import com.zalnotor.custom.keyboard.CustomKeyboard;
import com.zalnotor.items.ListItem;
import com.zalnotor.items.UndoRedoManager;
import com.zalnotor.listeners.ActivityResultListener;
import com.zalnotor.ui.ClearableAutoCompleteTextView;
import com.zalnotor.ui.ScrollViewWithMaxHeight;
import com.zalnotor.ui.SimpleOvalTagsView;
import com.zalnotor.utils.ColorUtils;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.DrawableUtils;
import com.zalnotor.utils.LogUtils;
import com.zalnotor.utils.MyAsyncTask;
import com.zalnotor.utils.SpanUtils;
import com.zalnotor.utils.ThemeUtils;
import com.zalnotor.utils.Utils;
import com.zalnotor.utils.ViewAnimatorUtils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.dictionary.mr.DictionaryActivity;
import com.dictionary.mr.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * Every field is public and shared between the anonymous listeners and the lookup tasks below. The
 * view fields stay null until init binds them, so handlers and helpers work only after the
 * constructor has run init.
 */
public class WDViewController extends AbstractViewController {
    /**
     * Decides English by the presence of at least one ASCII letter anywhere in the text, since
     * find() looks for a single match rather than the whole string. For example "cat" and "x9"
     * count as English and "123" does not, and mixed text containing even one Latin letter is
     * treated as English as well.
     */
    public static final Pattern P_ENG = Pattern.compile("[A-Za-z]");
    /**
     * Shown by mAdapter, which receives this list in the constructor. It is only replaced
     * wholesale from a lookup's own tListItems after that lookup finishes.
     */
    public final List<ListItem> listItems = new ArrayList<>();
    /**
     * Set to true right before this class puts text into the input field itself. When auto search
     * is on, the resulting text change skips the suggestion search, installs an empty adapter and
     * sets the flag back to false, so only text the user types opens the drop-down.
     */
    public boolean hideAutoCompletePopUp;
    /**
     * Toggle captions built in handleLanguageButtonVisibility, such as "E➔X" and "X➔E", where X is
     * the letter chosen for the other language.
     */
    public String englishTo;
    public String toEnglish;
    /**
     * Direction of the current lookup, true for English input and false for the other language.
     * process and addRemoveFromStudyPlan read it when they start to pick their branch, so every
     * caller assigns it first, from P_ENG, from the toggle position or from the database checks in
     * translateAndShow.
     */
    public boolean isEnglishMode;
    public WDELAdapter mAdapter;
    /**
     * Locale strings passed as the recognizer language in startSpeechToTextActivity. Both are set
     * in the constructor after init: the English one from the device locale, the other from the
     * activity's language code.
     */
    public String localeEnglishString;
    public String localeOtherString;
    public String addToStudyPlan;
    public String removeFromStudyPlan;
    /**
     * Whether the custom keyboard is registered on the input field and should replace the system
     * keyboard in syncKeyboard. It is still false when init runs, so it is turned on only by the
     * toggle, by the keyboard choice dialog or by the built-in keyboard preference.
     */
    public boolean isBuiltInKeyboardEnabled;
    public ClearableAutoCompleteTextView inputField = null;
    public Drawable addBookmarkDrawable = null;
    public Drawable removeBookmarkDrawable = null;
    public TextView outputField = null;
    public TextView phoneticsField = null;
    /**
     * Appearance values for other-language text, copied from the activity in the constructor. The
     * two sizes are used with COMPLEX_UNIT_PX, so they are pixel sizes, and handleFontSizeChanged
     * reloads both when the font preferences change.
     */
    public int otherLanguageGravity = Gravity.LEFT;
    public float englishTextSize = 0.0f;
    public float otherTextSize = 0.0f;
    /**
     * Only onTextChanged does work. With auto search on, every edit rebuilds the suggestions
     * through handleTextChange. With it off, every edit only puts the bookmark icon and the
     * classic label back in their add state, because the study-plan state they show belongs to the
     * last lookup. Exceptions are logged and go no further.
     */
    public final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                if (isAutoSearchEnable) {
                    handleTextChange();
                } else {
                    addToStudyPlanButton.setBackground(addBookmarkDrawable);
                    addToStudyPlanButtonP.setText(addToStudyPlan);
                }
            } catch (Exception e) {
                LogUtils.log(dictionaryActivity, e);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Result views: topTextView shows the meaning or the headword line, bottomTextView lists
     * English matches in the classic theme, and bottomTextView2 shows them as tappable tags in the
     * other theme. init makes only one of the two bottom views visible.
     */
    public TextView topTextView;
    public TextView bottomTextView;
    public SimpleOvalTagsView bottomTextView2;
    // Maps each suggestion shown in the drop-down to the stored word it stands for
    public final Map<String, String> wordMapping = new HashMap<>();
    /**
     * Suggestions for English input, filled by searchEnglishWords and passed to
     * AutoCompleteAdapter as both the shown and the stored list. It is cleared at the start of
     * each handleTextChange, so the empty-text and suppressed paths hand the adapter an empty
     * list.
     */
    public final List words = new ArrayList<>();
    public ViewAnimator mainViewAnimator;
    public ViewFlipper homeButtonsContainer;
    /**
     * Icon-style panel views. init gives each a state-list background, while their click listeners
     * sit on separate rl_ views set in setPanelImageButtonsListeners.
     */
    public View addToStudyPlanButton, nextButton, prevButton, clearButton, translateButton, pronunceButton, speechToTextButton, ocrButton;
    /**
     * Text buttons of the classic panel, wired in setPanelButtonsListeners. homeButtonsContainer
     * shows these in child 1 for the classic theme and the icon panel in child 0 otherwise, yet
     * lookups update the bookmark state of both panels.
     */
    public Button addToStudyPlanButtonP, nextButtonP, prevButtonP, clearButtonP, translateButtonP, pronunceButtonP;
    public DictionaryActivity dictionaryActivity;
    public ExpandableListView elv = null;
    /**
     * Theme index read once in the constructor. init's switch has colour sets for 14 through 29,
     * and any other index keeps the defaults.
     */
    public int backgroundIndex;
    /**
     * History of looked-up words walked by the previous and next buttons. process adds each
     * trimmed non-empty text when its addToUndoLinks argument is true, and addRemoveFromStudyPlan
     * adds it unconditionally. The buttons call translateAndShow with false, so walking the
     * history does not extend it.
     */
    public UndoRedoManager undoRedoManager;
    public View speakOtherButton1, speakOtherButton2, shareButton1, shareButton2;
    /**
     * isAutoSearchEnable comes from KEY_AUTO_SEARCH_ON_OFF, default true, and is refreshed by
     * onSharedPreferenceChanged. setSearchViewContainerBg is decided in init from backgroundIndex.
     */
    public boolean isAutoSearchEnable, setSearchViewContainerBg;
    /**
     * Texts of the last lookup kept for the share and speak buttons. An English lookup sets
     * inputText and outputText. An other-language lookup sets inputTextOther, outputTextOther with
     * all English matches joined by commas, and outputTextOtherMain with only the first match.
     * They are written from the lookup task and keep their old values when a lookup finds nothing.
     */
    public String inputText, outputText, phoneticsText, inputTextOther, outputTextOther, outputTextOtherMain;
    public TextView tvSwitch1, tvSwitch2;
    public Typeface toTypeface;
    public View container, llTop;
    public ViewFlipper innerContainer;
    public View slidingDrawerContainer;
    public ViewFlipper switchViewAnimator;
    public CustomKeyboard customKeyboard;
    /**
     * Text after the last dot of the package name, for example "xy" for a package ending in ".xy".
     * Its first letter, upper-cased, is the default toggle letter.
     */
    public String packageNameSuffix;
    /**
     * When true, every handler infers the direction from P_ENG instead of from the toggle
     * position. It can be true only when the other language's charset differs from English, which
     * keeps P_ENG meaningful, since in a Latin-script language every word would contain Latin
     * letters.
     */
    public boolean isAutoDetectLanguage;
    public boolean isBuiltinKeyboardButtonVisible;
    public int colorButtonImageNormal, colorButtonImagePressed, colorHomeOtherIcon;
    public boolean isClassicTheme;
    /**
     * Raised just before this controller writes the selected keyboard index itself. The next
     * KEY_SELECTED_KEYBOARD_INDEX change is then consumed by resetting the flag, instead of
     * re-running handleLanguageButtonVisibility(true), which would move the toggle back to child
     * 0.
     */
    public boolean isSelfKeyboudIndexSetting;
    /**
     * True while code is setting the input text and starting a lookup on its own. While it is set,
     * the toggle's click handler still flips the view but skips clearing the text and changing
     * keyboards.
     */
    public boolean isProcessingClick;
    /**
     * True only when the other language's charset differs from English and no built-in keyboard
     * exists. startSpeechToTextActivity then takes the recognition language from the
     * KEY_IS_VOICE_TO_TEXT_LANGUAGE_ENGLISH preference instead of from the toggle.
     */
    public boolean showVoicToTextLanguageSelectionOption;

    /**
     * Picks the compact or full layout from the activity, copies theme, font and colour values,
     * then builds the adapter and calls init. The values init reads, such as the bookmark labels,
     * isClassicTheme, toTypeface, the font sizes and the colours, are all assigned above the init
     * call, so moving init earlier would leave them unset. Errors are only reported, which leaves
     * the later fields at their defaults.
     */
    public WDViewController(AbstractTabRootManager tabRootManager) {
        super(
                tabRootManager,
                ((DictionaryActivity) (tabRootManager.getActivity())).isCompact()
                        ? R.layout.word_details_modern_c
                        : R.layout.word_details_modern
        );
        try {
            dictionaryActivity = (DictionaryActivity) getActivity();
            backgroundIndex = dictionaryActivity.getBackgroundIndex();
            colorButtonImageNormal = dictionaryActivity.getColorButtonImageNormal();
            colorButtonImagePressed = dictionaryActivity.getColorButtonImagePressed();
            colorHomeOtherIcon = dictionaryActivity.getColorHomeOtherIcon();
            // The adapter holds the listItems list itself. Replacing that list's contents and then
            // calling notifyDataSetChanged in scrollToFirstItem is how results reach the
            // expandable list, and the activity receives the same adapter instance.
            mAdapter = new WDELAdapter(dictionaryActivity, listItems, this);
            dictionaryActivity.setWdelAdapter(mAdapter);
            undoRedoManager = new UndoRedoManager();
            toTypeface = dictionaryActivity.getToTypeface();
            otherLanguageGravity = dictionaryActivity.getGravity();
            englishTextSize = dictionaryActivity.getEnglishFontSize();
            otherTextSize = dictionaryActivity.getOtherFontSize();
            // customKeyboard stays null when the activity has no built-in keyboard. Each use below
            // either checks for null or runs only after isBuiltInKeyboardAvailble returned true.
            if (dictionaryActivity.isBuiltInKeyboardAvailble()) {
                customKeyboard = new CustomKeyboard(dictionaryActivity, dictionaryActivity.findViewById(R.id.keyboardview));
            }
            isBuiltInKeyboardEnabled = false;
            isSelfKeyboudIndexSetting = false;
            isProcessingClick = false;
            showVoicToTextLanguageSelectionOption = !dictionaryActivity.isCharsetSimilarToEnglish() && !dictionaryActivity.isBuiltInKeyboardAvailble();
            // The bookmark labels are read before init, which puts addToStudyPlan on the classic
            // button.
            addToStudyPlan = getString(R.string.add_to_study_plan);
            removeFromStudyPlan = getString(R.string.remove_from_study_plan);
            isClassicTheme = ThemeUtils.isClassicTheme(dictionaryActivity, getSharedPreferences());
            init();
            localeOtherString = Utils.getLocaleString(dictionaryActivity.getLanguageCode());
            // English speech recognition uses the device locale when its language is English, for
            // example "en_US", and otherwise Locale.UK, whose toString is "en_GB".
            if ("en".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                localeEnglishString = Locale.getDefault().toString();
            } else {
                localeEnglishString = Locale.UK.toString();
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Messages from other tabs. BROADCAST_SEARCH_KEY looks up the value and records it in the undo
     * history, and SYNC_KEYBOARD re-applies the keyboard state. Other keys are ignored.
     */
    @Override
    public void broadcastMessageReceived(String key, String value) {
        try {
            if ("BROADCAST_SEARCH_KEY".equals(key)) {
                translateAndShow(value, true);
            } else if ("SYNC_KEYBOARD".equals(key)) {
                syncKeyboard();
            }
        } catch (Exception e) {
            LogUtils.log(dictionaryActivity, e);
        }
    }

    /**
     * Shows and looks up a word chosen outside the input field. The direction comes from the
     * database first: a known English word, then a known other-language word, and only then the
     * P_ENG test. A stored word is therefore classified by its table rather than by its letters.
     * If init has not bound the input field, nothing but the flag changes.
     */
    public final void translateAndShow(String text, boolean addToUndoLinks) {
        try {
            isProcessingClick = true;
            // null becomes "" and surrounding spaces are dropped, so "  Cat " is looked up as
            // "Cat".
            String t = text == null ? "" : text.trim();
            if (inputField != null) {
                // Set before setText so that the text change this causes does not open
                // suggestions.
                hideAutoCompletePopUp = true;
                if (dictionaryActivity.getDatabaseAccessor().isEnglishWord(t)) {
                    isEnglishMode = true;
                } else if (dictionaryActivity.getDatabaseAccessor().isOtherWord(t)) {
                    isEnglishMode = false;
                } else {
                    isEnglishMode = P_ENG.matcher(t).find();
                }
                // Toggle child 0 means English input and child 1 other-language input, matching
                // how the handlers read getDisplayedChild() == 0.
                ViewAnimatorUtils.switchViewWithAnimation(switchViewAnimator, isEnglishMode ? 0 : 1);
                if (isEnglishMode) {
                    // English text is lower-cased for display only. process still receives the
                    // trimmed text with its original case.
                    inputField.setText(Utils.lower(t));
                } else {
                    inputField.setText(t);
                }
                // Cursor to the end, so further typing appends.
                inputField.setSelection(inputField.length());
                process(t, false, addToUndoLinks);
            }
            // Cleared on both the normal path and the exception path, so the toggle's handler is
            // not left blocked.
            isProcessingClick = false;
        } catch (Exception e) {
            isProcessingClick = false;
            Utils.show(e);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            if (dictionaryActivity.isDontPopupKeyboardRequestPending()) {
                dictionaryActivity.celarDontPopupKeyboardRequest();
            } else {
                syncKeyboard();
            }
        } catch (Exception e) {
            LogUtils.log(dictionaryActivity, e);
        }
    }

    /**
     * Focuses the field, then chooses one of three states. With text present, both keyboards are
     * hidden and the OCR button is shown. With empty text and the custom keyboard enabled and
     * allowed, the system keyboard is hidden and the custom one shown while OCR is hidden.
     * Otherwise the system keyboard is shown and the custom one hidden. The OCR calls happen only
     * when a custom keyboard exists.
     */
    public final void syncKeyboard() {
        try {
            inputField.requestFocus();
            if (inputField.getText().length() > 0) {
                Utils.hideKeyboard(getActivity());
                if (customKeyboard != null) {
                    customKeyboard.hideCustomKeyboard();
                    dictionaryActivity.showOCR();
                }
            } else if (isBuiltInKeyboardEnabled && isBuiltinKeyboardButtonVisible) {
                Utils.hideKeyboard(getActivity());
                if (customKeyboard != null) {
                    customKeyboard.showCustomKeyboard(inputField);
                    dictionaryActivity.hideOCR();
                }
            } else {
                Utils.showKeyboard(getActivity());
                if (customKeyboard != null) {
                    customKeyboard.hideCustomKeyboard();
                    dictionaryActivity.showOCR();
                }
            }
        } catch (Exception e) {
            LogUtils.log(dictionaryActivity, e);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (customKeyboard != null && customKeyboard.isCustomKeyboardVisible()) {
            customKeyboard.hideCustomKeyboard();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Rebuilds the suggestion drop-down for the current input, or wipes the result area and the
     * sections when the text is empty. Non-empty text, unless hideAutoCompletePopUp suppresses it,
     * is classified by P_ENG or by the toggle and then searched in the English or the
     * other-language word list, using the activity's suggestion count. Both paths finish by
     * installing a fresh AutoCompleteAdapter and leaving hideAutoCompletePopUp false.
     */
    public final void handleTextChange() {
        try {
            // Cleared first, so neither the suppressed path nor the empty-text path can show
            // suggestions from an earlier keystroke.
            words.clear();
            String text = inputField.getText().toString();
            if (text.length() == 0) {
                // Empty input: hide the result container, blank every result view, drop all
                // sections, and put the bookmark icon and the classic label back to add.
                container.setVisibility(View.INVISIBLE);
                outputField.setText("");
                phoneticsField.setText("");
                topTextView.setText("");
                bottomTextView.setText("");
                bottomTextView2.clear();
                listItems.clear();
                // listItems was just cleared, and scrollToFirstItem's notifyDataSetChanged makes
                // the list show no sections.
                scrollToFirstItem();
                addToStudyPlanButton.setBackground(addBookmarkDrawable);
                addToStudyPlanButtonP.setText(addToStudyPlan);
            } else if (!hideAutoCompletePopUp) {
                if (isAutoDetectLanguage) {
                    isEnglishMode = P_ENG.matcher(text).find();
                } else {
                    isEnglishMode = switchViewAnimator.getDisplayedChild() == 0;
                }
                if (isEnglishMode) {
                    dictionaryActivity.getDatabaseAccessor().searchEnglishWords(
                            text,
                            dictionaryActivity.getNumberOfWordsInSuggestion(),
                            words,
                            dictionaryActivity.isShowAddedWordInWordSuggestion()
                    );
                } else {
                    // formatInput may turn the typed text into the form stored in the database.
                    // When it changes the text, both the typed form and the formatted form are
                    // passed to the search.
                    String formatted = dictionaryActivity.formatInput(text);
                    List<String> storedWords;
                    if (text.equals(formatted)) {
                        storedWords = dictionaryActivity.getDatabaseAccessor().searchOtherWords(
                                text,
                                dictionaryActivity.getNumberOfWordsInSuggestion(),
                                dictionaryActivity.isShowAddedWordInWordSuggestion()
                        );
                    } else {
                        storedWords = dictionaryActivity.getDatabaseAccessor().searchOtherWords(
                                text,
                                formatted,
                                dictionaryActivity.getNumberOfWordsInSuggestion(),
                                dictionaryActivity.isShowAddedWordInWordSuggestion()
                        );
                    }
                    // Parallel lists: index i of displayWords and index i of values refer to the
                    // same stored word, the first as shown in the drop-down and the second as
                    // stored.
                    List displayWords = new ArrayList<>();
                    List values = new ArrayList<>();
                    for (int i = 0; i < storedWords.size(); i++) {
                        String s = storedWords.get(i);
                        values.add(s);
                        // Show the suggestion with the user's own typed prefix
                        if (!s.startsWith(text)) {
                            // Assumes the stored word begins with the formatted input and swaps
                            // that prefix for what the user typed. For example, typed "ab",
                            // formatted "AB" and stored "ABcd" give "ab" + "ABcd".substring(2) =
                            // "abcd" in the list.
                            s = text + s.substring(formatted.length());
                        }
                        displayWords.add(s);
                        // Entries pile up across keystrokes until an item click, the search action
                        // or a panel button clears the map.
                        wordMapping.put(s, storedWords.get(i));
                    }
                    AutoCompleteAdapter adapter = new AutoCompleteAdapter(
                            dictionaryActivity,
                            inputField,
                            android.R.layout.simple_list_item_1,
                            displayWords,
                            values,
                            false
                    );
                    inputField.setAdapter(adapter);
                    // Returning here keeps the English adapter below from replacing the one just
                    // set.
                    hideAutoCompletePopUp = false;
                    return;
                }
            }
            // Reached for English suggestions, for empty text and for suppressed changes. In the
            // last two cases words is empty, so the drop-down has nothing to show.
            hideAutoCompletePopUp = false;
            AutoCompleteAdapter adapter = new AutoCompleteAdapter(
                    dictionaryActivity,
                    inputField,
                    android.R.layout.simple_list_item_1,
                    words,
                    words,
                    true
            );
            inputField.setAdapter(adapter);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Runs once, from the constructor. It binds views, sets fonts and sizes, resolves one colour
     * set from backgroundIndex and applies it to both panels and the result area, then installs
     * every listener. Views are looked up before their first use, and
     * handleLanguageButtonVisibility runs only after packageNameSuffix and the toggle views are
     * set, so the order of these blocks matters.
     */
    private void init() {
        hideAutoCompletePopUp = false;
        isEnglishMode = true;
        mainViewAnimator = findViewById(R.id.main_view_flipper);
        llTop = findViewById(R.id.ll_top);
        elv = findViewById(R.id.expandable_list_view);
        slidingDrawerContainer = findViewById(R.id.sliding_drawer_container);
        switchViewAnimator = findViewById(R.id.sliding_drawer);
        tvSwitch1 = findViewById(R.id.tv_switch_1);
        tvSwitch2 = findViewById(R.id.tv_switch_2);
        shareButton1 = findViewById(R.id.button_share_1);
        speakOtherButton1 = findViewById(R.id.button_speak_other_1);
        shareButton2 = findViewById(R.id.button_share_2);
        speakOtherButton2 = findViewById(R.id.button_speak_other_2);
        topTextView = findViewById(R.id.top_view);
        bottomTextView = findViewById(R.id.bottom_view);
        bottomTextView2 = findViewById(R.id.bottom_view_2);
        // Default true: without a stored value, suggestions update while typing.
        isAutoSearchEnable = getSharedPreferences().getBoolean("KEY_AUTO_SEARCH_ON_OFF", true);
        inputField = findViewById(R.id.input_text_view);
        // Clearing reports an action only when there was text. Setting empty text then goes
        // through the text watcher, which with auto search on empties the result area. Exceptions
        // in this listener are dropped without logging.
        inputField.setOnClearListener(new ClearableAutoCompleteTextView.OnClearListener() {
            @Override
            public void onClear() {
                try {
                    if (inputField.getText().length() > 0) {
                        dictionaryActivity.onActionPerformed(false);
                    }
                    inputField.setText("");
                } catch (Exception e) {
                }
            }
        });
        // For language code "xy" the label is " 'EN'/'XY'", placed into the hint string through
        // its format placeholder. Upper-casing uses Locale.ENGLISH, so the result does not depend
        // on the device locale.
        final String languageLabel = String.format(" 'EN'/'%s'", dictionaryActivity.getLanguageCode().toUpperCase(Locale.ENGLISH));
        inputField.setHint(String.format(getString(R.string.enter_word_here), languageLabel));
        // The other-language typeface is used in the input only for languages listed in
        // Constants.TO_FONT_IN_SEARCH_FIELD, and even then not for "bn" or when the user prefers
        // the default font. Every other case uses Typeface.DEFAULT.
        if (Arrays.asList(Constants.TO_FONT_IN_SEARCH_FIELD).contains(dictionaryActivity.getLanguageCode())) {
            if (!dictionaryActivity.isUseDefaultFontForOtherLanguage() && !"bn".equals(dictionaryActivity.getLanguageCode())) {
                inputField.setTypeface(dictionaryActivity.getToTypeface());
            } else {
                inputField.setTypeface(Typeface.DEFAULT);
            }
        } else {
            inputField.setTypeface(Typeface.DEFAULT);
        }
        tvSwitch1.setTypeface(Typeface.DEFAULT);
        tvSwitch2.setTypeface(Typeface.DEFAULT);
        // Threshold 1: the drop-down may open after the first character.
        inputField.setThreshold(1);
        inputField.setMaxLines(1);
        // isBuiltInKeyboardEnabled is still false here, so registration with the custom keyboard
        // happens later, when the toggle or a preference turns it on.
        if (isBuiltInKeyboardEnabled) {
            customKeyboard.registerEditText(inputField);
        }
        topTextView.setTypeface(toTypeface);
        topTextView.setGravity(otherLanguageGravity);
        // Compact layouts use the full other-language size and the normal layout 90 percent of it,
        // so 40 px becomes 36 px. handleFontSizeChanged later applies 90 percent in both layouts.
        topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (dictionaryActivity.isCompact() ? otherTextSize : 0.9f * otherTextSize));
        // Script-specific spacing chosen by package suffix. ".bn" adds line spacing of 0.4 times
        // the text size, and ".my" pads top and bottom by 0.48 times it, so a 50 px text gets 24
        // px of padding after the int cast.
        if (dictionaryActivity.getPackageName().endsWith(".bn")) {
            topTextView.setLineSpacing(topTextView.getPaint().getTextSize() * 0.4f, 1.0f);
        } else if (dictionaryActivity.getPackageName().endsWith(".my")) {
            topTextView.setPadding(0, (int) (topTextView.getTextSize() * 0.48f), 0, (int) (topTextView.getTextSize() * 0.48f));
        }
        bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
        // This view takes an int size, so 0.8 of the English size is truncated: 45 becomes 36.
        bottomTextView2.setTextSize((int) (dictionaryActivity.getEnglishFontSize() * 0.8f));
        speechToTextButton = findViewById(R.id.button_speech_to_text);
        ocrButton = findViewById(R.id.button_ocr);
        dictionaryActivity.setOcrButton(ocrButton);
        homeButtonsContainer = findViewById(R.id.home_buttons_container);
        prevButton = findViewById(R.id.view_prev);
        nextButton = findViewById(R.id.view_next);
        addToStudyPlanButton = findViewById(R.id.view_add_to_studyplan);
        pronunceButton = findViewById(R.id.view_pronunce);
        translateButton = findViewById(R.id.view_translate);
        clearButton = findViewById(R.id.view_clear);
        prevButtonP = findViewById(R.id.button_prev);
        nextButtonP = findViewById(R.id.button_next);
        addToStudyPlanButtonP = findViewById(R.id.button_add_to_studyplan);
        pronunceButtonP = findViewById(R.id.button_pronunce);
        translateButtonP = findViewById(R.id.button_translate);
        clearButtonP = findViewById(R.id.button_clear);
        addToStudyPlanButtonP.setText(addToStudyPlan);
        // Each icon becomes a state-list drawable in colorButtonImageNormal that switches to
        // colorButtonImagePressed when pressed. The microphone and OCR icons use
        // colorHomeOtherIcon as their normal colour.
        Drawable prevButtonNormalDrawable = DrawableUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.home_previous, colorButtonImageNormal, colorButtonImagePressed);
        Drawable nextButtonNormalDrawable = DrawableUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.home_next, colorButtonImageNormal, colorButtonImagePressed);
        Drawable translateButtonNormalDrawable = DrawableUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.home_search, colorButtonImageNormal, colorButtonImagePressed);
        Drawable pronunceButtonNormalDrawable = DrawableUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.home_pronounce, colorButtonImageNormal, colorButtonImagePressed);
        Drawable clearButtonNormalDrawable = DrawableUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.home_clear_text, colorButtonImageNormal, colorButtonImagePressed);
        // The two bookmark drawables are kept in fields because lookups and study-plan toggles
        // swap them on addToStudyPlanButton later.
        addBookmarkDrawable = DrawableUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.home_bookmark_add, colorButtonImageNormal, colorButtonImagePressed);
        removeBookmarkDrawable = DrawableUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.home_bookmark_remove, colorButtonImageNormal, colorButtonImagePressed);
        Drawable micButtonNormalDrawable = DrawableUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.mic, colorHomeOtherIcon, colorButtonImagePressed);
        Drawable ocrButtonNormalDrawable = DrawableUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.ocr, colorHomeOtherIcon, colorButtonImagePressed);
        prevButton.setBackground(prevButtonNormalDrawable);
        nextButton.setBackground(nextButtonNormalDrawable);
        translateButton.setBackground(translateButtonNormalDrawable);
        pronunceButton.setBackground(pronunceButtonNormalDrawable);
        addToStudyPlanButton.setBackground(addBookmarkDrawable);
        clearButton.setBackground(clearButtonNormalDrawable);
        findViewById(R.id.btn_speech_to_text).setBackground(micButtonNormalDrawable);
        findViewById(R.id.btn_ocr).setBackground(ocrButtonNormalDrawable);
        container = findViewById(R.id.meanings_container);
        innerContainer = findViewById(R.id.meanings_inner_container);
        ThemeUtils.setEditTextProperties(dictionaryActivity, inputField, backgroundIndex, false);
        // Defaults for theme indexes that the switch below does not list. The values are of mixed
        // kinds. meaningBackgroundColor, homeButtonsBackgroundColor,
        // compactModeShareSpeakButtonBgColor, shareSpeakButtonColor and etBg hold colour resource
        // ids, which getCColor or the tint helpers resolve later. buttonBg, buttonTextColor and
        // meaningTextColor are already resolved colour values.
        int meaningBackgroundColor = R.color.dark1_bg_meaning_color;
        int buttonBg = ColorUtils.getCColor(dictionaryActivity, R.color.toggle_button_default);
        int buttonTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.default_toggle_button_text);
        int meaningTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.default_meaning_text);
        int homeButtonsBackgroundColor = R.color.home_buttons_panel_default;
        int compactModeShareSpeakButtonBgColor = R.color.default_home_share_speak_button_bg;
        int shareSpeakButtonColor = R.color.default_home_share_speak_button;
        int etBg = R.color.dark1_home_bg_et_panel;
        // Indexes 22, 23, 27, 28 and 29 also get an elevated background behind the top search area
        // later in init.
        setSearchViewContainerBg =
                backgroundIndex == 27 ||
                        backgroundIndex == 22 ||
                        backgroundIndex == 28 ||
                        backgroundIndex == 29 ||
                        backgroundIndex == 23;
        // Child 1 is the classic text-button panel and child 0 is the icon panel.
        homeButtonsContainer.setDisplayedChild(isClassicTheme ? 1 : 0);
        if (isClassicTheme) {
            // All six classic buttons share one background resource and one text colour list. Both
            // are picked from the theme index by the helpers at the end of the class.
            int btnCompactBg = getBackgroudHomeButtons();
            ColorStateList csl = getButtonTextSelecter();
            prevButtonP.setBackgroundResource(btnCompactBg);
            prevButtonP.setTextColor(csl);
            nextButtonP.setBackgroundResource(btnCompactBg);
            nextButtonP.setTextColor(csl);
            translateButtonP.setBackgroundResource(btnCompactBg);
            translateButtonP.setTextColor(csl);
            pronunceButtonP.setBackgroundResource(btnCompactBg);
            pronunceButtonP.setTextColor(csl);
            addToStudyPlanButtonP.setBackgroundResource(btnCompactBg);
            addToStudyPlanButtonP.setTextColor(csl);
            clearButtonP.setBackgroundResource(btnCompactBg);
            clearButtonP.setTextColor(csl);
        }
        // One block per theme index, each replacing all eight values with its own set. Indexes 14
        // to 29 are covered, and an index outside them keeps the defaults above.
        switch (backgroundIndex) {
            case 18:
                meaningBackgroundColor = R.color.dark1_bg_meaning_color;
                homeButtonsBackgroundColor = R.color.dark1_home_buttons_panel;
                compactModeShareSpeakButtonBgColor = R.color.dark1_home_share_speak_button_bg;
                shareSpeakButtonColor = R.color.dark1_home_share_speak_button;
                etBg = R.color.dark1_home_bg_et_panel;
                buttonBg = ColorUtils.getCColor(dictionaryActivity, R.color.dark1_toggle_button);
                buttonTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.dark1_toggle_button_text);
                meaningTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.dark1_meaning_text);
                break;
            case 20:
                meaningBackgroundColor = R.color.dark2_bg_meaning_color;
                homeButtonsBackgroundColor = R.color.dark2_home_buttons_panel;
                compactModeShareSpeakButtonBgColor = R.color.dark2_home_share_speak_button_bg;
                shareSpeakButtonColor = R.color.dark2_home_share_speak_button;
                etBg = R.color.dark2_home_bg_et_panel;
                buttonBg = ColorUtils.getCColor(dictionaryActivity, R.color.dark2_toggle_button);
                buttonTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.dark2_toggle_button_text);
                meaningTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.dark2_meaning_text);
                break;
            case 22:
                meaningBackgroundColor = R.color.dark3_bg_meaning_color;
                homeButtonsBackgroundColor = R.color.dark3_home_buttons_panel;
                compactModeShareSpeakButtonBgColor = R.color.dark3_home_share_speak_button_bg;
                shareSpeakButtonColor = R.color.dark3_home_share_speak_button;
                etBg = R.color.dark3_home_bg_et_panel;
                buttonBg = ColorUtils.getCColor(dictionaryActivity, R.color.dark3_toggle_button);
                buttonTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.dark3_toggle_button_text);
                meaningTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.dark3_meaning_text);
                break;
            case 19:
                meaningBackgroundColor = R.color.light1_bg_meaning_color;
                homeButtonsBackgroundColor = R.color.light1_home_buttons_panel;
                compactModeShareSpeakButtonBgColor = R.color.light1_home_share_speak_button_bg;
                shareSpeakButtonColor = R.color.light1_home_share_speak_button;
                etBg = R.color.light1_home_bg_et_panel;
                buttonBg = ColorUtils.getCColor(dictionaryActivity, R.color.light1_toggle_button);
                buttonTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.light1_toggle_button_text);
                meaningTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.light1_meaning_text);
                break;
            case 21:
                meaningBackgroundColor = R.color.light2_bg_meaning_color;
                homeButtonsBackgroundColor = R.color.light2_home_buttons_panel;
                compactModeShareSpeakButtonBgColor = R.color.light2_home_share_speak_button_bg;
                shareSpeakButtonColor = R.color.light2_home_share_speak_button;
                etBg = R.color.light2_home_bg_et_panel;
                buttonBg = ColorUtils.getCColor(dictionaryActivity, R.color.light2_toggle_button);
                buttonTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.light2_toggle_button_text);
                meaningTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.light2_meaning_text);
                break;
            case 23:
                meaningBackgroundColor = R.color.light3_bg_meaning_color;
                homeButtonsBackgroundColor = R.color.light3_home_buttons_panel;
                compactModeShareSpeakButtonBgColor = R.color.light3_home_share_speak_button_bg;
                shareSpeakButtonColor = R.color.light3_home_share_speak_button;
                etBg = R.color.light3_home_bg_et_panel;
                buttonBg = ColorUtils.getCColor(dictionaryActivity, R.color.light3_toggle_button);
                buttonTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.light3_toggle_button_text);
                meaningTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.light3_meaning_text);
                break;
            case 24:
                meaningBackgroundColor = R.color.light4_bg_meaning_color;
                homeButtonsBackgroundColor = R.color.light4_home_buttons_panel;
                compactModeShareSpeakButtonBgColor = R.color.light4_home_share_speak_button_bg;
                shareSpeakButtonColor = R.color.light4_home_share_speak_button;
                etBg = R.color.light4_home_bg_et_panel;
                buttonBg = ColorUtils.getCColor(dictionaryActivity, R.color.light4_toggle_button);
                buttonTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.light4_toggle_button_text);
                meaningTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.light4_meaning_text);
                break;
            case 25:
                meaningBackgroundColor = R.color.light5_bg_meaning_color;
                homeButtonsBackgroundColor = R.color.light5_home_buttons_panel;
                compactModeShareSpeakButtonBgColor = R.color.light5_home_share_speak_button_bg;
                shareSpeakButtonColor = R.color.light5_home_share_speak_button;
                etBg = R.color.light5_home_bg_et_panel;
                buttonBg = ColorUtils.getCColor(dictionaryActivity, R.color.light5_toggle_button);
                buttonTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.light5_toggle_button_text);
                meaningTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.light5_meaning_text);
                break;
            case 26:
                meaningBackgroundColor = R.color.light6_bg_meaning_color;
                homeButtonsBackgroundColor = R.color.light6_home_buttons_panel;
                compactModeShareSpeakButtonBgColor = R.color.light6_home_share_speak_button_bg;
                shareSpeakButtonColor = R.color.light6_home_share_speak_button;
                etBg = R.color.light6_home_bg_et_panel;
                buttonBg = ColorUtils.getCColor(dictionaryActivity, R.color.light6_toggle_button);
                buttonTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.light6_toggle_button_text);
                meaningTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.light6_meaning_text);
                break;
            case 27:
                meaningBackgroundColor = R.color.light7_bg_meaning_color;
                homeButtonsBackgroundColor = R.color.light7_home_buttons_panel;
                compactModeShareSpeakButtonBgColor = R.color.light7_home_share_speak_button_bg;
                shareSpeakButtonColor = R.color.light7_home_share_speak_button;
                etBg = R.color.light7_home_bg_et_panel;
                buttonBg = ColorUtils.getCColor(dictionaryActivity, R.color.light7_toggle_button);
                buttonTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.light7_toggle_button_text);
                meaningTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.light7_meaning_text);
                break;
            case 28:
                meaningBackgroundColor = R.color.light8_bg_meaning_color;
                homeButtonsBackgroundColor = R.color.light8_home_buttons_panel;
                compactModeShareSpeakButtonBgColor = R.color.light8_home_share_speak_button_bg;
                shareSpeakButtonColor = R.color.light8_home_share_speak_button;
                etBg = R.color.light8_home_bg_et_panel;
                buttonBg = ColorUtils.getCColor(dictionaryActivity, R.color.light8_toggle_button);
                buttonTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.light8_toggle_button_text);
                meaningTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.light8_meaning_text);
                break;
            case 29:
                meaningBackgroundColor = R.color.light9_bg_meaning_color;
                homeButtonsBackgroundColor = R.color.light9_home_buttons_panel;
                compactModeShareSpeakButtonBgColor = R.color.light9_home_share_speak_button_bg;
                shareSpeakButtonColor = R.color.light9_home_share_speak_button;
                etBg = R.color.light9_home_bg_et_panel;
                buttonBg = ColorUtils.getCColor(dictionaryActivity, R.color.light9_toggle_button);
                buttonTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.light9_toggle_button_text);
                meaningTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.light9_meaning_text);
                break;
            case 14:
                meaningBackgroundColor = R.color.dp1_bg_meaning_color;
                homeButtonsBackgroundColor = R.color.dp1_home_bg_btn_panel;
                compactModeShareSpeakButtonBgColor = R.color.dp1_home_share_speak_button_bg;
                shareSpeakButtonColor = R.color.dp1_home_share_speak_button;
                etBg = R.color.dp1_home_bg_et_panel;
                buttonBg = ColorUtils.getCColor(dictionaryActivity, R.color.dp1_toggle_button);
                buttonTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.dp1_toggle_button_text);
                meaningTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.dp1_meaning_text);
                break;
            case 16:
                meaningBackgroundColor = R.color.dp2_bg_meaning_color;
                homeButtonsBackgroundColor = R.color.dp2_home_bg_btn_panel;
                compactModeShareSpeakButtonBgColor = R.color.dp2_home_share_speak_button_bg;
                shareSpeakButtonColor = R.color.dp2_home_share_speak_button;
                etBg = R.color.dp2_home_bg_et_panel;
                buttonBg = ColorUtils.getCColor(dictionaryActivity, R.color.dp2_toggle_button);
                buttonTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.dp2_toggle_button_text);
                meaningTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.dp2_meaning_text);
                break;
            case 15:
                meaningBackgroundColor = R.color.lp1_bg_meaning_color;
                homeButtonsBackgroundColor = R.color.lp1_home_bg_btn_panel;
                compactModeShareSpeakButtonBgColor = R.color.lp1_home_share_speak_button_bg;
                shareSpeakButtonColor = R.color.lp1_home_share_speak_button;
                etBg = R.color.lp1_home_bg_et_panel;
                buttonBg = ColorUtils.getCColor(dictionaryActivity, R.color.lp1_toggle_button);
                buttonTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.lp1_toggle_button_text);
                meaningTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.lp1_meaning_text);
                break;
            case 17:
                meaningBackgroundColor = R.color.lp2_bg_meaning_color;
                homeButtonsBackgroundColor = R.color.lp2_home_bg_btn_panel;
                compactModeShareSpeakButtonBgColor = R.color.lp2_home_share_speak_button_bg;
                shareSpeakButtonColor = R.color.lp2_home_share_speak_button;
                etBg = R.color.lp2_home_bg_et_panel;
                buttonBg = ColorUtils.getCColor(dictionaryActivity, R.color.lp2_toggle_button);
                buttonTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.lp2_toggle_button_text);
                meaningTextColor = ColorUtils.getCColor(dictionaryActivity, R.color.lp2_meaning_text);
                break;
        }
        // Both button panel containers get the same resolved panel colour.
        findViewById(R.id.home_views_container).setBackgroundColor(ColorUtils.getCColor(dictionaryActivity, homeButtonsBackgroundColor));
        findViewById(R.id.home_bnts_container).setBackgroundColor(ColorUtils.getCColor(dictionaryActivity, homeButtonsBackgroundColor));
        // Rounded background for the meaning area, in its compact or full shape. In the
        // non-classic theme it is replaced further down by an elevated background.
        innerContainer.setBackground(
                DrawableUtils.getTintDrawable(dictionaryActivity, dictionaryActivity.isCompact() ? R.drawable.bg_rounded_corners_home_c : R.drawable.bg_rounded_corners_home, meaningBackgroundColor));
        llTop.setBackgroundColor(ColorUtils.getCColor(dictionaryActivity, etBg));
        outputField = findViewById(R.id.output_view);
        outputField.setTypeface(toTypeface);
        outputField.setGravity(otherLanguageGravity);
        // The meaning text uses the other-language typeface and gravity at 90 percent of the
        // other-language size.
        outputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize * 0.9f);
        outputField.setTextColor(meaningTextColor);
        phoneticsField = findViewById(R.id.phonetics_view);
        // Phonetics at half the English size in pixels. meaningTextColor here may be overridden
        // below for the non-classic theme.
        phoneticsField.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getEnglishFontSize() * 0.5f);
        phoneticsField.setTextColor(meaningTextColor);
        topTextView.setTextColor(meaningTextColor);
        topTextView.setLinkTextColor(meaningTextColor);
        String p = getActivity().getPackageName();
        // Taken after the last '.', so a package ending in ".xy" yields "xy".
        // handleLanguageButtonVisibility reads it, so it must be set before that call.
        packageNameSuffix = p.substring(p.lastIndexOf('.') + 1);
        mainViewAnimator.setDisplayedChild(1);
        // The classic theme tints the share and speak icons and their round backgrounds with the
        // theme's resource colours. The other theme uses pressed-state icons and the toggle
        // background colour buttonBg.
        if (isClassicTheme) {
            findViewById(R.id.btn_share_1).setBackground(DrawableUtils.getTintDrawable(dictionaryActivity, R.drawable.share, shareSpeakButtonColor));
            findViewById(R.id.btn_speak_other_1).setBackground(DrawableUtils.getTintDrawable(dictionaryActivity, R.drawable.home_pronounce, shareSpeakButtonColor));
            findViewById(R.id.btn_share_2).setBackground(DrawableUtils.getTintDrawable(dictionaryActivity, R.drawable.share, shareSpeakButtonColor));
            findViewById(R.id.btn_speak_other_2).setBackground(DrawableUtils.getTintDrawable(dictionaryActivity, R.drawable.home_pronounce, shareSpeakButtonColor));
            shareButton1.setBackground(DrawableUtils.getTintDrawable(dictionaryActivity, R.drawable.bg_share_speak, compactModeShareSpeakButtonBgColor));
            speakOtherButton1.setBackground(DrawableUtils.getTintDrawable(dictionaryActivity, R.drawable.bg_share_speak, compactModeShareSpeakButtonBgColor));
            shareButton2.setBackground(DrawableUtils.getTintDrawable(dictionaryActivity, R.drawable.bg_share_speak, compactModeShareSpeakButtonBgColor));
            speakOtherButton2.setBackground(DrawableUtils.getTintDrawable(dictionaryActivity, R.drawable.bg_share_speak, compactModeShareSpeakButtonBgColor));
        } else {
            Drawable shareIcon = DrawableUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.share, colorHomeOtherIcon, colorButtonImagePressed);
            Drawable speakIcon = DrawableUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.home_pronounce, colorHomeOtherIcon, colorButtonImagePressed);
            // Each view gets its own drawable from the shared constant state, because one Drawable
            // instance can be attached to only a single view at a time.
            findViewById(R.id.btn_share_1).setBackground(shareIcon.getConstantState().newDrawable());
            findViewById(R.id.btn_speak_other_1).setBackground(speakIcon.getConstantState().newDrawable());
            findViewById(R.id.btn_share_2).setBackground(shareIcon.getConstantState().newDrawable());
            findViewById(R.id.btn_speak_other_2).setBackground(speakIcon.getConstantState().newDrawable());
            shareButton1.setBackground(DrawableUtils.getTintDrawableColor(dictionaryActivity, R.drawable.bg_share_speak, buttonBg));
            speakOtherButton1.setBackground(DrawableUtils.getTintDrawableColor(dictionaryActivity, R.drawable.bg_share_speak, buttonBg));
            shareButton2.setBackground(DrawableUtils.getTintDrawableColor(dictionaryActivity, R.drawable.bg_share_speak, buttonBg));
            speakOtherButton2.setBackground(DrawableUtils.getTintDrawableColor(dictionaryActivity, R.drawable.bg_share_speak, buttonBg));
        }
        ocrButton.setBackground(DrawableUtils.getTintDrawableColor(dictionaryActivity, R.drawable.bg_ocr_voice, buttonBg));
        // Theming errors in this block are reported but do not stop the listener setup that
        // follows.
        try {
            tvSwitch1.setTextColor(buttonTextColor);
            tvSwitch2.setTextColor(buttonTextColor);
            if (isClassicTheme) {
                outputField.setTextColor(meaningTextColor);
                bottomTextView.setTextColor(meaningTextColor);
                bottomTextView.setLinkTextColor(meaningTextColor);
                bottomTextView.setVisibility(View.VISIBLE);
                bottomTextView2.setVisibility(View.GONE);
            } else {
                // Non-classic theme: the meaning area gets an elevated background in the list's
                // bottom colour, and text colours come from the list child colour. The tag colours
                // are picked from two fixed pairs, depending on whether that background passes
                // Utils.isLighterThan with 80.
                int meaningBgColor = ColorUtils.getListItemBgColorBottom(dictionaryActivity, backgroundIndex);
                innerContainer.setBackground(DrawableUtils.getViewElevationWithColor(
                        dictionaryActivity,
                        R.drawable.edittext_conatainer_background,
                        meaningBgColor,
                        0x20000000
                ));
                int txtColor = ColorUtils.getListChildTextColor(dictionaryActivity, backgroundIndex);
                outputField.setTextColor(txtColor);
                phoneticsField.setTextColor(txtColor);
                topTextView.setTextColor(txtColor);
                boolean isLightColor = Utils.isLighterThan(meaningBgColor, 80);
                bottomTextView2.setTagColor(isLightColor ? 0xffe5ebf7 : 0xff262b3f);
                bottomTextView2.setTextColor(isLightColor ? 0xff1d1e20 : 0xffa6abc2);
                bottomTextView2.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                // Tapping a tag looks the tag up as an English word. The handler forces the toggle
                // to child 0 and English mode, suppresses suggestions, fills the field and records
                // the lookup in the undo history.
                bottomTextView2.setOnTagClickListener(new SimpleOvalTagsView.OnTagClickListener() {
                    @Override
                    public void onTagClick(String tag, int pos) {
                        try {
                            isProcessingClick = true;
                            hideAutoCompletePopUp = true;
                            switchViewAnimator.setDisplayedChild(0);
                            isEnglishMode = true;
                            inputField.setText(tag);
                            inputField.setSelection(inputField.length());
                            process(tag, false, true);
                            isProcessingClick = false;
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }
                });
                bottomTextView.setVisibility(View.GONE);
                bottomTextView2.setVisibility(View.VISIBLE);
            }
            if (setSearchViewContainerBg) {
                findViewById(R.id.container_top_all).setBackground(DrawableUtils.getViewElevationWithColor(
                        dictionaryActivity,
                        R.drawable.edittext_conatainer_background,
                        ColorUtils.getListItemBgColorBottom(dictionaryActivity, backgroundIndex),
                        0x20000000
                ));
            }
            // The input draws no background or padding of its own; a rounded background is put on
            // input_and_mode instead.
            inputField.setBackgroundColor(Color.TRANSPARENT);
            inputField.setPadding(0, 0, 0, 0);
            findViewById(R.id.input_and_mode).setBackground(DrawableUtils.getTintDrawableColor(dictionaryActivity, R.drawable.rounded_corner, buttonBg));
            // The toggle area contrasts with buttonBg. When buttonBg passes isLighterThan with 95
            // it is darkened by 0.05, and otherwise it is lightened by 0.2.
            slidingDrawerContainer.setBackground(DrawableUtils.getTintDrawableColor(dictionaryActivity, R.drawable.rounded_corner_left,
                    Utils.isLighterThan(buttonBg, 95) ? ColorUtils.darkenColor(buttonBg, 0.05f) : ColorUtils.lightenColor(buttonBg, 0.2f)));
        } catch (Exception e) {
            Utils.show(Utils.getException(e));
        }
        // Must follow the packageNameSuffix assignment and the binding of the toggle views, which
        // it reads.
        handleLanguageButtonVisibility(false);
        // Speaks outputText, the meaning from the last English lookup, passing false. An empty or
        // null text is ignored.
        speakOtherButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (outputText != null && outputText.length() > 0) {
                    dictionaryActivity.getTtsUtils().speak(outputText, false);
                }
            }
        });
        // Speaks all English matches of the last other-language lookup, passing true, when there
        // are any.
        speakOtherButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.show(outputTextOther);
                if (outputTextOther != null && outputTextOther.length() > 0) {
                    dictionaryActivity.getTtsUtils().speak(outputTextOther, true);
                }
            }
        });
        // Both panels get listeners; homeButtonsContainer decides which one is visible.
        setPanelImageButtonsListeners();
        setPanelButtonsListeners();
        // Added after the result views and the adapters exist, because handleTextChange touches
        // them on the first edit.
        inputField.addTextChangedListener(textWatcher);
        // Picking a suggestion hides both keyboards and settles the direction. For other-language
        // input it maps the shown text back to the stored word through wordMapping. It then looks
        // the word up and records it in the undo history.
        inputField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int pos, long id) {
                try {
                    Utils.hideKeyboard(getActivity());
                    if (customKeyboard != null) {
                        customKeyboard.hideCustomKeyboard();
                    }
                    String text = inputField.getText().toString();
                    if (isAutoDetectLanguage) {
                        isEnglishMode = P_ENG.matcher(text).find();
                    } else {
                        isEnglishMode = switchViewAnimator.getDisplayedChild() == 0;
                    }
                    if (!isEnglishMode) {
                        // The map is cleared after this read, whether or not an entry was found.
                        // For example, "abcd" maps to the stored "ABcd", so the field is rewritten
                        // to "ABcd" with suggestions suppressed, and "ABcd" is looked up.
                        String mapped = wordMapping.get(text);
                        wordMapping.clear();
                        if (mapped != null && !text.equals(mapped)) {
                            text = mapped;
                            hideAutoCompletePopUp = true;
                            inputField.setText(mapped);
                            inputField.setSelection(inputField.length());
                        }
                    }
                    dictionaryActivity.onActionPerformed(true);
                    process(text, false, true);
                } catch (Exception e) {
                    LogUtils.log(dictionaryActivity, e);
                }
            }
        });
        // Runs a lookup on the IME search action or on an Enter key press. The key event is
        // examined only when the action is not the search action. Returning true consumes the
        // event, so no newline or further action follows.
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                            (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                        inputField.dismissDropDown();
                        Utils.hideKeyboard(getActivity());
                        if (customKeyboard != null) {
                            customKeyboard.hideCustomKeyboard();
                        }
                        String text = inputField.getText().toString();
                        if (isAutoDetectLanguage) {
                            isEnglishMode = P_ENG.matcher(text).find();
                        } else {
                            isEnglishMode = switchViewAnimator.getDisplayedChild() == 0;
                        }
                        dictionaryActivity.onActionPerformed(true);
                        process(text, false, true);
                        wordMapping.clear();
                        return true;
                    }
                } catch (Exception e) {
                    LogUtils.log(dictionaryActivity, e);
                }
                return false;
            }
        });
        // Shares the last English lookup, with the word first and the meaning second.
        shareButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dictionaryActivity.onActionPerformed(false);
                dictionaryActivity.showShareOrCopyOption(inputText, outputText);
            }
        });
        // Shares the last other-language lookup with the first English match first and the
        // other-language text second, so both share buttons put the English side first.
        shareButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dictionaryActivity.onActionPerformed(false);
                dictionaryActivity.showShareOrCopyOption(outputTextOtherMain, inputTextOther);
            }
        });
        // The microphone is shown only when some installed activity can handle a free-form speech
        // recognition intent. queryIntentActivities returns an empty list otherwise.
        PackageManager pm = getActivity().getPackageManager();
        Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        List activities = pm.queryIntentActivities(i, 0);
        if (activities.size() == 0) {
            speechToTextButton.setVisibility(View.GONE);
        } else {
            speechToTextButton.setVisibility(View.VISIBLE);
            speechToTextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startSpeechToTextActivity();
                }
            });
        }

        // OCR appears only when the activity enables it and the text recognizer reports itself
        // operational. When it is not operational, a sticky low-storage broadcast is checked:
        // registerReceiver with a null receiver just returns the sticky intent, or null, without
        // registering anything, and the low-storage message is shown if that intent exists.
        if (dictionaryActivity.isOCREnabled()) {
            if (Utils.isTextRecognizerOperational(dictionaryActivity)) {
                ocrButton.setVisibility(View.VISIBLE);
                ocrButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dictionaryActivity.startOCRActivity();
                    }
                });
            } else {
                ocrButton.setVisibility(View.GONE);
                IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
                boolean hasLowStorage = dictionaryActivity.registerReceiver(null, lowstorageFilter) != null;
                if (hasLowStorage) {
                    Toast.makeText(dictionaryActivity, R.string.low_storage_error, Toast.LENGTH_LONG).show();
                    Utils.show(getString(R.string.low_storage_error));
                }
            }
        } else {
            ocrButton.setVisibility(View.GONE);
        }
        // The group indicator is removed and the shared adapter attached, so the sections held in
        // listItems appear here.
        elv.setGroupIndicator(null);
        elv.setAdapter(mAdapter);
        ScrollViewWithMaxHeight scrollView = findViewById(R.id.scroll_view);
        scrollView.setMaxHeight(dictionaryActivity.getResources().getDimensionPixelOffset(com.intuit.sdp.R.dimen._120sdp));
    }

    /**
     * Wires the classic text buttons. Each handler that uses the text hides both keyboards, reads
     * the field, settles isEnglishMode from P_ENG or the toggle, and then acts; with empty text it
     * shows a toast instead. setPanelImageButtonsListeners has the same actions for the icon
     * panel, so a change to one usually belongs in both.
     */
    public final void setPanelButtonsListeners() {
        try {
            addToStudyPlanButtonP.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    try {
                        Utils.hideKeyboard(getActivity());
                        if (customKeyboard != null) {
                            customKeyboard.hideCustomKeyboard();
                        }
                        String text = inputField.getText().toString();
                        if (text.length() > 0) {
                            if (isAutoDetectLanguage) {
                                isEnglishMode = P_ENG.matcher(text).find();
                            } else {
                                isEnglishMode = switchViewAnimator.getDisplayedChild() == 0;
                            }
                            dictionaryActivity.onActionPerformed(false);
                            // Adds the word when it is absent from the study plan and removes it
                            // when present. notify true lets a word without an entry produce a
                            // toast.
                            addRemoveFromStudyPlan(text, true);
                        } else {
                            addToStudyPlanButtonP.setText(addToStudyPlan);
                            Utils.showToast(getActivity(), getString(R.string.message_no_text_to_add_to_study_plan), Toast.LENGTH_LONG);
                        }
                        // The mapping is dropped after any click here, so later item clicks cannot
                        // use stale suggestion entries.
                        wordMapping.clear();
                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }
                }
            });
            pronunceButtonP.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    try {
                        Utils.hideKeyboard(getActivity());
                        if (customKeyboard != null) {
                            customKeyboard.hideCustomKeyboard();
                        }
                        String text = inputField.getText().toString();
                        if (text.length() > 0) {
                            if (isAutoDetectLanguage) {
                                isEnglishMode = P_ENG.matcher(text).find();
                            } else {
                                isEnglishMode = switchViewAnimator.getDisplayedChild() == 0;
                            }
                            // English text is spoken without a check. Other-language text is
                            // spoken only when a TTS engine for it exists; otherwise a toast names
                            // the language through the format string.
                            if (isEnglishMode) {
                                dictionaryActivity.getTtsUtils().speak(text, isEnglishMode);
                            } else {
                                if (dictionaryActivity.getTtsUtils().isToLanguageTTSAvailable()) {
                                    dictionaryActivity.getTtsUtils().speak(text, isEnglishMode);
                                } else {
                                    Utils.showToast(getActivity(), String.format(
                                            getString(R.string.text_to_speech_engine_for_this_language_not_found_on_your_device),
                                            getString(R.string.language_name)), Toast.LENGTH_LONG);
                                }
                            }
                        } else {
                            Utils.showToast(getActivity(), getString(R.string.message_no_text_to_pronounce), Toast.LENGTH_LONG);
                        }
                        wordMapping.clear();
                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }
                }
            });
            clearButtonP.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Only clearing non-empty text counts as a user action.
                        if (inputField.getText().length() > 0) {
                            dictionaryActivity.onActionPerformed(false);
                        }
                        // Setting empty text runs the text watcher. process, with empty text and
                        // no undo entry, then resets the result area; in English mode this ends in
                        // the no-result path, which hides the container and resets the bookmark
                        // button without a toast. syncKeyboard then sees the empty field and
                        // brings up a keyboard.
                        inputField.setText("");
                        process(inputField.getText().toString(), false, false);
                        syncKeyboard();
                        wordMapping.clear();
                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }
                }
            });
            prevButtonP.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Steps back in the history. If the word returned equals the text already
                        // in the field, ignoring case, it steps once more so that the press
                        // changes the result. equalsIgnoreCase returns false for null, so an
                        // exhausted history goes straight to the not-found toast. The word is
                        // shown with addToUndoLinks false, so walking the history does not extend
                        // it.
                        String text = undoRedoManager.prev();
                        if (inputField.getText().toString().equalsIgnoreCase(text)) {
                            text = undoRedoManager.prev();
                        }
                        if (text != null) {
                            dictionaryActivity.onActionPerformed(false);
                            translateAndShow(text, false);
                        } else {
                            Utils.showToast(getActivity(), getString(R.string.not_found), Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }
                }
            });
            nextButtonP.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Same steps as the previous button, walking forward through the history.
                        String text = undoRedoManager.next();
                        if (inputField.getText().toString().equalsIgnoreCase(text)) {
                            text = undoRedoManager.next();
                        }
                        if (text != null) {
                            dictionaryActivity.onActionPerformed(false);
                            translateAndShow(text, false);
                        } else {
                            Utils.showToast(getActivity(), getString(R.string.not_found), Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }
                }
            });
            // The only text-button handler that passes showToast true to process, so a miss shows
            // the no-word-found toast.
            translateButtonP.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    try {
                        Utils.hideKeyboard(getActivity());
                        if (customKeyboard != null) {
                            customKeyboard.hideCustomKeyboard();
                        }
                        String text = inputField.getText().toString();
                        if (text.length() > 0) {
                            if (isAutoDetectLanguage) {
                                isEnglishMode = P_ENG.matcher(text).find();
                            } else {
                                isEnglishMode = switchViewAnimator.getDisplayedChild() == 0;
                            }
                            dictionaryActivity.onActionPerformed(true);
                            process(text, true, true);
                        } else {
                            addToStudyPlanButtonP.setText(addToStudyPlan);
                            Utils.showToast(getActivity(), getString(R.string.message_no_text_to_translate), Toast.LENGTH_LONG);
                        }
                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }
                }
            });
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Wires the icon panel through its rl_ views with the same actions as
     * setPanelButtonsListeners. The empty-text branches here reset the icon's bookmark background
     * rather than the text label, and some handlers report errors with Utils.show instead of
     * logging them.
     */
    public final void setPanelImageButtonsListeners() {
        try {
            findViewById(R.id.rl_add_to_studyplan).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    try {
                        Utils.hideKeyboard(getActivity());
                        if (customKeyboard != null) {
                            customKeyboard.hideCustomKeyboard();
                        }
                        String text = inputField.getText().toString();
                        if (text.length() > 0) {
                            if (isAutoDetectLanguage) {
                                isEnglishMode = P_ENG.matcher(text).find();
                            } else {
                                isEnglishMode = switchViewAnimator.getDisplayedChild() == 0;
                            }
                            dictionaryActivity.onActionPerformed(false);
                            addRemoveFromStudyPlan(text, true);
                        } else {
                            addToStudyPlanButton.setBackground(addBookmarkDrawable);
                            Utils.showToast(getActivity(), getString(R.string.message_no_text_to_add_to_study_plan), Toast.LENGTH_LONG);
                        }
                        wordMapping.clear();
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
            findViewById(R.id.rl_pronunce).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    try {
                        Utils.hideKeyboard(getActivity());
                        if (customKeyboard != null) {
                            customKeyboard.hideCustomKeyboard();
                        }
                        String text = inputField.getText().toString();
                        if (text.length() > 0) {
                            if (isAutoDetectLanguage) {
                                isEnglishMode = P_ENG.matcher(text).find();
                            } else {
                                isEnglishMode = switchViewAnimator.getDisplayedChild() == 0;
                            }
                            if (isEnglishMode) {
                                dictionaryActivity.getTtsUtils().speak(text, isEnglishMode);
                            } else {
                                if (dictionaryActivity.getTtsUtils().isToLanguageTTSAvailable()) {
                                    dictionaryActivity.getTtsUtils().speak(text, isEnglishMode);
                                } else {
                                    Utils.showToast(getActivity(), String.format(
                                            getString(R.string.text_to_speech_engine_for_this_language_not_found_on_your_device),
                                            getString(R.string.language_name)), Toast.LENGTH_LONG);
                                }
                            }
                        } else {
                            Utils.showToast(getActivity(), getString(R.string.message_no_text_to_pronounce), Toast.LENGTH_LONG);
                        }
                        wordMapping.clear();
                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }
                }
            });
            findViewById(R.id.rl_clear).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    try {
                        if (inputField.getText().length() > 0) {
                            dictionaryActivity.onActionPerformed(false);
                        }
                        inputField.setText("");
                        process(inputField.getText().toString(), false, false);
                        syncKeyboard();
                        wordMapping.clear();
                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }
                }
            });
            findViewById(R.id.rl_prev).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    try {
                        String text = undoRedoManager.prev();
                        if (text != null && inputField.getText().toString().equalsIgnoreCase(text)) {
                            text = undoRedoManager.prev();
                        }
                        if (text != null) {
                            dictionaryActivity.onActionPerformed(false);
                            translateAndShow(text, false);
                        } else {
                            Utils.showToast(getActivity(), getString(R.string.not_found), Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
            findViewById(R.id.rl_next).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    try {
                        String text = undoRedoManager.next();
                        if (text != null && inputField.getText().toString().equalsIgnoreCase(text)) {
                            text = undoRedoManager.next();
                        }
                        if (text != null) {
                            dictionaryActivity.onActionPerformed(false);
                            translateAndShow(text, false);
                        } else {
                            Utils.showToast(getActivity(), getString(R.string.not_found), Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }
                }
            });
            findViewById(R.id.rl_translate).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    try {
                        Utils.hideKeyboard(getActivity());
                        if (customKeyboard != null) {
                            customKeyboard.hideCustomKeyboard();
                        }
                        String text = inputField.getText().toString();
                        if (text.length() > 0) {
                            if (isAutoDetectLanguage) {
                                isEnglishMode = P_ENG.matcher(text).find();
                            } else {
                                isEnglishMode = switchViewAnimator.getDisplayedChild() == 0;
                            }
                            dictionaryActivity.onActionPerformed(true);
                            process(text, true, true);
                        } else {
                            addToStudyPlanButton.setBackground(addBookmarkDrawable);
                            Utils.showToast(getActivity(), getString(R.string.message_no_text_to_translate), Toast.LENGTH_LONG);
                        }
                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }
                }
            });
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Re-reads the built-in keyboard and auto-detect preferences and decides whether the direction
     * toggle is needed. It is hidden only when auto-detect is on and no built-in keyboard button
     * can be used; otherwise it gets captions and a click handler, after an optional move to child
     * 0 when switchToKeyboard is true. Because setOnClickListener replaces the previous listener,
     * repeated calls from the preference handler do not stack handlers.
     */
    public final void handleLanguageButtonVisibility(boolean switchToKeyboard) {
        try {
            isBuiltinKeyboardButtonVisible = getSharedPreferences().getBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF", true);
            // Auto-detect needs both a charset unlike English and the
            // KEY_AUTO_DETECT_LANGUAGE_ON_OFF preference, which defaults to true.
            isAutoDetectLanguage = (!dictionaryActivity.isCharsetSimilarToEnglish() && getSharedPreferences().getBoolean("KEY_AUTO_DETECT_LANGUAGE_ON_OFF", true));
            if (isAutoDetectLanguage && !(isBuiltinKeyboardButtonVisible && dictionaryActivity.isBuiltInKeyboardAvailble())) {
                slidingDrawerContainer.setVisibility(View.GONE);
            } else {
                if (switchToKeyboard) {
                    ViewAnimatorUtils.switchViewWithAnimation(switchViewAnimator, 0);
                }
                // Letter standing for the other language on the direction toggle
                String letter = packageNameSuffix.substring(0, 1).toUpperCase(Locale.ENGLISH);
                // Some language codes get a fixed letter instead of the first letter of the
                // package suffix; for example "es" shows "S" and "de" shows "G".
                if ("tl".equals(dictionaryActivity.getLanguageCode())) {
                    letter = "F";
                } else if ("es".equals(dictionaryActivity.getLanguageCode())) {
                    letter = "S";
                } else if ("el".equals(dictionaryActivity.getLanguageCode())) {
                    letter = "G";
                } else if ("ka".equals(dictionaryActivity.getLanguageCode())) {
                    letter = "G";
                } else if ("de".equals(dictionaryActivity.getLanguageCode())) {
                    letter = "G";
                } else if ("fa".equals(dictionaryActivity.getLanguageCode())) {
                    letter = "P";
                } else if ("hy".equals(dictionaryActivity.getLanguageCode())) {
                    letter = "A";
                } else if ("sq".equals(dictionaryActivity.getLanguageCode())) {
                    letter = "A";
                } else if ("nl".equals(dictionaryActivity.getLanguageCode())) {
                    letter = "D";
                } else if ("zh".equals(dictionaryActivity.getLanguageCode())) {
                    letter = "C";
                }
                // With letter "S", englishTo is "E➔S" and toEnglish is "S➔E"; the escape is an
                // arrow sign between the two letters.
                englishTo = "E\u2794" + letter;
                toEnglish = letter + "\u2794E";
                tvSwitch1.setText(englishTo);
                tvSwitch2.setText(toEnglish);
                slidingDrawerContainer.setVisibility(View.VISIBLE);
                // The handler flips the toggle and then reads the new position. Switching to child
                // 0 clears the field and, when a built-in keyboard is available and allowed, turns
                // it off before syncing. Switching to child 1 clears the field and then asks which
                // keyboard to use, enables the custom keyboard when index 1 is stored, or, without
                // a built-in keyboard, just syncs the system one. Both halves stop right after the
                // flip while isProcessingClick is set.
                switchViewAnimator.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        try {
                            ViewAnimatorUtils.switchViewWithAnimation(switchViewAnimator, switchViewAnimator.getDisplayedChild() == 0 ? 1 : 0);
                            if (switchViewAnimator.getDisplayedChild() == 0) {
                                if (isProcessingClick) {
                                    return;
                                }
                                dictionaryActivity.onActionPerformed(false);
                                if (inputField.getText().length() > 0) {
                                    inputField.setText("");
                                }
                                if (dictionaryActivity.isBuiltInKeyboardAvailble() && isBuiltinKeyboardButtonVisible) {
                                    isBuiltInKeyboardEnabled = false;
                                    customKeyboard.unregisterEditText(inputField);
                                    syncKeyboard();
                                } else {
                                    syncKeyboard();
                                }
                            } else {
                                if (isProcessingClick) {
                                    return;
                                }
                                dictionaryActivity.onActionPerformed(false);
                                if (inputField.getText().length() > 0) {
                                    inputField.setText("");
                                }
                                if (dictionaryActivity.isBuiltInKeyboardAvailble() && isBuiltinKeyboardButtonVisible) {
                                    if (dictionaryActivity.isShowBuiltinKeyboardPopup()) {
                                        showBuiltinKeyboardPopup();
                                    } else if (dictionaryActivity.getSelectedKeyboardIndex() == 1) {
                                        isBuiltInKeyboardEnabled = true;
                                        customKeyboard.registerEditText(inputField);
                                        syncKeyboard();
                                    }
                                } else {
                                    syncKeyboard();
                                }
                            }
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Starts speech recognition for one result through the activity's result launcher. The
     * language follows the KEY_IS_VOICE_TO_TEXT_LANGUAGE_ENGLISH preference when
     * showVoicToTextLanguageSelectionOption is set, and otherwise the toggle position, where child
     * 0 means English. A recognized phrase is lower-cased, written into the field without
     * suggestions and looked up with an undo entry. Failure codes become alert messages.
     */
    public final void startSpeechToTextActivity() {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            if (showVoicToTextLanguageSelectionOption) {
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, getSharedPreferences().getBoolean("KEY_IS_VOICE_TO_TEXT_LANGUAGE_ENGLISH", true) ? localeEnglishString : localeOtherString);
            } else {
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, switchViewAnimator.getDisplayedChild() == 0 ? localeEnglishString : localeOtherString);
            }
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speak_what_you_want_to_translate));
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
            dictionaryActivity.launchGeneralActivityResult(intent, new ActivityResultListener() {
                public void onActivityResult(int resultCode, Intent data) {
                    try {
                        Utils.show("onSpeechActivityResult");
                        switch (resultCode) {
                            case Activity.RESULT_OK:
                                ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                                if (matches.size() > 0) {
                                    String text = "";
                                    // Joins all matches with single spaces, so ["good", "morning"]
                                    // gives "good morning". Since only one result is requested
                                    // there is usually a single entry.
                                    for (int idx = 0; idx < matches.size(); idx++) {
                                        if (idx == 0) {
                                            text = matches.get(idx);
                                        } else {
                                            text = text + " " + matches.get(idx);
                                        }
                                    }
                                    hideAutoCompletePopUp = true;
                                    text = Utils.lower(text);
                                    inputField.setText(text);
                                    inputField.setSelection(inputField.length());
                                    if (isAutoDetectLanguage) {
                                        isEnglishMode = P_ENG.matcher(text).find();
                                    } else {
                                        isEnglishMode = switchViewAnimator.getDisplayedChild() == 0;
                                    }
                                    process(inputField.getText().toString(), false, true);
                                } else {
                                    Utils.showAlertMessage(getActivity(), "No result match");
                                }
                                break;
                            case RecognizerIntent.RESULT_NO_MATCH:
                                Utils.showAlertMessage(getActivity(), "No result match");
                                break;
                            case RecognizerIntent.RESULT_CLIENT_ERROR:
                                Utils.showAlertMessage(getActivity(), "Client Error");
                                break;
                            case RecognizerIntent.RESULT_SERVER_ERROR:
                                Utils.showAlertMessage(getActivity(), "Google Server Error! Please check network status!");
                                break;
                            case RecognizerIntent.RESULT_NETWORK_ERROR:
                                Utils.showAlertMessage(getActivity(), "Please check network status");
                                break;
                            case RecognizerIntent.RESULT_AUDIO_ERROR:
                                Utils.showAlertMessage(getActivity(), "Please check audio settings");
                                break;
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.log(dictionaryActivity, e);
        }
    }

    /**
     * Shows a dialog for picking the built-in keyboard or the phone keyboard, preselecting the
     * stored index 0 or 1. Both buttons require a selection and apply it the same way, and the
     * negative button also turns this popup off for later toggles. Before writing a changed index,
     * each button sets isSelfKeyboudIndexSetting, so onSharedPreferenceChanged ignores the
     * resulting change once.
     */
    public final void showBuiltinKeyboardPopup() {
        try {
            View view = Utils.getView(dictionaryActivity, R.layout.layout_builtin_keyboard_message);
            boolean isLightTheme = dictionaryActivity.isLightTheme();
            view.findViewById(R.id.layout_main).setBackground(DrawableUtils.getTintDrawable(
                    dictionaryActivity,
                    R.drawable.bg_rounded_corners_light,
                    isLightTheme ? R.color.alert_background_light : R.color.alert_background_dark
            ));
            TextView tvMessage = view.findViewById(R.id.tv_message);
            int textColor = ColorUtils.getCColor(dictionaryActivity, isLightTheme ? R.color.edit_text_color_light_bg : R.color.edit_text_color_dark_bg);
            tvMessage.setTextColor(textColor);
            final Dialog dialog = Utils.getTransparentDialog(dictionaryActivity, view);
            final RadioGroup rgKeyboard = view.findViewById(R.id.rg_keyboard);
            final Button btnPositive = view.findViewById(R.id.button_positive);
            final Button btnNegative = view.findViewById(R.id.button_negative);
            int tintColor = dictionaryActivity.getTintColor();
            RadioButton rbBulitInKeyboard = rgKeyboard.findViewById(R.id.rb_bulitin_kb);
            RadioButton rbPhoneKeyboard = rgKeyboard.findViewById(R.id.rb_phone_kb);
            rbBulitInKeyboard.setTextColor(textColor);
            rbPhoneKeyboard.setTextColor(textColor);
            Utils.setTintColor(rbBulitInKeyboard, tintColor);
            Utils.setTintColor(rbPhoneKeyboard, tintColor);
            if (dictionaryActivity.getSelectedKeyboardIndex() == 0) {
                rgKeyboard.check(R.id.rb_phone_kb);
            } else if (dictionaryActivity.getSelectedKeyboardIndex() == 1) {
                rgKeyboard.check(R.id.rb_bulitin_kb);
            }
            btnPositive.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        int checkedRadioButtonId = rgKeyboard.getCheckedRadioButtonId();
                        if (checkedRadioButtonId != R.id.rb_phone_kb && checkedRadioButtonId != R.id.rb_bulitin_kb) {
                            Utils.showAlertMessage(dictionaryActivity, getString(R.string.please_choose_a_keyboard));
                        } else {
                            // -1 stands for no choice. It is replaced by 0 or 1 below, since a
                            // selection was checked above.
                            int selectedKeyboardIndex = -1;
                            if (checkedRadioButtonId == R.id.rb_bulitin_kb) {
                                // Built-in keyboard: enable it and register it on the field, then
                                // let syncKeyboard show it when the field is empty.
                                isBuiltInKeyboardEnabled = true;
                                customKeyboard.registerEditText(inputField);
                                syncKeyboard();
                                selectedKeyboardIndex = 1;
                                // The index is written, and the flag raised, only when the choice
                                // differs from the stored one.
                                if (dictionaryActivity.getSelectedKeyboardIndex() != selectedKeyboardIndex) {
                                    isSelfKeyboudIndexSetting = true;
                                    dictionaryActivity.setSelectedKeyboardIndex(selectedKeyboardIndex);
                                }
                            }
                            if (checkedRadioButtonId == R.id.rb_phone_kb) {
                                isBuiltInKeyboardEnabled = false;
                                syncKeyboard();
                                selectedKeyboardIndex = 0;
                                if (dictionaryActivity.getSelectedKeyboardIndex() != selectedKeyboardIndex) {
                                    isSelfKeyboudIndexSetting = true;
                                    dictionaryActivity.setSelectedKeyboardIndex(selectedKeyboardIndex);
                                }
                            }
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
            btnNegative.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        int checkedRadioButtonId = rgKeyboard.getCheckedRadioButtonId();
                        if (checkedRadioButtonId != R.id.rb_phone_kb && checkedRadioButtonId != R.id.rb_bulitin_kb) {
                            Utils.showAlertMessage(dictionaryActivity, getString(R.string.please_choose_a_keyboard));
                        } else {
                            int selectedKeyboardIndex = -1;
                            // Unlike the positive button, this one also clears the show-popup
                            // setting, so later switches to the other language use the stored
                            // index directly.
                            dictionaryActivity.setShowBuiltinKeyboardPopup(false);
                            if (checkedRadioButtonId == R.id.rb_bulitin_kb) {
                                isBuiltInKeyboardEnabled = true;
                                customKeyboard.registerEditText(inputField);
                                syncKeyboard();
                                selectedKeyboardIndex = 1;
                                if (dictionaryActivity.getSelectedKeyboardIndex() != selectedKeyboardIndex) {
                                    isSelfKeyboudIndexSetting = true;
                                    dictionaryActivity.setSelectedKeyboardIndex(selectedKeyboardIndex);
                                }
                            } else if (checkedRadioButtonId == R.id.rb_phone_kb) {
                                isBuiltInKeyboardEnabled = false;
                                syncKeyboard();
                                selectedKeyboardIndex = 0;
                                if (dictionaryActivity.getSelectedKeyboardIndex() != selectedKeyboardIndex) {
                                    isSelfKeyboudIndexSetting = true;
                                    dictionaryActivity.setSelectedKeyboardIndex(selectedKeyboardIndex);
                                }
                            }
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Tells the adapter that listItems changed. If there are groups, it then selects the first one
     * on a posted Runnable, so the selection runs after the list has handled the data change.
     */
    public final void scrollToFirstItem() {
        try {
            mAdapter.notifyDataSetChanged();
            if (mAdapter.getGroupCount() > 0) {
                elv.post(new Runnable() {
                    @Override
                    public void run() {
                        elv.setSelection(0);
                    }
                });
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Looks up text in the direction that isEnglishMode holds when this is called, so every caller
     * sets that flag first. Each branch starts a MyAsyncTask. onPreExecute prepares the views, and
     * doInBackground queries the database and stores what to show in the task's own fields.
     * publishProgress hands those fields to onProgressUpdate for the views, and onPostExecute
     * swaps the new sections into listItems. showToast enables the no-word-found toast, and
     * addToUndoLinks records the text in undoRedoManager.
     */
    public final void process(final String pNewText, final boolean showToast, boolean addToUndoLinks) {
        try {
            String newText = pNewText;
            // null and "" skip trimming and the undo history. Other text is trimmed, so "  cat "
            // becomes "cat", and text made only of spaces passes the check and becomes "".
            boolean newTextAcceptable = newText != null && newText.length() > 0;
            if (newTextAcceptable) {
                newText = newText.trim();
            }
            if (newTextAcceptable && addToUndoLinks) {
                undoRedoManager.insertWord(newText);
            }
            if (isEnglishMode) {
                final String newText1 = newText;
                new MyAsyncTask() {
                    // Results carried from doInBackground to onProgressUpdate and onPostExecute. A
                    // null text field means the view keeps its current text.
                    int containerVisibility, topTextViewVisibility, phoneticsFieldVisibility, displayedChild;
                    CharSequence csTopTextView, csPhoneticsField, csOutputField;
                    String toastMsg = null, addToStudyPlanButtonText = null;
                    Drawable addToStudyPlanButtonDrawable = null;
                    String[] detailsInfo;
                    List<List<String>> multipleWords;
                    // Each lookup builds its sections in its own list, so a lookup started before
                    // the last one ends can't clear or mix into it.
                    final List<ListItem> tListItems = new ArrayList<>();

                    // Starts each English lookup on inner child 0, makes the text views' links
                    // clickable and hides the second share and speak buttons. It snapshots the
                    // current visibilities so that onProgressUpdate can re-apply unchanged ones on
                    // paths that do not set them.
                    public void onPreExecute() {
                        try {
                            displayedChild = 0;
                            innerContainer.setDisplayedChild(displayedChild);
                            topTextView.setMovementMethod(LinkMovementMethod.getInstance());
                            bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
                            // Without underlines, the tap highlight is made transparent as well.
                            if (!dictionaryActivity.isUnderlineVisible()) {
                                topTextView.setHighlightColor(Color.TRANSPARENT);
                                bottomTextView.setHighlightColor(Color.TRANSPARENT);
                            }
                            speakOtherButton2.setVisibility(View.GONE);
                            shareButton2.setVisibility(View.GONE);
                            containerVisibility = container.getVisibility();
                            topTextViewVisibility = topTextView.getVisibility();
                            phoneticsFieldVisibility = phoneticsField.getVisibility();
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }

                    public void doInBackground() {
                        try {
                            // The exact lookup comes first, using the activity's phonetics,
                            // antonym, example and definition switches. The word-by-word fallback
                            // below runs only when the exact lookup returns null.
                            if (newText1 != null && newText1.length() > 0) {
                                detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromWord(
                                        newText1,
                                        dictionaryActivity.isShowPhoneticsSymbol(),
                                        dictionaryActivity.isShowAntonyms(),
                                        dictionaryActivity.isShowExample(),
                                        dictionaryActivity.isShowDef()
                                );
                                if (detailsInfo == null) {
                                    // No exact match: look the text up word by word
                                    String[] pieces = newText1.replace("'", "''").toUpperCase(Locale.ENGLISH).split("[[ ]*|[,]*|[\\.]*|[:]*|[/]*|[!]*|[?]*|[+]*]+");
                                    // Before splitting, the text is upper-cased and each
                                    // apostrophe doubled. The split is on runs of spaces, commas,
                                    // periods, colons, slashes, '!', '?', '+', '*' or '|', so
                                    // "good morning!" becomes "GOOD" and "MORNING". Only input
                                    // with two or more pieces goes on to getDataFromWords.
                                    if (pieces.length > 1) {
                                        multipleWords = dictionaryActivity.getDatabaseAccessor().getDataFromWords(pieces, true);
                                    }
                                }
                            }
                            // Word-by-word result: each info list holds a word at index 0 and its
                            // translations after it, and lists with fewer than two entries are
                            // skipped. With links on, ["cat","X","Y"] then ["dog","Z"] give
                            // "<u>cat</u>(<u>X</u>, <u>Y</u>) ,<u>dog</u>(<u>Z</u>)". Every part
                            // is passed through getFormattedString.
                            if (multipleWords != null && multipleWords.size() > 0) {
                                String topText = null;
                                if (dictionaryActivity.isEnableLinks()) {
                                    final Map<String, String> rawWords = new HashMap<>();
                                    for (int i = 0, multipleWordsSize = multipleWords.size(); i < multipleWordsSize; i++) {
                                        String text = null;
                                        List<String> info = multipleWords.get(i);
                                        int size = info.size();
                                        if (size > 1) {
                                            for (int j = 1; j < size; j++) {
                                                String raw = info.get(j);
                                                String w = dictionaryActivity.getFormattedString(raw);
                                                // rawWords maps each formatted word back to its
                                                // stored form, so a tapped link can be looked up as
                                                // stored.
                                                rawWords.put(w, raw);
                                                if (j == 1) {
                                                    if (j == size - 1) {
                                                        text = "(<u>" + w + "</u>)";
                                                    } else {
                                                        text = "(<u>" + w + "</u>, ";
                                                    }
                                                } else {
                                                    if (j == size - 1) {
                                                        text += "<u>" + w + "</u>)";
                                                    } else {
                                                        text += "<u>" + w + "</u>, ";
                                                    }
                                                }
                                            }
                                            String raw = info.get(0);
                                            String w = dictionaryActivity.getFormattedString(raw);
                                            rawWords.put(w, raw);
                                            if (topText == null) {
                                                topText = ("<u>" + w + "</u>") + text;
                                            } else {
                                                topText += " ," + ("<u>" + w + "</u>") + text;
                                            }
                                        }
                                    }
                                    final String formattedString = topText;
                                    csTopTextView = SpanUtils.getSpannableStringBuilder(topText, new SpanUtils.OnClickListener() {
                                        @Override
                                        public void onClick(final String word) {
                                            try {
                                                isProcessingClick = true;
                                                // A tapped word is English when it appears right
                                                // before "(", that is, as a headword; translations
                                                // inside the parentheses are other-language. In
                                                // "<u>cat</u>(<u>X</u>)", tapping cat finds
                                                // "<u>cat</u>(" and looks it up as English, while
                                                // tapping X does not.
                                                isEnglishMode = formattedString.contains("<u>" + word + "</u>(");
                                                String rawWord = rawWords.get(word);
                                                hideAutoCompletePopUp = true;
                                                ViewAnimatorUtils.switchViewWithAnimation(switchViewAnimator, isEnglishMode ? 0 : 1);
                                                inputField.setText(Utils.lower(rawWord));
                                                inputField.setSelection(inputField.length());
                                                // The tapped word becomes a new lookup with an undo
                                                // entry, and isProcessingClick is held around it.
                                                process(rawWord, false, true);
                                                isProcessingClick = false;
                                            } catch (Exception e2) {
                                                isProcessingClick = false;
                                                Utils.show(e2);
                                            }
                                        }
                                    }, dictionaryActivity.isUnderlineVisible());
                                } else {
                                    // Same layout as above but without underline tags, so nothing
                                    // is tappable.
                                    for (int i = 0, multipleWordsSize = multipleWords.size(); i < multipleWordsSize; i++) {
                                        String text = null;
                                        List<String> info = multipleWords.get(i);
                                        int size = info.size();
                                        if (size > 1) {
                                            for (int j = 1; j < size; j++) {
                                                String raw = info.get(j);
                                                String w = dictionaryActivity.getFormattedString(raw);
                                                if (j == 1) {
                                                    if (j == size - 1) {
                                                        text = "(" + w + ")";
                                                    } else {
                                                        text = "(" + w + ", ";
                                                    }
                                                } else {
                                                    if (j == size - 1) {
                                                        text += w + ")";
                                                    } else {
                                                        text += w + ", ";
                                                    }
                                                }
                                            }
                                            String raw = info.get(0);
                                            String w = dictionaryActivity.getFormattedString(raw);
                                            if (topText == null) {
                                                topText = w + text;
                                            } else {
                                                topText += " ," + w + text;
                                            }
                                        }
                                    }
                                    csTopTextView = topText;
                                }
                                // Multi-word output uses only the top line: the meaning and the
                                // phonetics are emptied and inner child 1 is shown. The bookmark
                                // fields stay null, so the buttons keep their state.
                                csOutputField = "";
                                csPhoneticsField = "";
                                containerVisibility = View.VISIBLE;
                                topTextViewVisibility = View.VISIBLE;
                                displayedChild = 1;
                                publishProgress();
                            } else if (detailsInfo == null) {
                                csOutputField = "";
                                csPhoneticsField = "";
                                addToStudyPlanButtonDrawable = addBookmarkDrawable;
                                addToStudyPlanButtonText = addToStudyPlan;
                                containerVisibility = View.INVISIBLE;
                                if (showToast) {
                                    toastMsg = getString(R.string.message_no_word_found);
                                }
                                publishProgress();
                            } else {
                                inputText = newText1;
                                outputText = detailsInfo[1];
                                phoneticsText = detailsInfo[2];
                                containerVisibility = View.VISIBLE;
                                csOutputField = dictionaryActivity.getFormattedString(outputText);
                                // Null phonetics hides the phonetics view rather than showing an
                                // empty line.
                                if (phoneticsText != null) {
                                    csPhoneticsField = phoneticsText;
                                    phoneticsFieldVisibility = View.VISIBLE;
                                } else {
                                    csPhoneticsField = "";
                                    phoneticsFieldVisibility = View.GONE;
                                }
                                if (!dictionaryActivity.getDatabaseAccessor().isInStudyPlan(newText1)) {
                                    addToStudyPlanButtonDrawable = addBookmarkDrawable;
                                    addToStudyPlanButtonText = addToStudyPlan;
                                } else {
                                    addToStudyPlanButtonDrawable = removeBookmarkDrawable;
                                    addToStudyPlanButtonText = removeFromStudyPlan;
                                }
                                // Published before the sections are parsed, so the main meaning
                                // appears while the list is still being built. The sections arrive
                                // in onPostExecute.
                                publishProgress();
                                if (detailsInfo[4] != null && detailsInfo[4].length() > 0) {
                                    // One section with a single row: null in slot 0, where group
                                    // rows keep their label, followed by the words. For example
                                    // ["big","large"] becomes [[null,"big","large"]], and an empty
                                    // array still adds the section with one empty row.
                                    List rows = new ArrayList<>();
                                    JSONArray jsonWords = new JSONArray(detailsInfo[4]);
                                    List row = new ArrayList<>();
                                    if (jsonWords.length() > 0) {
                                        row.add(null);
                                        for (int k = 0; k < jsonWords.length(); k++) {
                                            row.add(jsonWords.getString(k));
                                        }
                                    }
                                    rows.add(row);
                                    ListItem item = new ListItem();
                                    item.setKey("ANTONYMS");
                                    item.setFirstTime(true);
                                    item.setVals(rows);
                                    tListItems.add(item);
                                }
                                if (detailsInfo[6] != null && detailsInfo[6].length() > 0) {
                                    List rows = new ArrayList<>();
                                    JSONArray jsonWords = new JSONArray(detailsInfo[6]);
                                    List row = new ArrayList<>();
                                    if (jsonWords.length() > 0) {
                                        row.add(null);
                                        for (int k = 0; k < jsonWords.length(); k++) {
                                            row.add(jsonWords.getString(k));
                                        }
                                    }
                                    rows.add(row);
                                    ListItem item = new ListItem();
                                    item.setKey("DEFINITION");
                                    item.setFirstTime(true);
                                    item.setVals(rows);
                                    tListItems.add(item);
                                }
                                // The example text becomes the single row [null, example] in its
                                // own section.
                                if (detailsInfo[5] != null && detailsInfo[5].length() > 0) {
                                    List rows = new ArrayList<>();
                                    List row = new ArrayList<>();
                                    row.add(null);
                                    row.add(detailsInfo[5]);
                                    rows.add(row);
                                    ListItem item = new ListItem();
                                    item.setKey("EXAMPLE");
                                    item.setFirstTime(true);
                                    item.setVals(rows);
                                    tListItems.add(item);
                                }
                                // Each group is [key, row, row, ...]. The int key is mapped
                                // through getForwordMappingValue to the section key, each row
                                // keeps its label in slot 0, and an empty word is replaced by the
                                // looked-up text. For example [3, ["n", "", "feline"]] for "cat"
                                // gives rows [["n", "cat", "feline"]].
                                if (detailsInfo[3] != null) {
                                    JSONArray groups = new JSONArray(detailsInfo[3]);
                                    for (int i = 0; i < groups.length(); i++) {
                                        ListItem item = new ListItem();
                                        JSONArray group = groups.getJSONArray(i);
                                        List rows = new ArrayList<>();
                                        for (int j = 1; j < group.length(); j++) {
                                            List row = new ArrayList<>();
                                            JSONArray jsonRow = group.getJSONArray(j);
                                            if (jsonRow.length() > 0) {
                                                row.add(jsonRow.getString(0));
                                                for (int k = 1; k < jsonRow.length(); k++) {
                                                    String s = jsonRow.getString(k);
                                                    if ("".equals(s)) {
                                                        s = newText1;
                                                    }
                                                    row.add(s);
                                                }
                                            }
                                            rows.add(row);
                                        }
                                        item.setKey(dictionaryActivity.getForwordMappingValue(group.getInt(0)));
                                        item.setFirstTime(true);
                                        item.setVals(rows);
                                        tListItems.add(item);
                                    }
                                }
                            }
                            // History is recorded only for exact entries, so word-by-word results
                            // do not enter it.
                            if (detailsInfo != null) {
                                dictionaryActivity.getDatabaseAccessor().addToHistory(detailsInfo[0], newText1, System.currentTimeMillis(), dictionaryActivity.getMaximimNumberOfHistoryEntries());
                                dictionaryActivity.setHistoryChanged(true);
                            }
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }

                    // The shared list is replaced only here, with one clear and one addAll from
                    // this task's own list. scrollToFirstItem then refreshes the adapter and
                    // selects the first group.
                    public void onPostExecute() {
                        try {
                            listItems.clear();
                            listItems.addAll(tListItems);
                            scrollToFirstItem();
                            if (showToast && toastMsg != null) {
                                Utils.showToast(getActivity(), toastMsg, Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }

                    // Texts left null by doInBackground are skipped, so those views keep what they
                    // show. The visibilities and the inner child are always applied, using the
                    // snapshots from onPreExecute where doInBackground set nothing. In this
                    // direction the theme's bottom view of English matches is hidden.
                    public void onProgressUpdate(String... result) {
                        try {
                            if (csTopTextView != null) {
                                topTextView.setText(csTopTextView);
                            }
                            if (csPhoneticsField != null) {
                                phoneticsField.setText(csPhoneticsField);
                            }
                            if (csOutputField != null) {
                                outputField.setText(csOutputField);
                            }
                            container.setVisibility(containerVisibility);
                            topTextView.setVisibility(topTextViewVisibility);
                            if (isClassicTheme) {
                                bottomTextView.setVisibility(View.GONE);
                            } else {
                                bottomTextView2.setVisibility(View.GONE);
                            }
                            innerContainer.setDisplayedChild(displayedChild);
                            phoneticsField.setVisibility(phoneticsFieldVisibility);
                            // Only the exact-entry and no-result paths set the bookmark values.
                            if (addToStudyPlanButtonDrawable != null) {
                                addToStudyPlanButton.setBackground(addToStudyPlanButtonDrawable);
                            }
                            if (addToStudyPlanButtonText != null) {
                                addToStudyPlanButtonP.setText(addToStudyPlanButtonText);
                            }
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }
                }.start();
            } else {
                // Other-language branch: it looks for an exact entry and for the English words
                // linked to the input, and falls back to word-by-word only when both are missing.
                final String newText1 = newText;
                new MyAsyncTask() {
                    // engWordList holds the English words matching the input, and tags collects
                    // them lower-cased for the tag view.
                    List<String> engWordList;
                    String[] detailsInfo;
                    CharSequence csTopTextView = null, csBottomTextView = null;
                    int containerVisibility, topTextViewVisibility, bottomTextViewVisibility;
                    String toastMsg = null;
                    final List tags = new ArrayList<>();
                    List<List<String>> multipleWords;
                    final List<ListItem> tListItems = new ArrayList<>();

                    // Unlike the English task, this one leaves the inner child and the share and
                    // speak visibility alone until later steps decide them.
                    public void onPreExecute() {
                        try {
                            topTextView.setMovementMethod(LinkMovementMethod.getInstance());
                            bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
                            if (!dictionaryActivity.isUnderlineVisible()) {
                                topTextView.setHighlightColor(Color.TRANSPARENT);
                                bottomTextView.setHighlightColor(Color.TRANSPARENT);
                            }
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }

                    public void doInBackground() {
                        try {
                            // Both lookups run: the exact entry and the list of English matches.
                            // With an exact entry and more than one match, the English word tied
                            // to the entry's id is moved to the front, so ["a","b","c"] with
                            // linked "c" becomes ["c","a","b"]. remove drops only the first
                            // occurrence of that word.
                            detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromOtherWord(newText1, false, false);
                            engWordList = dictionaryActivity.getDatabaseAccessor().searchEnglishFromOtherWords(newText1);
                            if (detailsInfo != null) {
                                if (engWordList.size() > 1) {
                                    // Put the word linked to the exact entry first
                                    String w = dictionaryActivity.getDatabaseAccessor().getEnglisWordFromSerial(detailsInfo[0]);
                                    engWordList.remove(w);
                                    engWordList.add(0, w);
                                }
                            } else {
                                // The word-by-word lookup happens only with no exact entry and no
                                // English matches. Here the text keeps its case, and
                                // getDataFromWords receives false.
                                if (engWordList.size() == 0) {
                                    String[] pieces = newText1.replace("'", "''").split("[[ ]*|[,]*|[\\.]*|[:]*|[/]*|[!]*|[?]*|[+]*]+");
                                    if (pieces.length > 1) {
                                        multipleWords = dictionaryActivity.getDatabaseAccessor().getDataFromWords(pieces, false);
                                    }
                                }
                            }
                            if (multipleWords != null && multipleWords.size() > 0) {
                                String topText = null;
                                if (dictionaryActivity.isEnableLinks()) {
                                    final Map<String, String> rawWords = new HashMap<>();

                                    for (int i = 0, multipleWordsSize = multipleWords.size(); i < multipleWordsSize; i++) {
                                        String text = null;
                                        List<String> info = multipleWords.get(i);
                                        int size = info.size();
                                        if (size > 1) {
                                            for (int j = 1; j < size; j++) {
                                                String raw = info.get(j);
                                                String w = dictionaryActivity.getFormattedString(raw);
                                                rawWords.put(w, raw);
                                                if (j == 1) {
                                                    if (j == size - 1) {
                                                        text = "(<u>" + w + "</u>)";
                                                    } else {
                                                        text = "(<u>" + w + "</u>, ";
                                                    }
                                                } else {
                                                    if (j == size - 1) {
                                                        text += "<u>" + w + "</u>)";
                                                    } else {
                                                        text += "<u>" + w + "</u>, ";
                                                    }
                                                }
                                            }
                                            String raw = info.get(0);
                                            String w = dictionaryActivity.getFormattedString(raw);
                                            rawWords.put(w, raw);
                                            if (topText == null) {
                                                topText = ("<u>" + w + "</u>") + text;
                                            } else {
                                                topText += " ," + ("<u>" + w + "</u>") + text;
                                            }
                                        }
                                    }
                                    final String formattedString = topText;
                                    csTopTextView = SpanUtils.getSpannableStringBuilder(topText, new SpanUtils.OnClickListener() {
                                        @Override
                                        public void onClick(final String word) {
                                            try {
                                                isProcessingClick = true;
                                                // The reverse of the English task: a headword before
                                                // "(" is other-language, and words in parentheses
                                                // are English. This branch switches the toggle
                                                // without animation.
                                                isEnglishMode = !formattedString.contains("<u>" + word + "</u>(");
                                                String rawWord = rawWords.get(word);
                                                hideAutoCompletePopUp = true;
                                                switchViewAnimator.setDisplayedChild(isEnglishMode ? 0 : 1);
                                                inputField.setText(Utils.lower(rawWord));
                                                inputField.setSelection(inputField.length());
                                                process(rawWord, false, true);
                                                isProcessingClick = false;
                                            } catch (Exception e2) {
                                                isProcessingClick = false;
                                                Utils.show(e2);
                                            }
                                        }
                                    }, dictionaryActivity.isUnderlineVisible());
                                } else {
                                    for (int i = 0, multipleWordsSize = multipleWords.size(); i < multipleWordsSize; i++) {
                                        String text = null;
                                        List<String> info = multipleWords.get(i);
                                        int size = info.size();
                                        if (size > 1) {
                                            for (int j = 1; j < size; j++) {
                                                String raw = info.get(j);
                                                String w = dictionaryActivity.getFormattedString(raw);
                                                if (j == 1) {
                                                    if (j == size - 1) {
                                                        text = "(" + w + ")";
                                                    } else {
                                                        text = "(" + w + ", ";
                                                    }
                                                } else {
                                                    if (j == size - 1) {
                                                        text += w + ")";
                                                    } else {
                                                        text += w + ", ";
                                                    }
                                                }
                                            }
                                            String raw = info.get(0);
                                            String w = dictionaryActivity.getFormattedString(raw);
                                            if (topText == null) {
                                                topText = w + text;
                                            } else {
                                                topText += " ," + w + text;
                                            }
                                        }
                                    }
                                    csTopTextView = topText;
                                }
                                // Word-by-word output hides the bottom view.
                                containerVisibility = View.VISIBLE;
                                topTextViewVisibility = View.VISIBLE;
                                bottomTextViewVisibility = View.GONE;
                                publishProgress();
                            } else if (engWordList.size() > 0) {
                                if (isClassicTheme) {
                                    if (dictionaryActivity.isEnableLinks()) {
                                        String plainText = null;
                                        String linkText = null;
                                        for (int i = 0, engWordsSize = engWordList.size(); i < engWordsSize; i++) {
                                            if (linkText == null) {
                                                linkText = "<u>" + Utils.lower(engWordList.get(i)) + "</u>";
                                                plainText = engWordList.get(i);
                                                outputTextOtherMain = plainText;
                                            } else {
                                                linkText += ", " + "<u>" + Utils.lower(engWordList.get(i)) + "</u>";
                                                plainText += ", " + engWordList.get(i);
                                            }
                                        }
                                        outputTextOther = plainText;
                                        // Tapping an English match looks it up in English mode
                                        // with an undo entry.
                                        csBottomTextView = SpanUtils.getSpannableStringBuilder(linkText, new SpanUtils.OnClickListener() {
                                            @Override
                                            public void onClick(final String word) {
                                                try {
                                                    isProcessingClick = true;
                                                    hideAutoCompletePopUp = true;
                                                    switchViewAnimator.setDisplayedChild(0);
                                                    isEnglishMode = true;
                                                    inputField.setText(Utils.lower(word));
                                                    inputField.setSelection(inputField.length());
                                                    process(word, false, true);
                                                    isProcessingClick = false;
                                                } catch (Exception e2) {
                                                    isProcessingClick = false;
                                                    Utils.show(e2);
                                                }
                                            }
                                        }, dictionaryActivity.isUnderlineVisible());
                                    } else {
                                        String plainText = null;
                                        String lowerText = null;
                                        for (int i = 0, engWordsSize = engWordList.size(); i < engWordsSize; i++) {
                                            if (lowerText == null) {
                                                lowerText = Utils.lower(engWordList.get(i));
                                                plainText = engWordList.get(i);
                                                outputTextOtherMain = plainText;
                                            } else {
                                                lowerText += ", " + Utils.lower(engWordList.get(i));
                                                plainText += ", " + engWordList.get(i);
                                            }
                                        }
                                        outputTextOther = plainText;
                                        csBottomTextView = lowerText;
                                    }
                                } else {
                                    // tags is cleared before it is refilled; in the classic theme
                                    // it stays empty.
                                    tags.clear();
                                    outputTextOtherMain = null;
                                    outputTextOther = null;
                                    for (String word : engWordList) {
                                        String t = Utils.lower(word);
                                        if (outputTextOtherMain == null) {
                                            outputTextOtherMain = t;
                                            outputTextOther = t;
                                        } else {
                                            outputTextOther = outputTextOther + ", " + t;
                                        }
                                        tags.add(t);
                                    }
                                }
                                // The top line shows the formatted input itself.
                                inputTextOther = newText1;
                                csTopTextView = dictionaryActivity.getFormattedString(newText1);
                                containerVisibility = View.VISIBLE;
                                topTextViewVisibility = View.VISIBLE;
                                bottomTextViewVisibility = View.VISIBLE;
                                publishProgress();
                                // Sections are built only for an exact entry that has groups,
                                // using the same group layout as the English task.
                                if (detailsInfo != null && detailsInfo[3] != null) {
                                    JSONArray groups = new JSONArray(detailsInfo[3]);
                                    for (int i = 0; i < groups.length(); i++) {
                                        ListItem item = new ListItem();
                                        JSONArray group = groups.getJSONArray(i);
                                        List rows = new ArrayList<>();
                                        for (int j = 1; j < group.length(); j++) {
                                            List row = new ArrayList<>();
                                            JSONArray jsonRow = group.getJSONArray(j);
                                            if (jsonRow.length() > 0) {
                                                row.add(jsonRow.getString(0));
                                                for (int k = 1; k < jsonRow.length(); k++) {
                                                    String s = jsonRow.getString(k);
                                                    if ("".equals(s)) {
                                                        s = newText1;
                                                    }
                                                    row.add(s);
                                                }
                                            }
                                            rows.add(row);
                                        }
                                        item.setKey(dictionaryActivity.getForwordMappingValue(group.getInt(0)));
                                        item.setFirstTime(true);
                                        item.setVals(rows);
                                        tListItems.add(item);
                                    }
                                }
                            } else {
                                // Nothing found: the toast text is set in every case but shown
                                // only if showToast was passed.
                                containerVisibility = View.INVISIBLE;
                                topTextViewVisibility = View.VISIBLE;
                                bottomTextViewVisibility = View.GONE;
                                toastMsg = getString(R.string.message_no_word_found);
                                publishProgress();
                            }
                        } catch (Exception e) {
                            LogUtils.log(dictionaryActivity, e);
                        }
                    }

                    // Replaces the sections. It then shows the second speak button when a
                    // from-language TTS exists and the second share button whenever there are
                    // English matches. The bookmark state is updated only for an exact entry, and
                    // in this direction history is recorded here rather than in doInBackground.
                    public void onPostExecute() {
                        try {
                            listItems.clear();
                            listItems.addAll(tListItems);
                            scrollToFirstItem();
                            if (engWordList.size() > 0) {
                                speakOtherButton2.setVisibility(dictionaryActivity.getTtsUtils().isFromLanguageTTSAvailable() ? View.VISIBLE : View.GONE);
                                shareButton2.setVisibility(View.VISIBLE);
                                if (detailsInfo != null) {
                                    if (!dictionaryActivity.getDatabaseAccessor().isInStudyPlanOther(newText1)) {
                                        addToStudyPlanButton.setBackground(addBookmarkDrawable);
                                        addToStudyPlanButtonP.setText(addToStudyPlan);
                                    } else {
                                        addToStudyPlanButton.setBackground(removeBookmarkDrawable);
                                        addToStudyPlanButtonP.setText(removeFromStudyPlan);
                                    }
                                }
                            } else {
                                speakOtherButton2.setVisibility(View.GONE);
                                shareButton2.setVisibility(View.GONE);
                            }
                            if (showToast && toastMsg != null) {
                                Utils.showToast(getActivity(), toastMsg, Toast.LENGTH_SHORT);
                            }
                            if (detailsInfo != null) {
                                dictionaryActivity.getDatabaseAccessor().addToHistoryOther(detailsInfo[0], newText1, System.currentTimeMillis(), dictionaryActivity.getMaximimNumberOfHistoryEntries());
                                dictionaryActivity.setHistoryChanged(true);
                            }
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }

                    // All values are applied unconditionally, and a null bottom text shows as
                    // empty. The theme decides whether bottomTextView or the tag view takes
                    // bottomTextViewVisibility, and results always show on inner child 1.
                    public void onProgressUpdate(String... result) {
                        try {
                            topTextView.setText(csTopTextView);
                            bottomTextView.setText(csBottomTextView);
                            bottomTextView2.setTags(tags);
                            container.setVisibility(containerVisibility);
                            topTextView.setVisibility(topTextViewVisibility);
                            (isClassicTheme ? bottomTextView : bottomTextView2).setVisibility(bottomTextViewVisibility);
                            innerContainer.setDisplayedChild(1);
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }
                }.start();
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Toggles a word's study-plan membership in the direction held by isEnglishMode, first putting
     * any non-empty trimmed text into the undo history. In the background the entry is fetched and
     * the word added when absent or removed when present. Other tabs are then told through
     * KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME, and history is updated. onPostExecute swaps both
     * bookmark buttons, or shows a toast when no entry exists and notify is true.
     */
    public final void addRemoveFromStudyPlan(String pNewText, boolean notify) {
        String newText = pNewText;
        boolean newTextAcceptable = newText != null && newText.length() > 0;
        if (newTextAcceptable) {
            newText = newText.trim();
        }
        if (newTextAcceptable) {
            undoRedoManager.insertWord(newText);
        }
        if (isEnglishMode) {
            final String word = newText;
            new MyAsyncTask() {
                String[] detailsInfo;
                Drawable backRes;
                String backText;

                public void onPreExecute() {
                }

                public void doInBackground() {
                    try {
                        if (word != null && word.length() > 0) {
                            // All detail flags are false because only detailsInfo[0], the entry
                            // id, is used below.
                            detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromWord(
                                    word,
                                    false,
                                    false,
                                    false,
                                    false
                            );
                        }
                        if (detailsInfo != null) {
                            if (!dictionaryActivity.getDatabaseAccessor().isInStudyPlan(word)) {
                                dictionaryActivity.getDatabaseAccessor().addToStudyPlan(detailsInfo[0],
                                        word, System.currentTimeMillis());
                                // Sent after the change, so listeners in other tabs see the
                                // updated study plan.
                                getTabRootManager().sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);
                                backRes = removeBookmarkDrawable;
                                backText = removeFromStudyPlan;
                            } else {
                                dictionaryActivity.getDatabaseAccessor().removeFromStudyPlan(detailsInfo[0]);
                                getTabRootManager().sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);
                                backRes = addBookmarkDrawable;
                                backText = addToStudyPlan;
                            }
                            dictionaryActivity.getDatabaseAccessor().addToHistory(detailsInfo[0], word,
                                    System.currentTimeMillis(), dictionaryActivity.getMaximimNumberOfHistoryEntries());
                            dictionaryActivity.setHistoryChanged(true);
                        }
                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }
                }

                public void onPostExecute() {
                    try {
                        if (detailsInfo != null) {
                            addToStudyPlanButton.setBackground(backRes);
                            addToStudyPlanButtonP.setText(backText);
                        } else if (notify) {
                            Utils.showToast(getActivity(), getString(R.string.message_no_word_found), Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            }.start();
        } else {
            final String word = newText;
            new MyAsyncTask() {
                String[] detailsInfo;
                Drawable backRes;
                String backText;

                public void onPreExecute() {
                }

                public void doInBackground() {
                    try {
                        detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromOtherWord(word, false, false);
                        if (detailsInfo != null) {
                            if (!dictionaryActivity.getDatabaseAccessor().isInStudyPlanOther(word)) {
                                dictionaryActivity.getDatabaseAccessor().addToStudyPlanOther(detailsInfo[0],
                                        word, System.currentTimeMillis());
                                getTabRootManager().sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);
                                backRes = removeBookmarkDrawable;
                                backText = removeFromStudyPlan;
                            } else {
                                dictionaryActivity.getDatabaseAccessor().removeFromStudyPlanOther(detailsInfo[0]);
                                getTabRootManager().sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);
                                backRes = addBookmarkDrawable;
                                backText = addToStudyPlan;
                            }
                            dictionaryActivity.getDatabaseAccessor().addToHistoryOther(detailsInfo[0], word,
                                    System.currentTimeMillis(), dictionaryActivity.getMaximimNumberOfHistoryEntries());
                            dictionaryActivity.setHistoryChanged(true);
                        }
                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }
                }

                public void onPostExecute() {
                    try {
                        if (detailsInfo != null) {
                            addToStudyPlanButton.setBackground(backRes);
                            addToStudyPlanButtonP.setText(backText);
                        } else if (notify) {
                            Utils.showToast(getActivity(), getString(R.string.message_no_word_found), Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            }.start();
        }
    }

    /**
     * Reacts to preference changes. The auto-search key installs an empty drop-down. The built-in
     * keyboard key rebuilds the toggle and enables the custom keyboard only while the
     * other-language side is showing, and the auto-detect key rebuilds the toggle and resyncs the
     * keyboard. Font keys resize the text, and the TTS key updates the speak buttons. The in-app
     * product key clears the adapter's ad parent view when ads are no longer active. The keyboard
     * index key rebuilds the toggle unless this class wrote the index itself.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            if ("KEY_AUTO_SEARCH_ON_OFF".equals(key)) {
                isAutoSearchEnable = getSharedPreferences().getBoolean("KEY_AUTO_SEARCH_ON_OFF", true);
                words.clear();
                AutoCompleteAdapter adapter = new AutoCompleteAdapter(
                        dictionaryActivity,
                        inputField,
                        android.R.layout.simple_list_item_1,
                        words,
                        words,
                        false
                );
                inputField.setAdapter(adapter);
            } else if ("KEY_BUILT_IN_KEYBOARD_ON_OFF".equals(key)) {
                handleLanguageButtonVisibility(false);
                // Both branches clear any text before the keyboard change, and touch the custom
                // keyboard only when the activity has one.
                if (isBuiltinKeyboardButtonVisible && switchViewAnimator.getDisplayedChild() == 1) {
                    if (inputField.getText().length() > 0) {
                        inputField.setText("");
                    }
                    if (dictionaryActivity.isBuiltInKeyboardAvailble()) {
                        isBuiltInKeyboardEnabled = true;
                        customKeyboard.registerEditText(inputField);
                        syncKeyboard();
                    }
                } else {
                    if (inputField.getText().length() > 0) {
                        inputField.setText("");
                    }
                    if (dictionaryActivity.isBuiltInKeyboardAvailble()) {
                        isBuiltInKeyboardEnabled = false;
                        customKeyboard.unregisterEditText(inputField);
                        syncKeyboard();
                    }
                }
            } else if ("KEY_AUTO_DETECT_LANGUAGE_ON_OFF".equals(key)) {
                handleLanguageButtonVisibility(false);
                syncKeyboard();
            } else if ("KEY_FONT_FACTOR_ENGLISH".equals(key) || "KEY_FONT_FACTOR_BENGALI".equals(key)) {
                handleFontSizeChanged();
            } else if ("KEY_TTS_INIT_TIME".equals(key)) {
                speakOtherButton1.setVisibility(dictionaryActivity.getTtsUtils().isToLanguageTTSAvailable() ? View.VISIBLE : View.GONE);
                speakOtherButton2.setVisibility(dictionaryActivity.getTtsUtils().isFromLanguageTTSAvailable() ? View.VISIBLE : View.GONE);
            } else if (Constants.INAPP_PRODUCT_ID_ENCODED.equals(key)) {
                if (!dictionaryActivity.isAdActive()) {
                    mAdapter.setAdParentView(null);
                }
            } else if ("KEY_SELECTED_KEYBOARD_INDEX".equals(key)) {
                // Consumes the one change this class wrote itself. Any other change resets the
                // toggle to child 0 through handleLanguageButtonVisibility(true).
                if (isSelfKeyboudIndexSetting) {
                    isSelfKeyboudIndexSetting = false;
                } else {
                    handleLanguageButtonVisibility(true);
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Reloads both sizes and reapplies them; topTextView gets 90 percent of the other-language
     * size in both layouts. The phonetics size is cast to int before use, so an English size of 67
     * gives 33.5 and then 33.
     */
    private void handleFontSizeChanged() {
        try {
            englishTextSize = dictionaryActivity.getEnglishFontSize();
            otherTextSize = dictionaryActivity.getOtherFontSize();
            outputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize * 0.9f);
            topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize * 0.9f);
            bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
            bottomTextView2.setTextSize((int) (dictionaryActivity.getEnglishFontSize() * 0.8f));
            phoneticsField.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (dictionaryActivity.getEnglishFontSize() * 0.5f));
            scrollToFirstItem();
        } catch (Exception e) {
            LogUtils.log(dictionaryActivity, e);
        }
    }

    /**
     * Same steps as translateAndShow, except that the direction comes from the caller instead of
     * detection, the action is reported with onActionPerformed(true), and the lookup adds an undo
     * entry. On the English side only the shown text is lower-cased.
     */
    public void textLinkClicked(String text, boolean isEnglishMode) {
        try {
            isProcessingClick = true;
            hideAutoCompletePopUp = true;
            this.isEnglishMode = isEnglishMode;
            if (isEnglishMode) {
                ViewAnimatorUtils.switchViewWithAnimation(switchViewAnimator, 0);
                inputField.setText(Utils.lower(text));
            } else {
                ViewAnimatorUtils.switchViewWithAnimation(switchViewAnimator, 1);
                inputField.setText(text);
            }
            inputField.setSelection(inputField.length());
            dictionaryActivity.onActionPerformed(true);
            process(text, false, true);
            isProcessingClick = false;
        } catch (Exception e) {
            isProcessingClick = false;
            Utils.show(e);
        }
    }

    /**
     * Background for the classic text buttons: indexes 14 to 17 get their own compact drawables,
     * and every other index gets the cerulean one.
     */
    public int getBackgroudHomeButtons() {
        int res = R.drawable.button_background_compact_dark1;
        try {
            switch (dictionaryActivity.getBackgroundIndex()) {
                case 14:
                    res = R.drawable.button_background_compact_dark1;
                    break;
                case 15:
                    res = R.drawable.button_background_compact_light1;
                    break;
                case 16:
                    res = R.drawable.button_background_compact_dark2;
                    break;
                case 17:
                    res = R.drawable.button_background_compact_light2;
                    break;
                default:
                    res = R.drawable.button_background_cerulean;
                    break;
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return res;
    }

    /**
     * Text colours for the classic text buttons, where indexes 14 and 16 share one selector.
     * Returns null when loading the list throws.
     */
    public ColorStateList getButtonTextSelecter() {
        ColorStateList res = null;
        try {
            int selectorRes = R.drawable.button_text_selector_cerulean;
            switch (dictionaryActivity.getBackgroundIndex()) {
                case 14:
                    selectorRes = R.drawable.button_text_selector_home_dark1;
                    break;
                case 15:
                    selectorRes = R.drawable.button_text_selector_home_light1;
                    break;
                case 16:
                    selectorRes = R.drawable.button_text_selector_home_dark1;
                    break;
                case 17:
                    selectorRes = R.drawable.button_text_selector_home_light2;
                    break;
                default:
                    selectorRes = R.drawable.button_text_selector_cerulean;
                    break;
            }
            res = Utils.getColorStateList(dictionaryActivity, selectorRes);
        } catch (Exception e) {
            Utils.show(e);
        }
        return res;
    }
}
