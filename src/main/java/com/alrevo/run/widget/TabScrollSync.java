/*
 * Keeps a TabLayout and an ObservableScrollView in step. Tapping a tab scrolls to that tab's
 * section, and user scrolling updates the tab strip through setScrollPosition. The touching flag
 * separates the two directions: touches on the scroll view set it and tab selection clears it. As
 * a result, scrolls started by a tab tap do not feed back into the tabs.
 */
package com.alrevo.run.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 点击选项卡页面滚动
 * 滚动页面选项卡自动切换
 */
public class TabScrollSync implements
        TabLayout.OnTabSelectedListener,
        View.OnTouchListener,
        ObservableScrollView.OnScrollChangedListener {
    private  TabLayout tabLayout;
    private ObservableScrollView scrollView;
    private  Context context;
    /**
     * Holds the last MotionEvent action seen on the scroll view. It starts at 1 (ACTION_UP), so
     * tab taps scroll even before any touch.
     */
    private  int touchAction = 1;
    private  int variant = 1;
    private int selectedIndex = 0;
    private  boolean touching = false;
    /**
     * Indexed by tab position, so it needs at least as many views as there are tabs: three when
     * variant is 1, otherwise two.
     */
    private ArrayList<View> sectionViews;

    public TabScrollSync(TabLayout tabLayout, ObservableScrollView scrollView, ArrayList<View> sectionViews, Context context, int variant) {
        this.tabLayout = tabLayout;
        this.scrollView = scrollView;
        this.sectionViews = sectionViews;
        this.context = context;
        this.variant = variant;
        this.tabLayout.setOnTabSelectedListener(this);
        this.scrollView.setScrollViewListener(this);
        this.scrollView.setOnTouchListener(this);
        this.tabLayout.addTab(tabLayout.newTab().setText("主页"));
        this.tabLayout.addTab(tabLayout.newTab().setText("勋章"));
        if (this.variant == 1) {
            this.tabLayout.addTab(tabLayout.newTab().setText("相册"));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.touchAction = event.getAction();
        // Down (0) or move (2) marks a user drag; returning false leaves the scroll view's own
        // touch handling untouched.
        if (event.getAction() == 0 || event.getAction() == 2) {
            this.touching = true;
        }
        return false;
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (this.touching) {
            int currentScrollY = this.scrollView.getScrollY();
            // Scans sections from last to first and picks the first whose top is at or above the
            // scroll position. Example: with tops 0, 800 and 1500 and scrollY 900, index 2 is
            // skipped and index 1 is selected. A scrollY below every top selects nothing.
            for(int i = 0; i < this.sectionViews.size(); ++i) {
                int sectionIndex = this.sectionViews.size() - i - 1;
                if (currentScrollY >= this.sectionViews.get(sectionIndex).getTop()) {
                    this.selectTab(sectionIndex);
                    return;
                }
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab1) {
        int pos = tab1.getPosition();
        this.tabLayout.getTabAt(pos).select();
        this.touching = false;
        // Scrolls only when the last touch has ended, with UP (1) or CANCEL (3).
        if (this.touchAction == 1 || this.touchAction == 3) {
            if (this.scrollView != null) {
                this.scrollView.scrollTo(0, this.sectionViews.get(pos).getTop());
            }
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        int pos = tab.getPosition();
        this.selectedIndex = pos;
        this.tabLayout.setScrollPosition(0, pos, true);
        this.touching = false;
        if (this.touchAction == 1 || this.touchAction == 3) {
            if (this.scrollView != null) {
                this.scrollView.scrollTo(0, this.sectionViews.get(pos).getTop());
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    private void selectTab(int pos) {
        // setScrollPosition runs only when the index changes. selectedIndex is also updated by
        // onTabReselected, but not by onTabSelected.
        if (this.selectedIndex != pos) {
            this.tabLayout.setScrollPosition(0, pos, true);
        }
        this.selectedIndex = pos;
    }
}
