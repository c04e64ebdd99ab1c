/*
 * A ListView that hosts a single banner as its header and keeps touches over that banner out of
 * the list's own handling. addBannerView accepts only the first view given and ignores later
 * calls. Both touch handlers compare the event's Y position with the banner's bottom edge to
 * decide.
 */
package com.prilano.argus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class BannerListView extends ListView {

    private View mBannerView = null;

    public BannerListView(Context context) {
        super(context);
    }

    public BannerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addBannerView(View view){
        if(mBannerView == null){
            mBannerView = view;
            addHeaderView(mBannerView);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Declining to intercept lets the banner child receive the whole gesture instead of the
        // list taking it for scrolling.
        if(mBannerView != null && ev.getY() < mBannerView.getBottom()){
            // handled by banner
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true consumes touches in the banner area that reach the list itself, so they
        // never start a list scroll.
        if(mBannerView != null && ev.getY() < mBannerView.getBottom()){
            // handled by banner
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
