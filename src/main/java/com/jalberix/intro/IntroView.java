/*
 * Lays out an onboarding screen in code: a skip label, a ViewPager filling the remaining height,
 * an action button and a circle page indicator. bind builds an IntroPagerAdapter from parallel
 * image, title and description arrays and attaches the indicator, which relays page changes to
 * PageChangeListener. That listener passes the selected page to the adapter and, on the last page,
 * swaps the skip label for the action button. Until bind runs the adapter is null and page events
 * do nothing.
 */
package com.jalberix.intro;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import pager.IntroPagerAdapter;

public class IntroView extends LinearLayout {

    private TextView skipLabel;
    private ViewPager viewPager;
    private Button actionButton;
    private CirclePageIndicator indicator;

    private IntroPagerAdapter adapter;

    public IntroView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // Phone-sized screens are locked to portrait
        if (!isTabletLayout(context)) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        skipLabel = new TextView(context);
        skipLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        skipLabel.setTextColor(Color.WHITE);
        skipLabel.setAllCaps(true);
        // One 16dp unit, converted once and reused for all spacing below; at density 2.0 it is
        // 32px, giving the button 96px side padding, a 16px corner radius, and the indicator 64px
        // top and 32px bottom padding.
        final int padding = dpToPx(16);
        skipLabel.setPadding(0, padding, padding, 0);
        LayoutParams skipLabelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        skipLabelParams.gravity = Gravity.END;
        addView(skipLabel, skipLabelParams);

        viewPager = new ViewPager(context);
        // Zero height with weight 1 makes the pager take whatever height the label, button and
        // indicator leave.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        actionButton = new Button(context);
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        actionButton.setPadding(3 * padding, 0, 3 * padding, 0);
        actionButton.setTextColor(Color.GRAY);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(padding / 2);
        actionButton.setBackground(drawable);
        actionButton.setAllCaps(true);
        // INVISIBLE rather than GONE keeps the button's space reserved, so the pager does not
        // change height when the last page shows it.
        actionButton.setVisibility(INVISIBLE);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(actionButton, buttonParams);

        indicator = new CirclePageIndicator(context);
        indicator.setPadding(0, padding * 2, 0, padding);
        addView(indicator, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // The indicator holds this listener, not the pager; it forwards page changes only once
        // bind has attached it to the pager.
        indicator.setOnPageChangeListener(new PageChangeListener());
    }

    private boolean isTabletLayout(Context context) {
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Any size other than small or normal counts as tablet, including large, xlarge and an
        // undefined size.
        return screenSize != Configuration.SCREENLAYOUT_SIZE_SMALL && screenSize != Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    private int dpToPx(int dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public void notifyCurrentPage() {
        if (adapter != null) {
            // Re-sends the pager's current item to the adapter without a page-change event; before
            // bind nothing happens.
            adapter.setSelectedPage(viewPager.getCurrentItem());
        }
    }

    public void bind(String[] images, String[] titles, String[] descriptions, String skipText,
                     String actionText, View.OnClickListener skipListener, int colorResId) {
        adapter = new IntroPagerAdapter(getContext(), images, titles, descriptions, colorResId);
        viewPager.setAdapter(adapter);
        skipLabel.setText(skipText);
        skipLabel.setOnClickListener(skipListener);
        // Skip label and action button share one listener, so finishing from the last page acts
        // like skipping.
        actionButton.setOnClickListener(skipListener);
        actionButton.setText(actionText);
        // Runs after setAdapter because the indicator reads the pager's adapter when it is
        // attached.
        indicator.setViewPager(viewPager);
        skipLabel.setTextColor(getResources().getColor(colorResId));
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {}

    public interface OnPageSelectedListener {}

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        @Override
        public void onPageSelected(int position) {
            if (adapter != null) {
                adapter.setSelectedPage(position);
                // The last page is count minus one: with four pages, position 3 hides the skip
                // label and shows the action button, and positions 0 to 2 do the reverse.
                skipLabel.setVisibility(position >= adapter.getCount() - 1 ? INVISIBLE : VISIBLE);
                actionButton.setVisibility(position >= adapter.getCount() - 1 ? VISIBLE : INVISIBLE);
            }
        }
        @Override
        public void onPageScrollStateChanged(int state) {}
    }
}
