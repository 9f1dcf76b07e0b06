/*
 * The banner's pages are made on demand by BannerAdapter: for each page, a HolderCreator yields a
 * holder, and the holder builds and fills the view. The pager's position is mapped back to a url
 * index with a modulo, both for the page and for its indicator dot. Call setCanLoop first, then
 * setPages, then setPageIndicator, because each step reads what the one before it stored.
 * startTurning and stopTurning add and remove one self-posting task on this view's message queue.
 */
package com.drabedex.android.songgroup1.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager of images that loops (when canLoop), turns by itself between startTurning and
 * stopTurning, marks the current page in a row of indicators and reports item clicks.
 */
public class ConvenientBanner extends RelativeLayout {
    public enum PageIndicatorAlign {CENTER_HORIZONTAL}

    ViewPager viewPager;
    LinearLayout indicatorLayout;
    List<String> urls = new ArrayList<String>();
    List<ImageView> indicators = new ArrayList<ImageView>();
    HolderCreator creator;
    BannerItemClickListener itemClickListener;
    /**
     * Two drawable ids: index 0 is used for every dot, and index 1 for the dot of the current
     * page.
     */
    int[] indicatorIds;
    boolean canLoop;
    long turningTime;
    /**
     * Moves forward one page and then posts itself again, so once started it runs every
     * turningTime milliseconds on the UI thread until stopTurning removes it.
     */
    Runnable turnTask = new Runnable() {
        public void run() {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            postDelayed(this, turningTime);
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        // The pager fills the whole view. The indicator row is pinned to the bottom and sits at
        // the left until setPageIndicatorAlign adds centring.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(indicatorLayout, params);
        // Every page change, whether from a swipe or from turnTask, updates the dots.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height comes from setMinimumHeight unless the layout fixes it.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getSuggestedMinimumHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * setPages reads this flag to choose the start page, and the adapter's getCount reads it too,
     * so set it before setPages.
     */
    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    /**
     * Installs a new adapter over the given list, which is kept as is, not copied. Calls can be
     * chained.
     */
    public ConvenientBanner setPages(HolderCreator creator, List<String> urls) {
        this.creator = creator;
        this.urls = urls;
        viewPager.setAdapter(new BannerAdapter());
        // A looping banner starts in the middle of its many rounds, so it turns both ways.
        viewPager.setCurrentItem(canLoop ? urls.size() * 500 : 0, false);
        return this;
    }

    public ConvenientBanner setPageIndicator(int[] indicatorIds) {
        this.indicatorIds = indicatorIds;
        indicatorLayout.removeAllViews();
        indicators.clear();
        // Makes one dot per url, so this must follow setPages. If urls is still empty, no dots are
        // made.
        for (int i = 0; i < urls.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(5, 5, 5, 5);
            indicatorLayout.addView(dot);
            indicators.add(dot);
        }
        // Lights the dot of the page already showing, for example dot 0 after a looping start.
        showIndicator(viewPager.getCurrentItem());
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        ((LayoutParams) indicatorLayout.getLayoutParams()).addRule(CENTER_HORIZONTAL);
        indicatorLayout.requestLayout();
        return this;
    }

    public ConvenientBanner setOnItemClickListener(BannerItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    public void startTurning(long turningTime) {
        this.turningTime = turningTime;
        // Clearing any pending turn first keeps two runs from overlapping. A banner with one page
        // or none never turns.
        removeCallbacks(turnTask);
        if (urls.size() > 1) {
            postDelayed(turnTask, turningTime);
        }
    }

    public void stopTurning() {
        removeCallbacks(turnTask);
    }

    void showIndicator(int position) {
        for (int i = 0; i < indicators.size(); i++) {
            // position % count maps a looping position back to its dot: with 4 dots, position 2001
            // lights dot 1. With no dots the loop body never runs, so the modulo never divides by
            // zero.
            indicators.get(i).setImageResource(indicatorIds[i == position % indicators.size() ? 1 : 0]);
        }
    }

    class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // When looping, there are 1000 copies of the list, so setPages' start at 500 rounds
            // leaves room to swipe both ways.
            return canLoop ? urls.size() * 1000 : urls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With 3 urls and canLoop set, getCount is 3000 and the start page is 1500. Since 1500
            // % 3 = 0, url 0 shows first.
            final int realPosition = position % urls.size();
            // Every page gets a new holder and a new view. The creator must return a
            // BannerItemHolder, or this cast fails.
            BannerItemHolder holder = (BannerItemHolder) creator.create();
            View view = holder.createView(getContext());
            holder.update(getContext(), urls.get(realPosition));
            // The click reports realPosition, the url index, not the pager position.
            view.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(realPosition);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the view itself, which is what isViewFromObject compares.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
