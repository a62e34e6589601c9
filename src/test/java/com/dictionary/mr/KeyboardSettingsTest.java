/*
 * Checks the direction toggle, the built-in keyboard and the dialog that chooses it, settings
 * changed while the screen runs, and the ad and purchase state of DictionaryActivity. Three small
 * readers give the displayed direction page, the keyboard view's visibility and the stored
 * keyboard index; each test drives clicks, key presses and preference writes through ScreenTest
 * and compares these values afterwards. Settings written before restart() apply from the start,
 * while settingsTakeEffectAtOnce writes them on the running screen and expects the change with no
 * restart.
 */
package com.dictionary.mr;

import android.app.Dialog;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalnotor.utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Direction toggle, built-in keyboard and its chooser, settings, ads and billing. */
public class KeyboardSettingsTest extends ScreenTest {
    /**
     * Displayed child of the sliding drawer flipper: 0 at start, 1 after one toggle.
     */
    int direction() {
        return ((ViewFlipper) view(R.id.sliding_drawer)).getDisplayedChild();
    }

    int keyboard() {
        return view(R.id.keyboardview).getVisibility();
    }

    /**
     * The chooser stores 1 for the built-in keyboard and 0 for the phone keyboard, as the test
     * below shows.
     */
    int keyboardIndex() {
        return activity.getSelectedKeyboardIndex();
    }

    @Test
    public void toggleFlipsTheDirectionAndTheChooserDecidesTheKeyboard() {
        // Text typed before toggling is expected to be cleared by the toggle.
        type("good");
        click(R.id.sliding_drawer);
        assertEquals(1, direction());
        assertEquals("", text(R.id.input_text_view));
        // The first toggle opens the keyboard chooser, read as the latest dialog.
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        // Pressing the positive button with no choice made only shows an alert asking for one; the
        // chooser stays open.
        chooser.findViewById(R.id.button_positive).performClick();
        assertEquals(activity.getString(R.string.please_choose_a_keyboard), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(chooser.isShowing());
        ((RadioGroup) chooser.findViewById(R.id.rg_keyboard)).check(R.id.rb_bulitin_kb);
        // With the built-in choice checked, the positive button closes the chooser, shows the
        // keyboard and stores index 1, leaving the direction at 1.
        chooser.findViewById(R.id.button_positive).performClick();
        idle();
        assertFalse(chooser.isShowing());
        assertEquals(View.VISIBLE, keyboard());
        assertEquals(1, keyboardIndex());
        assertEquals(1, direction());

        // Toggling back to direction 0 hides the built-in keyboard.
        click(R.id.sliding_drawer);
        assertEquals(0, direction());
        assertEquals(View.GONE, keyboard());
        click(R.id.sliding_drawer);
        chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        ((RadioGroup) chooser.findViewById(R.id.rg_keyboard)).check(R.id.rb_phone_kb);
        // The negative button after picking the phone keyboard stores index 0 and turns the
        // chooser popup off, so the toggles below open no new dialog, which assertSame checks by
        // finding the same latest dialog.
        chooser.findViewById(R.id.button_negative).performClick();
        idle();
        assertEquals(0, keyboardIndex());
        assertFalse(activity.isShowBuiltinKeyboardPopup());
        assertEquals(View.GONE, keyboard());
        // Two toggles bring the direction back to 1 with no chooser.
        click(R.id.sliding_drawer);
        click(R.id.sliding_drawer);
        assertSame(chooser, ShadowDialog.getLatestDialog());
        assertEquals(1, direction());
    }

    @Test
    public void builtInKeyboardTypesMarathiAndBackHidesIt() {
        // With index 1 stored and the popup off, the first toggle shows the built-in keyboard
        // straight away.
        settings().putInt("KEY_SELECTED_KEYBOARD_INDEX", 1).putBoolean("KEY_SHOW_BUILTIN_KEYBOARD_POPUP", false).commit();
        restart();
        click(R.id.sliding_drawer);
        assertEquals(View.VISIBLE, keyboard());
        // The key listener is taken from the keyboard view by reflection so keys can be sent as if
        // pressed.
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(view(R.id.keyboardview), "getOnKeyboardActionListener");
        // A Devanagari key enters its letter, which brings Marathi suggestions.
        keys.onKey('घ', null);
        idle();
        AutoCompleteTextView input = view(R.id.input_text_view);
        assertEquals("घ", text(R.id.input_text_view));
        assertEquals("घर", input.getAdapter().getItem(0));
        // Code -5 is Keyboard.KEYCODE_DELETE; it removes the single letter.
        keys.onKey(-5, null);
        idle();
        assertEquals("", text(R.id.input_text_view));
        // Back first hides the keyboard and does not close the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, keyboard());
        assertFalse(activity.isFinishing());
        // After a pause and resume the built-in keyboard is shown again.
        controller.pause().resume();
        assertEquals(View.VISIBLE, keyboard());
    }

    @Test
    public void settingsTakeEffectAtOnce() {
        // With auto search off, the input that gives one suggestion on the home screen gives none.
        settings().putBoolean("KEY_AUTO_SEARCH_ON_OFF", false).commit();
        idle();
        type("go");
        assertEquals(0, ((AutoCompleteTextView) view(R.id.input_text_view)).getAdapter().getCount());

        // With the built-in keyboard off the toggle container hides; turning language auto
        // detection off as well makes it visible again.
        settings().putBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF", false).commit();
        assertEquals(View.GONE, view(R.id.sliding_drawer_container).getVisibility());
        settings().putBoolean("KEY_AUTO_DETECT_LANGUAGE_ON_OFF", false).commit();
        assertEquals(View.VISIBLE, view(R.id.sliding_drawer_container).getVisibility());

        // Sizes are read before the factors change: bottom_view follows the English factor and
        // output_view the other one, so e.g. 20 px becomes 40 and 30 px becomes 45, each within
        // 0.5.
        float english = ((TextView) view(R.id.bottom_view)).getTextSize();
        float other = ((TextView) view(R.id.output_view)).getTextSize();
        settings().putFloat("KEY_FONT_FACTOR_ENGLISH", 2f).putFloat("KEY_FONT_FACTOR_BENGALI", 1.5f).commit();
        assertEquals(2 * english, ((TextView) view(R.id.bottom_view)).getTextSize(), 0.5f);
        assertEquals(1.5f * other, ((TextView) view(R.id.output_view)).getTextSize(), 0.5f);
    }

    @Test
    public void keyboardIndexFromElsewhereResetsTheToggleOnce() {
        settings().putBoolean("KEY_SHOW_BUILTIN_KEYBOARD_POPUP", false).commit();
        click(R.id.sliding_drawer);
        assertEquals(1, direction());
        // An index set from outside the chooser turns the direction back to 0.
        activity.setSelectedKeyboardIndex(1);
        idle();
        assertEquals(0, direction());
    }

    @Test
    public void adsShowUntilAPurchaseIsRecorded() {
        ExpandableListAdapter list = ((ExpandableListView) view(R.id.expandable_list_view)).getExpandableListAdapter();
        // While ads are active the ad view is the last group of the list.
        assertSame(activity.ads.getView(), list.getGroup(list.getGroupCount() - 1));
        lookUp("good");
        click(R.id.rl_clear);
        // One lookup and one clear count as two actions and one search.
        assertEquals(2, activity.ads.getActionCount());
        assertEquals(1, activity.ads.getSearchCount());

        // A time stored under the product key alone does not end the ads.
        settings().putLong(Constants.INAPP_PRODUCT_ID_ENCODED, System.currentTimeMillis()).commit();
        assertTrue(activity.isAdActive());
        assertSame(activity.ads.getView(), list.getGroup(list.getGroupCount() - 1));

        // A purchase recorded through billing does: the list drops every group including the ad, a
        // new lookup fills 4 groups with no ad, and the action count stays at 2.
        activity.billing.setPurchasedForTest(Constants.INAPP_PRODUCT_ID_ENCODED);
        idle();
        assertFalse(activity.isAdActive());
        assertEquals(0, list.getGroupCount());
        lookUp("good");
        assertEquals(4, list.getGroupCount());
        assertEquals(2, activity.ads.getActionCount());
    }
}
