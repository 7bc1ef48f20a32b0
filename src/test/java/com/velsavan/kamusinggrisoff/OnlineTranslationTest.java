/*
 * Exercises the online-translation button on the first two tabs against the TranslationServer that
 * launch sets through the translation_service_url preference. Each check types a word the
 * dictionary lacks, presses the button through online, and waits for the progress bar to hide. It
 * then checks the list, the toast or the restored hint and buttons.
 */
package com.velsavan.kamusinggrisoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.TranslationServer;

/** The online button of ENG - IND (page 0) and IND - ENG (page 1), against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTranslationTest {

    /** Types a word with no dictionary match, clicks the online button and waits for the answer. */
    private static View online(MainActivity activity, int position, String text) {
        View page = AppStart.type(activity, position, text);
        View button = page.findViewById(R.id.btn_online);
        // The button must be on screen, which holds only when the typed word has no dictionary
        // match.
        assertTrue(button.isShown());
        button.performClick();
        // settleUntil stops after 10 s, so the next assertion catches a progress bar that never
        // hides.
        AppStart.settleUntil(() -> page.findViewById(R.id.pgr_online).getVisibility() == View.GONE);
        assertEquals(View.GONE, page.findViewById(R.id.pgr_online).getVisibility());
        return page;
    }

    private static void assertHintAndButtonsBack(View page) {
        assertEquals(View.VISIBLE, page.findViewById(R.id.txt_hint).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_button).getVisibility());
    }

    @Test
    public void knownWordIsListedWithItsTranslation() {
        MainActivity activity = AppStart.launch();
        // Both directions are checked on one launch: page 0 sends an English word, and page 1 an
        // Indonesian word.
        assertEquals("computer = komputer, \n", AppStart.rows(online(activity, 0, "computer")));
        assertEquals("jendela = window, \n", AppStart.rows(online(activity, 1, "jendela")));
    }

    @Test
    public void unknownWordToastsNotFound() {
        MainActivity activity = AppStart.launch();
        for (int position = 0; position < 2; position++) {
            ShadowToast.reset();
            View page = online(activity, position, "qwertyuiop");
            assertEquals("kata tidak di temukan", ShadowToast.getTextOfLatestToast());
            assertHintAndButtonsBack(page);
        }
    }

    @Test
    public void serviceDownHidesProgressAndToasts() throws Exception {
        // A server that is started and stopped at once leaves a URL with nothing listening on it,
        // so the request fails.
        TranslationServer closed = TranslationServer.start();
        closed.stop();
        MainActivity activity = AppStart.launch();
        // The URL is written after launch, because launch itself writes the working server's URL.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("translation_service_url", closed.url()).commit();
        for (int position = 0; position < 2; position++) {
            ShadowToast.reset();
            View page = online(activity, position, "computer");
            // Toasts are reset before each page, so exactly one toast is counted per failure.
            assertEquals(1, ShadowToast.shownToastCount());
            assertHintAndButtonsBack(page);
        }
    }
}
