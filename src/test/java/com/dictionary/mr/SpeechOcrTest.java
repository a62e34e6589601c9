/*
 * Checks text-to-speech, voice input and OCR on DictionaryActivity through Robolectric shadows of
 * the speech engine, the package manager and activity results. Voices are made available per
 * locale and the engine's init callback is fired by hand; voice and OCR requests are read from the
 * activities started for a result and answered with receiveResult. Outcomes are read from the
 * input and result views, the spoken text and language, toasts and alert dialogs.
 */
package com.dictionary.mr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zalnotor.ocr.OcrCaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pronounce and speak, voice input, OCR. */
public class SpeechOcrTest extends ScreenTest {
    /**
     * Shadow of the most recently created TextToSpeech.
     */
    ShadowTextToSpeech tts() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void pronounceAndSpeakUseTheVoiceOfTheirLanguage() {
        // Only US English is available when init succeeds, so one speak button hides and the other
        // shows.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        assertEquals(View.GONE, view(R.id.button_speak_other_1).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.button_speak_other_2).getVisibility());

        type("good");
        click(R.id.rl_pronunce);
        assertEquals("good", tts().getLastSpokenText());
        assertEquals(Locale.US, tts().getCurrentLanguage());
        type("घर");
        // With no Marathi voice, pronounce shows a toast naming the language instead of speaking.
        click(R.id.button_pronunce);
        assertEquals(String.format(activity.getString(R.string.text_to_speech_engine_for_this_language_not_found_on_your_device), "Marathi"), toast());
        // Empty input gives a no-text toast.
        type("");
        click(R.id.rl_pronunce);
        assertEquals(activity.getString(R.string.message_no_text_to_pronounce), toast());

        // Once mr_IN is available, Marathi text is spoken too; button_speak_other_1 then speaks
        // the Marathi meaning and button_speak_other_2 the English one.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("mr", "IN"));
        type("घर");
        click(R.id.rl_pronunce);
        assertEquals("घर", tts().getLastSpokenText());
        lookUp("good");
        click(R.id.button_speak_other_1);
        assertEquals("चांगला", tts().getLastSpokenText());
        assertEquals("mr", tts().getCurrentLanguage().getLanguage());
        lookUp("घर");
        click(R.id.button_speak_other_2);
        assertEquals("house, home", tts().getLastSpokenText());
    }

    void addRecognizer() {
        // Any resolve info for the speech action makes a recognizer appear installed.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "speech.recognizer";
        info.activityInfo.name = "Recognizer";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), info);
    }

    Intent startVoiceInput() {
        click(R.id.button_speech_to_text);
        // The intent the activity started for a result, as recorded by its shadow.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void voiceInputLooksTheSpokenWordsUp() {
        assertEquals(View.GONE, view(R.id.button_speech_to_text).getVisibility());
        addRecognizer();
        // The voice button is decided at start, so a restart is needed after adding the
        // recognizer.
        restart();
        assertEquals(View.VISIBLE, view(R.id.button_speech_to_text).getVisibility());
        Intent request = startVoiceInput();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        assertEquals(Locale.getDefault().toString(), request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertEquals(1, request.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
        // The activity marks that the keyboard should not pop up when it returns.
        assertTrue(activity.isDontPopupKeyboardRequestPending());
        // "Good" and "Book" come back as "good book" in lowercase and are looked up as several
        // words.
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Good", "Book")));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        idle();
        assertEquals("good book", text(R.id.input_text_view));
        assertEquals("good(चांगला) ,book(पुस्तक)", text(R.id.top_view));
    }

    @Test
    public void voiceInputErrorsAreExplainedAndTheReturnKeepsTheKeyboardDown() {
        addRecognizer();
        restart();
        // Codes and messages pair by index; RESULT_OK with an empty list gives the same message as
        // no match.
        int[] codes = {Activity.RESULT_OK, RecognizerIntent.RESULT_NO_MATCH, RecognizerIntent.RESULT_CLIENT_ERROR,
                RecognizerIntent.RESULT_SERVER_ERROR, RecognizerIntent.RESULT_NETWORK_ERROR, RecognizerIntent.RESULT_AUDIO_ERROR};
        String[] messages = {"No result match", "No result match", "Client Error",
                "Google Server Error! Please check network status!", "Please check network status", "Please check audio settings"};
        for (int i = 0; i < codes.length; i++) {
            Intent request = startVoiceInput();
            Intent empty = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>());
            shadowOf(activity).receiveResult(request, codes[i], empty);
            idle();
            assertEquals(messages[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        // The keyboard is hidden first; the next resume after voice input keeps it down and the
        // one after shows it again.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view(R.id.input_text_view).getWindowToken(), 0);
        controller.pause().resume();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        controller.pause().resume();
        assertTrue(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void ocrCaptureIsLookedUp() {
        assertEquals(View.VISIBLE, view(R.id.button_ocr).getVisibility());
        click(R.id.button_ocr);
        // OCR starts OcrCaptureActivity, and the text it returns is looked up; "water" gives both
        // Marathi meanings.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(OcrCaptureActivity.class.getName(), request.getComponent().getClassName());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(OcrCaptureActivity.EXTRA_TEXT, "water"));
        idle();
        assertEquals("पाणी, जल", text(R.id.output_view));
    }

    @Test
    public void ocrIsHiddenWhenTheRecognizerCantWorkOnLowStorage() {
        // The sticky low-storage broadcast is seen on the next start, which hides the OCR button
        // and shows the storage toast.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        restart();
        assertEquals(View.GONE, view(R.id.button_ocr).getVisibility());
        assertEquals(activity.getString(R.string.low_storage_error), toast());
    }
}
