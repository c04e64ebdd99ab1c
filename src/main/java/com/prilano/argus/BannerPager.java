package com.prilano.argus;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * BannerPager loops through the banners: BannerAdapter holds the last banner
 * before the first one and the first banner after the last one.
 */
public class BannerPager extends ViewPager {

    public BannerPager(Context context) {
        super(context);
        initView();
    }

    public BannerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_IDLE) {
                    loop();
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // page 0 is the extra one, start on the first banner
        if (adapter.getCount() > 1) {
            setCurrentItem(1, false);
        }
    }

    // move from an extra page to the real page of the same banner
    private void loop() {
        int realCount = ((BannerAdapter) getAdapter()).getRealCount();
        if (realCount == 0) {
            return;
        }
        int position = getCurrentItem();
        if (position == 0) {
            setCurrentItem(realCount, false);
        } else if (position == realCount + 1) {
            setCurrentItem(1, false);
        }
    }
}
