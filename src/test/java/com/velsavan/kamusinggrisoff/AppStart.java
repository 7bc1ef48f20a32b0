package com.velsavan.kamusinggrisoff;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.BillingStandInService;
import unnamed.TranslationServer;

/**
 * Starts the app as the launcher would, under Robolectric as the host: SplashActivity installs the
 * dictionary and opens MainActivity. Prints what the screen shows. The tests start the app the
 * same way, through launch().
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** The stand-in translation service, started once and shared by every launch. */
    private static TranslationServer translationServer;

    /** Lets background threads and the main looper's clock run on for ms milliseconds. */
    public static void settle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Settles until done holds, for 10 s at the most. */
    public static void settleUntil(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            settle(50);
        }
    }

    /**
     * Points the online translation setting at the stand-in service, launches SplashActivity, waits
     * for it to open MainActivity, and starts that.
     */
    public static MainActivity launch() {
        return launchController().get();
    }

    /** Launches as launch() does, and gives the controller that moves MainActivity through its life. */
    public static ActivityController<MainActivity> launchController() {
        try {
            if (translationServer == null) translationServer = TranslationServer.start();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("translation_service_url", translationServer.url()).commit();
        // The billing binding reaches BillingStandInService, where the Play Store's would be.
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                billing, new ComponentName(RuntimeEnvironment.getApplication(), BillingStandInService.class),
                Robolectric.setupService(BillingStandInService.class).onBind(billing));
        Robolectric.buildActivity(SplashActivity.class).setup();
        settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** The view of the page at position, as the pager's adapter has made it. */
    public static View page(MainActivity activity, int position) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    /** Types text into the search field of a page, and waits until the search sets its list. */
    public static View type(MainActivity activity, int position, String text) {
        View page = page(activity, position);
        ListView list = page.findViewById(R.id.lv_main);
        Object before = list.getAdapter();
        ((EditText) page.findViewById(R.id.edt_word)).setText(text);
        settleUntil(() -> list.getAdapter() != before);
        settle(100);
        return page;
    }

    public static String rows(View page) {
        ListView list = page.findViewById(R.id.lv_main);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.word)).getText()).append(" = ")
                    .append(((TextView) row.findViewById(R.id.translation)).getText()).append('\n');
        }
        return rows.toString();
    }

    @Test
    public void start() {
        MainActivity activity = launch();
        ViewGroup tabs = activity.findViewById(R.id.sliding_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            System.out.println("tab: " + ((TextView) tabs.getChildAt(i)).getText());
        }
        System.out.println("typed \"boo\" in the first tab:\n" + rows(type(activity, 0, "boo")));
    }
}
