/*
 * Robolectric tests that drive the dictionary app through its screens: splash install, tabs,
 * prefix and smart search, the irregular-verb popup, the detail view and the menu links. Most
 * tests start from AppStart.launch, move the clock with its settle helpers and read the screen
 * back through page and rows. nextStarted removes each intent it returns, so the next call sees
 * the following one. Background searches post their lists to the main looper, so several checks
 * wait for that posting rather than for a fixed time.
 */
package com.velsavan.kamusinggrisoff;

import static com.velsavan.kamusinggrisoff.AppStart.launch;
import static com.velsavan.kamusinggrisoff.AppStart.page;
import static com.velsavan.kamusinggrisoff.AppStart.rows;
import static com.velsavan.kamusinggrisoff.AppStart.settle;
import static com.velsavan.kamusinggrisoff.AppStart.settleUntil;
import static com.velsavan.kamusinggrisoff.AppStart.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.velsavan.kamusinggrisoff.view.AcitivityAbout;
import com.velsavan.kamusinggrisoff.view.DetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.KamusDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class DictionaryJobsTest {
    /**
     * The application context; its database path is where SplashActivity installs kamus.db.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Returns the next intent started through the application, or null when none is queued; each
     * call consumes one.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Gives View.VISIBLE, INVISIBLE or GONE for the child with that id.
     */
    private static int shown(View page, int id) {
        return page.findViewById(id).getVisibility();
    }

    @Test
    public void splashInstallsTheDictionaryAndOpensMainAfterItsDelay() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        File database = app.getDatabasePath("kamus.db");
        // Polls up to 50 times at 50 ms (2.5 s) for the background copy, stopping early once an
        // activity is started or the splash finishes; idling the looper lets the copy's UI-thread
        // callback run.
        for (int i = 0; i < 50 && nextStarted() == null && !splash.get().isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The file is installed, but MainActivity is not yet started, because opening it waits for
        // a delay on the looper clock.
        assertTrue(database.length() > 0);
        assertNull(nextStarted());
        // Advancing the looper clock by one second fires that delay, after which MainActivity is
        // the next started activity and the splash is finishing.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        KamusDatabaseHelper helper = new KamusDatabaseHelper(app);
        // Removes one row from the installed database so the relaunch can show whether the asset
        // is copied again.
        helper.getWritableDatabase().execSQL("DELETE FROM english WHERE word = 'book'");
        helper.close();
        launch();
        // The row is still missing after a launch, so an existing database file is kept and not
        // overwritten.
        assertEquals(0, new KamusDatabaseHelper(app).getEnglishDao().queryForEq("word", "book").size());
    }

    @Test
    public void aFailedInstallShowsTheErrorAndClosesTheSplash() throws Exception {
        // Replacing the databases folder with a plain file makes mkdirs fail, so the install
        // throws and the splash takes its error path.
        File folder = app.getDatabasePath("kamus.db").getParentFile();
        folder.delete();
        assertTrue(folder.createNewFile());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        settleUntil(() -> splash.get().isFinishing());
        assertTrue(splash.get().isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error memuat basisdata"));
        // After the failure no activity is started.
        assertNull(nextStarted());
    }

    @Test
    public void mainScreenHasTheToolbarMenuAndThreeTabs() {
        MainActivity activity = launch();
        assertTrue(activity.getSupportActionBar() != null);
        assertEquals(4, ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().size());
        ViewGroup tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals(3, tabs.getChildCount());
        assertEquals("ENG - IND", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("IND - ENG", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("IRREGULAR", ((TextView) tabs.getChildAt(2)).getText().toString());
        // Clicking the third tab must move the pager to page 2 and move the selected state off the
        // first tab, which checks both directions of SlidingTabLayout.
        tabs.getChildAt(2).performClick();
        settle(100);
        assertEquals(2, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected() && !tabs.getChildAt(0).isSelected());
        assertTrue(page(activity, 2).isShown());
    }

    /**
     * Waits until a search in the background has posted its new list to the main thread, and
     * checks that until then the shown list keeps the rows that the ListView counted.
     */
    private static void assertShownRowsStayUntilTheNewListIsPosted(ListView list) throws InterruptedException {
        // Runs what is already queued first, so the loop below ends only when the background
        // search posts something new.
        ShadowLooper.idleMainLooper();
        // Polls up to 1000 times at 10 ms (10 s) while the main looper stays idle.
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // Runs before the posted list is processed: the ListView's cached row count must still
        // equal its adapter's count, so the shown rows were not changed under the ListView.
        assertEquals(list.getCount(), list.getAdapter().getCount());
    }

    @Test
    public void wordTabsListPrefixMatchesClearAndOfferHelpWhenNothingMatches() throws Exception {
        MainActivity activity = launch();
        // Each pair is a prefix and the row that must come first: English on tab 0, Indonesian on
        // tab 1.
        String[][] cases = {{"boo", "book = buku\n"}, {"mak", "makan = eat\n"}};
        for (int tab = 0; tab < 2; tab++) {
            View page = type(activity, tab, cases[tab][0]);
            ListView list = page.findViewById(R.id.lv_main);
            assertTrue(rows(page), rows(page).startsWith(cases[tab][1]));
            // A prefix matches more than one row, and the no-match hint stays hidden.
            assertTrue(list.getAdapter().getCount() > 1);
            assertEquals(View.GONE, shown(page, R.id.txt_hint));
            ((TextView) page.findViewById(R.id.edt_word)).setText(cases[tab][0]);
            // Setting the same text again starts another search, and the check covers the moment
            // its result is posted.
            assertShownRowsStayUntilTheNewListIsPosted(list);
            settle(100);
            // The clear button empties the field, which starts one more search whose posted result
            // is checked in the same way.
            page.findViewById(R.id.img_clear).performClick();
            assertShownRowsStayUntilTheNewListIsPosted(list);
            // The test treats the clear button hiding as the end of the clearing.
            settleUntil(() -> shown(page, R.id.img_clear) == View.GONE);
            assertEquals("", ((TextView) page.findViewById(R.id.edt_word)).getText().toString());
            assertEquals("", rows(page));
            assertEquals(View.GONE, shown(page, R.id.img_clear));
            // A string with no match brings back the hint and the row of buttons.
            type(activity, tab, "qqq");
            assertEquals(View.VISIBLE, shown(page, R.id.txt_hint));
            assertEquals(View.VISIBLE, shown(page, R.id.ll_button));
        }
    }

    @Test
    public void tappingAWordOpensItsDetail() {
        MainActivity activity = launch();
        ListView list = type(activity, 0, "book").findViewById(R.id.lv_main);
        // Clicks row 0, which for "book" is the exact match book = buku.
        list.performItemClick(null, 0, 0);
        Intent intent = nextStarted();
        assertEquals("book", intent.getStringExtra("word"));
        assertEquals("buku", intent.getStringExtra("translation"));
        // Starts DetailActivity with the intent the list sent, so the extras are checked end to
        // end across both screens.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals("book", ((TextView) detail.findViewById(R.id.word)).getText().toString());
        assertEquals("buku", ((TextView) detail.findViewById(R.id.translation)).getText().toString());
    }

    @Test
    public void smartSearchTakesExactWordsThenTheClosestWithTheSameLetter() throws Exception {
        MainActivity activity = launch();
        // Each case mixes exact words, a misspelling and a trailing number. The expected rows keep
        // the exact words in order and replace the misspelling with the nearest word that shares
        // its first letter (houze becomes house, makann becomes makan). The number gives no row.
        String[][] cases = {{"The cat houze 2", "the = itu\ncat = kucing\nhouse = rumah\n"},
                {"ibu dan makann 2", "ibu = mother\ndan = and\nmakan = eat\n"}};
        for (int tab = 0; tab < 2; tab++) {
            View page = type(activity, tab, cases[tab][0]);
            page.findViewById(R.id.btn_smart).performClick();
            assertShownRowsStayUntilTheNewListIsPosted(page.findViewById(R.id.lv_main));
            // Rows are read only after the online progress bar is hidden.
            settleUntil(() -> shown(page, R.id.pgr_online) == View.GONE);
            assertEquals(cases[tab][1], rows(page));
        }
    }

    @Test
    public void irregularTabListsFormsAndItsPopupCopiesAndShares() {
        MainActivity activity = launch();
        ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(2).performClick();
        settle(100);
        View page = type(activity, 2, "beg");
        // The popup copies and shares the text as "word : forms", while the list row shows "word =
        // forms".
        String text = "begin : V2:began  V3:begun  Sing:begins  Ving:beginning";
        assertEquals("begin = V2:began  V3:begun  Sing:begins  Ving:beginning\n", rows(page));

        // The two menu items are clicked in turn, each after a fresh long press on row 0; between
        // them they must copy the text and share it.
        for (int item = 0; item < 2; item++) {
            ListView list = page.findViewById(R.id.lv_main);
            list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
            settle(100);
            // The popup is the newest window, so its list is searched for in the last window view.
            List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
            ListView menu = findList(windows.get(windows.size() - 1));
            menu.performItemClick(menu.getChildAt(item), item, item);
            settle(100);
        }
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("berhasil menyalin ke clipboard", ShadowToast.getTextOfLatestToast());
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Depth-first search for the first ListView in the view tree, or null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void menuOpensAboutAndTheMarketLinks() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertEquals(AcitivityAbout.class.getName(), nextStarted().getComponent().getClassName());
        Robolectric.buildActivity(AcitivityAbout.class).setup();
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        // The rate item opens the store's details page for the app's own package id.
        assertEquals("market://details?id=com.velsavan.kamusinggrisoff", nextStarted().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_more);
        Intent more = nextStarted();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("market://search?q=pub:velsavan", more.getDataString());
    }
}
