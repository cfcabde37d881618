// Stand-in for the app engine's module base class (com.uzmap): what a module gets from its page.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

import java.io.File;

public class UZModule {
    protected Activity mContext;
    private final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
        mContext = webView.getActivity();
    }

    public Context context() {
        return mContext;
    }

    public Activity activity() {
        return mContext;
    }

    public String getFeatureValue(String feature, String param) {
        return mWebView.getAppInfo().getFeatureValue(feature, param);
    }

    public void runOnUiThread(Runnable action) {
        mContext.runOnUiThread(action);
    }

    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params) {
        mWebView.getWindow().addView(view, params);
    }

    /** The page has no frames, so every fixedOn means the page's window. */
    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String fixedOn, boolean fixed) {
        insertViewToCurWindow(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** fs:// is the app's files dir, cache:// its cache dir, widget:// the widget folder. */
    public String makeRealPath(String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("fs://")) {
            return new File(mContext.getFilesDir(), path.substring(5)).getPath();
        }
        if (path.startsWith("cache://")) {
            return new File(mContext.getCacheDir(), path.substring(8)).getPath();
        }
        if (path.startsWith("widget://")) {
            return new File(mWebView.getWidgetPath(), path.substring(9)).getPath();
        }
        return path;
    }
}
