/*
 * Mirrors a ViewPager as a scrollable row of text tabs. setViewPager links both ways: adapter
 * changes rebuild the tabs through notifyDataSetChanged, page changes call select, and a tap on a
 * tab sets the pager's current item, which in turn fires select. select records the current index
 * and the selected states; onDraw then paints dividers and underline from the tabs' positions on
 * every draw.
 */
package com.miribex.screenlocker.onlinestore.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page of a ViewPager, titled by the adapter's page titles and rebuilt when the
 * adapter's pages change. The current tab is selected and underlined; tabs are split by dividers.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private LinearLayout tabs;
    private ViewPager pager;
    private int current;
    private int indicatorColor;
    private int dividerColor;
    private ColorStateList textColor;
    private int tabPadding;
    private int textSize;
    private Paint paint = new Paint();

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The tab row stretches to the strip's width when the tabs are narrower than it.
        setFillViewport(true);
        // ViewGroups skip onDraw by default; without this the dividers and underline would never
        // be painted.
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Text color, padding and size are read only when tabs are built, so set them before
     * setViewPager; indicator and divider colors are read at draw time.
     */
    public void setIndicatorColorResource(int resId) {
        indicatorColor = getResources().getColor(resId);
    }

    public void setDividerColor(int color) {
        dividerColor = color;
    }

    public void setTextColorResource(int resId) {
        textColor = getResources().getColorStateList(resId);
    }

    public void setTabPaddingLeftRight(int padding) {
        tabPadding = padding;
    }

    /** In pixels. */
    public void setTextSize(int size) {
        textSize = size;
    }

    /**
     * The pager must already have its adapter. Each call registers another observer and page
     * listener, so call it once per pager.
     */
    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        tabs.removeAllViews();
        // Rebuilds every tab from scratch, so click listeners always carry the current positions.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(android.view.Gravity.CENTER);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            if (textColor != null) {
                tab.setTextColor(textColor);
            }
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Restores the selected state on the fresh tabs, which start unselected; the selected
        // state drives the ColorStateList text color.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        current = position;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas is already shifted by the scroll, so the tabs' own left and right edges line
        // up with what is on screen.
        int height = getHeight();
        paint.setColor(dividerColor);
        // One 1px divider after every tab but the last, over the middle half of the height: at
        // 48px tall it runs from 12 to 36.
        for (int i = 0; i < tabs.getChildCount() - 1; i++) {
            View tab = tabs.getChildAt(i);
            canvas.drawRect(tab.getRight(), height / 4, tab.getRight() + 1, height * 3 / 4, paint);
        }
        View tab = tabs.getChildAt(current);
        // getChildAt gives null when current is outside the tab range, as with no tabs, and then
        // nothing is underlined.
        if (tab != null) {
            paint.setColor(indicatorColor);
            // The underline fills the bottom sixteenth: at 48px tall, rows 45 to 48.
            canvas.drawRect(tab.getLeft(), height - height / 16, tab.getRight(), height, paint);
        }
    }
}
