// Stand-in for the app engine's page (com.uzmap): the Activity a page shows in, its window and
// the app's AppInfo. No web content is loaded.
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.uzmodule.AppInfo;

public class UZWebView {
    private final Activity mActivity;
    private final AppInfo mAppInfo;
    private final String mWidgetPath;
    private final RelativeLayout mWindow;

    /** Makes the page's window, a RelativeLayout, the Activity's content. */
    public UZWebView(Activity activity, AppInfo appInfo, String widgetPath) {
        mActivity = activity;
        mAppInfo = appInfo;
        mWidgetPath = widgetPath;
        mWindow = new RelativeLayout(activity);
        activity.setContentView(mWindow);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public AppInfo getAppInfo() {
        return mAppInfo;
    }

    /** The folder widget:// paths point into. */
    public String getWidgetPath() {
        return mWidgetPath;
    }

    public RelativeLayout getWindow() {
        return mWindow;
    }
}
