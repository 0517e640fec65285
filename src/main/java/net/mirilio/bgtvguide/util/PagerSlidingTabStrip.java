/*
 * Horizontal tab strip tied to one ViewPager: setViewPager builds one tab per page inside a single
 * LinearLayout and registers PageListener. PageListener keeps currentPosition and
 * currentPositionOffset in step with the pager and scrolls the strip. onDraw paints the indicator
 * from those two values.
 */
package net.mirilio.bgtvguide.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip over a ViewPager. Tabs are the adapter's page titles, or its own views when the
 * adapter is a ViewTabProvider. A tap selects the page, and the indicator under the current tab
 * follows the pager's scrolling.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface ViewTabProvider {
        View getPageTabView(int position);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint;
    private ViewPager pager;

    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    /**
     * Kept so that onPageSelected can tell a direct jump from a scroll in progress.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    private int indicatorHeight;
    private int tabPadding;
    private int scrollOffset;
    private int textColor = 0xFF666666;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        // Without this, a ViewGroup skips onDraw and the indicator would never appear.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        // Sizes in dp are turned to pixels: at density 2.0 the indicator is 6 px, the tab padding
        // 24 px and the scroll margin 104 px.
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (3 * density);
        tabPadding = (int) (12 * density);
        scrollOffset = (int) (52 * density);

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(0xFF666666);
    }

    /**
     * The pager must already have its adapter, since its page count and titles are read here.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new PageListener());

        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (adapter instanceof ViewTabProvider) {
                tab = ((ViewTabProvider) adapter).getPageTabView(i);
            } else {
                TextView text = new TextView(getContext());
                text.setText(adapter.getPageTitle(i));
                text.setGravity(Gravity.CENTER);
                text.setSingleLine();
                text.setTextColor(textColor);
                tab = text;
            }
            addTab(i, tab);
        }

        // Places the indicator on the pager's page at rest, without waiting for a scroll event.
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        invalidate();
    }

    /**
     * Each tab is added at its page index, and its click handler keeps that index to select the
     * page.
     */
    private void addTab(final int position, View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tabsContainer.addView(tab, position,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void setIndicatorColor(int indicatorColor) {
        indicatorPaint.setColor(indicatorColor);
        invalidate();
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            // Only TextView tabs are recoloured; views from a ViewTabProvider that are not
            // TextViews keep their own colour. Tabs built later by setViewPager take the stored
            // colour.
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(textColor);
            }
        }
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPadding = paddingPx;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setPadding(paddingPx, 0, paddingPx, 0);
        }
    }

    private void scrollToChild(int position, float offset) {
        View child = tabsContainer.getChildAt(position);
        // Lines the tab, plus the offset part of its width, up with the left edge less
        // scrollOffset: left 300, width 200, offset 0.5 and scrollOffset 104 give 296.
        int newScrollX = child.getLeft() + (int) (offset * child.getWidth());
        // Only the first tab at rest skips the margin, so the strip can sit fully at its start.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        // HorizontalScrollView clamps the value to its scroll range, so a negative result stops at
        // 0.
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int tabCount = tabsContainer.getChildCount();
        if (tabCount == 0) {
            return;
        }

        // Between two pages the indicator moves from one tab's edges to the next one's.
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Linear blend of the two tabs' edges: current edges 0 and 100, next edges 100 and
            // 250, and offset 0.25 give 25 and 137.5.
            left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
        }

        int height = getHeight();
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Called for each frame of a scroll; position is the page at the left and the offset
            // is the fraction towards the next page.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            scrollToChild(position, positionOffset);
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // At rest the pager's current item is taken as final, snapping the indicator onto
                // it.
                currentPosition = pager.getCurrentItem();
                currentPositionOffset = 0f;
                scrollToChild(currentPosition, 0);
                invalidate();
            }
        }

        @Override
        public void onPageSelected(int position) {
            // A jump without scrolling reports no scroll, so the indicator is moved here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                currentPosition = position;
                currentPositionOffset = 0f;
                scrollToChild(position, 0);
                invalidate();
            }
        }
    }
}
