/*
 * Pages banner fragments out of AppManager's banner list, and pads a nonempty list with one extra
 * page at each end. getItem maps a padded position back to a real banner, and getRealCount gives
 * the unpadded size.
 */
package com.prilano.argus;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class BannerAdapter extends FragmentStatePagerAdapter {

    public BannerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        AppManager am = AppManager.getInstance();
        ArrayList<AppInfo> banners = am.getBannerList();
        int total = banners.size();
        BannerFragment f = new BannerFragment();

        try {
            if(total == 0){ // add empty banner
                AppInfo info = new AppInfo();
                info.setDummy(AppInfo.TYPE_BANNER);
                f.setAppInfo(info);
            } else {
                // Shifts the position by one with wraparound. With 3 banners, positions 0 to 4 map
                // to 2, 0, 1, 2, 0, so the two end pages repeat the last and first banners.
                f.setAppInfo(banners.get((position + total - 1) % total));
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }

        return f;
    }

    @Override
    public int getCount() {
        int number = AppManager.getInstance().getBannerList().size();
        // For example, 3 banners give 5 pages, and no banners give 1 page for the dummy banner.
        return number > 0? number + 2: 1;
    }

    public int getRealCount() {
        return AppManager.getInstance().getBannerList().size();
    }
}
