/*
 * Builds a row of equal-width text tabs from a ViewPager's adapter and keeps the selection in step
 * both ways: a tap on a tab moves the pager, and each page change marks the matching tab selected.
 * setViewPager needs the pager's adapter to be set already, because it reads the page count and
 * titles once, at that call.
 */
package com.velsavan.kamusinggrisoff.view.component;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsavan.kamusinggrisoff.R;

/**
 * A strip of tabs, one for each page of a ViewPager and titled by its adapter. Tapping a tab
 * selects its page, and the tab of the current page shows as selected.
 */
public class SlidingTabLayout extends LinearLayout {

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(final ViewPager viewPager) {
        // Drops tabs from an earlier call, so each page has one tab.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy lets each click listener keep its own tab's index instead of the loop
            // variable.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setPadding(0, 24, 0, 24);
            tab.setBackgroundResource(R.drawable.tab_background);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the row evenly; for example, three tabs each take a
            // third.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Marks the starting tab, because onPageSelected fires only on later page changes.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
