package com.velsavan.kamusinggrisoff;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.velsavan.kamusinggrisoff.view.AcitivityAbout;
import com.velsavan.kamusinggrisoff.view.component.SlidingTabLayout;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;

import java.util.Locale;
import java.util.concurrent.Executors;

import unnamed.EnglishFragment;
import unnamed.InAppPurchaseManager;
import unnamed.IndonesiaFragment;
import unnamed.InterstitialAdScheduler;
import unnamed.KamusDatabaseHelper;
import unnamed.PurchaseCallback;
import unnamed.RemoveAdsStatus;
import unnamed.SessionTracker;
import unnamed.WordSearchFragment;

/**
 * Main screen with three dictionary tabs. It creates the database helper, an HTTP client, the
 * purchase manager and, while ads are in their default state, an interstitial ad
 * scheduler, and releases them in onDestroy.
 */
public class MainActivity extends AppCompatActivity {

    Toolbar toolbar;
    SlidingTabLayout slidingTabs;

    ViewPager viewPager;
    TabPagerAdapter pagerAdapter;
    public KamusDatabaseHelper dbHelper;


    public AsyncHttpClient httpClient;
    public Gson gson;
    InterstitialAdScheduler interstitialScheduler;
    InAppPurchaseManager purchaseManager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass on the activity result to the helper for handling
            purchaseManager.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        httpClient = new AsyncHttpClient();
        // A single-thread executor runs the requests one at a time, in the order they were
        // submitted.
        httpClient.setThreadPool(Executors.newSingleThreadExecutor());
        gson = new Gson();

        setContentView(R.layout.activity_main);
        toolbar= (Toolbar) findViewById(R.id.toolbar);
        slidingTabs= (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        dbHelper = new KamusDatabaseHelper(getApplicationContext());


        setSupportActionBar(toolbar);
        pagerAdapter= new TabPagerAdapter(getSupportFragmentManager());
        viewPager= (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        slidingTabs.setViewPager(viewPager);


        // Nothing is done here when a purchase finishes.
        purchaseManager=new InAppPurchaseManager(MainActivity.this,new PurchaseCallback() {
            @Override
            public void onPurchaseSuccess() {

            }
        });
        purchaseManager.bindBillingService();
        SessionTracker.start(this);
        // interstitialScheduler is assigned only when this check passes, so onDestroy repeats the
        // same check before using it.
        if (RemoveAdsStatus.isDefaultState(this)) {
            interstitialScheduler = new InterstitialAdScheduler.Builder()
                    .setContext(this)
                    .setMinDays(3)
                    .setMinUsageCount(1)
                    .build();
            interstitialScheduler.recordUsage();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Same condition as in onCreate, which is the only place interstitialScheduler is created.
        if (RemoveAdsStatus.isDefaultState(this)) {
            interstitialScheduler.showIfReady();
        }
        purchaseManager.unbindBillingService();
        // Cancels pending requests before the activity goes away.
        httpClient.cancelAllRequests(true);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Every handled menu id counts as consumed, and only unknown ids are passed to the
        // superclass.
        boolean consumed = true;
        if (id == R.id.action_remove_ads) {
            purchaseManager.requestPurchase();
        } else if (id == R.id.action_about) {
            Intent mIntent= new Intent(getApplicationContext(),AcitivityAbout.class);
            startActivity(mIntent);
        } else if (id == R.id.action_rate) {
            Intent mIntent = new Intent();
            mIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(mIntent);
        } else if (id == R.id.action_more) {
            Intent mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.setData(Uri.parse("market://search?q=pub:velsavan"));
            startActivity(mIntent);
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    protected void onResume() {
        super.onResume();
        purchaseManager.showUpgradeReminder();
        SessionTracker.resume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Three fixed pages. getItem, getCount and getPageTitle must agree on the order: 0 is English
     * to Indonesian, 1 is Indonesian to English, 2 is irregular verbs.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Return fragment with respect to Position .
         */
        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 or 1 returns a WordSearchFragment.
            return (position == 0) ? new EnglishFragment() : (position == 1) ? new IndonesiaFragment():new WordSearchFragment();
        }

        /**
         * Get fragments count .
         */
        @Override
        public int getCount() {
            // This must equal the number of positions that getItem and getPageTitle handle.
            return 3;
        }

        /**
         * Return Page title .
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            // Upper-casing follows the device locale. Under a Turkish locale, for example,
            // "irregular" becomes "İRREGULAR" with a dotted capital I.
            final Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    title = "eng - ind".toUpperCase(l);
                    break;
                case 1:
                    title = "ind - eng".toUpperCase(l);
                    break;
                case 2:
                    title = "irregular".toUpperCase(l);
                    break;

            }
            // Positions outside 0 to 2 get a null title.
            return title;
        }

    }
}
