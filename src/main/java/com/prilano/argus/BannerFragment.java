/*
 * Shows one banner image in a pager page and opens its target on tap. setAppInfo can run before
 * the view exists, so the image is held in a field until onCreateView applies it. The AppInfo
 * reaches the click handler as the image view's tag. A tap logs an analytics event and then opens
 * a link in the browser; for a package URI it launches the app if it is installed and starts its
 * install otherwise.
 */
package com.prilano.argus;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class BannerFragment extends Fragment {

    ImageView mImageView;
    AppInfo mInfo;
    /**
     * Image waiting for onCreateView when setAppInfo runs before the view is inflated.
     */
    BitmapDrawable mImage;

    public BannerFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.banner_fragment, container, false);

        mImageView = (ImageView) v.findViewById(R.id.banner_image);
        mImageView.setImageDrawable(mImage);
        // The click handler reads the banner back from this tag rather than from the field.
        mImageView.setTag(mInfo);

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfo info = (AppInfo) v.getTag();
                Context context = v.getContext();

                String uri = info.getUri();
                // The tap is recorded before any launch, whatever the URI type, including types
                // that open nothing.
                AnalyticsTask.record(AnalyticsTask.ANALYTICS_ACTION_BANNER_TAPPED, info.getUri());

                switch (AppUtility.getUriType(uri)) {
                    case AppUtility.URI_TYPE_LINK:
                        AppUtility.launchBrowser(context, uri);
                        break;
                    case AppUtility.URI_TYPE_PACKAGE:
                        if(AppUtility.isPackageInstalled(context, uri)){
                            AppUtility.launchPackage(context, uri);
                        } else {
                            AppUtility.installPackage(context, uri);
                        }
                        break;
                    default:
                        break;
                }

            }
        });

        return v;
    }

    public void setAppInfo(AppInfo info) {
        mInfo = info;
        AppManager am = AppManager.getInstance();

        BitmapDrawable image = am.getIcon(info);

        // Once the view exists the image is set on it directly; otherwise it is kept for
        // onCreateView.
        if (mImageView != null) {
            mImageView.setImageDrawable(image);
        } else {
            mImage = image;
        }
    }
}
